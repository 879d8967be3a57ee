/*
 * Builds the JSON view of a Eurojackpot draw and adds its extra numbers as strings, in the same
 * form as the main result.
 */
package pl.welveza.mlotto.rest.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.welveza.mlotto.rest.model.Losowanie;
import pl.welveza.mlotto.rest.model.LosowanieEurojackpot;

public class EuroJackpotWrapper extends LosowanieWrapper {
	
	@JsonProperty
	String[] extra;

	public EuroJackpotWrapper(LosowanieEurojackpot ejLosowanie, List<? extends Losowanie> superSzanse) {
		super(ejLosowanie, superSzanse);
		extra = getNumbers(ejLosowanie.extra);
	}

}
