/*
 * Lists the rounds of one BIG year as child nodes. The page comes either from the top node or from
 * a request made here for this year. Round labels are cut from the page, and each one is passed to
 * a DlResultBigRound, which reads the round number out of it. The list is built once and cached,
 * and a cancel returns null before caching, so the next call rebuilds it.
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
 One year of the BIG results: lists the rounds held in the year.
 The page is downloaded unless it was already passed in.
 */
public class DlResultBigYear extends AbstDownloadData
{
	private final ArrayList<DownloadData> m_data = new ArrayList<>();
	private boolean m_isDownload = false;
	private final int m_year;
	private final String m_html;

	/**
	 * _html is the results top page for the first year, or null when the year page must be fetched.
	 */
	DlResultBigYear( DownloadData _parent, int _year, String _html )
	{
		super( _parent );
		m_year = _year;
		m_html = _html;
	}

	@Override
	public String getName(){ return String.valueOf( m_year ) + "年"; }

	@Override
	public boolean hasChild(){ return true; }

	@Override
	public ArrayList<DownloadData> getData( int _task_id, StateOfProgress _progress )
					throws NotConnectINetException
	{
		if( !m_isDownload ){
			// A call cancelled part-way may have left some rounds in the list.
			m_data.clear();
			_progress.start( _task_id, 1 );

			StringBuilder	html = new StringBuilder();
			// cnt also carries the progress offset: it stays 0 for a handed-in page, so scanning
			// then fills the whole bar, while after a download it holds the page length and
			// scanning fills the second half.
			int	cnt = 0;
			if( null == m_html ){
				boolean	is_success = false;
				for( cnt=0; !is_success; ++cnt ){
					try{
						html.setLength( 0 );
						// The year is padded to four digits, e.g. 2024 gives
						// meetingFiscalYear=2024.
						String	adr = String.format( Locale.JAPAN,
										"https://store.toto-dream.com/dcs/subos/screen/pi05/" +
										"spin014/PGSPIN01401LnkSeasonLotResultLstBIG.form?" +
										"meetingFiscalYear=%04d", m_year );

						final URL url = new URL( adr );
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

				cnt = html.length();
				_progress.setMax( _task_id, 1 + (cnt * 2) );
			}else{
				html.append( m_html );
				// No download happens here, so max is just the page length plus one, e.g. 5000
				// characters give 5001.
				_progress.setMax( _task_id, 1 + html.length() );
			}
			final int	length = cnt;
			_progress.setValue( _task_id, length );

			final String STR_ROUND = "開催回";
			final String STR_START = "第";
			// Labels are searched only after "開催回"; each starts at a "第" and runs to the next
			// "</a>".
			cnt = html.indexOf( STR_ROUND );
			if( 0 <= cnt ){
				cnt = html.indexOf( STR_START, cnt );
			}
			while( 0 <= cnt ){
				if( _progress.isCanceled( _task_id ) ){
					return null;
				}
				_progress.setValue( _task_id, length + cnt );

				final String	STR_END = "</a>";
				int	end = html.indexOf( STR_END, cnt );
				// A label with no closing "</a>" ends the loop through the negative cnt.
				if( 0 > end ){
					cnt = end;
									continue;
				}
				final String	round = html.substring( cnt, end );
				m_data.add( new DlResultBigRound( this, round ) );

				// The next label is searched after the end of this one.
				cnt = html.indexOf( STR_START, end );
			}

			// An empty list is also cached; unlike the top nodes, no exception is thrown.
			m_isDownload = true;
		}

		_progress.end( _task_id );
		return m_data;
	}

	@Override
	public DlFinalData	getFinalData( int _task_id, StateOfProgress _progress, DataMgr _data_mgr )
	{ return null; }
}
