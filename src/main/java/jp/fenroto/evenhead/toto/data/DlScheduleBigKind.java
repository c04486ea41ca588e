/*
 * Downloads the match list for one round of one sale kind and returns it as a DlFinalTotoData leaf
 * result. getFinalData picks the page by kind and retries the download up to ten times. It then
 * walks the table rows after the 指定試合（ホームvsアウェイ） heading and adds one home and away team pair per
 * row, each shortened by getShortTeamName with dm. A missing marker throws
 * DownloadFailureException and a cancel returns null; getData returns null and hasChild is false,
 * so callers use getFinalData here.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.DownloadFailureException;
import jp.fenroto.evenhead.toto.excep.NotConnectINetException;

/**
 * BIGの開催種別及び対戦カードを保持するクラス
 *
 */
public class DlScheduleBigKind extends AbstDownloadData {
	
	/**
	 * 回
	 */
	private final int m_round;
	
	/**
	 * 開催種別
	 */
	private final String m_kind;
	
	/**
	 * コンストラクタ
	 * @param node		親
	 * @param round		回
	 * @param kind		開催種別
	 */
	DlScheduleBigKind(DownloadData node, int round, String kind){
		super(node);
		m_round = round;
		m_kind = kind;
	}
	
	/**
	 * 開催種別及び対戦カードを設定
	 */
	@Override
	public DlFinalData getFinalData(int index, StateOfProgress sop, DataMgr dm) throws NotConnectINetException, DownloadFailureException{
		sop.start(index, 1);
		
		DlFinalTotoData data = new DlFinalTotoData();
		URL url;
		try {
			data.setRound(String.valueOf(m_round));
			// The four accepted strings are the ones DlScheduleBigRound lets through, and each
			// maps to its own commodity number in the query and to the KIND of its class; any
			// other kind throws DownloadFailureException.
			if(m_kind.equals("BIG")){
				String adr = String.format(Locale.JAPAN,
						"https://store.toto-dream.com/dcs/subos/screen/pi02/spin005/PGSPIN00501DispBIGLotAssignGameDetail.form?popupDispDiv=0&holdCntId=%04d&commodityId=%02d", m_round, 9);
				url = new URL(adr);
				data.setKind(TotoBig.KIND);
			} else if(m_kind.equals("BIG1000")){
				String adr = String.format(Locale.JAPAN,
						"https://store.toto-dream.com/dcs/subos/screen/pi02/spin005/PGSPIN00501DispBIGLotAssignGameDetail.form?popupDispDiv=0&holdCntId=%04d&commodityId=%02d", m_round, 11);
				url = new URL(adr);
				data.setKind(TotoBig1000.KIND);
			} else if(m_kind.equals("100円BIG")){
				String adr = String.format(Locale.JAPAN,
						"https://store.toto-dream.com/dcs/subos/screen/pi02/spin005/PGSPIN00501DispBIGLotAssignGameDetail.form?popupDispDiv=0&holdCntId=%04d&commodityId=%02d", m_round, 13);
				url = new URL(adr);
				data.setKind(Toto100Big.KIND);
			} else if(m_kind.equals("mini BIG")){
				String adr = String.format(Locale.JAPAN,
						"https://store.toto-dream.com/dcs/subos/screen/pi02/spin005/PGSPIN00501DispBIGLotAssignGameDetail.form?popupDispDiv=0&holdCntId=%04d&commodityId=%02d", m_round, 10);
				url = new URL(adr);
				data.setKind(TotoMiniBig.KIND);
			} else {
				throw new DownloadFailureException();
			}
		} catch (MalformedURLException e) {
			throw new DownloadFailureException();
		}
		
		StringBuilder filtered_outline = new StringBuilder();
		boolean success = false;
		for (int i = 0; !success; ++i){	//インターネットエラー対策ループ
			try{
				filtered_outline.setLength(0);
				InputStream stream = url.openConnection().getInputStream();
				InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
				try (BufferedReader bufferedreader = new BufferedReader(reader)){
					String line = bufferedreader.readLine();
					for (; line != null; line = bufferedreader.readLine()){
						if(sop.isCanceled(index)) return null;
						filtered_outline.append(line);
					}
				}
				success = true;
			} catch (IOException e){}
			// After the tenth failed attempt, with i equal to 9, NotConnectINetException is
			// thrown.
			if(!success && i >= 9){
				throw new NotConnectINetException();
			}
		}
		
		int progress = filtered_outline.length();
		// The download fills half the bar: for 800 characters the max is 1601, and the value
		// starts at 800 and then follows the row position in the text.
		sop.setMax(index, progress * 2 + 1);
		sop.setValue(index, progress);
		
		int start_index = filtered_outline.indexOf("指定試合（ホームvsアウェイ）");
		if(start_index < 0){
			throw new DownloadFailureException();
		} else {
			start_index = filtered_outline.indexOf("<tr", start_index);
			if(start_index < 0){
				throw new DownloadFailureException();
			}
		}
		// Rows are read only up to the end of the first table after the heading; if no </table>
		// follows, this is -1 and no row is read, giving a result with no teams.
		int end_table_index = filtered_outline.indexOf("</table>", start_index);
		for (; start_index >= 0 && start_index <= end_table_index; start_index = filtered_outline.indexOf("<tr", start_index)){
			if(sop.isCanceled(index)) return null;
			sop.setValue(index, progress + start_index);
			
			// Each pass moves 3 past a <td so that the next search finds the following cell; after
			// five passes the > search below lands in the fifth cell, whose text is the home team.
			for(int i = 0; i < 5; ++i){	//不要な列を飛ばす
				start_index = filtered_outline.indexOf("<td", start_index);
				if(start_index < 0){
					throw new DownloadFailureException();
				}
				start_index += 3;
			}
			
			start_index = filtered_outline.indexOf(">", start_index);
			if(start_index >= 0){
				start_index += 1;
			} else {
				throw new DownloadFailureException();
			}
			
			int end_index = filtered_outline.indexOf("</td>", start_index);
			String home_team;
			if(end_index >= 0){
				home_team = filtered_outline.substring(start_index, end_index);
				home_team = getShortTeamName(home_team, dm);
			} else {
				throw new DownloadFailureException();
			}
			
			// Skips the sixth cell and moves into the seventh, whose text is the away team.
			start_index = filtered_outline.indexOf("<td", end_index);
			if(start_index >= 0){
				start_index += 3;
			} else {
				throw new DownloadFailureException();
			}
			
			start_index = filtered_outline.indexOf("<td", start_index);
			if(start_index >= 0){
				start_index += 3;
			} else {
				throw new DownloadFailureException();
			}
			start_index = filtered_outline.indexOf(">", start_index);
			if(start_index >= 0){
				start_index += 1;
			} else {
				throw new DownloadFailureException();
			}
			end_index = filtered_outline.indexOf("</td>", start_index);
			String away_team;
			if(end_index >= 0){
				away_team = filtered_outline.substring(start_index, end_index);
				away_team = getShortTeamName(away_team, dm);
			} else {
				throw new DownloadFailureException();
			}
			data.addTeamName(home_team, away_team);
			// The next <tr search starts after the away cell, so each row yields one pair.
			start_index = end_index;
		}
		
		// Every schedule result gets KinFlagKind.UNSETTLED as its money flag.
		data.setMoneyFlag(KinFlagKind.UNSETTLED);
		
		sop.end(index);
		
		return data;
	}
	
	@Override
	public String getName() {
		return m_kind;
	}
	
	/**
	 * 使用しない
	 * @param index
	 * @param sop
	 * @return null
	 */
	@Override
	public ArrayList<DownloadData> getData(int index, StateOfProgress sop){
		return null;
	}
	
	@Override
	public boolean hasChild() {
		return false;
	}
	
}
