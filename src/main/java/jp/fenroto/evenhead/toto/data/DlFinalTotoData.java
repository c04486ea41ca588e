/*
 * Holds one downloaded match-style round result: round, kind, home and away names, per-match
 * results, payout flag and amounts. Package-private adders fill it item by item, and the getters
 * hand out the live lists. Lists are created in the constructor and never null, while the round,
 * kind and money flag are unset until their setters run.
 */
package jp.fenroto.evenhead.toto.data;

import java.util.ArrayList;

public class DlFinalTotoData implements DlFinalData
{
	private String				m_round;
	private byte				m_kind;

	private final ArrayList<String>			m_home;
	private final ArrayList<String>			m_away;
	private final ArrayList<TotoResultKind>	m_result;

	private KinFlagKind					m_money_flag;
	private final ArrayList<Integer>		m_money;

	public DlFinalTotoData()
	{
		m_home = new ArrayList<String>();
		m_away = new ArrayList<String>();
		m_result = new ArrayList<TotoResultKind>();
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
	 * Adding both names in one call keeps the home and away lists the same length, so index i is
	 * one match.
	 */
	void addTeamName(String home_name, String away_name)
	{
		m_home.add(home_name);
		m_away.add(away_name);
	}

	/**
	 * Results are matched to matches by index, so they must be added in the same order as the team
	 * pairs.
	 */
	void addResult(TotoResultKind result)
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

	public ArrayList<String> getHomeTeam()
	{
		return m_home;
	}

	public ArrayList<String> getAwayTeam()
	{
		return m_away;
	}

	public ArrayList<TotoResultKind> getResult()
	{
		return m_result;
	}

	public KinFlagKind getMoneyFlag()
	{
		return m_money_flag;
	}

	public ArrayList<Integer> getMoney()
	{
		return m_money;
	}
}
