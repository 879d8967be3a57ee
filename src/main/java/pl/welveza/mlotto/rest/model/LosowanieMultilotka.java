/*
 * Draw type that adds the plus field, kept as raw text.
 */
package pl.welveza.mlotto.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LosowanieMultilotka extends Losowanie {


	@JsonProperty
	public String plus;

}
