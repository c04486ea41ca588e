/*
 * Base class for download-tree nodes: it keeps the parent node and turns a full team name into a
 * short one. The short name comes from DataMgr's team list when one matches. Otherwise it is built
 * by stripping characters and then cutting the result to 10 bytes in MS932.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.UnsupportedEncodingException;

abstract class AbstDownloadData implements DownloadData
{
	static final int	MAX_RETRY_NUM							= 10;

	private final DownloadData	m_parent;

	AbstDownloadData(DownloadData parent)
	{
		m_parent = parent;
	}

	public DownloadData getParent()
	{
		return m_parent;
	}

	/**
	 * Stripping keeps the original name when nothing would be left, so an all-kana name still
	 * yields something.
	 */
	String getShortTeamName(String full_name, DataMgr data)
	{
		String short_name = data.getShortName(full_name);

		if(short_name != null)
			return short_name;
		else
		{
			StringBuilder s = new StringBuilder();

			// かな・長音・中点・全角数字を除く
			for(int i = 0; i < full_name.length(); i++)
			{
				String c = full_name.substring(i, i + 1);

				// The comparison is per single-character string, so a character between "ぁ" and
				// "ヶ" inclusive is dropped.
				if(c.compareTo("ぁ") < 0 || c.compareTo("ヶ") > 0)
				{
					if(!c.equals("ー") && !c.equals("・") && !(c.compareTo("０") >= 0 && c.compareTo("９") <= 0))
						s.append(c);
				}
			}

			String stripped = s.toString();

			if(!stripped.isEmpty())
				full_name = stripped;

			try
			{
				// MS932で10バイトを超える分は切り捨て
				if(full_name.getBytes("MS932").length > 10)
				{
					// Full-width characters take two bytes in MS932, so a six-kanji name keeps
					// only its first five (10 bytes).
					s = new StringBuilder();

					int byte_len = 0;

					for(int i = 0; i < full_name.length(); i++)
					{
						String c = full_name.substring(i, i + 1);

						byte_len += c.getBytes("MS932").length;

						if(byte_len > 10)
							break;

						s.append(c);
					}

					return s.toString();
				}
				else
					return full_name;
			}
			catch(UnsupportedEncodingException e)
			{
				return full_name;
			}
		}
	}
}
