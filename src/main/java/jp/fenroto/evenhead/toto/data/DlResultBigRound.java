/*
 * Downloads one BIG round page and lists the lottery kinds held in it as child nodes. The round
 * number comes from the label given by the year node and is put into the page address. The fetched
 * page is then scanned for kind headings. Each recognised kind gets a DlResultBigKind holding the
 * whole page, which that child parses without downloading again. Results are cached after the
 * first complete call, while a cancel returns null and leaves the cache unset.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.NotConnectINetException;

/*
 One round of the BIG results: lists the kinds of lottery held in the round.
 */
public class DlResultBigRound extends AbstDownloadData
{
	private final ArrayList<DownloadData> m_data = new ArrayList<>();
	private boolean m_isDownload = false;
	private final String m_round;

	DlResultBigRound( DownloadData _parent, String _round )
	{
		super( _parent );
		m_round = _round;
	}

	@Override
	public String getName(){ return m_round; }

	@Override
	public boolean hasChild(){ return true; }

	@Override
	public ArrayList<DownloadData> getData( int _task_id, StateOfProgress _progress )
					throws NotConnectINetException
	{
		if( !m_isDownload ){
			// A call cancelled part-way may have left some kinds in the list.
			m_data.clear();
			_progress.start( _task_id, 1 );

			final String	STR_START = "第";
			final String	STR_END = "回";
			int	start = m_round.indexOf( STR_START );
			int	end = m_round.indexOf( STR_END );
			// A label without both "第" and "回" downloads nothing; the empty list is still cached
			// as done.
			if( (0 <= start) && (0 <= end) ){
				// The number is the text between the two marks, e.g. "第1234回" gives 1234.
				int	round = Integer.parseInt(
                        m_round.substring( start + STR_START.length(), end ) );

				StringBuilder	html = new StringBuilder();
				{
					boolean	is_success = false;
					// At most ten attempts are made, as cnt runs from 0 through 9 before the
					// break.
					for( int cnt=0; !is_success; ++cnt ){
						try{
							html.setLength( 0 );
							// %04d pads to four digits, e.g. round 56 becomes holdCntId=0056.
							String	adr = String.format( Locale.JAPAN,
											"https://store.toto-dream.com/dcs/subos/screen/pi05/" +
											"spin014/PGSPIN01401LnkHoldCntLotResultLstBIG.form?" +
											"holdCntId=%04d", round );
							URL url = new URL( adr );
							final InputStream	in = url.openConnection().getInputStream();
							try( final BufferedReader reader = new BufferedReader(
											new InputStreamReader( in, "UTF-8" ) ) ){
								for( String line = reader.readLine();
									 line != null; line = reader.readLine() ){
									if( _progress.isCanceled( _task_id ) ){
										return null;
									}
									html.append( line );
								}
							}

							is_success = true;
						}catch( IOException e ){
							// retry
						}
						// give up after 10 attempts
						if( 9 <= cnt ){
							break;
						}
					}
					if( !is_success ){
						throw new NotConnectINetException();
					}
				}

				final int	length = html.length();
				_progress.setMax( _task_id, 1 + (length * 2) );
				_progress.setValue( _task_id, length );

				final String STR_DETAIL = "class=\"kobetsu-format1";
				final String STR_ROUND = "回\u3000";
				final String STR_KIND = "くじ結果";
				int	cnt = html.indexOf( STR_DETAIL );
				// Each pass handles one block: a missing "回" plus full-width space makes cnt
				// negative and continue ends the loop, while a missing "くじ結果" breaks out.
				while( 0 <= cnt ){
					if( _progress.isCanceled( _task_id ) ){
						return null;
					}
					_progress.setValue( _task_id, length + cnt );
					cnt = html.indexOf( STR_ROUND, cnt );
					if( cnt < 0 ){
						continue;
					}
					cnt += STR_ROUND.length();
					final int	kind_end = html.indexOf( STR_KIND, cnt );
					if( 0 > kind_end ){
						break;
					}
					// The kind text stops one character before "くじ結果", dropping the separator
					// character in between.
					final String	kind = html.substring( cnt, kind_end - 1 );
					// Only these four names are accepted, matching the names DlResultBigKind maps
					// to game counts; other kinds are skipped.
					if( kind.equals( "BIG" ) || kind.equals( "BIG1000" ) ||
									kind.equals( "100円BIG" ) || kind.equals( "mini BIG" ) ){
						m_data.add( new DlResultBigKind( this, round, kind,
                                html.toString() ) );
					}
					cnt = html.indexOf( STR_DETAIL, kind_end );
				}
			}

			// Set even when no kind was found, so an empty result is not downloaded again.
			m_isDownload = true;
		}

		_progress.end( _task_id );
		return m_data;
	}

	@Override
	public DlFinalData	getFinalData( int _task_id, StateOfProgress _progress, DataMgr _data_mgr )
	{
		return null;
	}
}
