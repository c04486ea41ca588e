/*
 * Downloads the BIG results top page and turns its list of past years into child nodes, one for
 * each year. getData fetches the page with up to ten attempts and then scans it. The first year
 * found is given the whole page, so it can be read without a second request. Later years get null
 * and fetch their own page. The list is built once and cached by m_isDownload; a cancelled call
 * returns null before the flag is set, so the next call starts over.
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
 Top of the BIG results: lists the years that have results.
 */
public class DlResultBig extends AbstDownloadData
{
	private final ArrayList<DownloadData> m_data = new ArrayList<>();
	/**
	 * Set only after a full, non-empty parse; while false, each getData call downloads the page
	 * again.
	 */
	private boolean m_isDownload = false;

	DlResultBig( DownloadData _parent )
	{
		super( _parent );
	}

	@Override
	public String getName()
	{
		return "くじ結果(BIG)";
	}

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
				// cnt is checked after each attempt and the loop stops once it reaches 9, so at
				// most ten attempts are made (cnt 0 through 9); an IOException on the last one
				// leaves is_success false.
				for( cnt=0; !is_success; ++cnt ){
					try{
						html.setLength( 0 );
						URL url = new URL( "https://store.toto-dream.com/dcs/subos/screen/pi05/" +
										"spin014/PGSPIN01401InitLotResultLstBIG.form" );
						InputStream in = url.openConnection().getInputStream();
						try( BufferedReader reader = new BufferedReader( new InputStreamReader( in, "UTF-8" ) ) ){
							for( String line = reader.readLine(); null != line; line = reader.readLine() ){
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
			{
				final int	length = html.length();
				// Progress is split in halves: the finished download counts as the first half
				// (value = length), and the scan below moves the value from length toward 2 *
				// length by the position reached in the page.
				_progress.setMax( _task_id, 1 + (length * 2) );
				_progress.setValue( _task_id, length );
			}
			final int	length = html.length();

			cnt = html.indexOf( "過去のくじ結果</p>" );
			final String	STR_YEAR = "年";
			if( 0 <= cnt ){
				cnt = html.indexOf( STR_YEAR, cnt );
			}
			if( 0 <= cnt ){
				// The four characters before the first "年" are the year, e.g. "2024年" gives 2024;
				// this first year keeps the page so it needs no request of its own.
				m_data.add( new DlResultBigYear( this, Integer.parseInt(
                        html.substring( cnt - 4, cnt ) ), html.toString() ) );

				int	year_pos = cnt + 1;
				final String	STR_DV = "</div>";
				cnt = html.indexOf( STR_DV, year_pos );

				if( 0 <= cnt ){
					year_pos = html.indexOf( STR_YEAR, year_pos );
					if( 0 <= year_pos ){
						_progress.setValue( _task_id, length + year_pos );
					}

					// Only "年" marks before the first "</div>" after the first year are taken, so
					// years elsewhere on the page are ignored.
					while( (0 <= year_pos) && (year_pos < cnt) ){
						if( _progress.isCanceled( _task_id ) ){
							return null;
						}
						_progress.setValue( _task_id, length + year_pos );
						m_data.add( new DlResultBigYear( this, Integer.parseInt(
								html.substring( year_pos - 4, year_pos ) ), null ) );
						++year_pos;
						year_pos = html.indexOf( STR_YEAR, year_pos );
					}
				}
			}

			// No year found means the page layout was not recognised, so nothing is cached and the
			// next call downloads again.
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
