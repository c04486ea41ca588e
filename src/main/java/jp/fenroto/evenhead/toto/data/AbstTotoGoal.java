/*
 * Base for goal-style toto rounds, where each entry is a single team instead of a home/away pair.
 * Like the match base, it stores only the id and team count and forwards everything else to the
 * Holder under m_id. save writes round, kind, m_team_num team names, each sheet, a 0 terminator,
 * then the goal result. Unlike the match base, it writes no kin flag. getSumData checks every
 * sheet against the result and adds up purchases and per-grade counts.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.toto.holder.Holder;

abstract class AbstTotoGoal implements TotoGoalData
{
	protected Holder			m_holder;
	protected int				m_id;
	protected int				m_team_num;

	public void save(DataOutputStream out) throws IOException
	{
		FileUtil.writeString(out, m_holder.getRound(m_id), 1);
		out.write(getKind());

		ArrayList<String> team = m_holder.getTeamName(m_id);

		// Only the first m_team_num names are written, so the held team list must have at least
		// that many.
		for(int i = 0; i < m_team_num; i++)
			FileUtil.writeString(out, team.get(i), 1);

		for(TotoGoalSheet s : m_holder.getTotoSheet(this))
			s.save(out);

		// シートの終端
		out.write(0);

		m_holder.getGoalResult(this).save(out);
	}

	public void setRound(String round)
	{
		m_holder.setRound(m_id, round);
	}

	public void setTeam(ArrayList<String> team)
	{
		m_holder.setTeamName(m_id, team);
	}

	public void setResult(ArrayList<TotoGoalResultKind> result, KinFlagKind kin_flag, ArrayList<Integer> kin)
	{
		m_holder.setGoalResult(m_id, result, kin_flag, kin);
	}

	public void addSingleSheet(ArrayList<TotoGoalResultKind> predict)
	{
		m_holder.addGoalSingleSheet(m_id, predict);
	}

	public void addMultiSheet(ArrayList<TotoGoalMultiRec> predict)
	{
		m_holder.addGoalMultiSheet(m_id, predict);
	}

	/**
	 * The index is a position in getSheet's list and is turned into the sheet's holder id.
	 */
	public void  delSheet(int sheet_index)
	{
		ArrayList<TotoGoalSheet> sheets = getSheet();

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

	/**
	 * Goal rounds report multi-sheet buying as always allowed, regardless of subclass.
	 */
	public boolean canBuyMulti()
	{
		return true;
	}

	public String getRound()
	{
		return m_holder.getRound(m_id);
	}

	public int getTeamNum()
	{
		return m_team_num;
	}

	public ArrayList<String> getTeam()
	{
		return m_holder.getTeamName(m_id);
	}

	public ArrayList<TotoGoalSheet> getSheet()
	{
		return m_holder.getTotoSheet(this);
	}

	public TotoGoalResult getResult()
	{
		return m_holder.getGoalResult(this);
	}

	public int getBuyNum()
	{
		int buy_num = 0;

		for(TotoGoalSheet s : m_holder.getTotoSheet(this))
			buy_num += s.getBuyNum();

		return buy_num;
	}

	public boolean isRepayment()
	{
		TotoGoalResult result = m_holder.getGoalResult(this);

		return result.getKinFlag() == KinFlagKind.REPAYMENT;
	}

	public SumData getSumData()
	{
		TotoGoalResult result = m_holder.getGoalResult(this);
		SumData d = new SumData(getUnitPrice(), getKinNum(), result.getKinFlag(), result.isResultDecision());

		for(int i = 0; i < getKinNum(); i++)
			d.setKin(i, result.getKin(i));

		for(TotoGoalSheet s : m_holder.getTotoSheet(this))
		{
			d.addBuyNum(s.getBuyNum());

			// Grade counts for this sheet are read only after check with the current result.
			s.check(result);

			for(int i = 0; i < getKinNum(); i++)
				d.addGradeNum(i, s.getGradeNum(i));
		}

		return  d;
	}
}
