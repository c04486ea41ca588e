/*
 * Represents one single-choice goal sheet with one predicted kind per team, kept in the Holder
 * under m_id. setSheet writes the predictions, and save, check and the hasBuy methods read them
 * back. check counts hits and misses against a TotoGoalResult, skipping undecided and abandoned
 * games, and getGradeNum turns the miss count into one combination for the matching grade.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * SINGLE形式のtotoGOAL勝敗予想
 */
public class TotoGoalSingle implements TotoGoalSheet {
    
    /** データホルダ */
    private final Holder m_holder;
    
    /** シートのデータID */
    private final int m_id;
    
    /** 的中数 */
    private int m_right_num;
    

    /** 未的中数 */
    private int m_failure_num;


    /**
     * コンストラクタ
     * @param holder データホルダ
     * @param id シートのデータID
     */
    public TotoGoalSingle(Holder holder, int id) {
        m_holder = holder;
        m_id = id;
    }
    

    public void save(DataOutputStream out) throws IOException {
        // シート種別：シングル
        out.write(1);
        for (TotoGoalResultKind kind : m_holder.getGoalSingleRecord(m_id)) {
            // Codes here are 1 to 3 for one to three goals and 0 for every other kind, GOAL_NONE
            // included.
            switch(kind) {
            case GOAL_1:
                out.write(1);
                break;
            case GOAL_2:
                out.write(2);
                break;
            case GOAL_3:
                out.write(3);
                break;
            default:
                out.write(0);
                break;
            }
        }
    }
    
    
    /**
     * シートデータセット
     * @param single シングルシート
     */
    public void setSheet(ArrayList<TotoGoalResultKind> single) {
        m_holder.setGoalSingleSheet(m_id, single);
    }
    

    /**
     * {@inheritDoc}
     */
    public int getId() {
        return m_id;
    }

    
    /**
     * {@inheritDoc}
     */
    public SheetKind getKind() {
        return SheetKind.SINGLE;
    }
    

    /**
     * {@inheritDoc}
     */
    public int getRightNum() {
        return m_right_num;
    }

    
    /**
     * {@inheritDoc}
     */
    public boolean hasBuy0(int pos) {
        return m_holder.getGoalSingleRecord(m_id).get(pos) == TotoGoalResultKind.GOAL_NONE;
    }

    
    /**
     * {@inheritDoc}
     */
    public boolean hasBuy1(int pos) {
        return m_holder.getGoalSingleRecord(m_id).get(pos) == TotoGoalResultKind.GOAL_1;
    }

    
    /**
     * {@inheritDoc}
     */
    public boolean hasBuy2(int pos) {
        return m_holder.getGoalSingleRecord(m_id).get(pos) == TotoGoalResultKind.GOAL_2;
    }

    
    /**
     * {@inheritDoc}
     */
    public boolean hasBuy3(int pos) {
        return m_holder.getGoalSingleRecord(m_id).get(pos) == TotoGoalResultKind.GOAL_3;
    }

    
    /**
     * {@inheritDoc}
     */
    public void check(TotoGoalResult result) {
        // Both counters reset so that repeated checks do not accumulate.
        m_right_num = 0;
        m_failure_num = 0;
        ArrayList<TotoGoalResultKind> goal_rec = m_holder.getGoalSingleRecord(m_id);
        // The sheet's length drives the loop, so the result needs at least that many entries or
        // getResultKind throws IndexOutOfBoundsException.
        int team_num = goal_rec.size();
        for (int i = 0; i < team_num; i++)  {
            TotoGoalResultKind kind = result.getResultKind(i);
            if ((kind == TotoGoalResultKind.GAME_NONE)
            ||  (kind == TotoGoalResultKind.GAME_STOP)) {
                // Undecided and abandoned games count as neither hit nor miss.
                continue;
            }
            if (goal_rec.get(i) == kind)    {
                m_right_num++;
            }else    {
                m_failure_num++;
            }
        }
    }
 

    /**
     * {@inheritDoc}
     */
    public int getGradeNum(int grade) {
        // Returns 1 when grade equals the miss count: zero misses give 1 for grade 0, and two
        // misses give 1 only for grade 2, while three misses give 0 for grades 0 and 1.
        if (m_failure_num == grade) {
            return 1;
        }
        return 0;
    }

    
    /**
     * {@inheritDoc}
     */
    public int getBuyNum() {
        // One prediction per team means exactly one combination, with no doubles or triples.
        return 1;
    }
    

    /**
     * {@inheritDoc}
     */
    public int getDoubleNum() {
        return 0;
    }
    

    /**
     * {@inheritDoc}
     */
    public int getTripleNum() {
        return 0;
    }
}
