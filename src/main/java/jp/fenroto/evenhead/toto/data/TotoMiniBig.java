/*
 * Configures a 9-match product without multi purchase, with a fixed grade count of 3, price 200,
 * cap 1000000000 and a threshold of 6. setGrade and saveKinFlag do nothing.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * miniBIGの計算をする。
 */
public class TotoMiniBig extends AbstToto	{
	
	/** 種類コード */
	public static final byte KIND = 9;
	
	
	/**
	 * コンストラクタ
	 * @param holder データホルダ
	 * @param id データID
	 */
	public TotoMiniBig(Holder	holder,
					   int		id)	{
		m_holder = holder;
		m_id = id;
		m_match_num = 9;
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
		// This is a constant because setGrade ignores its input, so the grade count never varies.
		return 3;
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
		// The valid-match threshold is 6 of the 9 matches.
		return 6;
	}

}
