/*
 * Running totals of stake and winnings; they are added to within the package, read publicly, and
 * both start at zero.
 */
package jp.fenroto.evenhead.toto.data;

public class SumMoneyData
{
	private int m_buy_money;
	private int m_winning_money;

	public SumMoneyData()
	{
		m_buy_money = 0;
		m_winning_money = 0;
	}

	void addBuyMoney( int i_money )
	{
		m_buy_money += i_money;
	}

	void addWinningMoney( int i_money )
	{
		m_winning_money += i_money;
	}

	public int getBuyMoney()
	{
		return m_buy_money;
	}

	public int getWinningMoney()
	{
		return m_winning_money;
	}
}
