/*
 * Builds the list of per-round results for one year, either from outline text handed in by the
 * parent or, when that text is null, by downloading the year's results page. getData gets the
 * text, cuts it into one DlResultTotoRound per round entry and caches the list behind
 * m_is_download, so later calls only end the progress and return the list. The progress entry at
 * index is resized with setMax, advanced as the scan moves and closed with end.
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

/**
 * totoの年単位での結果を保持するクラス
 *
 */
public class DlResultTotoYear extends AbstDownloadData {
	
	/**
	 * 回単位でのtoto結果のリスト
	 */
	private final ArrayList<DownloadData> m_data;
	
	/**
	 * ダウンロード済みか否か
	 */
	private boolean m_is_download;
	
	/**
	 * 年
	 */
	private final int m_year;
	
	/**
	 * 回単位に分ける前の状態
	 */
	private final String m_html;
	
	/**
	 * コンストラクタ
	 * @param parent			親
	 * @param year				年
	 * @param filtered_outline	回単位に分ける前の状態
	 */
	DlResultTotoYear(DownloadData parent, int year, String filtered_outline){
		super(parent);
		m_data = new ArrayList<DownloadData>();
		m_is_download = false;
		m_year = year;
		m_html = filtered_outline;
	}
	
	/**
	 * 回単位でのtoto結果のリストを設定
	 */
	@Override
	public ArrayList<DownloadData> getData(int index, StateOfProgress sop) throws NotConnectINetException{
		// The scan runs until it completes once; a cancelled call returns null before the flag is
		// set, so the next call starts over.
		if(!m_is_download){
			// A call cancelled part-way may have left some rounds in the list.
			m_data.clear();
			StringBuilder outline = new StringBuilder();
			int progress = 0;
			if(m_html == null){
				sop.start(index, 1);
				boolean success = false;
				// At most ten attempts: any IOException retries with a cleared buffer, and the
				// failure with i equal to 9 throws NotConnectINetException.
				for (int i = 0; !success; ++i){	//インターネットエラー対策
					try{
						outline.setLength(0);
						String adr = String.format(Locale.JAPAN,
								"https://store.toto-dream.com/dcs/subos/screen/pi04/spin011/PGSPIN01101LnkSeasonLotResultLsttoto.form?meetingFiscalYear=%04d", m_year);
						URL url = new URL(adr);
						InputStream stream = url.openConnection().getInputStream();
						InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
						try (BufferedReader bufferedreader = new BufferedReader(reader)){
							String line = bufferedreader.readLine();
							for (; line != null; line = bufferedreader.readLine()){
								if(sop.isCanceled(index)) return null;
								outline.append(line);
							}
						}
						success = true;
					} catch (IOException e){}
					if(!success && i >= 9){
						throw new NotConnectINetException();
					}
				}
				progress = outline.length();
				// The download counts as the first half of the bar and the scan as the second: for
				// 1000 characters the max is 2001, the value jumps to 1000, and a round found at
				// offset 400 shows 1400.
				sop.setMax(index, progress * 2 + 1);
			} else {
				outline = new StringBuilder(m_html);
				sop.setMax(index, m_html.length() + 1);
			}
			
			sop.setValue(index, progress);
			
			// Round entries start at the first 第 after the 開催回 heading; without that heading no
			// round is found and an empty list is cached.
			int start = outline.indexOf("開催回");
			if(start >= 0){
				start = outline.indexOf("第", start);
			}
			while(start >= 0){
				if(sop.isCanceled(index)) return null;
				sop.setValue(index, progress + start);
				
				int end = outline.indexOf("</a>", start);
				// Each entry runs from 第 up to the next </a>; if no </a> follows, end is -1 and
				// the loop stops.
				if(end >= 0){
					m_data.add(new DlResultTotoRound(this, outline.substring(start, end)));
					start = outline.indexOf("第", end);
				} else {
					start = end;
				}
			}
			
			m_is_download = true;
		}
		sop.end(index);
		return m_data;
	}
	
	@Override
	public String getName() {
		return m_year + "年";
	}
	
	/**
	 * totoでは使用しない
	 * @param index
	 * @param sop
	 * @param dm
	 * @return null
	 */
	@Override
	public DlFinalData getFinalData(int index, StateOfProgress sop, DataMgr dm){
		return null;
	}
	
	@Override
	public boolean hasChild(){
		return true;
	}
}
