/*
 * Builds the top level of the toto download tree. It reads the current month's schedule script to
 * collect round numbers, then fetches each round's lottery-info page and parses its sale start and
 * end dates. For each round still on sale it keeps a DlScheduleTotoRound child holding a label and
 * the whole page HTML, which that child later scans for lottery kinds. The list is built once and
 * cached in m_data, and a StateOfProgress tracks the work and is polled for cancellation. Each
 * fetch makes at most MAX_RETRY_NUM attempts.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.DownloadFailureException;
import jp.fenroto.evenhead.toto.excep.NotConnectINetException;

public class DlScheduleToto extends AbstDownloadData
{
	/**
	 * Children found by the last completed getData call, returned unchanged on later calls.
	 */
	private final ArrayList<DownloadData> m_data;
	/**
	 * Set only after a full, non-empty scan, so a cancelled or failed call downloads everything
	 * again next time.
	 */
	private boolean m_is_download;

	DlScheduleToto( DownloadData parent )
	{
		super( parent );

		m_data = new ArrayList<>();
		m_is_download = false;
	}

	@Override
	public ArrayList<DownloadData> getData(
		int i_id_thread_lock, StateOfProgress i_sop ) throws NotConnectINetException, DownloadFailureException
	{
		if ( !m_is_download )
		{
			// A call cancelled part-way may have left some rounds in the list.
			m_data.clear();

			i_sop.start( i_id_thread_lock, 1 );

			// ダウンロード可能なtotoの開催回のリストを作成。
			final ArrayList<Integer> rounds = new ArrayList<>();
			{
				// Attempts made so far, compared with MAX_RETRY_NUM after each attempt, whether it
				// succeeded or not.
				int count = 0;
				boolean is_download_finished = false;

				while ( !is_download_finished )
				{
					++count;

					try
					{
						// Discards rounds from a failed attempt so that a retry does not mix in
						// partial results.
						rounds.clear();

						final Calendar now = Calendar.getInstance();
						// The script name carries the current year and month; Calendar.MONTH is
						// zero-based, so with +1 and %02d a month index of 2 becomes 03.
						final InputStream is = new URL( String.format( Locale.JAPAN,
								"https://store.toto-dream.com/static_common_system/js/schedule_toto_%04d%02d.js",
								now.get( Calendar.YEAR ), now.get( Calendar.MONTH ) + 1 ) ).openConnection().getInputStream();
						try ( final BufferedReader reader = new BufferedReader( new InputStreamReader( is, "UTF-8" ) ) )
						{
							for ( String line = reader.readLine(); line != null; line = reader.readLine() )
							{
								if ( i_sop.isCanceled( i_id_thread_lock ) )
								{
									// Cancellation returns null without calling end() or setting
									// m_is_download.
									return null;
								}

								final int start_index = line.indexOf( "alt='" );
								if ( start_index >= 0 )
								{
									// The round text runs from just past the five characters of
									// alt=' up to 回', so alt='1234回' parses to 1234; lines without
									// both markers are ignored.
									final int end_index = line.indexOf( "回'", start_index + 5 );
									if ( end_index >= 0 )
									{
										final int round = Integer.parseInt( line.substring( start_index + 5, end_index ) );
										// A round named more than once is kept once, in first-seen
										// order.
										if ( !rounds.contains( round ) )
										{
											rounds.add( round );
										}
									}
								}
							}
						}

						is_download_finished = true;
					}
					catch ( final IOException i_e )
					{
						// 再試行する。
					}

					// The limit is checked after each attempt, so exactly MAX_RETRY_NUM downloads
					// are tried before giving up.
					if ( count >= MAX_RETRY_NUM )
					{
						break;
					}
				}

				if ( !is_download_finished )
				{
					// Only reached when every attempt ended in IOException; an empty but readable
					// script does not throw here.
					throw new NotConnectINetException();
				}
			}

			final int round_num = rounds.size();
			// The first half of the bar counts as already done: with 4 rounds the max is 9, the
			// value starts at 4, each round adds 1, and it ends at 8 before end().
			i_sop.setMax( i_id_thread_lock, round_num * 2 + 1 );
			i_sop.setValue( i_id_thread_lock, round_num );

			// ダウンロード可能なtotoの開催回について詳細を調べる。
			for ( final int round : rounds )
			{
				if ( i_sop.isCanceled( i_id_thread_lock ) )
				{
					return null;
				}

				final StringBuilder sb = new StringBuilder();

				// ダウンロードまたは解析に失敗した場合は、合計10回まで再試行する。
				int count = 0;
				boolean is_finished = false;

				// An IOException and a missing date marker both start a new attempt, which
				// downloads the page again.
				while ( !is_finished && count < MAX_RETRY_NUM )
				{
					++count;

					try
					{
						// Drops text left by an earlier failed attempt.
						sb.setLength( 0 );

						final InputStream is = new URL( String.format( Locale.JAPAN,
								"https://store.toto-dream.com/dcs/subos/screen/pi01/spin000/PGSPIN00001DisptotoLotInfo.form?holdCntId=%04d",
								round ) ).openConnection().getInputStream();
						try ( final BufferedReader reader = new BufferedReader( new InputStreamReader( is, "UTF-8" ) ) )
						{
							for ( String line = reader.readLine(); line != null; line = reader.readLine() )
							{
								sb.append( line );
							}
						}
					}
					catch ( final IOException i_e )
					{
						continue;
					}

					Calendar start_day = null;
					int start_day_end_index;

					{
						int index;
						{
							final String start_day_str = "販売開始日";

							// The date is the text just after the > of the first <td following
							// 販売開始日, read as year, 年, month, 月, day, 日.
							index = sb.indexOf( start_day_str );

							if ( index >= 0 )
							{
								index = sb.indexOf( "<td", index );
							}
							if ( index >= 0 )
							{
								index = sb.indexOf( ">", index );
							}
							if ( index < 0 )
							{
								continue;
							}

							++index;
						}

						int index2;
						{
							final String year_mark = "年";

							index2 = sb.indexOf( year_mark, index );
							if ( index2 < 0 )
							{
								continue;
							}
						}

						final String year_str = sb.substring( index, index2 );

						index = index2 + 1;

						{
							final String month_mark = "月";

							index2 = sb.indexOf( month_mark, index );
							if ( index2 < 0 )
							{
								continue;
							}
						}

						final String month_str = sb.substring( index, index2 );

						index = index2 + 1;

						{
							final String day_mark = "日";

							index2 = sb.indexOf( day_mark, index );
							if ( index2 < 0 )
							{
								continue;
							}
						}

						final String day_str = sb.substring( index, index2 );

						start_day = Calendar.getInstance();
						// Calendar months are zero-based, hence minus 1; the time is the last
						// second of that day.
						start_day.set( Integer.parseInt( year_str ), Integer.parseInt( month_str ) - 1, Integer.parseInt( day_str ), 23, 59, 59 );

						// Saved so that 販売終了日 is searched for only after the start date.
						start_day_end_index = index2;
					}

					{
						int index;
						{
							final String end_day_str = "販売終了日";

							index = sb.indexOf( end_day_str, start_day_end_index );

							if ( index >= 0 )
							{
								index = sb.indexOf( "<td", index );
							}
							if ( index >= 0 )
							{
								index = sb.indexOf( ">", index );
							}
							if ( index < 0 )
							{
								continue;
							}

							++index;
						}

						final String year_str;
						final String month_str;
						final String day_str;

						{
							int index2;
							{
								final String year_mark = "年";

								index2 = sb.indexOf( year_mark, index );
								if ( index2 < 0 )
								{
									continue;
								}
							}

							year_str = sb.substring( index, index2 ).trim();

							index = index2 + 1;

							{
								final String month_mark = "月";

								index2 = sb.indexOf( month_mark, index );
								if ( index2 < 0 )
								{
									continue;
								}
							}

							month_str = sb.substring( index, index2 );

							index = index2 + 1;

							{
								final String day_mark = "日";

								index2 = sb.indexOf( day_mark, index );
								if ( index2 < 0 )
								{
									continue;
								}
							}

							day_str = sb.substring( index, index2 );
						}

						final Calendar end_day = Calendar.getInstance();
						end_day.set( Integer.parseInt( year_str ), Integer.parseInt( month_str ) - 1, Integer.parseInt( day_str ), 23, 59, 59 );

						// A round is kept only while the current time is before 23:59:59 on its
						// end date; finished rounds are dropped without error.
						if ( Calendar.getInstance().before( end_day ) )
						{
							// The label is 第round回 followed by start month/day and end month/day
							// in brackets; DlScheduleTotoRound reads the number back from between
							// 第 and 回, so the label must keep those markers.
							m_data.add( new DlScheduleTotoRound( this, String.format( Locale.JAPAN, "第%d回(%d/%d-%d/%d)", round,
									start_day.get( Calendar.MONTH ) + 1, start_day.get( Calendar.DAY_OF_MONTH ),
									end_day.get( Calendar.MONTH ) + 1, end_day.get( Calendar.DAY_OF_MONTH ) ), sb.toString() ) );
						}
					}

					// Reached after a successful parse even when the round was dropped as
					// finished.
					is_finished = true;
				}

				// Progress advances even when every attempt for this round failed; that round is
				// then simply absent.
				i_sop.incrementBy( i_id_thread_lock, 1 );
			}

			if ( m_data.isEmpty() )
			{
				// Having no round on sale, or none that parses, counts as a download failure.
				throw new DownloadFailureException();
			}

			m_is_download = true;
		}

		// Cached calls skip start() and only reach this end().
		i_sop.end( i_id_thread_lock );

		return m_data;
	}

	@Override
	public String getName()
	{
		return "開催情報(toto)";
	}

	@Override
	public boolean hasChild()
	{
		return true;
	}

	@Override
	public DlFinalData getFinalData( int i_id_thread_lock, StateOfProgress i_sop, DataMgr i_data_mgr )
	{
		// Rounds are inner nodes; final data comes only from DlScheduleTotoKind leaves.
		return null;
	}
}
