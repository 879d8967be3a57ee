/*
 * Builds the JSON view of a Lotto draw together with its Lotto Plus numbers and the Lotto Plus
 * date.
 */
package pl.welveza.mlotto.rest.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.welveza.mlotto.rest.model.Losowanie;

public class LottoWrapper extends LosowanieWrapper {
	
	@JsonProperty
	String[] resultPlus;

	@JsonProperty
	String resultDatePlus;

	public LottoWrapper(Losowanie lotto, Losowanie lottoPlus, List<? extends Losowanie> superSzanse) {
		super(lotto, superSzanse);
		// Unlike the Premia draw in EPWrapper, the Plus draw is not checked for null here.
		resultPlus = getNumbers(lottoPlus.numerki);
		resultDatePlus = lottoPlus.dataLosowania.split(" ")[0];
	}

}
