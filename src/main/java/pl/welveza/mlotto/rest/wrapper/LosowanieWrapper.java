/*
 * Turns one draw into the plain string fields that go into JSON: numbers as strings, date and hour
 * split apart, plus the superszansa id and list. Subclasses call the public constructor and then
 * add their game's own fields, using getNumbers for number lists. toJSONObject serializes the
 * whole object, subclass fields included, with Jackson and reparses the text as an org.json
 * object.
 */
package pl.welveza.mlotto.rest.wrapper;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.welveza.mlotto.rest.model.Losowanie;

public class LosowanieWrapper {
	public static final String TAG = "LosowanieWrapper";

	@JsonProperty
	public String resultDate;

	@JsonProperty
	public String resultHour;
	
	@JsonProperty
	public String[] result;
	
	@JsonProperty
	public String superszansaID;
	
	@JsonProperty
	public List<? extends Losowanie> superszansa;
	
	/**
	 * Gives every field a non-null default before the public constructor overwrites them.
	 */
	private LosowanieWrapper() {
		resultDate = "";
		resultHour = "";
		result = new String[0];
		superszansaID = "";
		superszansa = new ArrayList<>();
	}
	
	public LosowanieWrapper(Losowanie losowanie, List<? extends Losowanie> ss) {
		this();
		result = getNumbers(losowanie.numerki);
		// The draw time is split on spaces: the first token is the date and the second, if
		// present, the hour, so a value with no space gives an empty hour.
		String[] split = losowanie.dataLosowania.split(" ");
		resultDate = split[0];
		resultHour = split.length > 1 ? split[1] : "";
		// drop seconds from "HH:mm:ss"
		if (resultHour.split(":").length > 2)
			resultHour = resultHour.substring(0, resultHour.lastIndexOf(":"));
		superszansaID = losowanie.superszansaID;
		superszansa = ss;
	}
	
	/**
	 * Copies the numbers in order, each turned to text with String.valueOf; an empty list gives an
	 * empty array.
	 */
	protected String[] getNumbers(List<Integer> numerki) {
		String[] numbers = new String[numerki.size()];
		for (int i=0;i<numerki.size();i++)
			numbers[i] = String.valueOf(numerki.get(i));
		return numbers;
	}

	/**
	 * Both a Jackson and an org.json failure are logged and give an empty JSONObject, so callers
	 * never get an exception or null.
	 */
	public JSONObject toJSONObject() {
		try {
			String s = new ObjectMapper().writeValueAsString(this);
			return new JSONObject(s);
		} catch (JSONException e) {
			Log.d(TAG, "toJSONObject: " + e.getLocalizedMessage(), e);
			return new JSONObject();
		} catch (JsonProcessingException e) {
			Log.d(TAG, "toJSONObject: " + e.getLocalizedMessage(), e);
			return new JSONObject();
		}
	}

}
