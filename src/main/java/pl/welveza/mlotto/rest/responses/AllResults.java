/*
 * Holds one JSON response with the latest draw of each game, bound by Jackson to the keys named in
 * each annotation. Keys the class does not declare are skipped rather than failing parsing, and
 * any game absent from the response leaves its field null.
 */
package pl.welveza.mlotto.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pl.welveza.mlotto.rest.model.Losowanie;
import pl.welveza.mlotto.rest.model.LosowanieEkstraPensja;
import pl.welveza.mlotto.rest.model.LosowanieEkstraPremia;
import pl.welveza.mlotto.rest.model.LosowanieEurojackpot;
import pl.welveza.mlotto.rest.model.LosowanieMultilotka;
import pl.welveza.mlotto.rest.model.LosowanieSuperSzansa;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AllResults {
	
	@JsonProperty("Lotto")
	public Losowanie lotto;

	@JsonProperty("LottoPlus")
	public Losowanie plus;

	@JsonProperty("Mini")
	public Losowanie miniLotto;

	/**
	 * The "Superszansa" key carries a list of draws, while "SS1" and "SS2" each carry a single
	 * draw of the same type.
	 */
	@JsonProperty("Superszansa")
	public List<LosowanieSuperSzansa> superszansa;

	@JsonProperty("MM1")
	public LosowanieMultilotka multiMulti1;

	@JsonProperty("MM2")
	public LosowanieMultilotka multiMulti2;

	@JsonProperty("EJ")
	public LosowanieEurojackpot eurojackpot;
	
	@JsonProperty("EkstraPensja")
	public LosowanieEkstraPensja ekstraPensja;

	@JsonProperty("EkstraPremia")
	public LosowanieEkstraPremia ekstraPremia;
	
	@JsonProperty("Kaskada1")
	public Losowanie kaskada1;

	@JsonProperty("Kaskada2")
	public Losowanie kaskada2;
	
	@JsonProperty("SS1")
	public LosowanieSuperSzansa superszansa1;

	@JsonProperty("SS2")
	public LosowanieSuperSzansa superszansa2;
	
	/**
	 * Jackson needs this no-argument constructor to create the object before it fills the public
	 * fields.
	 */
	public AllResults() {
	}
	
}
