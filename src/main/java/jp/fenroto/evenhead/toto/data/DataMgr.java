/*
 * Front end of the data layer, wrapping one Holder. It loads and saves the whole file and creates
 * typed round objects from a kind code. It moves and deletes rounds, and sums money across all
 * rounds. It also keeps the team short-name list current from a remote XML file. Round objects
 * share the same Holder, so changes made through them show up in getData and save without further
 * calls.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.DataKindErrException;
import jp.fenroto.evenhead.toto.excep.FileErrException;
import jp.fenroto.evenhead.toto.excep.FileOpenErrException;
import jp.fenroto.evenhead.toto.excep.VerErrException;
import jp.fenroto.evenhead.toto.excep.WriteErrException;
import jp.fenroto.evenhead.toto.holder.Holder;
import jp.fenroto.evenhead.toto.holder.TotoLoader;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataMgr
{
	/**
	 * Progress state is created from the holder and passed to the loader during load.
	 */
	private final StateOfProgress m_state;
	private final Holder		m_holder;

	public DataMgr(Holder holder)
	{
		m_holder = holder;
		m_state = new StateOfProgress(holder);
	}

	/**
	 * The loader reads the file first; the holder is updated only if that succeeds, so a failed
	 * load leaves the current data in place.
	 */
	public void load(FileContract file, int console) throws FileOpenErrException, DataKindErrException,
			VerErrException, FileErrException
	{
		TotoLoader loader = new TotoLoader();

		loader.load(file, console, m_state);

		m_holder.setLoader(loader, console, m_state);
		m_holder.setFile(file);
	}

	/**
	 * The output is a 3-byte ID, two version shorts, a data count and then each round's own
	 * record. An open failure becomes FileOpenErrException and a write failure becomes
	 * WriteErrException.
	 */
	public void save(FileContract file) throws FileOpenErrException, WriteErrException
	{
		DataOutputStream out;

		try
		{
			out = new DataOutputStream(file.openOutputStream());
		}
		catch(IOException e)
		{
			throw new FileOpenErrException();
		}

		// A document provider keeps what was written only once the stream is closed.
		try(out)
		{
			// ＩＤ
			out.write(84);
			out.write(84);
			out.write(79);

			// バージョン
			out.writeShort(160);
			out.writeShort(160);

			// データ数
			ArrayList<TotoData> data = m_holder.getTotoData();

			// writeShort keeps only the low 16 bits of the count, so this field holds 0 to 65535.
			out.writeShort(data.size());

			// 各データ
			for(TotoData d : data)
				d.save(out);
		}
		catch(IOException e)
		{
			throw new WriteErrException();
		}

		// holderに、パラメータを上書き
		m_holder.setFile(file);
	}

	// 一時ファイル削除
	public void clearTmp()
	{
		m_holder.clearTmp();
	}

	// 初期化
	public void init()
	{
		m_holder.clear();
	}

	// データ追加
	public TotoBattleData addTotoData(int pos_id, String round, int kind, ArrayList<String> home,
			ArrayList<String> away, int grade)
	{
		// The row is inserted at pos_id with its team names before the kind is matched. An
		// unmatched kind returns null even though the row exists.
		int id = m_holder.insertTotoData(pos_id, round, kind, grade);
		TotoBattleData data = null;

		m_holder.setTeamName(id, home, away);

		switch(kind)
		{
		case Toto.KIND:
			data = new Toto(m_holder, id);
			break;
		case Toto5.KIND:
			data = new Toto5(m_holder, id);
			break;
		case MiniTotoA.KIND:
			data = new MiniTotoA(m_holder, id);
			break;
		case MiniTotoB.KIND:
			data = new MiniTotoB(m_holder, id);
			break;
		case TotoBig.KIND:
			data = new TotoBig(m_holder, id);
			break;
		case Toto100Big.KIND:
			data = new Toto100Big(m_holder, id);
			break;
		case TotoMiniBig.KIND:
			data = new TotoMiniBig(m_holder, id);
			break;
		case TotoBig1000.KIND:
			data = new TotoBig1000(m_holder, id);
			break;
		}

		return data;
	}

	public TotoGoalData addGoalData(int pos_id, String round, int kind, ArrayList<String> team, int grade)
	{
		int id = m_holder.insertTotoData(pos_id, round, kind, grade);
		TotoGoalData data = null;

		m_holder.setTeamName(id, team);

		switch(kind)
		{
		case TotoGoal.KIND:
			data = new TotoGoal(m_holder, id);
			break;
		case TotoGoal2.KIND:
			data = new TotoGoal2(m_holder, id);
			break;
		case TotoGoal3.KIND:
			data = new TotoGoal3(m_holder, id);
			break;
		}

		return data;
	}

	// データ移動
	public void moveData(TotoData move_data, TotoData pos_data)
	{
		// A null target is passed on as -1.
		m_holder.moveTotoData(move_data.getId(), (pos_data != null ? pos_data.getId() : -1));
	}

	// データ削除
	public void delData(TotoData data)
	{
		m_holder.delTotoData(data.getId());
	}

	// データ取り出し
	public ArrayList<TotoData> getData()
	{
		return m_holder.getTotoData();
	}

	public TotoData getData(int id)
	{
		return m_holder.getTotoData(id);
	}

	// 総計情報取り出し
	public SumMoneyData getSumMoneyData()
	{
		// Every round's getSumData checks all its sheets, so this walks every sheet of every
		// round.
		SumMoneyData total = new SumMoneyData();

		for(TotoData d : m_holder.getTotoData())
		{
			SumData s = d.getSumData();

			total.addBuyMoney(s.getBuyMoney());
			total.addWinningMoney(s.getWinningMoney());
		}

		return total;
	}

	// 現在開いているファイル
	public FileContract getFile()
	{
		return m_holder.getFile();
	}

	public DownloadData getDownloadData()
	{
		// A new download root is made on each call; no download state is kept here.
		return new DlRoot();
	}

	// 現在保存状態か、製作中か
	public boolean isModify()
	{
		return m_holder.isModify();
	}

	public StateOfProgress getStateOfProgress()
	{
		return m_state;
	}

	// チーム名略称リストを取得して更新し、略称を返す
	String getShortName(String long_name)
	{
		// Returns null on a wrong root or a missing DATE or TIME. Otherwise, also when the list
		// cannot be fetched or read, the answer comes from the holder's list.
		ArrayList<Teamname> team_names = null;
		Calendar cal = null;

		try(InputStream in = new URL("http://toto-data.example/soft/data/tototeam.xml").openConnection()
				.getInputStream())
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			try
			{
				// Parsers that do not know this feature throw here and are used without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException e)
			{
				// 未対応のパーサではそのまま
			}

			factory.setExpandEntityReferences(false);

			// The first child of the parsed document is taken as the root element.
			Node root = factory.newDocumentBuilder().parse(in).getChildNodes().item(0);

			if(!root.getNodeName().equals("TOTOTEAM"))
				return null;

			NodeList nl = root.getChildNodes();

			for(int i = 0; i < nl.getLength(); i++)
			{
				Node n = nl.item(i);

				if(n.getNodeName().equals("UPDATE"))
				{
					NamedNodeMap nnm = n.getAttributes();

					Node n2 = nnm.getNamedItem("DATE");

					if(n2 == null)
						return null;

					String date = n2.getNodeValue();

					n2 = nnm.getNamedItem("TIME");

					if(n2 == null)
						return null;

					String time = n2.getNodeValue();

					String date_token[] = date.split("/");
					String time_token[] = time.split(":");

					// DATE must split into exactly three "/" parts and TIME into at least two ":"
					// parts; seconds, if present, are ignored.
					if(date_token.length != 3)
						return null;

					if(time_token.length < 2)
						return null;

					cal = Calendar.getInstance();

					// 月は0オリジンなので-1（普通は1オリジンで扱う）
					cal.set(Integer.parseInt(date_token[0]), Integer.parseInt(date_token[1])-1,
							Integer.parseInt(date_token[2]), Integer.parseInt(time_token[0]),
							Integer.parseInt(time_token[1]), 0);
					cal.set(Calendar.MILLISECOND, 0);

					Calendar cal_last = m_holder.getUpdateTime();

					// 保持しているリストが最新なら更新しない
					if(cal_last != null && !cal_last.before(cal))
						break;
				}
				else if(n.getNodeName().equals("ITEM_LIST"))
				{
					NodeList nl2 = n.getChildNodes();

					// Each ITEM_LIST found starts a fresh list.
					team_names = new ArrayList<Teamname>();

					for(int l = 0; l < nl2.getLength(); l++)
					{
						Node n2 = nl2.item(l);

						if(n2.getNodeName().equals("GROUP"))
						{
							NodeList nl3 = n2.getChildNodes();

							for(int j = 0; j < nl3.getLength(); j++)
							{
								Node n4 = nl3.item(j);
								NodeList nl4 = n4.getChildNodes();
								String long_name_get = null;
								String short_name_get = null;

								for(int k = 0; k < nl4.getLength(); k++)
								{
									Node child = nl4.item(k);

									// An element with no text has no first child, which throws and
									// is caught below, dropping the whole update.
									if(child.getNodeName().equals("LONG_NAME"))
										long_name_get = child.getFirstChild().getNodeValue();

									if(child.getNodeName().equals("SHORT_NAME"))
										short_name_get = child.getFirstChild().getNodeValue();
								}

								// An entry without both a long and a short name is skipped.
								if(long_name_get != null && short_name_get != null)
									team_names.add(new Teamname(long_name_get, short_name_get));
							}
						}
					}

					// The list is stored only if an UPDATE element came earlier and set cal, so
					// its time is saved with it for the next check.
					if(cal != null)
						m_holder.setTeamname(cal, team_names);
				}
			}
		}
		catch(Exception e)
		{
			// 取得できなければ保持しているリストを使う
		}

		// Also reached when the download was skipped as up to date or failed, so the lookup uses
		// the held list.
		return m_holder.getShortTeamName(long_name);
	}
}
