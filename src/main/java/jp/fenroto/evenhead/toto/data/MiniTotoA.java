/*
 * Mini toto group A game with five matches, one prize grade, a unit price of 100, the
 * m_can_buy_multi flag set and kind code 2. saveKinFlag and setGrade are empty, so no flag is
 * written and grade values are ignored.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;

import jp.fenroto.evenhead.toto.holder.Holder;

public class MiniTotoA extends AbstToto
{
	public final static byte KIND = 2;

	public MiniTotoA( Holder i_holder, int i_id )
	{
		m_holder = i_holder;
		m_id = i_id;
		m_match_num = 5;
		m_can_buy_multi = true;
	}

	@Override
	public int getKinNum()
	{
		return 1;
	}

	@Override
	public byte getKind()
	{
		return KIND;
	}

	@Override
	public int getMaxWinningMoney()
	{
		return 500000000;
	}

	@Override
	public int getUnitPrice()
	{
		return 100;
	}

	@Override
	public int getValidityMatchNum()
	{
		return 3;
	}

	@Override
	protected void saveKinFlag( DataOutputStream o_stream )
	{
	}

	@Override
	public void setGrade( int i_grade )
	{
	}
}
