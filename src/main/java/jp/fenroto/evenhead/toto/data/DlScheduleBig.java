/*
 * Lists the rounds whose sales have not yet closed, as DlScheduleBigRound children. getData first
 * downloads the schedule script for the current year and month and collects each distinct round
 * number. It then downloads each round's detail page, reads its sale start and end dates, and
 * keeps the round only if the end date is still ahead. Each kept round carries a label and its
 * whole page, which DlScheduleBigRound later parses without further downloads; the finished list
 * is cached behind m_is_download.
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

/**
 * BIGの日程を保持するクラス
 *
 */
public class DlScheduleBig extends AbstDownloadData {
	
	/**
	 * 回単位でのデータのリスト
	 */
	private final ArrayList<DownloadData> m_data;
	
	/**
	 * ダウンロード済みか否か
	 */
	private boolean m_is_download;
	
	/**
	 * コンストラクタ
	 * @param node	親
	 */
	DlScheduleBig(DownloadData node){
		super(node);
		m_data = new ArrayList<DownloadData>();
		m_is_download = false;
	}
	
	@Override
	public ArrayList<DownloadData> getData(int index, StateOfProgress sop) throws NotConnectINetException, DownloadFailureException{
		if(!m_is_download){
			// A call cancelled part-way may have left some rounds in the list.
			m_data.clear();
			sop.start(index, 1);
			
			boolean success = false;
			ArrayList<Integer> round = new ArrayList<Integer>();
			for (int i = 0; !success; ++i){	//インターネットエラー対策ループ
				try{
					round.clear();
					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH counts from 0, so one is added, and %02d pads it, turning
					// month index 0 into 01.
					String adr = String.format(Locale.JAPAN,
							"https://store.toto-dream.com/static_common_system/js/schedule_BIG_%04d%02d.js", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
					URL url = new URL(adr);
					InputStream stream = url.openConnection().getInputStream();
					try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))){
						String line = bufferedreader.readLine();
						for (; line != null; line = bufferedreader.readLine()){
							if(sop.isCanceled(index)) return null;
							
							int start_index = line.indexOf("alt='");
							if(start_index >= 0){
								// Skips the five characters of alt=' so the substring begins at
								// the round number.
								start_index += 5;
								int end_index = line.indexOf("回'", start_index);
								if(end_index >= 0){
									// The text between alt=' and 回' must be digits: alt='12回'
									// gives 12, while any other text throws NumberFormatException,
									// which is not caught here.
									int rnd = Integer.parseInt(line.substring(start_index, end_index));	//回
									// The same round can appear on several lines; only its first
									// occurrence is kept, so rounds stay in page order.
									if(!round.contains(rnd)){
										round.add(rnd);
									}
								}
							}
						}
					}
					success = true;
				} catch (IOException e){}
				
				// After the tenth failed attempt the whole call fails with
				// NotConnectINetException.
				if(!success && i >= 9){
					throw new NotConnectINetException();
				}
			}
			
			int progressbar_value = round.size();
			// Half the bar is filled once the round list is known, and each round then adds one
			// whether it succeeds or not: with 3 rounds the max is 7 and the value goes from 3 to
			// 6.
			sop.setMax(index, progressbar_value * 2 + 1);
			sop.setValue(index, progressbar_value);
			
			for(int rnd : round){
				if(sop.isCanceled(index)) return null;
				StringBuilder filtered_outline = new StringBuilder();
				success = false;
				// Any IOException or missing marker restarts this round's download; after the try
				// with i equal to 9 the loop breaks and the round is skipped.
				for (int i = 0; !success; ++i){	//インターネットエラー対策ループ
					try{
						filtered_outline.setLength(0);
						URL url = new URL(String.format(Locale.JAPAN,
								"https://store.toto-dream.com/dcs/subos/screen/pi02/spin004/PGSPIN00401DispBIGLotInfo.form?holdCntId=%04d", rnd));
						InputStream stream = url.openConnection().getInputStream();
						try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))){
							String line = bufferedreader.readLine();
							for (; line != null; line = bufferedreader.readLine()){
								filtered_outline.append(line);
							}
						}
					} catch (IOException e){
						if(i >= 9){
							break;
						}
						continue;
					}
					
					int start_index = filtered_outline.indexOf("販売開始日");
					if(start_index >= 0){
						start_index = filtered_outline.indexOf("<td", start_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					if(start_index >= 0){
						start_index = filtered_outline.indexOf(">", start_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					if(start_index < 0){
						if(i >= 9){
							break;
						}
						continue;
					}
					
					// The pre-increment steps past the > so the year is the text from the cell
					// start up to 年; the month and day follow, up to 月 and 日.
					int end_index = filtered_outline.indexOf("年", ++start_index);
					String year;
					if(end_index >= 0){
						year = filtered_outline.substring(start_index, end_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					start_index = filtered_outline.indexOf("月", ++end_index);
					String month;
					if(start_index >= 0){
						month = filtered_outline.substring(end_index, start_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					end_index = filtered_outline.indexOf("日", ++start_index);
					String day;
					if(end_index >= 0){
						day = filtered_outline.substring(start_index, end_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					Calendar start_date = Calendar.getInstance();
					// Calendar months count from 0, hence the minus one; 23:59:59 lets the date
					// count through the whole day.
					start_date.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), 23, 59, 59);
					
					// The end date is searched from after the start date, so the two cells are
					// read in page order.
					start_index = filtered_outline.indexOf("販売終了日", end_index);
					if(start_index >= 0){
						start_index = filtered_outline.indexOf("<td", start_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					if(start_index >= 0){
						start_index = filtered_outline.indexOf(">", start_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					if(start_index < 0){
						if(i >= 9){
							break;
						}
						continue;
					}
					
					end_index = filtered_outline.indexOf("年", ++start_index);
					if(end_index >= 0){
						year = filtered_outline.substring(start_index, end_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					start_index = filtered_outline.indexOf("月", ++end_index);
					if(start_index >= 0){
						month = filtered_outline.substring(end_index, start_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					end_index = filtered_outline.indexOf("日", ++start_index);
					if(end_index >= 0){
						day = filtered_outline.substring(start_index, end_index);
					} else {
						if(i >= 9){
							break;
						}
						continue;
					}
					Calendar end_date = Calendar.getInstance();
					end_date.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), 23, 59, 59);
					
					// Rounds still on sale are kept with a label such as 第5回(3/1-3/7) for round 5;
					// DlScheduleBigRound later reads the round number back out of the 第…回 part.
					if(Calendar.getInstance().before(end_date)){
						String label = String.format(Locale.JAPAN, "第%d回(%d/%d-%d/%d)", rnd,
								start_date.get(Calendar.MONTH) + 1, start_date.get(Calendar.DATE),
								end_date.get(Calendar.MONTH) + 1, end_date.get(Calendar.DATE));
						m_data.add(new DlScheduleBigRound(this, label, filtered_outline.toString()));
					}
					// Counts the round as done even when its end date has passed and it was not
					// kept.
					sop.incrementBy(index, 1);
					success = true;
				}
				if(!success){
					sop.incrementBy(index, 1);
				}
			}
			
			// With no round kept the flag stays false, so the next call downloads everything
			// again.
			if(m_data.isEmpty()){
				throw new DownloadFailureException();
			}
			
			m_is_download = true;
		}
		sop.end(index);
		return m_data;
	}
	
	@Override
	public String getName() {
		return "開催情報(BIG)";
	}
	
	/**
	 * 使用しない
	 * @param index
	 * @param sop
	 * @param dm
	 * @return null
	 */
	@Override
	public DlFinalData getFinalData(int index, StateOfProgress sop, DataMgr dm) {
		return null;
	}
	
	@Override
	public boolean hasChild(){
		return true;
	}
	
}
