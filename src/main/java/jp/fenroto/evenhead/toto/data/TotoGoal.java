/*
 * Configures a 10-team goal product on AbstTotoGoal with 2 grades, unit price 100 and a validity
 * threshold of 4 teams; the holder and id go into inherited fields.
 */
package jp.fenroto.evenhead.toto.data;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * totoGOALの計算をする。
 */
public class TotoGoal extends AbstTotoGoal	{
    
    /** 種類コード */
    public static final byte KIND = 1;

    
    /**
     * コンストラクタ
     * @param holder データホルダ
     * @param id データID
     */
    public TotoGoal(Holder holder, int id) {
        m_holder = holder;
        m_id = id;
        m_team_num = 10;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getKinNum() {
        return 2;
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
    public int getUnitPrice() {
        return 100;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getValidityTeamNum() {
        // The threshold is 4 of the 10 teams, the same value the 4- and 6-team variants use.
        return 4;
    }

}
