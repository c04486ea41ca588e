/*
 * Turns a Serializable object into a single line of Base64 text with Java serialization, and back
 * again. Failures on either side give "" or null instead of an exception, so callers get the same
 * value for null input as for a failed conversion.
 */
package jp.fenroto.evenhead.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.util.Base64;

/**
 * Serializable objects to and from Base64 text, for stores that keep only strings.
 */
public final class Util
{
	private Util()
	{
	}

	/**
	 * null gives "".
	 */
	public static String SerializableToBase64(Serializable obj)
	{
		if(obj == null)
			return "";

		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);

			oos.writeObject(obj);
			// Closing before toByteArray flushes the block data that ObjectOutputStream still
			// buffers; without it, the bytes could be cut short.
			oos.close();

			// NO_WRAP keeps the text on one line, and decoding below uses the same flag.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		}
		catch(IOException e)
		{
			return "";
		}
	}

	/**
	 * "" or text that is no serialized object gives null.
	 */
	public static Serializable SerializableFromBase64(String s)
	{
		if(s == null || s.isEmpty())
			return null;

		try
		{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));

			try
			{
				return (Serializable)ois.readObject();
			}
			finally
			{
				ois.close();
			}
		}
		catch(IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e)
		{
			// IllegalArgumentException comes from Base64.decode on text that is not Base64;
			// ClassCastException comes from the cast.
			return null;
		}
	}
}
