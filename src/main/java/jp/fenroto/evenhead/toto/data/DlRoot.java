/*
 * Fixed top node of the download tree: the constructor creates its four children once, and getData
 * returns that same list on every call without any download. It has an empty name and no final
 * data.
 */
package jp.fenroto.evenhead.toto.data;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.StateOfProgress;

/**
 * totoとBIGを示す便宜上のクラス
 *
 */
public class DlRoot extends AbstDownloadData {
	
	/**
	 * データのリスト
	 */
	private final ArrayList<DownloadData> m_data;
	
	/**
	 * コンストラクタ
	 */
	DlRoot(){
		super(null);
		m_data = new ArrayList<DownloadData>();
		// Children are listed in the order they are added here.
		m_data.add(new DlScheduleToto(this));
		m_data.add(new DlScheduleBig(this));
		m_data.add(new DlResultToto(this));
		m_data.add(new DlResultBig(this));
	}
	
	@Override
	public ArrayList<DownloadData> getData(int index, StateOfProgress sop){
		return m_data;
	}
	
	@Override
	public String getName() {
		return "";
	}
	
	/**
	 * 使用しない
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
