package pl.evtario.lib;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleEncryptLib {

	private static final String SEKRIT = "PLACEHOLDER_SECRET";
	private static final int KEY_ITERATIONS = 100000;
	private static final int GCM_IV_LENGTH = 12;
	private static final int GCM_TAG_BITS = 128;

	public static String encrypt(Context context, String text)
	{

		try
		{
			
			// Convert string
			byte[] sourceBytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
			
			// Generate key
			SecretKey key = generateKey(context);

			// A fresh IV for each text; it goes in front of the ciphertext.
		    byte[] iv = new byte[GCM_IV_LENGTH];
		    new SecureRandom().nextBytes(iv);

		    // Create the ciphers
		    Cipher aesCipher = Cipher.getInstance("AES/GCM/NoPadding");
		    aesCipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, iv));
		    
		    byte[] encryptedBytes = aesCipher.doFinal(sourceBytes);
		    
		    return Base64.encode(ByteBuffer.allocate(iv.length + encryptedBytes.length).put(iv).put(encryptedBytes).array());
		    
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

			try
			{
			    Cipher aesCipher = Cipher.getInstance("AES/GCM/NoPadding");
			    aesCipher.init(Cipher.DECRYPT_MODE, generateKey(context), new GCMParameterSpec(GCM_TAG_BITS, sourceBytes, 0, GCM_IV_LENGTH));
			    return new String(aesCipher.doFinal(sourceBytes, GCM_IV_LENGTH, sourceBytes.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
			}
			catch (Exception notAesText)
			{
				// A text encrypted before AES: read it in the old PBEWithMD5AndDES form below.
			}
			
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


	/**
	 * AES-256 key stretched from the secret by PBKDF2, salted by the device id. HMAC-SHA1 is the
	 * PBKDF2 that every Android from API 10 on serves (the SHA-256 one needs API 26).
	 */
	private static SecretKey generateKey(Context context) throws Exception
	{
		byte[] salt = getDeviceId(context).getBytes(StandardCharsets.UTF_8);
		PBEKeySpec keySpec = new PBEKeySpec(SEKRIT.toCharArray(), salt, KEY_ITERATIONS, 256);
		byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();
		return new SecretKeySpec(keyBytes, "AES");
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
