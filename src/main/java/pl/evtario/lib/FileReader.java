/*
 * Reads a whole file or stream into a byte array in 10000-byte chunks, printing any error and
 * returning null instead.
 */
package pl.evtario.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileReader {
	public static byte[] read(String filename) {
		try {
			// The stream opened here is closed by read(InputStream).
			return read(new FileInputStream(new File(filename)));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] read(InputStream is) {
		ByteArrayOutputStream baos = null;
		try {
			byte[] brr = new byte[10000];
			baos = new ByteArrayOutputStream();
			int br;
			
			while ((br = is.read(brr)) != -1) {
				baos.write(brr, 0, br);
			}
               
			return baos.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally	{
			try	{
				// The stream is closed even after success, so callers can't reuse it.
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e)	{
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
