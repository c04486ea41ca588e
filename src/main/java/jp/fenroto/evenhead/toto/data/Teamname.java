/*
 * Immutable pair of a team's long and short name, constructed only within this package.
 */
package jp.fenroto.evenhead.toto.data;

public class Teamname
{
	private final String m_long_name;
	private final String m_short_name;

	Teamname( String i_long_name, String i_short_name )
	{
		m_long_name = i_long_name;
		m_short_name = i_short_name;
	}

	public String getLongName()
	{
		return m_long_name;
	}

	public String getShortName()
	{
		return m_short_name;
	}
}
