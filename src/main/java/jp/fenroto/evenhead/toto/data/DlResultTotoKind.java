/*
 * Parses one lottery kind's results out of a round's result page, which the parent round node
 * fetched, and builds a final-data object from them. getFinalData first finds the section heading
 * that names this kind. It then walks the match table row by row to collect team names and
 * outcomes. Unless too many matches were stopped, it then reads the amount row from the next
 * table. Progress goes to the given StateOfProgress, and cancellation makes the method return
 * null; a missing marker or an unparsable amount throws DownloadFailureException.
 */
package jp.fenroto.evenhead.toto.data;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.DownloadFailureException;

/**
 * Leaf node under a round node; it holds the whole page rather than a cut-out section, so every
 * search starts from this kind's own heading.
 */
public class DlResultTotoKind
			extends AbstDownloadData
{
	/**
	 * Round number, stored as text on the result through setRound.
	 */
	private final int m_round;
	/**
	 * Kind label exactly as it appears in the page heading, e.g. "toto5"; it is also the display
	 * name and the key that picks the result class and stop limit.
	 */
	private final String m_kind;
	/**
	 * Whole page HTML, the same text that the sibling kinds of this round also hold.
	 */
	private final String m_html;

	DlResultTotoKind(DownloadData parent, int round, String kind, String html)
	{
		super(parent);
		m_round = round;
		m_kind = kind;
		m_html = html;
	}

	@Override
	public String getName(){
		return m_kind;
	}

	@Override
	public DlFinalData getFinalData(int stateId, StateOfProgress state, DataMgr mgr)
			throws DownloadFailureException
	{
		// The first maximum is the page length; it is replaced once the result table is found.
		state.start(stateId,m_html.length());

		int idx = 0;
		String search = "class=\"adjustment\"";
		idx = m_html.indexOf(search);
		while (idx>=0){
			if (state.isCanceled(stateId)){
				return null;
			}
			search = "回 ";
			idx = m_html.indexOf(search,idx);
			if (idx>=0){
				int kind_start = idx+search.length();
				String search2 = "　くじ結果";
				idx = m_html.indexOf(search2,idx);
				if (idx>=0){
					String kind = m_html.substring(kind_start,idx);
					if (kind.equals(m_kind)) break;
					search = "class=\"adjustment\"";
					idx = m_html.indexOf(search,idx);
				}
			}
		}
		if (idx<0){
			throw new DownloadFailureException();
		}

		if (m_kind.equals("toto") || m_kind.equals("toto5")
								|| m_kind.equals("mini toto-A組")
								|| m_kind.equals("mini toto-B組")){
			// トトDLデータの生成
			DlFinalTotoData data = new DlFinalTotoData();
			data.setRound(String.valueOf(m_round));

			// tblの中身を調べる
			int stop_max;
			if (m_kind.equals("toto")){
				data.setKind(Toto.KIND);
				// stop_max is how many stopped matches are allowed before the round is marked
				// REPAYMENT instead of reading amounts.
				stop_max = 4;
			}
			else {
				if (m_kind.equals("toto5")){
					data.setKind(Toto5.KIND);
				}
				else if (m_kind.equals("mini toto-A組")){
					data.setKind(MiniTotoA.KIND);
				}
				else {
					data.setKind(MiniTotoB.KIND);
				}
				stop_max = 2;
			}

			search = "class=\"kobetsu-format2 mb10\"";
			int i_tbl_start = m_html.indexOf(search,idx);
			if (i_tbl_start<0){
				throw new DownloadFailureException();
			}

			search = "<tr";
			int i_tr_start = m_html.indexOf(search,i_tbl_start); // trを見つける
			if (i_tr_start<0){
				throw new DownloadFailureException();
			}
			// The table's first row is skipped as a header, so rows are read from the second one.
			i_tr_start = m_html.indexOf(search,i_tr_start+search.length());
			if (i_tr_start<0){
				throw new DownloadFailureException();
			}
			int i_tbl_end = m_html.indexOf("</table>",i_tr_start);
			if (i_tbl_end<0){
				throw new DownloadFailureException();
			}

			int size = i_tbl_end-i_tr_start;
			// Progress is split into quarters of size: up to size for finding the table, size to
			// 3*size for rows, 3*size to 4*size for amounts; e.g. size 100 gives max 401 and row
			// progress from 100 up to 300.
			state.setMax(stateId,size*4+1);
			state.setValue(stateId,size);
			int stop_num = 0;
			// The loop ends when the next "<tr" found after a row lies past "</table>".
			while (i_tr_start<=i_tbl_end){
				if (state.isCanceled(stateId)){
					return null;
				}
				state.setValue(stateId,size+(size-(i_tbl_end-i_tr_start))*2);
				// Steps past four "<td" openings, so i_tr_start ends inside the fourth cell, whose
				// content is the home team.
				for (int i=0 ; i<4 ; i++){
					search = "<td";
					int idx_td = m_html.indexOf(search,i_tr_start);
					if (idx_td<0){
						throw new DownloadFailureException();
					}
					i_tr_start = idx_td+3;
				}
				idx = m_html.indexOf(">", i_tr_start);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx += 1;
				int idx2 = m_html.indexOf("</td>",idx);
				if (idx2<0){
					throw new DownloadFailureException();
				}
				String home = m_html.substring(idx, idx2);
				search = "<td";
				// The fifth cell is skipped; the sixth cell holds the away team and the seventh
				// holds the outcome.
				int idx3 = m_html.indexOf(search,idx2);
				if (idx3<0){
					throw new DownloadFailureException();
				}
				int idx4 = m_html.indexOf(search,idx3+search.length());
				if (idx4<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf(">",idx4+search.length());
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx4 = idx+1;
				idx = m_html.indexOf("</td>", idx4);
				if (idx<0){
					throw new DownloadFailureException();
				}
				data.addTeamName(home, m_html.substring(idx4, idx));
				// 試合結果の欄
				idx3 = m_html.indexOf(search,idx);
				if (idx3<0){
					throw new DownloadFailureException();
				}
				idx4 = m_html.indexOf(">",idx3+search.length());
				if (idx4<0){
					throw new DownloadFailureException();
				}
				idx4 += 1;
				idx = m_html.indexOf("</td>", idx4);
				if (idx<0){
					throw new DownloadFailureException();
				}
				String ans = m_html.substring(idx4, idx).trim();
				// 結果が<span ～>・・・</span>となっている場合がある
				int i_span = ans.indexOf("<span");
				if (i_span>=0){
					int i_gt = ans.indexOf(">", i_span);
					if (i_gt<0){
						throw new DownloadFailureException();
					}
					int i_span_end = ans.indexOf("</span>", i_gt);
					if (i_span_end<0){
						throw new DownloadFailureException();
					}
					ans = ans.substring(i_gt+1,i_span_end);
				}
				// TotoResultKindに変換し、データに追加
				if (ans.equals("1")) data.addResult(TotoResultKind.HOME_WIN);
				else if (ans.equals("0")) data.addResult(TotoResultKind.DRAW);
				else if (ans.equals("2")) data.addResult(TotoResultKind.AWAY_WIN);
				else {
					// Any outcome other than "1", "0" or "2" counts as a stopped match.
					data.addResult(TotoResultKind.GAME_STOP);
					stop_num++;
				}
				i_tr_start = m_html.indexOf("<tr", idx); // 次の行へ
				if (i_tr_start<0){
					throw new DownloadFailureException();
				}
			}
			// For toto, 5 stopped matches exceed stop_max 4 and give REPAYMENT, while 4 still give
			// DECISION and the amounts are read.
			if (stop_num > stop_max){
				data.setMoneyFlag(KinFlagKind.REPAYMENT);
			}
			else {
				// 購入金額・払戻金額の設定

				data.setMoneyFlag(KinFlagKind.DECISION);
				search = "class=\"kobetsu-format2 mb10\"";
				// Amounts come from the next table of the same class after the result table; its
				// header row is skipped, and so is the first cell of the second row.
				idx = m_html.indexOf(search, i_tbl_end);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<tr", idx);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<tr", idx+3);
				if (idx<0){
					throw new DownloadFailureException();
				}
				int idx2 = m_html.indexOf("</tr>", idx);
				if (idx2<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<td", idx);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<td", idx+3);
				if (idx<0){
					throw new DownloadFailureException();
				}
				// size now measures the amount row, and progress runs from 3*size to 4*size as idx
				// moves toward that row's "</tr>".
				size = idx2-idx;
				state.setMax(stateId,size*4+1);
				state.setValue(stateId,size*3);

				// Each pass reads one cell's text from its ">" up to "円"; the loop ends when the
				// next "<td" lies past "</tr>".
				while (idx<=idx2){
					if (state.isCanceled(stateId)){
						return null;
					}
					state.setValue(stateId,size-(idx2-idx)+size*3);
					int idx3 = m_html.indexOf(">",idx);
					if (idx3<0){
						throw new DownloadFailureException();
					}
					idx3+=1;
					idx = m_html.indexOf("円",idx3);
					if (idx<0){
						throw new DownloadFailureException();
					}
					String str_mon = m_html.substring(idx3,idx).trim();
					try{
						// NumberFormat uses the default locale, so under a locale with comma
						// grouping "1,234,500" parses to 1234500; parsing stops at the first
						// character it cannot use.
						data.addMoney(NumberFormat.getInstance().parse(str_mon).intValue());
					}
					catch (ParseException pe){
						throw new DownloadFailureException();
					}
					idx = m_html.indexOf("<td",idx);
					if (idx<0){
						throw new DownloadFailureException();
					}
				}
			}
			// state.end is called only on success; a cancelled run returns null and a failed run
			// throws before reaching it.
			state.end(stateId);
			return data;
		}
		else {
			// ゴールDLデータの生成
			final DlFinalGoalData data = new DlFinalGoalData();
			// Goal kinds hold one result per team rather than per match, so each match spans two
			// table rows.
			data.setRound(String.valueOf(m_round));

			// analyze
			int stop_max;
			if (m_kind.equals("totoGOAL")){
				data.setKind(TotoGoal.KIND);
		        stop_max = 4;
			}
			else if (m_kind.equals("totoGOAL3")){
				data.setKind(TotoGoal3.KIND);
				stop_max = 2;
			}
			else {
				data.setKind(TotoGoal2.KIND);
				// Any kind not matched above, including "totoGOAL2", gets TotoGoal2 with stop_max
				// 0, so a single stopped result means REPAYMENT.
				stop_max = 0;
			}

			search = "class=\"kobetsu-format2 mb10\"";
			int i_tbl_start = m_html.indexOf(search,idx);
			if (i_tbl_start<0){
				throw new DownloadFailureException();
			}
			search = "<tr";
			int i_tr_start = m_html.indexOf(search, i_tbl_start);
			if (i_tr_start<0){
				throw new DownloadFailureException();
			}
			i_tr_start = m_html.indexOf(search, i_tr_start+search.length());
			if (i_tr_start<0){
				throw new DownloadFailureException();
			}
			int i_tbl_end = m_html.indexOf("</table>",i_tr_start);
			if (i_tbl_end<0){
				throw new DownloadFailureException();
			}

			int size = i_tbl_end-i_tr_start;
			state.setMax(stateId,size*4+1);
			state.setValue(stateId,size);
			int stop_num = 0;
			// Same row walk and progress split as the match branch, but each pass consumes two
			// rows.
			while (i_tr_start<=i_tbl_end){
				if (state.isCanceled(stateId)){
					return null;
				}
				state.setValue(stateId,size+(size-(i_tbl_end-i_tr_start))*2);
				for (int i=0 ; i<4 ; i++){
					search = "<td";
					int idx_td = m_html.indexOf(search,i_tr_start);
					if (idx_td<0){
						throw new DownloadFailureException();
					}
					i_tr_start = idx_td+3;
				}
				idx = m_html.indexOf(">", i_tr_start); // <td ～ >なので
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx += 1;
				int idx2 = m_html.indexOf("</td>",idx);
				if (idx2<0){
					throw new DownloadFailureException();
				}

				// The fourth cell of the first row is the home team, and its goal count sits in
				// the sixth cell.
				data.addTeamName(m_html.substring(idx, idx2));

				search = "<td";
				int idx3 = m_html.indexOf(search,idx2);
				if (idx3<0){
					throw new DownloadFailureException();
				}
				int idx4 = m_html.indexOf(search,idx3+search.length());
				if (idx4<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf(">",idx4+search.length());
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx4 = idx+1;
				idx = m_html.indexOf("</td>", idx4);
				if (idx<0){
					throw new DownloadFailureException();
				}

				String ans = m_html.substring(idx4, idx).trim();
				// 結果が<span ～>・・・</span>となっている場合がある
				int i_span = ans.indexOf("<span");
				if (i_span>=0){
					int i_gt = ans.indexOf(">", i_span);
					ans = ans.substring(i_gt+1,ans.indexOf("</span>", i_gt));
				}
				// TotoGoalResultKindに変換し、データに追加
				if (ans.equals("0")) data.addResult(TotoGoalResultKind.GOAL_NONE);
				else if (ans.equals("1")) data.addResult(TotoGoalResultKind.GOAL_1);
				else if (ans.equals("2")) data.addResult(TotoGoalResultKind.GOAL_2);
				else if (ans.equals("3")) data.addResult(TotoGoalResultKind.GOAL_3);
				else {
					// Text other than "0" to "3" is a stopped result; stop_num grows once per
					// team, so a match with both scores unreadable adds 2.
					data.addResult(TotoGoalResultKind.GAME_STOP);
					stop_num++;
				}

				// Second row of the match: the second cell holds the away team and the fourth cell
				// holds its goal count.
				idx2 = m_html.indexOf("<tr",idx); // 次の行
				if (idx2<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<td",idx2);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx2 = m_html.indexOf("<td",idx+3);
				if (idx2<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf(">",idx2);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx2 = idx+1;
				idx = m_html.indexOf("</td>",idx2);
				if (idx<0){
					throw new DownloadFailureException();
				}

				data.addTeamName(m_html.substring(idx2,idx).trim());

				idx2 = m_html.indexOf("<td",idx);
				if (idx2<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<td",idx2+3);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx2 = m_html.indexOf(">",idx);
				if (idx2<0){
					throw new DownloadFailureException();
				}
				idx = idx2+1;
				idx2 = m_html.indexOf("</td>",idx);
				if (idx2<0){
					throw new DownloadFailureException();
				}
				ans = m_html.substring(idx,idx2).trim();
				// <span>が挿入されている場合
				idx = ans.indexOf("<span");
				if (idx>=0){
					int i_gt = ans.indexOf(">", idx);
					ans = ans.substring(i_gt+1,ans.indexOf("</span>", i_gt));
				}
				// TotoGoalResultKindに変換し、データに追加
				if (ans.equals("0")) data.addResult(TotoGoalResultKind.GOAL_NONE);
				else if (ans.equals("1")) data.addResult(TotoGoalResultKind.GOAL_1);
				else if (ans.equals("2")) data.addResult(TotoGoalResultKind.GOAL_2);
				else if (ans.equals("3")) data.addResult(TotoGoalResultKind.GOAL_3);
				else {
					data.addResult(TotoGoalResultKind.GAME_STOP);
					stop_num++;
				}

				// 次の行へ
				i_tr_start = m_html.indexOf("<tr", idx2);
				if (i_tr_start<0){
					throw new DownloadFailureException();
				}
			}
			// stop_num counts team results here; e.g. for totoGOAL3, three stopped team results
			// exceed 2 and give REPAYMENT.
			if (stop_num > stop_max){
				data.setMoneyFlag(KinFlagKind.REPAYMENT);
			}
			else {
				// 購入金額・払戻金額の設定

				data.setMoneyFlag(KinFlagKind.DECISION);
				search = "class=\"kobetsu-format2 mb10\"";
				// The amount table is parsed the same way as in the match branch, step for step.
				idx = m_html.indexOf(search, i_tbl_end);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<tr", idx);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<tr", idx+3);
				if (idx<0){
					throw new DownloadFailureException();
				}
				int idx2 = m_html.indexOf("</tr>", idx);
				if (idx2<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<td", idx);
				if (idx<0){
					throw new DownloadFailureException();
				}
				idx = m_html.indexOf("<td", idx+3);
				if (idx<0){
					throw new DownloadFailureException();
				}
				size = idx2-idx;
				state.setMax(stateId, size*4+1);
				state.setValue(stateId, size*3);

				while (idx<=idx2){
					if (state.isCanceled(stateId)){
						return null;
					}
					state.setValue(stateId,size-(idx2-idx)+size*3);
					int idx3 = m_html.indexOf(">",idx);
					if (idx3<0){
						throw new DownloadFailureException();
					}
					idx3+=1;
					idx = m_html.indexOf("円",idx3);
					if (idx<0){
						throw new DownloadFailureException();
					}
					String str_mon = m_html.substring(idx3,idx).trim();
					try{
						data.addMoney(NumberFormat.getInstance().parse(str_mon).intValue());
					}
					catch (ParseException pe){
						throw new DownloadFailureException();
					}
					idx = m_html.indexOf("<td",idx);
					if (idx<0){
						throw new DownloadFailureException();
					}
				}
			}
			state.end(stateId);
			return data;
		}
	}

	@Override
	public ArrayList<DownloadData> getData(int stateId, StateOfProgress state){
		// Leaf node, so there is no child list to load.
		return null;
	}

	@Override
	public boolean hasChild(){
		return false;
	}
}
