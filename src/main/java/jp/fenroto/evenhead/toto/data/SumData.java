/*
 * Totals for one game: purchase count, winners per grade and prize per grade, read back as money
 * figures that depend on the KinFlagKind.
 */
package jp.fenroto.evenhead.toto.data;

public class SumData
{
	private final int m_unit_price;
	private final KinFlagKind m_kin_flag;
	private final boolean m_is_result_decision;
	private final int[] m_kin;
	private final int[] m_grade;
	private int m_buy_num;

	SumData( int i_unit_price, int i_kin_num, KinFlagKind i_kin_flag, boolean i_is_result_decision )
	{
		m_unit_price = i_unit_price;
		m_kin_flag = i_kin_flag;
		m_is_result_decision = i_is_result_decision;
		m_kin = new int[i_kin_num];
		m_grade = new int[i_kin_num];

		for ( int i = 0; i < i_kin_num; ++i )
		{
			m_grade[i] = 0;
		}

		m_buy_num = 0;
	}

	void setKin( int i_grade, int i_kin )
	{
		m_kin[i_grade] = i_kin;
	}

	void addBuyNum( int i_buy_num )
	{
		m_buy_num += i_buy_num;
	}

	void addGradeNum( int i_grade, int i_grade_num )
	{
		m_grade[i_grade] += i_grade_num;
	}

	public int getBuyNum()
	{
		return m_buy_num;
	}

	public int getBuyMoney()
	{
		return m_buy_num * m_unit_price;
	}

	public boolean hasGrade( int i_grade )
	{
		// Grades run from 0 up to, but not including, the count given to the constructor.
		return i_grade < m_kin.length;
	}

	public boolean isHighestGrade( int i_grade )
	{
		if ( m_kin_flag == KinFlagKind.REPAYMENT )
		{
			return false;
		}

		// Returns true when no lower-indexed grade has winners; under REPAYMENT it is never true.
		for ( int i = 0; i < i_grade; ++i )
		{
			if ( m_grade[i] > 0 )
			{
				return false;
			}
		}

		return true;
	}

	public int getGradeNum( int i_grade )
	{
		return m_grade[i_grade];
	}

	public int getFailureNum()
	{
		if ( m_kin_flag == KinFlagKind.REPAYMENT )
		{
			return 0;
		}

		// Purchases minus winners in all grades, so 10 bought with 1 and 2 winners gives 7;
		// refunded games report 0.
		int failure_num = m_buy_num;

		for ( int i = 0; i < m_kin.length; ++i )
		{
			failure_num -= m_grade[i];
		}

		return failure_num;
	}

	public boolean isResultDecision()
	{
		return m_is_result_decision;
	}

	public boolean isMoneyDecision()
	{
		return m_kin_flag != KinFlagKind.UNSETTLED;
	}

	public int getWinningMoney()
	{
		if ( m_kin_flag == KinFlagKind.DECISION )
		{
			int winning_money = 0;

			for ( int i = 0; i < m_kin.length; ++i )
			{
				// Sums winners times prize per grade, so 1×5000 plus 2×300 gives 5600; REPAYMENT
				// returns the stake and UNSETTLED returns 0.
				winning_money += m_grade[i] * m_kin[i];
			}

			return winning_money;
		}
		else if ( m_kin_flag == KinFlagKind.REPAYMENT )
		{
			return getBuyMoney();
		}
		else
		{
			return 0;
		}
	}
}
