/*
 * Leaf of the download tree for one lottery kind in one round. getFinalData finds the page section
 * whose header names m_kind, then walks the match table after 指定試合 row by row, taking team names
 * from the fifth and seventh cells. The four toto and mini toto kinds produce a DlFinalTotoData
 * with one name pair per row; any other kind produces a DlFinalGoalData with each name added
 * separately. Both results carry the round, a kind code and an unsettled money flag. Broken table
 * markup throws DownloadFailureException, and cancellation returns null.
 */
package jp.fenroto.evenhead.toto.data;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.DownloadFailureException;

public class DlScheduleTotoKind extends AbstDownloadData
{
	/**
	 * Round number parsed by DlScheduleTotoRound from its label.
	 */
	private final int m_round;
	/**
	 * Kind text exactly as it appears in the page header; it is also the display name and is
	 * compared with equals to choose the result type.
	 */
	private final String m_kind;
	/**
	 * Whole page for the round, shared by all sibling kinds.
	 */
	private final String m_html;

	DlScheduleTotoKind( DownloadData parent, int round, String kind, String html )
	{
		super( parent );

		m_round = round;
		m_kind = kind;
		m_html = html;
	}

	@Override
	public DlFinalData getFinalData( int i_id_thread_lock, StateOfProgress i_sop, DataMgr i_data_mgr ) throws DownloadFailureException
	{
		// Progress counts character positions in the HTML; the max is later narrowed to the table
		// end.
		i_sop.start( i_id_thread_lock, m_html.length() );

		int index, index2;

		{
			final String adjustment_str = "class=\"adjustment\"";
			final String race_start_str = "回 ";
			final String info_str = " くじ情報";

			// Headers follow class="adjustment" and read 回, a space, the kind, then くじ情報; the kind
			// starts two characters past 回, so 回 toto5 くじ情報 gives toto5.
			index = m_html.indexOf( adjustment_str );

			while ( index >= 0 )
			{
				if ( i_sop.isCanceled( i_id_thread_lock ) )
				{
					return null;
				}

				index = m_html.indexOf( race_start_str, index );

				if ( index < 0 )
				{
					// index is negative here, so continue ends the while loop.
					continue;
				}

				index2 = index + 2;

				index = m_html.indexOf( info_str, index );

				if ( index < 0 )
				{
					continue;
				}

				final String kind = m_html.substring( index2, index );

				// On a match, index sits at this header's くじ情報, so the table search starts inside
				// this kind's section; if no header matches, index ends negative and
				// String.indexOf treats the negative start as zero.
				if ( kind.equals( m_kind ) )
				{
					break;
				}

				index = m_html.indexOf( adjustment_str, index );
				if ( index >= 0 )
				{
					i_sop.setValue( i_id_thread_lock, index );
				}
			}
		}

		// Only these four names give paired team data; every other name takes the goal branch and
		// maps to TotoGoal2 unless it is totoGOAL or totoGOAL3.
		if ( m_kind.equals( "toto" ) || m_kind.equals( "toto5" ) || m_kind.equals( "mini toto-A組" ) || m_kind.equals( "mini toto-B組" ) )
		{
			final DlFinalTotoData data = new DlFinalTotoData();

			data.setRound( String.valueOf( m_round ) );
			if ( m_kind.equals( "toto" ) )
			{
				data.setKind( Toto.KIND );
			}
			else if ( m_kind.equals( "toto5" ) )
			{
				data.setKind( Toto5.KIND );
			}
			else if ( m_kind.equals( "mini toto-A組" ) )
			{
				data.setKind( MiniTotoA.KIND );
			}
			else
			{
				data.setKind( MiniTotoB.KIND );
			}

			{
				final String team_name_str = "指定試合";
				final String tr_str = "<tr";
				final String td_str = "<td";

				index = m_html.indexOf( team_name_str, index );
				if ( index < 0 )
				{
					throw new DownloadFailureException();
				}
				index = m_html.indexOf( tr_str, index );
				if ( index < 0 )
				{
					throw new DownloadFailureException();
				}

				// Rows are read while their <tr starts at or before </table>.
				final int end_index = m_html.indexOf( "</table>", index );
				i_sop.setMax( i_id_thread_lock, end_index + 1 );

				while ( index <= end_index )
				{
					if ( i_sop.isCanceled( i_id_thread_lock ) )
					{
						return null;
					}

					i_sop.setValue( i_id_thread_lock, index );

					// Skips five <td openings from the row start; the > after the fifth ends that
					// tag, so the name is the fifth cell's content up to </td>.
					for ( int i = 0; i < 5; ++i )
					{
						index = m_html.indexOf( td_str, index );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
						index += td_str.length();
					}

					{
						final String start_str = ">";
						final String end_str = "</td>";

						index = m_html.indexOf( start_str, index );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
						index2 = index + start_str.length();
						index = m_html.indexOf( end_str, index2 );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
					}

					final String first_team_name = getShortTeamName( m_html.substring( index2, index ), i_data_mgr );

					index2 = index;

					// Two more <td openings bring the scan to the seventh cell, which holds the
					// second team of the row.
					index = m_html.indexOf( td_str, index2 );
					if ( index < 0 )
					{
						throw new DownloadFailureException();
					}
					index += td_str.length();
					index = m_html.indexOf( td_str, index );
					if ( index < 0 )
					{
						throw new DownloadFailureException();
					}
					index += td_str.length();

					{
						final String start_str = ">";
						final String end_str = "</td>";

						index = m_html.indexOf( start_str, index );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
						index2 = index + start_str.length();
						index = m_html.indexOf( end_str, index2 );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
					}

					// Each row adds one pair, in table order.
					data.addTeamName( first_team_name, getShortTeamName( m_html.substring( index2, index ), i_data_mgr ) );

					index2 = index;

					// Moves to the next row; if no <tr follows anywhere in the page, the result is
					// DownloadFailureException.
					index = m_html.indexOf( tr_str, index2 );
					if ( index < 0 )
					{
						throw new DownloadFailureException();
					}

					i_sop.setValue( i_id_thread_lock, index );
				}
			}

			// UNSETTLED is the flag for which SumData reports no winnings and isMoneyDecision
			// returns false.
			data.setMoneyFlag( KinFlagKind.UNSETTLED );

			i_sop.end( i_id_thread_lock );

			return data;
		}
		else
		{
			// Goal kinds store names singly, so each row adds two entries: the fifth cell, then
			// the seventh.
			final DlFinalGoalData data = new DlFinalGoalData();

			data.setRound( String.valueOf( m_round ) );
			if ( m_kind.equals( "totoGOAL" ) )
			{
				data.setKind( TotoGoal.KIND );
			}
			else if ( m_kind.equals( "totoGOAL3" ) )
			{
				data.setKind( TotoGoal3.KIND );
			}
			else
			{
				data.setKind( TotoGoal2.KIND );
			}

			{
				final String team_name_str = "指定試合";
				final String tr_str = "<tr";
				final String td_str = "<td";
				final String end_table_str = "</table>";

				index = m_html.indexOf( team_name_str, index );
				if ( index < 0 )
				{
					throw new DownloadFailureException();
				}
				index = m_html.indexOf( tr_str, index );
				if ( index < 0 )
				{
					throw new DownloadFailureException();
				}

				i_sop.setValue( i_id_thread_lock, index );

				final int end_index = m_html.indexOf( end_table_str, index );
				i_sop.setMax( i_id_thread_lock, end_index + 1 );

				while ( index <= end_index )
				{
					if ( i_sop.isCanceled( i_id_thread_lock ) )
					{
						return null;
					}

					i_sop.setValue( i_id_thread_lock, index );

					for ( int i = 0; i < 5; ++i )
					{
						index = m_html.indexOf( td_str, index );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
						index += td_str.length();
					}

					{
						final String start_str = ">";
						final String end_str = "</td>";

						index = m_html.indexOf( start_str, index );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
						index2 = index + start_str.length();
						index = m_html.indexOf( end_str, index2 );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
					}

					data.addTeamName( getShortTeamName( m_html.substring( index2, index ), i_data_mgr ) );

					index2 = index;

					index = m_html.indexOf( td_str, index2 );
					if ( index < 0 )
					{
						throw new DownloadFailureException();
					}
					index += td_str.length();
					index = m_html.indexOf( td_str, index );
					if ( index < 0 )
					{
						throw new DownloadFailureException();
					}
					index += td_str.length();

					{
						final String start_str = ">";
						final String end_str = "</td>";

						index = m_html.indexOf( start_str, index );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
						index2 = index + start_str.length();
						index = m_html.indexOf( end_str, index2 );
						if ( index < 0 )
						{
							throw new DownloadFailureException();
						}
					}

					data.addTeamName( getShortTeamName( m_html.substring( index2, index ), i_data_mgr ) );

					index2 = index;

					index = m_html.indexOf( tr_str, index2 );
					if ( index < 0 )
					{
						throw new DownloadFailureException();
					}
				}
			}

			data.setMoneyFlag( KinFlagKind.UNSETTLED );

			i_sop.end( i_id_thread_lock );

			return data;
		}
	}

	@Override
	public String getName()
	{
		return m_kind;
	}

	@Override
	public boolean hasChild()
	{
		return false;
	}

	@Override
	public ArrayList<DownloadData> getData( int i_id_thread_lock, StateOfProgress i_sop )
	{
		// Leaf node: it never lists children.
		return null;
	}
}
