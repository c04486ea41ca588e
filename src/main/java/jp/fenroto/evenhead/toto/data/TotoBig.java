/*
 * Configures a 14-match product without multi purchase whose grade lives in the Holder under this
 * id. setGrade stores the grade, and getKinNum and saveKinFlag read it back. Price 300, cap
 * 1500000000 and threshold 10 are constants.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * BIGの計算をする。
 */
public class TotoBig extends AbstToto	{
	
	/** 種類コード */
	public static final byte KIND = 7;
	
	
	/**
	 * コンストラクタ
	 * @param holder データホルダ
	 * @param id データID
	 */
	public TotoBig(Holder	holder,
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
	protected void saveKinFlag(DataOutputStream out)
	   throws IOException {
	   int grade = m_holder.getGrade(m_id);
	   // Maps the stored grade to one byte: 5 saves 1, 6 saves 3, and any other grade saves 0; for
	   // example, grade 4 saves 0.
	   out.write((grade == 5) ? 1 :
		   (grade == 6) ? 3 :
			   0);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGrade(int grade) {
		m_holder.setGrade(m_id, grade);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getKinNum() {
		return m_holder.getGrade(m_id);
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
		// 1500000000 still fits in an int, whose maximum is 2147483647.
		return 1500000000;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getUnitPrice() {
		return 300;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getValidityMatchNum() {
		return 10;
	}

}
