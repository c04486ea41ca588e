/*
 * Downloads the toto results top page and turns its list of past years into DlResultTotoYear child
 * nodes, in the same way as the BIG top node. The first year after "過去のくじ結果</p>" receives the
 * whole page, and later years receive null. Only years before the next "</div>" are taken. The
 * list is built once and cached by m_isDownload. A cancel returns null before that flag is set,
 * and a page yielding no year throws DownloadFailureException.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.DownloadFailureException;
import jp.fenroto.evenhead.toto.excep.NotConnectINetException;

/*
 Top of the toto results: lists the years that have results.
 */
public class DlResultToto extends AbstDownloadData
{
	private final ArrayList<DownloadData> m_data = new ArrayList<>();
	private boolean m_isDownload = false;

	DlResultToto( DownloadData _parent )
	{ super( _parent ); }

	@Override
	public String getName(){ return "くじ結果(toto)"; }

	@Override
	public boolean hasChild(){ return true; }

	@Override
	public ArrayList<DownloadData> getData( int _task_id, StateOfProgress _progress )
					throws NotConnectINetException, DownloadFailureException
	{
		if( !m_isDownload ){
			// A call cancelled part-way may have left some years in the list.
			m_data.clear();
			_progress.start( _task_id, 1 );

			StringBuilder	html = new StringBuilder();
			int				cnt;
			{
				boolean	is_success = false;
				// Up to ten attempts are made: the break comes once cnt reaches 9.
				for( cnt=0; !is_success; ++cnt ){
					try{
						html.setLength( 0 );
						URL	adr = new URL( "https://store.toto-dream.com/dcs/subos/screen/pi04/" +
										"spin011/PGSPIN01101InitLotResultLsttoto.form" );
						InputStream in = adr.openConnection().getInputStream();
						try( BufferedReader	reader = new BufferedReader( new InputStreamReader(
										in, "UTF-8" ) ) ){
							for( String line = reader.readLine(); null != line;
								 line = reader.readLine() ){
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
			// The download counts as half of max; the scan then advances the value from length by
			// the position reached in the page.
			_progress.setMax( _task_id, 1 + (length * 2) );
			_progress.setValue( _task_id, length );

			final String STR_RESULT = "過去のくじ結果</p>";
			cnt = html.indexOf( STR_RESULT );
			final String	STR_YEAR = "年";
			if( 0 <= cnt ){
				cnt = html.indexOf( STR_YEAR, cnt );
			}
			if( 0 <= cnt ){
				// The four characters before "年" are the year, e.g. "2023年" gives 2023; this first
				// year keeps the page so it needs no request of its own.
				m_data.add( new DlResultTotoYear( this, Integer.parseInt(
                        html.substring( cnt - 4, cnt ) ), html.toString() ) );

				int	year_pos = cnt + 1; // 年の1文字先
				_progress.setValue( _task_id, length + year_pos );
				final String	STR_DV = "</div>";
				cnt = html.indexOf( STR_DV, year_pos );
				if( 0 <= cnt ){
					year_pos = html.indexOf( STR_YEAR, year_pos );
					// Stops at the first "年" past the "</div>", or when no "年" is left.
					while( (0 <= year_pos) && (year_pos < cnt) ){
						if( _progress.isCanceled( _task_id ) ){
							return null;
						}
						// 年を取る
						m_data.add( new DlResultTotoYear( this, Integer.parseInt(
								html.substring( year_pos - 4, year_pos ) ), null ) );

						++year_pos; // 年の1文字先

						year_pos = html.indexOf( STR_YEAR, year_pos );
						// The value is only updated for a found position, since -1 would move the
						// bar back.
						if( 0 <= year_pos ){
							_progress.setValue( _task_id, length + year_pos );
						}
					}
				}
			}

			// Nothing is cached on failure, so a later call downloads again.
			if( m_data.isEmpty() ){
				throw new DownloadFailureException();
			}
			m_isDownload = true;
		}

		_progress.end( _task_id );
		return m_data;
	}

	@Override
	public DlFinalData	getFinalData( int _task_id, StateOfProgress _progress, DataMgr _data_mgr )
	{ return null; }
}
