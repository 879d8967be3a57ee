package pl.evtario.lib;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class SimpleEncryptLib {

	private static final String SEKRIT = "PLACEHOLDER_SECRET";

	public static String encrypt(Context context, String text)
	{

		try
		{
			
			// Convert string
			byte[] sourceBytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
			
			// Generate key
			PBEKeySpec pbeKeySpec = new PBEKeySpec(SEKRIT.toCharArray());
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFac.generateSecret(pbeKeySpec);

			// Prepare the parameter to the ciphers.
		    byte[] salt = getDeviceId(context).getBytes(StandardCharsets.UTF_8);
		    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);

		    // Create the ciphers
		    Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
		    pbeCipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
		    
		    byte[] encryptedBytes = pbeCipher.doFinal(sourceBytes);
		    
		    return Base64.encode(encryptedBytes);
		    
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static String decrypt(Context context, String text)
	{
		
		try
		{

			// Convert string
			byte[] sourceBytes = text == null ? new byte[0] : Base64.decode(text);
			
			// Generate key
			PBEKeySpec pbeKeySpec = new PBEKeySpec(SEKRIT.toCharArray());
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFac.generateSecret(pbeKeySpec);

			// Prepare the parameter to the ciphers.
		    byte[] salt = getDeviceId(context).getBytes(StandardCharsets.UTF_8);
		    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);

		    // Create the ciphers
		    Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
		    pbeCipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
		    
		    byte[] decryptedBytes = pbeCipher.doFinal(sourceBytes);
		    
		    return new String(decryptedBytes, StandardCharsets.UTF_8);
		    
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}


	private static String getDeviceId(Context context)
	{
		String deviceId = null;
		try
		{
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null)
			{
				deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			}
		}
		catch (Exception e)
		{
			// ignored, fallback below
		}

		if (deviceId == null)
		{
			deviceId = "fdsiapuhr9832jf9fw8aj98fj";
		}

		return deviceId;
	}
	
}
