/*
 * Builds the JSON view of a Multi Multi draw and adds the draw's plus value as a field named
 * "plus".
 */
package pl.welveza.mlotto.rest.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.welveza.mlotto.rest.model.Losowanie;
import pl.welveza.mlotto.rest.model.LosowanieMultilotka;

public class MMWrapper extends LosowanieWrapper {
	@JsonProperty
	String plus;
	
	public MMWrapper(LosowanieMultilotka multilotka, List<? extends Losowanie> superSzanse) {
		super(multilotka, superSzanse);
		plus = multilotka.plus;
	}

}
