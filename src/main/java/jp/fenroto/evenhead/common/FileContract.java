package jp.fenroto.evenhead.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

/**
 * A file named by a file: or content: Uri. toString() gives the Uri's text, which Uri.parse and
 * getInstance turn back into the same file.
 */
public class FileContract
{
	private final Context	m_context;
	private final Uri		m_uri;

	private FileContract(Context context, Uri uri)
	{
		m_context = context.getApplicationContext();
		m_uri = uri;
	}

	public static FileContract getInstance(Context context, Uri uri)
	{
		return new FileContract(context, uri);
	}

	public Uri getUri()
	{
		return m_uri;
	}

	private boolean isContent()
	{
		return "content".equals(m_uri.getScheme());
	}

	private File getFile()
	{
		return new File(m_uri.getPath());
	}

	/**
	 * The path of a file: Uri, or the name that the provider gives for a content: Uri.
	 */
	public String getDisplayPath()
	{
		if(!isContent())
			return getFile().getPath();

		try
		{
			Cursor c = m_context.getContentResolver().query(m_uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);

			if(c != null)
			{
				try
				{
					if(c.moveToFirst() && c.getString(0) != null)
						return c.getString(0);
				}
				finally
				{
					c.close();
				}
			}
		}
		catch(RuntimeException e)
		{
		}

		return m_uri.getLastPathSegment();
	}

	public boolean canWrite()
	{
		if(isContent())
			return m_context.checkCallingOrSelfUriPermission(m_uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
					== PackageManager.PERMISSION_GRANTED;

		File f = getFile();

		if(f.exists())
			return f.canWrite();

		return f.getParentFile() != null && f.getParentFile().canWrite();
	}

	/**
	 * The whole file in memory, so available() is its size and one read fills a buffer of it.
	 */
	public InputStream openInputStream() throws IOException
	{
		InputStream in = isContent() ? m_context.getContentResolver().openInputStream(m_uri) : new FileInputStream(getFile());

		if(in == null)
			throw new FileNotFoundException(m_uri.toString());

		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;

			while((n = in.read(buf)) > 0)
				out.write(buf, 0, n);

			return new ByteArrayInputStream(out.toByteArray());
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Unbuffered and truncating: what is written is in the file.
	 */
	public OutputStream openOutputStream() throws IOException
	{
		if(!isContent())
			return new FileOutputStream(getFile());

		OutputStream out = m_context.getContentResolver().openOutputStream(m_uri, "wt");

		if(out == null)
			throw new FileNotFoundException(m_uri.toString());

		return out;
	}

	/**
	 * Whether file is a document inside the tree that parent_tree names.
	 */
	public static boolean isParent(Context context, Uri parent_tree, Uri file)
	{
		try
		{
			if(!DocumentsContract.isTreeUri(parent_tree) || !DocumentsContract.isDocumentUri(context, file)
					|| !parent_tree.getAuthority().equals(file.getAuthority()))
				return false;

			String tree_id = DocumentsContract.getTreeDocumentId(parent_tree);
			String doc_id = DocumentsContract.getDocumentId(file);

			return doc_id.equals(tree_id) || doc_id.startsWith(tree_id.endsWith("/") ? tree_id : tree_id + "/");
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * Whether the two Uris name the same document.
	 */
	public static boolean equals(Context context, Uri a, Uri b)
	{
		if(a.equals(b))
			return true;

		try
		{
			return DocumentsContract.isDocumentUri(context, a) && DocumentsContract.isDocumentUri(context, b)
					&& a.getAuthority().equals(b.getAuthority())
					&& DocumentsContract.getDocumentId(a).equals(DocumentsContract.getDocumentId(b));
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof FileContract && m_uri.equals(((FileContract)o).m_uri);
	}

	@Override
	public int hashCode()
	{
		return m_uri.hashCode();
	}

	@Override
	public String toString()
	{
		return m_uri.toString();
	}
}
