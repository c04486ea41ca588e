/*
 * Configures an 11-match product without multi purchase, with a fixed grade count of 4, price 200,
 * cap 1000000000 and a threshold of 8. Grade setting and flag saving do nothing.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * BIG1000の計算をする。
 */
public class TotoBig1000 extends AbstToto	{
	
	/** 種類コード */
	public static final byte KIND = 8;
    
	
	/**
	 * コンストラクタ
	 * @param holder データホルダ
	 * @param id データID
	 */
	public TotoBig1000(Holder	holder,
					   int		id)	{
		m_holder = holder;
		m_id = id;
		m_match_num = 11;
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
		// This is a constant because setGrade discards its argument and nothing is written to the
		// Holder.
		return 4;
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
		return 1000000000;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getUnitPrice() {
		return 200;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getValidityMatchNum() {
		// The valid-match threshold is 8 of the 11 matches.
		return 8;
	}

}
