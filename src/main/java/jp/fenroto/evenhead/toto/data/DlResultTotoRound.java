/*
 * Downloads one round's result page and splits it into one child node for each supported lottery
 * kind named in its section headings. getData fetches the page once, retrying on IOException, then
 * scans the headings and creates a DlResultTotoKind for each supported kind, each holding the full
 * page text. m_is_download caches the list, so later calls return it without another download.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.NotConnectINetException;

public class DlResultTotoRound
			extends AbstDownloadData
{
	/**
	 * Children in page order; only getData fills this list.
	 */
	private final ArrayList<DownloadData> m_data = new ArrayList<>();
	private boolean m_is_download = false;
	private final String m_round;

	DlResultTotoRound(DownloadData parent, String round)
	{
		super(parent);
		m_round = round;
	}

	@Override
	public ArrayList<DownloadData> getData(int stateId, StateOfProgress state)
			throws NotConnectINetException
	{
		if (!m_is_download){
			// A call cancelled part-way may have left some kinds in the list.
			m_data.clear();
			state.start(stateId,1);

			// 何回目
			int idx1 = m_round.indexOf("第");
			int idx2 = m_round.indexOf("回");
			// A label without both markers leaves the list empty and still marks the round as
			// downloaded.
			if (idx1>=0 && idx2>=0){
				// The digits between "第" and "回" give the number, e.g. "第512回" gives 512, which
				// the query formats as "0512".
				int round_idx = Integer.parseInt(m_round.substring(idx1+1,idx2));
				final StringBuilder build = new StringBuilder();
				final String strurl
					= String.format
					(
						Locale.JAPAN,
						"https://store.toto-dream.com/dcs/subos/screen/pi04/spin011/PGSPIN01101LnkHoldCntLotResultLsttoto.form?holdCntId=%04d", round_idx
					);
				// インターネットに接続し、HTMLを取得
				boolean fail = true;
				int count = 0;
				// Each attempt starts from an empty buffer; after MAX_RETRY_NUM failed attempts
				// the loop exits with fail still true.
				while (fail){
					try{
						build.setLength(0);
						final URLConnection connection = new URL(strurl).openConnection();
						InputStream is = connection.getInputStream();
						InputStreamReader isr = new InputStreamReader(is, "UTF-8");
						try (BufferedReader br = new BufferedReader(isr)){
							String str_html;
							str_html = br.readLine();
							while (str_html !=null){
								if (state.isCanceled(stateId)){
									return null;
								}
								// Line breaks are dropped when the lines are joined.
								build.append(str_html);
								str_html = br.readLine();
							}
						}
						fail = false;
					}
					catch(IOException ioe){
						if (++count>=MAX_RETRY_NUM) break;
					}
				}
				if (fail){
					throw new NotConnectINetException();
				}
				final int size = build.length();
				// The download fills the first half of the progress range and the scan adds the
				// heading position; e.g. a 1000-character page runs from 1000 toward 2000 of max
				// 2001.
				state.setMax(stateId,size*2+1);
				state.setValue(stateId,size);

				String search = "class=\"adjustment\"";
				idx1 = build.indexOf(search);
				while (idx1>=0){
					if (state.isCanceled(stateId)){
						return null;
					}
					state.setValue(stateId,size+idx1);
					search = "回 ";
					idx1 = build.indexOf(search,idx1);
					if (idx1>=0){
						int kind_start = idx1+search.length();
						search = "　くじ結果";
						idx1 = build.indexOf(search, idx1);
						if (idx1>=0){
							final String str_kind = build.substring(kind_start,idx1);
							// Headings with other labels are skipped, and scanning resumes at the
							// next marker after this heading.
							if (str_kind.equals("toto")
							|| str_kind.equals("toto5")
							|| str_kind.equals("mini toto-A組")
							|| str_kind.equals("mini toto-B組")
							|| str_kind.equals("totoGOAL")
							|| str_kind.equals("totoGOAL3")
							|| str_kind.equals("totoGOAL2"))
							{
								m_data.add(new DlResultTotoKind(this,round_idx,str_kind,build.toString()));
							}
							search = "class=\"adjustment\"";
							idx1 = build.indexOf(search, idx1);
						}
					}
				}
			}
			// This flag is set even when nothing was found; a cancelled call returns before
			// reaching it, so the next call downloads again.
			m_is_download = true;
		}
		state.end(stateId);
		return m_data;
	}

	@Override
	public String getName(){
		return m_round;
	}

	@Override
	public DlFinalData getFinalData(int stateId, StateOfProgress state, DataMgr mgr){
		return null;
	}

	@Override
	public boolean hasChild(){
		return true;
	}
}
