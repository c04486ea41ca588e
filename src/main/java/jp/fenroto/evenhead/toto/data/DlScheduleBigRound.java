/*
 * Lists the sale kinds of one round from the label and page text that DlScheduleBig passed in,
 * with no download. getData reads the round number from the label, then scans each kobetsu-format1
 * mb10 block of the page for a kind name and caches the recognized kinds as DlScheduleBigKind
 * children.
 */
package jp.fenroto.evenhead.toto.data;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.StateOfProgress;

/**
 * BIGの回単位での開催情報を保持するクラス
 *
 */
public class DlScheduleBigRound extends AbstDownloadData {
	
	/**
	 * データのリスト
	 */
	private final ArrayList<DownloadData> m_data;
	
	/**
	 * ダウンロード済みか否か
	 */
	private boolean m_is_download;
	
	/**
	 * 回
	 */
	private final String m_round;
	
	/**
	 * 回単位でのデータ
	 */
	private final String m_html;
	
	/**
	 * コンストラクタ
	 * @param node	親
	 * @param round	回
	 * @param html	回単位でのデータ
	 */
	DlScheduleBigRound(DownloadData node, String round, String html){
		super(node);
		m_data = new ArrayList<DownloadData>();
		m_is_download = false;
		m_round = round;
		m_html = html;
	}
	
	/**
	 * 開催種別一覧表
	 */
	@Override
	public ArrayList<DownloadData> getData(int index, StateOfProgress sop){
		if(!m_is_download){
			// A call cancelled part-way may have left some kinds in the list.
			m_data.clear();
			// The extra 1 matches the single increment below; scan offsets are then shown as
			// start_index + 1.
			sop.start(index, m_html.length() + 1);
			
			int start_index = 0;
			
			int rnd_start_index = m_round.indexOf("第");
			int rnd_end_index = m_round.indexOf("回");
			
			sop.incrementBy(index, 1);
			
			// A label without 第 or 回 leaves the list empty, and that list is still cached as done.
			if(rnd_start_index >= 0 && rnd_end_index >= 0){
				// For the label 第5回(3/1-3/7) this parses 5.
				int round = Integer.parseInt(m_round.substring(rnd_start_index + 1, rnd_end_index));
				
				start_index = m_html.indexOf("class=\"kobetsu-format1 mb10\"");
				for (; start_index >= 0; start_index = m_html.indexOf("class=\"kobetsu-format1 mb10\"", start_index)){
					if(sop.isCanceled(index)) return null;
					sop.setValue(index, start_index + 1);
					
					start_index = m_html.indexOf("回　", start_index);
					int kind_index;
					if(start_index >= 0){
						kind_index = start_index + 2;
					} else {
						break;
					}
					
					int end_index = m_html.indexOf("　くじ情報", start_index);
					if(end_index < 0){
						break;
					}
					String kind = m_html.substring(kind_index, end_index);
					// Only these four names get a child; DlScheduleBigKind throws on any other.
					if(kind.equals("BIG") || kind.equals("BIG1000") || kind.equals("100円BIG") || kind.equals("mini BIG")){
						m_data.add(new DlScheduleBigKind(this, round, kind));
					}
					start_index = end_index;
				}
			}
			m_is_download = true;
		}
		sop.end(index);
		return m_data;
	}
	
	@Override
	public String getName() {
		return m_round;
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
