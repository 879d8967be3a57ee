/*
 * Builds the JSON view of an EkstraPensja draw and can add the matching EkstraPremia draw's
 * numbers, extra value and date as extra fields.
 */
package pl.welveza.mlotto.rest.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.welveza.mlotto.rest.model.Losowanie;
import pl.welveza.mlotto.rest.model.LosowanieEkstraPensja;
import pl.welveza.mlotto.rest.model.LosowanieEkstraPremia;

public class EPWrapper extends LosowanieWrapper {

	@JsonProperty
	String ekstra;
	
	@JsonProperty
	String[] resultPremia;

	@JsonProperty
	String resultPremiaExtra;
	
	@JsonProperty
	String resultPremiaDate;

	public EPWrapper(LosowanieEkstraPensja ekstraPensja, LosowanieEkstraPremia ekstraPremia, List<? extends Losowanie> superSzanse) {
		super(ekstraPensja, superSzanse);
		ekstra = ekstraPensja.extra;
		
		// Without an EkstraPremia draw the three Premia fields stay null.
		if (ekstraPremia != null) {
			resultPremia = getNumbers(ekstraPremia.numerki);
			resultPremiaExtra = ekstraPremia.extra;
			// Only the text before the first space is kept, so any hour is dropped.
			resultPremiaDate = ekstraPremia.dataLosowania.split(" ")[0];
		}
	}

}
