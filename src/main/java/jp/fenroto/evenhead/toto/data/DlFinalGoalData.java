/*
 * Holds one downloaded goal-style round result: its round, kind, team names, per-team results and
 * payout flag with amounts. The package-private add methods fill it one item at a time, and the
 * getters return the live lists rather than copies. The constructor creates all three lists, so
 * they are never null, but the round, kind and money flag stay null or zero until set.
 */
package jp.fenroto.evenhead.toto.data;

import java.util.ArrayList;

public class DlFinalGoalData implements DlFinalData
{
	private String				m_round;
	private byte				m_kind;

	private final ArrayList<String>			m_team;
	private final ArrayList<TotoGoalResultKind>	m_result;

	private KinFlagKind					m_money_flag;
	private final ArrayList<Integer>		m_money;

	public DlFinalGoalData()
	{
		m_team = new ArrayList<String>();
		m_result = new ArrayList<TotoGoalResultKind>();
		m_money = new ArrayList<Integer>();
	}

	public void setRound(String round)
	{
		m_round = round;
	}

	public void setKind(byte kind)
	{
		m_kind = kind;
	}

	/**
	 * Team names and results are kept in separate lists, matched by index in the order they are
	 * added.
	 */
	void addTeamName(String team_name)
	{
		m_team.add(team_name);
	}

	void addResult(TotoGoalResultKind result)
	{
		m_result.add(result);
	}

	void setMoneyFlag(KinFlagKind flag)
	{
		m_money_flag = flag;
	}

	void addMoney(int money)
	{
		m_money.add(money);
	}

	public void accept(DlFinalVisitor v)
	{
		v.visit(this);
	}

	public String getRound()
	{
		return m_round;
	}

	public byte getKind()
	{
		return m_kind;
	}

	public ArrayList<String> getTeam()
	{
		return m_team;
	}

	public ArrayList<TotoGoalResultKind> getResult()
	{
		return m_result;
	}

	public KinFlagKind getMoneyFlag()
	{
		return m_money_flag;
	}

	/**
	 * Amounts are kept in insertion order; nothing here ties their count to the money flag.
	 */
	public ArrayList<Integer> getMoney()
	{
		return m_money;
	}
}
