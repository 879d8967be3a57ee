/*
 * Draw type that keeps its numbers in the order received, because its constructor turns sorting
 * off.
 */
package pl.welveza.mlotto.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LosowanieSuperSzansa extends Losowanie {

	public LosowanieSuperSzansa() {
		this.doSort = false;
	}

}
