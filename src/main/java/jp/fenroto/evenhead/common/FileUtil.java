package jp.fenroto.evenhead.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Strings of the .tto file: MS932 text, either of a fixed size or after a big-endian length prefix.
 */
public final class FileUtil
{
	private static final Charset	CHARSET	= Charset.forName("MS932");

	private FileUtil()
	{
	}

	/**
	 * Reads exactly len bytes. A short buffer throws BufferUnderflowException.
	 */
	public static String getFixString(ByteBuffer bb, int len)
	{
		byte[] b = new byte[len];

		bb.get(b);

		return new String(b, CHARSET);
	}

	/**
	 * Reads an unsigned length of len_bytes bytes, then that many bytes of text. A short buffer
	 * throws BufferUnderflowException.
	 */
	public static String getString(ByteBuffer bb, int len_bytes)
	{
		int len = 0;

		for(int i = 0; i < len_bytes; i++)
			len = (len << 8) | (bb.get() & 0xff);

		return getFixString(bb, len);
	}

	/**
	 * The mirror of getString. Text longer than the prefix can count is cut to fit.
	 */
	public static void writeString(DataOutputStream out, String s, int len_bytes) throws IOException
	{
		byte[] b = s.getBytes(CHARSET);
		long max = (1L << (8 * len_bytes)) - 1;
		int len = (int)Math.min(b.length, max);

		for(int i = len_bytes - 1; i >= 0; i--)
			out.write((len >> (8 * i)) & 0xff);

		out.write(b, 0, len);
	}
}
