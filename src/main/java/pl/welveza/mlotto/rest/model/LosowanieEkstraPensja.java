/*
 * Draw type that adds the extra field, kept as raw text.
 */
package pl.welveza.mlotto.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LosowanieEkstraPensja  extends Losowanie {
	
	@JsonProperty
	public String extra;

}
