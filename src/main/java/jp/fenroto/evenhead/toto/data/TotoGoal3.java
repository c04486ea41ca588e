/*
 * Configures a 6-team goal product on AbstTotoGoal with 2 grades, unit price 100 and a validity
 * threshold of 4 teams, storing the holder and id in inherited fields.
 */
package jp.fenroto.evenhead.toto.data;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * totoGOAL3の計算をする。
 */
public class TotoGoal3 extends AbstTotoGoal	{
    
    /** 種類コード */
    public static final byte KIND = 4;

    
    /**
     * コンストラクタ
     * @param holder データホルダ
     * @param id データID
     */
    public TotoGoal3(Holder holder, int id) {
        m_holder = holder;
        m_id = id;
        m_team_num = 6;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getKinNum() {
        // Two grades, matching the 10-team variant.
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
        // The threshold is 4 of the 6 teams.
        return 4;
    }

}
