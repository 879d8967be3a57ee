/*
 * Static helpers that read text from assets or streams, hash strings into lowercase hex and
 * convert dp to pixels. readFromAssets delegates to readInputStream, and both return null on
 * failure. sha1 and MD5 hash the string's default-charset bytes. nameToMD5 hashes the path
 * together with the file length, so the same path gives a new name once the file size changes.
 */
package pl.evtario.lib;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StaticTools {
	public static String readFromAssets(AssetManager aman, String fileName)
	{
		try {
			return readInputStream(aman.open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String readInputStream(InputStream is)
	{
		try {
			// readLine strips every line ending and each line gets "\n" appended, so "a\r\nb"
			// comes back as "a\nb\n", with a trailing newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			return sb.toString();
		}
		catch (Exception e) {
			Log.e("reading stream", "Error converting result " + e.toString());
		} finally {
			try {
				// The stream is closed in finally on success and on failure alike, so callers must
				// not reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String sha1(String input)
	{
		String result;
		try
		{
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			// Uses the platform default charset, so non-ASCII input can hash differently across
			// platforms.
			byte[] buffer = input.getBytes();
			mDigest.update(buffer, 0, buffer.length);
			result = toHex(mDigest.digest());
			// BigInteger drops leading zero bytes; a digest starting 00 1f gives 38 hex chars, and
			// two zeros are added back here.
			while (result.length() < 40) //40 is the length of the sha1 hash.
			{
				result = "0" + result;
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			result = null;
		}
		return result;
	}

	public static String toHex(byte[] bytes)
	{
		// The bytes are read as a positive number and printed without leading zeros; an empty
		// array gives "0".
		return String.format("%x", new BigInteger(1, bytes));
	}

	public static int dpToPx(Resources res, int dp) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Rounds to the nearest pixel: 16 dp at density 2.0 gives 32, and 15 dp at density 1.5
		// gives 22.5, rounded to 23.
		return Math.round(dp * metrics.density);
	}
	
	
	public static String MD5(String text)
	{
		byte[] mdbytes = text.getBytes();
		String hash = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(mdbytes);
			byte[] digest = md.digest();
			StringBuffer hashString = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
			{
				// Masking with 0xFF and padding to two digits per byte keeps every MD5 result at
				// 32 chars.
				hashString.append(String.format("%02x", digest[i] & 0xFF));
			}
			hash = hashString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Not possible
		}

		return hash;
	}
	
	public static String nameToMD5(String fileName) {                    
	    
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			// The caller gets an empty name, not null, when MD5 is unavailable.
			return "";
		}
		
	    // File.length is 0 for a missing file, so the key then looks like "path:0".
	    String cachedFileName = fileName + ":" + (new File(fileName)).length();                                
	    
	    md5.update(cachedFileName.getBytes());                                                                  
	    byte[] digest = md5.digest();                                                                           
	    StringBuffer sb = new StringBuffer();                                                                   
	    for (int i = 0; i < digest.length; ++i) {                                                               
	        sb.append(String.format("%02x", digest[i] & 0xFF));                                                 
	    }                                                                                                       
	    return sb.toString();                                                                                   
	}
	
}
