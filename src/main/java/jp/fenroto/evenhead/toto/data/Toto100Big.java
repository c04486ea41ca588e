/*
 * Configures a 14-match product without multi purchase whose grade count is fixed at 5. setGrade
 * and saveKinFlag are empty, so nothing in this class reads or writes a grade in the Holder.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * BIGの計算をする。
 */
public class Toto100Big extends AbstToto	{
	
	/** 種類コード */
	public static final byte KIND = 10;
	
	
	/**
	 * コンストラクタ
	 * @param holder データホルダ
	 * @param id データID
	 */
	public Toto100Big(Holder	holder,
					  int		id)	{
		m_holder = holder;
		m_id = id;
		m_match_num = 14;
		m_can_buy_multi = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveKinFlag(DataOutputStream out) { }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGrade(int grade) { }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getKinNum() {
		// This is a constant because setGrade discards its argument, so the grade count never
		// changes.
		return 5;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte getKind() {
		return KIND;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaxWinningMoney() {
		return 500000000;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getUnitPrice() {
		return 100;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getValidityMatchNum() {
		// The valid-match threshold is 10 of the 14 matches.
		return 10;
	}

}
