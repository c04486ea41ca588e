/*
 * Middle level of the tree for one round. getData recovers the round number from the label made by
 * DlScheduleToto, then scans the shared page HTML for kind headers. It creates a
 * DlScheduleTotoKind child for each of seven recognised kinds, all holding the same HTML. The list
 * is built once and cached, and cancellation returns null before caching.
 */
package jp.fenroto.evenhead.toto.data;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.StateOfProgress;

public class DlScheduleTotoRound extends AbstDownloadData
{
	private final ArrayList<DownloadData> m_data;
	private boolean m_is_download;
	/**
	 * Display label; the number between 第 and 回 is the round.
	 */
	private final String m_round;
	private final String m_html;

	DlScheduleTotoRound( DownloadData parent, String round, String html )
	{
		super( parent );

		m_data = new ArrayList<>();
		m_is_download = false;

		m_round = round;
		m_html = html;
	}

	@Override
	public ArrayList<DownloadData> getData( int i_id_thread_lock, StateOfProgress i_sop )
	{
		if ( !m_is_download )
		{
			// A call cancelled part-way may have left some kinds in the list.
			m_data.clear();

			// One unit covers the label parse, plus one per HTML character, which matches the
			// setValue(index + 1) calls.
			i_sop.start( i_id_thread_lock, m_html.length() + 1 );

			{
				final String round_start_str = "第";
				final String round_end_str = "回";

				final int start_index = m_round.indexOf( round_start_str );
				final int end_index = m_round.indexOf( round_end_str );

				i_sop.incrementBy( i_id_thread_lock, 1 );

				if ( start_index >= 0 && end_index >= 0 )
				{
					// For 第12回 followed by the dates, the text between the markers is 12; a label
					// without both markers leaves the list empty, and it is still cached as done.
					final int round = Integer.parseInt( m_round.substring( start_index + 1, end_index ) );

					final String adjustment_str = "class=\"adjustment\"";
					final String race_start_str = "回 ";
					final String info_str = " くじ情報";

					int index, kind_index;

					index = m_html.indexOf( adjustment_str );

					while ( index >= 0 )
					{
						if ( i_sop.isCanceled( i_id_thread_lock ) )
						{
							return null;
						}

						i_sop.setValue( i_id_thread_lock, index + 1 );

						index = m_html.indexOf( race_start_str, index );

						if ( index < 0 )
						{
							continue;
						}

						kind_index = index + 2;

						index = m_html.indexOf( info_str, index );

						if ( index < 0 )
						{
							continue;
						}

						final String kind = m_html.substring( kind_index, index );

						// Other header texts are skipped; each accepted header adds one child, in
						// page order.
						if ( kind.equals( "toto" )
								|| kind.equals( "toto5" )
								|| kind.equals( "mini toto-A組" )
								|| kind.equals( "mini toto-B組" )
								|| kind.equals( "totoGOAL" )
								|| kind.equals( "totoGOAL3" )
								|| kind.equals( "totoGOAL2" ) )
						{
							m_data.add( new DlScheduleTotoKind( this, round, kind, m_html ) );
						}

						index = m_html.indexOf( adjustment_str, index );
					}
				}
			}

			m_is_download = true;
		}

		i_sop.end( i_id_thread_lock );

		return m_data;
	}

	@Override
	public String getName()
	{
		return m_round;
	}

	@Override
	public boolean hasChild()
	{
		return true;
	}

	@Override
	public DlFinalData getFinalData( int i_id_thread_lock, StateOfProgress i_sop, DataMgr i_data_mgr )
	{
		return null;
	}
}
