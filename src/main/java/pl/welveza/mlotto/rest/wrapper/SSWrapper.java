package pl.welveza.mlotto.rest.wrapper;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.welveza.mlotto.rest.model.Losowanie;

public class SSWrapper {
	public static final String TAG = "SSWrapper";

	@JsonProperty
	List<Losowanie> losowania;

	/**
	 * The list is stored as given, not copied.
	 */
	public SSWrapper(List<Losowanie> losowania) {
		this.losowania = losowania;
	}

	/**
	 * Serializes the wrapper, the draw list under "losowania", and parses it into an org.json
	 * object. Any failure is logged and gives an empty object rather than an exception.
	 */
	public JSONObject toJSONObject() {
		ObjectMapper mapper = new ObjectMapper();
		String s;
		try {
			s = mapper.writeValueAsString(this);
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
