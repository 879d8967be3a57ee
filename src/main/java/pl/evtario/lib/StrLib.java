/*
 * Static string helpers: zero-padding numbers, converting between String arrays, int arrays and
 * JSONArray, slicing arrays and grouping amount digits with spaces. The array helpers index
 * directly, so offsets and counts must lie within the source array.
 */
package pl.evtario.lib;

import org.json.JSONArray;
import org.json.JSONException;

public class StrLib
{
	public static String addLeadingZero(int num, int digits)
	{
		return addLeadingZero(String.valueOf(num), digits);
	}
	
	/**
	 * Pads on the left and never shortens: ("7", 3) gives "007" and ("1234", 2) stays "1234"; a
	 * null string becomes the text "null" before padding.
	 */
	public static String addLeadingZero(String numberExtr, int digits)
	{
		String number = String.valueOf(numberExtr);
		
		if (number.length() < digits)
		{
			for (int i = 0, missing = digits - number.length(); i < missing; ++i)
			{
				number = "0" + number;
			}
		}
		
		return number;
	}
	
	public static String[] getStringArrayFromJson(JSONArray object)
			throws JSONException {
		
		// A null array passes through as null, not as an empty array.
		if (object == null) {
			return null;
		}

		String[] nums = new String[object.length()];

		for (int i = 0; i < object.length(); i++) {
			nums[i] = object.getString(i);
		}

		return nums;
	}

	public static JSONArray getJsonArrayFromString(String[] strings)
			throws JSONException {
		
		return getJsonArrayFromString(strings, 0, strings.length);
	}

	public static JSONArray getJsonArrayFromString(String[] strings, int offset,
			int count) {
	
		JSONArray array = new JSONArray();
		// offset + count must not exceed strings.length, or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = offset; i < offset + count; ++i) {
			array.put(strings[i]);
		}
	
		return array;
	}

	public static int[] getIntArrayFromString(String[] array) {
		int[] retArr = new int[array.length];
		
		for (int i = 0; i < array.length; ++i) {
			try {
				retArr[i] = Integer.parseInt(array[i]);
				
				} catch (Throwable t) {
					// Any entry that isn't an integer becomes -1, e.g. ["3","x"] gives [3,-1], so
					// -1 also stands for bad input.
					retArr[i] = -1;
				}
		}
		
		return retArr;
	}

	public static String[] getStringArrayFromInt(int[] array)
	{
		String[] retArr = new String[array.length];
		for (int i = 0; i < array.length; ++i)
		{
			retArr[i] = String.valueOf(array[i]);
		}
		
		return retArr;
	}

	public static String[] getSubArray(String[] array, int offset, int length)
	{
		String[] retVal = new String[length];
		for (int i = 0; i < length; ++i)
		{
			// Copies array[offset] through array[offset+length-1]; the whole range must exist.
			retVal[i] = array[i + offset];
		}
		
		return retVal;
	}

	public static final String twoDigits(int val)
	{
		String res = "" + val;
		// 7 gives "07", while 10 and above are left as they are.
		if (val < 10)
		{
			res = "0" + res;
		}
		
		return res;
	}

	public static final String threeDigits(int val)
	{
		String res = "" + val;
		if (val < 10)
		{
			res = "00" + res;
		} else if (val < 100) {
			res = "0" + res;
		}
		
		return res;
	}

	public static String formatAmount(String amount) {
		
		// Spaces are removed first, so text that is already grouped is regrouped rather than
		// doubled.
		amount = amount.replaceAll(" ", "");
		
		StringBuffer result = new StringBuffer();
		
		// Walks from the last char, adding a space after every third one, then reverses the
		// result: "1234567" gives "1 234 567"; the i > 0 test stops "123456" from starting with a
		// space.
		for (int i = amount.length() - 1, c = 0; i >= 0; --i, ++c) {
			
			result.append(amount.charAt(i));
			
			if (c % 3 == 2 && i > 0) {
				result.append(" ");
			}
			
		}
		
		return result.reverse().toString();
		
	}
}
