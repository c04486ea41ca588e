/*
 * Parses one kind of BIG lottery out of a round page that the parent has already downloaded, so
 * getFinalData makes no request of its own. It first finds this kind's block by its heading text.
 * It then reads each game row of the result table into team names and an outcome, and checks the
 * row count against the kind's fixed number of games. Unless too many games were stopped, it also
 * reads the payout amounts from the payout table of the same block. Any missing marker throws
 * DownloadFailureException, and a cancel returns null without calling end.
 */
package jp.fenroto.evenhead.toto.data;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.DownloadFailureException;

/*
 One kind of BIG lottery of a round: parses the game results and the payouts.
 */
public class DlResultBigKind extends AbstDownloadData
{
	private final int	m_round;
	private final String	m_kind;
	private final String	m_html;

	/**
	 * _html is the whole round page; this kind's block is found inside it.
	 */
	DlResultBigKind( DownloadData _parent, int _round, String _kind, String _html )
	{
		super( _parent );
		m_round = _round;
		m_kind = _kind;
		m_html = _html;
	}

	@Override
	public ArrayList<DownloadData> getData( int _task_id, StateOfProgress _progress )
	{ return null; }

	@Override
	public String getName(){ return m_kind; }

	@Override
	public boolean hasChild(){ return false; }

	@Override
	public DlFinalData	getFinalData( int _task_id, StateOfProgress _progress, DataMgr _data_mgr )
					throws DownloadFailureException
	{
		_progress.start( _task_id, 1 );

		DlFinalTotoData	result = new DlFinalTotoData();
		{
			result.setRound( String.valueOf( m_round ) );
			int	game_count = 0;
			int	giveup_max = 0;
			// The kind text picks the expected number of games and how many stopped games are
			// tolerated; a kind matching none of these leaves game_count at 0, so the row count
			// check below throws.
			if( m_kind.equals( "BIG" ) ){
				game_count = 14;
				giveup_max = 4;
				result.setKind( TotoBig.KIND );
			}else if( m_kind.equals( "BIG1000" ) ){
				game_count = 11;
				giveup_max = 3;
				result.setKind( TotoBig1000.KIND );
			}else if( m_kind.equals( "100円BIG" ) ){
				game_count = 14;
				giveup_max = 4;
				result.setKind( Toto100Big.KIND );
			}else if( m_kind.equals( "mini BIG" ) ){
				game_count = 9;
				giveup_max = 3;
				result.setKind( TotoMiniBig.KIND );
			}

			final String	STR_DETAIL = "class=\"kobetsu-format1";
			final String	STR_ROUND = "回\u3000";
			int	cnt = m_html.indexOf( STR_DETAIL );

			// find the detail block of this kind
			final String	STR_KIND = "くじ結果";
			// Each block is tried in turn: after its "回" plus a full-width space comes the kind
			// text, which ends one character before "くじ結果"; on a match cnt is left at "くじ結果" and
			// the loop breaks. A missing marker makes cnt negative, and continue then ends the
			// loop through its condition.
			while( 0 <= cnt ){
				if( _progress.isCanceled( _task_id ) ){
					return null;
				}
				cnt = m_html.indexOf( STR_ROUND, cnt );
				if( 0 <= cnt ){
					final int	kind_start = cnt + STR_ROUND.length();
					cnt = m_html.indexOf( STR_KIND, cnt );
					if( 0 <= cnt ){
						if( m_html.substring( kind_start, cnt - 1 ).equals( m_kind ) ){
							break;
						}
					}else{
						continue;
					}
				}else{
					continue;
				}

				cnt = m_html.indexOf(  STR_DETAIL, cnt );
			}
			// cnt is only non-negative here after a match, so a kind absent from the page ends up
			// here.
			if( 0 > cnt ){
				throw new DownloadFailureException();
			}
			// Kept so the payout table is searched from this kind's block and not from an earlier
			// kind's block.
			final int	kind_pos = cnt;
			final String STR_RESULT = "class=\"kobetsu-format3\"";
			cnt = m_html.indexOf( STR_RESULT, cnt );
			if( 0 > cnt ){
				throw new DownloadFailureException();
			}
			final String	STR_LINE = "<tr";
			cnt = m_html.indexOf( STR_LINE, cnt );
			if( 0 > cnt ){
				throw new DownloadFailureException();
			}
			// skip the header row
			cnt = m_html.indexOf( STR_LINE, cnt + STR_LINE.length() );
			if( 0 > cnt ){
				throw new DownloadFailureException();
			}

			final String	STR_END_TABLE = "</table>";
			final int	end = m_html.indexOf( STR_END_TABLE, cnt );
			if( 0 > end ){
				throw new DownloadFailureException();
			}
			final int	len = end - cnt;
			// Progress is counted in quarters of max: the result rows move the value from len to 3
			// * len, and the payout phase, if any, resets max and covers the last quarter.
			_progress.setMax( _task_id, 1 + (len * 4) );
			_progress.setValue( _task_id, len );

			final String	STR_TAG = "<td";
			final String	STR_STOP = "<span";

			int	idx = 0;
			int	cancel_count = 0;
			// Each pass reads one row; a next "<tr" found past end, or none at all, ends the loop.
			while( cnt <= end ){
				if( _progress.isCanceled( _task_id ) ){
					return null;
				}
				// e.g. with len 1000 and the current row 400 characters after the first game row,
				// the value is 1000 + 400 * 2 = 1800 of a max of 4001.
				_progress.setValue( _task_id, len + ((len - (end - cnt)) * 2) );

				{
					// The second and fourth cells of the row hold the two team names; each is read
					// from the ">" of its opening tag up to the next "</td>".
					cnt = m_html.indexOf( STR_TAG, cnt );
					if( cnt < 0 ){
						throw new DownloadFailureException();
					}
					cnt += STR_TAG.length();
					cnt = m_html.indexOf( STR_TAG, cnt );
					if( cnt < 0 ){
						throw new DownloadFailureException();
					}
					cnt += STR_TAG.length();
					cnt = m_html.indexOf( ">", cnt );
					if( cnt < 0 ){
						throw new DownloadFailureException();
					}
					final int	s = cnt + 1;
					final String	STR_END_TAG = "</td>";
					cnt = m_html.indexOf( STR_END_TAG, s );
					if( cnt < 0 ){
						throw new DownloadFailureException();
					}
					final String	first = m_html.substring( s, cnt );

					cnt = m_html.indexOf( STR_TAG, cnt );
					if( cnt < 0 ){
						throw new DownloadFailureException();
					}
					cnt += STR_TAG.length();
					cnt = m_html.indexOf( STR_TAG, cnt );
					if( cnt < 0 ){
						throw new DownloadFailureException();
					}
					cnt += STR_TAG.length();
					cnt = m_html.indexOf( ">", cnt );
					if( 0 > cnt ){
						throw new DownloadFailureException();
					}
					final int	e = cnt + 1;
					cnt = m_html.indexOf( STR_END_TAG, e );
					if( 0 <= cnt ){
						result.addTeamName( first, m_html.substring( e, cnt ) );
					}else{
						throw new DownloadFailureException();
					}
				}

				// result cell
				cnt = m_html.indexOf( STR_TAG, cnt );
				if( cnt < 0 ){
					throw new DownloadFailureException();
				}
				cnt += STR_TAG.length();
				cnt = m_html.indexOf( ">", cnt );
				if( cnt < 0 ){
					throw new DownloadFailureException();
				}
				int	s = cnt + 1;
				final String	STR_END_TAG = "</td>";
				cnt = m_html.indexOf( STR_END_TAG, s );
				if( cnt < 0 ){
					throw new DownloadFailureException();
				}

				final String	ret = m_html.substring( s, cnt ).trim();
				// The outcome in the fifth cell may be wrapped in a span; in that case only the
				// span's text is compared.
				final int	span = ret.indexOf( STR_STOP );
				if( 0 <= span ){
					final int	span_s = ret.indexOf( ">", span );
					if( span_s < 0 ){
						throw new DownloadFailureException();
					}
					final int	span_e = ret.indexOf( "</span>", span_s );
					if( span_e < 0 ){
						throw new DownloadFailureException();
					}
					final String retc = ret.substring( span_s + 1, span_e );
					if( retc.equals( "1" ) ){
						result.addResult( TotoResultKind.HOME_WIN );
					}else if( retc.equals( "0" ) ){
						result.addResult( TotoResultKind.DRAW );
					}else if( retc.equals( "2" ) ){
						result.addResult( TotoResultKind.AWAY_WIN );
					}else{
						// Any text other than "1", "0" or "2", including an empty cell, counts as
						// a stopped game.
						result.addResult( TotoResultKind.GAME_STOP );
						++cancel_count;
					}
				}else if( ret.equals( "1" ) ){
					result.addResult( TotoResultKind.HOME_WIN );
				}else if( ret.equals( "0" ) ){
					result.addResult( TotoResultKind.DRAW );
				}else if( ret.equals( "2" ) ){
					result.addResult( TotoResultKind.AWAY_WIN );
				}else{
					result.addResult( TotoResultKind.GAME_STOP );
					++cancel_count;
				}
				++idx;

				cnt = m_html.indexOf( STR_LINE, cnt );
				if( cnt < 0 ){
					break;
				}
			}
			// e.g. a mini BIG page with 8 rows fails here, since 9 are required.
			if( idx != game_count ){
				throw new DownloadFailureException();
			}
			// e.g. a BIG round with 5 stopped games (more than 4) is a repayment and no payouts
			// are read; with 4 stopped games it is decided.
			if( giveup_max < cancel_count ){
				result.setMoneyFlag( KinFlagKind.REPAYMENT );
			}else{
				result.setMoneyFlag( KinFlagKind.DECISION );

				final String	STR_MONEY = "class=\"kobetsu-format2 mb10\"";
				cnt = m_html.indexOf( STR_MONEY, kind_pos );
				if( 0 > cnt ){
					throw new DownloadFailureException();
				}
				final int	money_end = m_html.indexOf( STR_END_TABLE, cnt );
				cnt = m_html.indexOf( STR_LINE, cnt );
				if( 0 > cnt ){
					throw new DownloadFailureException();
				}
				// skip the header row
				int	money_start = m_html.indexOf( STR_LINE, cnt + STR_LINE.length() );
				if( 0 > money_start ){
					throw new DownloadFailureException();
				}
				final int	money_len = money_end - money_start;
				_progress.setMax( _task_id, 1 + (money_len * 4) );
				_progress.setValue( _task_id, money_len * 3 );
				for( ; money_start <= money_end; ){
					if( _progress.isCanceled( _task_id ) ){
						return null;
					}
					// Same scheme as the rows, but here the value runs from 3 * money_len to 4 *
					// money_len.
					_progress.setValue( _task_id, money_len - (money_end - money_start) +
									(money_len * 3) );

					cnt = m_html.indexOf( STR_TAG, money_start );
					if( cnt < 0 ){
						throw new DownloadFailureException();
					}
					cnt += STR_TAG.length();
					// indexOf returns -1 when ">" is missing, which becomes 0 after the + 1, hence
					// the <= 0 check.
					final int	money_s = m_html.indexOf( ">", cnt ) + 1;
					if( money_s <= 0 ){
						throw new DownloadFailureException();
					}
					final String	STR_YEN = "円";
					// The amount is the first cell's text up to "円"; NumberFormat for the default
					// locale reads grouped figures, so "1,000" parses to 1000 where that locale
					// groups with commas.
					int	money_e = m_html.indexOf( STR_YEN, money_s );
					if( 0 > money_e ){
						throw new DownloadFailureException();
					}
					final String	money = m_html.substring( money_s, money_e ).trim();
					try{
						result.addMoney( NumberFormat.getInstance().parse( money ).intValue() );
					}catch( ParseException e ){
						throw new DownloadFailureException();
					}
					// No further "<tr" at all ends the table, as the game rows do.
					money_start = m_html.indexOf( STR_LINE, money_e );
					if( 0 > money_start ){
						break;
					}
				}
			}
		}
		_progress.end( _task_id );
		return result;
	}
}
