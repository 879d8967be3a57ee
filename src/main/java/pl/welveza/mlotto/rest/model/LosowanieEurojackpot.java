/*
 * Draw type whose extra field also arrives as a comma-separated string. The setter keeps the raw
 * text for serialising and parses it into a list of integers. That list is always sorted, whatever
 * doSort says.
 */
package pl.welveza.mlotto.rest.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LosowanieEurojackpot extends Losowanie {

	@JsonIgnore
	public List<Integer> extra;
	
	@JsonIgnore
	private String extraStr;

	@JsonProperty("extra")
	public void setExtra(String extra) {
		
		this.extraStr = extra;
		
		// Entries that fail to parse are logged and skipped, so "2, x,1" gives [2, 1], which sorts
		// to [1, 2].
		String[] extraValues = extra.replace(" ", "").split(",");
		this.extra = new ArrayList<Integer>();
		for (String ex : extraValues) {
			try {
				Integer val = Integer.parseInt(ex);
				this.extra.add(val);
			} catch (NumberFormatException e) {
				Log.d(TAG, "setEjExtra: " + ex);
			}
		}
		
		Collections.sort(this.extra);
		
	}
	
	@JsonProperty("extra")
	public String getExtra() {
		return extraStr;
	}
	
}
