/*
 * Configures a 5-match product that allows multi purchases, with one grade, unit price 100, cap
 * 500000000 and a validity threshold of 3 matches. Grade setting and grade-flag saving are empty,
 * so this class itself never reads the Holder it stores.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * totoの計算をする。
 */
public class Toto5 extends AbstToto	{
    
    /** 種類コード */
    public static final byte KIND = 6;

    
    /**
     * コンストラクタ
     * @param holder データホルダ
     * @param id データID
     */
    public Toto5(Holder holder, int id) {
        m_holder = holder;
        m_id = id;
        m_match_num = 5;
        m_can_buy_multi = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveKinFlag(DataOutputStream out) {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setGrade(int grade) {
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getKinNum() {
        // There is a single grade, and it is constant because setGrade ignores its argument.
        return 1;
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
        // The threshold reported as valid is 3 of the 5 matches.
        return 3;
    }

}
