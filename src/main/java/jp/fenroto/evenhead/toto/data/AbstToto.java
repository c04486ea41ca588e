/*
 * Base for match-style toto rounds. All state except the id, match count and multi-buy flag lives
 * in the Holder, keyed by m_id, and every getter and setter forwards to it. save writes one round
 * record in a fixed order: round, kind, team pairs, the subclass's kin flag, each sheet, a 0
 * terminator, then the result. getSumData totals purchases and per-grade wins by checking each
 * sheet against the held result.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.toto.holder.Holder;

abstract class AbstToto implements TotoBattleData
{
	/**
	 * Subclasses must set the holder, id and match count before any method is called, since each
	 * one reads them.
	 */
	protected Holder			m_holder;
	protected int				m_id;
	protected int				m_match_num;
	protected boolean			m_can_buy_multi;

	public void save(DataOutputStream out) throws IOException
	{
		FileUtil.writeString(out, m_holder.getRound(m_id), 1);
		out.write(getKind());

		ArrayList<String> home = m_holder.getHomeName(m_id);
		ArrayList<String> away = m_holder.getAwayName(m_id);

		// Writes exactly m_match_num pairs, so both name lists must hold at least that many
		// entries.
		for(int i = 0; i < m_match_num; i++)
		{
			FileUtil.writeString(out, home.get(i), 1);
			FileUtil.writeString(out, away.get(i), 1);
		}

		saveKinFlag(out);

		// Each sheet writes itself, and the 0 written after the loop is how a reader knows the
		// sheet list has ended.
		for(TotoSheet s : m_holder.getTotoSheet(this))
			s.save(out);

		// シートの終端
		out.write(0);

		m_holder.getTotoResult(this).save(out);
	}

	public void setRound(String round)
	{
		m_holder.setRound(m_id, round);
	}

	public void setTeam(ArrayList<String> home, ArrayList<String> away)
	{
		m_holder.setTeamName(m_id, home, away);
	}

	public void setResult(ArrayList<TotoResultKind> result, KinFlagKind kin_flag, ArrayList<Integer> kin)
	{
		m_holder.setTotoResult(m_id, result, kin_flag, kin);
	}

	public void addSingleSheet(ArrayList<TotoResultKind> predict)
	{
		m_holder.addTotoSingleSheet(m_id, predict);
	}

	public void addMultiSheet(ArrayList<TotoMultiRec> predict)
	{
		m_holder.addTotoMultiSheet(m_id, predict);
	}

	/**
	 * sheet_index is a position in the list from getSheet, which is mapped to that sheet's holder
	 * id before deleting.
	 */
	public void delSheet(int sheet_index)
	{
		ArrayList<TotoSheet> sheets = getSheet();

		m_holder.delSheet(sheets.get(sheet_index).getId());
	}

	public void accept(TotoVisitor v)
	{
		v.visit(this);
	}

	public int getId()
	{
		return m_id;
	}

	public boolean canBuyMulti()
	{
		return m_can_buy_multi;
	}

	public String getRound()
	{
		return m_holder.getRound(m_id);
	}

	public int getMatchNum()
	{
		return m_match_num;
	}

	public ArrayList<String> getHomeTeam()
	{
		return m_holder.getHomeName(m_id);
	}

	public ArrayList<String> getAwayTeam()
	{
		return m_holder.getAwayName(m_id);
	}

	public ArrayList<TotoSheet> getSheet()
	{
		return m_holder.getTotoSheet(this);
	}

	public TotoResult getResult()
	{
		return m_holder.getTotoResult(this);
	}

	public int getBuyNum()
	{
		int buy_num = 0;

		for(TotoSheet s : m_holder.getTotoSheet(this))
			buy_num += s.getBuyNum();

		return buy_num;
	}

	public boolean isRepayment()
	{
		TotoResult result = m_holder.getTotoResult(this);

		return result.getKinFlag() == KinFlagKind.REPAYMENT;
	}

	/**
	 * The grade count array is sized by getKinNum, so the result must have at least that many kin
	 * entries and grade slots.
	 */
	public SumData getSumData()
	{
		TotoResult result = m_holder.getTotoResult(this);
		SumData d = new SumData(getUnitPrice(), getKinNum(), result.getKinFlag(), result.isResultDecision());

		for(int i = 0; i < getKinNum(); i++)
			d.setKin(i, result.getKin(i));

		for(TotoSheet s : m_holder.getTotoSheet(this))
		{
			d.addBuyNum(s.getBuyNum());

			// check runs against this result before the sheet's grade counts are read for the same
			// sheet; keep that order.
			s.check(result);

			for(int i = 0; i < getKinNum(); i++)
				d.addGradeNum(i, s.getGradeNum(i));
		}

		return d;
	}

	/**
	 * Called between the team names and the sheets, so its output sits at that exact spot in the
	 * saved record.
	 */
	protected abstract void saveKinFlag(DataOutputStream out) throws IOException;
}
