/*
 * Jackson model of one draw: its number, its date, an optional super-chance id and the drawn
 * numbers, which arrive as a single comma-separated string. The numerki setter keeps the raw
 * string for writing back out. It also parses that string into a list of integers, sorted unless a
 * subclass turns doSort off. Unknown JSON properties are ignored.
 */
package pl.welveza.mlotto.rest.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Losowanie {

	public static String TAG = "Losowanie";

	/**
	 * Subclasses clear this in their constructor, which runs before Jackson calls the setter.
	 */
	protected boolean doSort = true;

	@JsonProperty("num_losowania")
	public long numerLosowania;

	@JsonProperty("data_losowania")
	public String dataLosowania;

	@JsonIgnore
	public List<Integer> numerki;

	@JsonIgnore
	protected String numerkiString;
	
	@JsonProperty("superszansa_id")
	public String superszansaID;

	// Parses a comma separated list of numbers; entries that are not numbers are skipped
	@JsonProperty("numerki")
	public void setNumerki(String numerki) {

		numerkiString = numerki;

		// Example: " 3, 12,x,7" loses its spaces and splits into 3, 12, x, 7; x is logged and
		// skipped, giving [3, 12, 7], which sorts to [3, 7, 12].
		String[] numerkiValues = numerki.replace(" ", "").split(",");
		this.numerki = new ArrayList<Integer>();
		for (String value : numerkiValues) {
			try {
				Integer val = Integer.parseInt(value);
				this.numerki.add(val);
			} catch (NumberFormatException e) {
				Log.d(TAG, "setNumerki: " + value);
			}
		}

		if (doSort) {
			Collections.sort(this.numerki);
		}
	}

	@JsonProperty("numerki")
	public String getNumerki() {
		return numerkiString;
	}

}
