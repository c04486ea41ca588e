/*
 * Configures a 13-match product that allows multi purchases. Its grade is kept in the shared
 * Holder under this object's id rather than in a field. setGrade writes that grade, and both
 * getKinNum and saveKinFlag read it back, so the saved flag depends on a grade having been set
 * first.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * totoの計算をする。
 */
public class Toto extends AbstToto	{

    /** 種類コード */
    public static final byte KIND = 0;
    
    
    /**
     * コンストラクタ
     * @param holder データホルダ
     * @param id データID
     */
    public Toto(Holder holder, int id)	{
        m_holder = holder;
        m_id = id;
        // The fields assigned here are inherited from AbstToto; this product covers 13 matches and
        // permits multi sheets.
        m_match_num = 13;
        m_can_buy_multi = true;
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveKinFlag(DataOutputStream out) throws IOException {
        int grade = m_holder.getGrade(m_id);
        // Writes one byte: 1 when the stored grade is 3, otherwise 0; for example, grade 2 saves
        // 0.
        out.write((grade == 3) ? 1 : 0);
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
        // The valid-match threshold is fixed at 9 of the 13 matches.
        return 9;
    }

}
