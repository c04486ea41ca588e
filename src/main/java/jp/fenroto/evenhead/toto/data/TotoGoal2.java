/*
 * Configures a 4-team goal product on AbstTotoGoal with one grade, unit price 100 and a validity
 * threshold of 4 teams, storing the holder and id in inherited fields.
 */
package jp.fenroto.evenhead.toto.data;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * totoGOAL2の計算をする。
 */
public class TotoGoal2 extends AbstTotoGoal	{
    
    /** 種類コード */
    public static final byte KIND = 5;

    
    /**
     * コンストラクタ
     * @param holder データホルダ
     * @param id データID
     */
    public TotoGoal2(Holder holder, int id) {
        m_holder = holder;
        m_id = id;
        m_team_num = 4;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getKinNum() {
        // There is only one grade, unlike the 2 grades of the 6- and 10-team variants.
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
    public int getUnitPrice() {
        return 100;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getValidityTeamNum() {
        // Here the threshold equals the full team count of 4.
        return 4;
    }

}
