/*
 * Static helpers for the image cache: a SHA-1 hex digest of a string, and debug logging under the
 * "ImageCache" tag.
 */
package com.normevik.searcharound.android.imagecache;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils 
{

	private static final String TAG = "ImageCache";

	private Utils() {}




	/**
	 * Returns the SHA-1 hex digest of the input, or the input itself if hashing fails.
	 */
	public static String sha1(String input) 
	{

		String sha1Str = input;

		try 
		{

			final MessageDigest digest = MessageDigest.getInstance("SHA-1");

			// Each ISO-8859-1 character encodes to one byte, so input.length() is the byte count
			// for such text.
			digest.update(input.getBytes("iso-8859-1"), 0, input.length());

			final byte[] sha1hash = digest.digest();

			sha1Str = convertToHex(sha1hash);

		}
		catch (final NoSuchAlgorithmException e) 
		{

			Log.i(TAG, e.getMessage());

		}

		catch (final UnsupportedEncodingException e) 
		{

			Log.i(TAG, e.getMessage());

		}

		return sha1Str;

	}




	private static String convertToHex(byte[] data) 
	{

		final StringBuffer buf = new StringBuffer();

		for (final byte element : data) 
		{

			// High nibble first: the byte 0xA3 gives 0xA here, then 0x3 on the second pass,
			// producing "a3"; a 20-byte SHA-1 digest becomes 40 lowercase hex characters.
			int halfbyte = (element >>> 4) & 0x0F;

			int twoHalfs = 0;

			// Runs exactly twice, because twoHalfs++ < 1 holds only while twoHalfs is 0.
			do 
			{

				if ((0 <= halfbyte) && (halfbyte <= 9)) 
				{

					buf.append((char) ('0' + halfbyte));

				} 
				else 
				{

					buf.append((char) ('a' + (halfbyte - 10)));

				}

				halfbyte = element & 0x0F;

			} while (twoHalfs++ < 1);

		}

		return buf.toString();

	}




	public static void log(String message) 
	{

		Log.d(TAG, message);

	}




	public static void log(Throwable t) 
	{

		if (t != null) 
		{
			Log.d(TAG, t.getMessage(), t);

		}

	}




	public static void log(String message, Throwable t) 
	{

		// When a throwable is given, its own message is logged and the message argument is
		// dropped.
		if (t != null) 
		{
			Log.d(TAG, t.getMessage(), t);

		} 
		else 
		{

			Log.d(TAG, message, t);

		}

	}

}
