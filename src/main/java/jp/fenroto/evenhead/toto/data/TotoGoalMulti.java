/*
 * Represents one multi-choice goal sheet whose per-team choices live in the Holder under m_id.
 * setSheet writes them there, and the saving, counting, hasBuy and check methods read them back,
 * so setSheet must run first. check compares the choices with a TotoGoalResult and caches the hit
 * count and the combination counts of two grades, which getRightNum and getGradeNum return until
 * the next check.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * MULTI形式の勝敗予想
 */
public class TotoGoalMulti implements TotoGoalSheet     {
    
    /** データホルダ */
    private final Holder m_holder;
    
    /** シートのデータID */
    private final int m_id;
    
    /** 等級別的中数 */
    private int[]   m_grade_num;
    

    /** 的中数 */
    private int m_right_num;


    /**
     * コンストラクタ
     * @param holder データホルダ
     * @param id シートのデータID
     */
    public TotoGoalMulti(Holder holder, int id) {
        // Slot 0 holds grade 1 and slot 1 holds grade 2; both stay zero until check runs.
        m_grade_num = new int[2];
        m_holder = holder;
        m_id = id;
    }
    

    public void save(DataOutputStream out) throws IOException {
        // シート種別：マルチ
        out.write(2);
        // Each team record adds one bitmask byte after the kind byte.
        for (TotoGoalMultiRec    inData : m_holder.getGoalMultiRecord(m_id)) {
            inData.save(out);
        }
    }
    
    
    /**
     * シートデータセット
     * @param multi マルチシート
     */
    public void setSheet(ArrayList<TotoGoalMultiRec> multi) {
        m_holder.setGoalMultiSheet(m_id, multi);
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
        return SheetKind.MULTI;
    }
    

    /**
     * {@inheritDoc}
     */
    public int getDoubleNum() {
        int    count = 0;
        for (TotoGoalMultiRec    inData : m_holder.getGoalMultiRecord(m_id)) {
            if (inData.getNum() == 2) {
                count++;
            }
        }
        return count;
    }
    

    /**
     * {@inheritDoc}
     */
    public int getTripleNum() {
        int    count = 0;
        for (TotoGoalMultiRec    inData : m_holder.getGoalMultiRecord(m_id)) {
            if (inData.getNum() == 3) {
                count++;
            }
        }
        return count;
    }
    

    /**
     * {@inheritDoc}
     */
    public int getBuyNum() {
        // Starting at 1 makes the product of the per-team choice counts equal the number of
        // combinations; choices 2, 1 and 3 give 6. An empty list yields 1, and a team with no
        // choices yields 0.
        int    buy_num = 1;
        for (TotoGoalMultiRec    inData : m_holder.getGoalMultiRecord(m_id)) {
            buy_num *= inData.getNum();
        }
        return buy_num;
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
        return m_holder.getGoalMultiRecord(m_id).get(pos).hasWinner(TotoGoalResultKind.GOAL_NONE);
    }

    
    /**
     * {@inheritDoc}
     */
    public boolean hasBuy1(int pos) {
        return m_holder.getGoalMultiRecord(m_id).get(pos).hasWinner(TotoGoalResultKind.GOAL_1);
    }

    
    /**
     * {@inheritDoc}
     */
    public boolean hasBuy2(int pos) {
        return m_holder.getGoalMultiRecord(m_id).get(pos).hasWinner(TotoGoalResultKind.GOAL_2);
    }

    
    /**
     * {@inheritDoc}
     */
    public boolean hasBuy3(int pos) {
        return m_holder.getGoalMultiRecord(m_id).get(pos).hasWinner(TotoGoalResultKind.GOAL_3);
    }

    
    /**
     * {@inheritDoc}
     */
    public void check(TotoGoalResult    result) {
        m_right_num = 0;
        // A fresh array keeps grade counts from an earlier check out of this one.
        m_grade_num = new int[2];
        int    fail_num = 0;
        int    pos = 0;
        int    buy_num = 1;
        int    other_option_num = 0;
        // pos walks the result in record order, so the result needs at least as many entries as
        // the sheet has records.
        for (TotoGoalMultiRec    inData : m_holder.getGoalMultiRecord(m_id)) {
            int    temp_buy_num = inData.getNum();
            TotoGoalResultKind    kind = result.getResultKind(pos);
            // Undecided or abandoned games count as neither hit nor miss; every choice on that
            // team stays in play and multiplies buy_num.
            if ((kind == TotoGoalResultKind.GAME_NONE)
            ||  (kind == TotoGoalResultKind.GAME_STOP)) {
                // 判定せず全口数を有効とする
                buy_num *= temp_buy_num;
                
            }else    {
                // On a hit, only the matching choice can be in a top-grade combination, so buy_num
                // is not multiplied. The team's other choices (count minus 1) are wrong
                // alternatives, tallied for grade 2.
                if (inData.hasWinner(kind)) {
                    m_right_num++;
                    other_option_num += (temp_buy_num - 1);
                }else    {
                    // On a miss, every choice on that team is wrong, so all of them multiply the
                    // combinations counted for grade 2.
                    fail_num++;
                    buy_num *= temp_buy_num;
                }
            }
            pos++;
        }
        
        // With no misses, grade 1 gets buy_num and grade 2 gets each wrong alternative times
        // buy_num; hits with 2, 1 and 1 choices give 1 and 1. One miss on a 2-choice team gives
        // grade 2 a count of 2. Two or more misses leave both at 0.
        if (fail_num == 0)  {
            // 1等の計算
            m_grade_num[0] = buy_num;
            m_grade_num[1] = other_option_num * buy_num;
        }else if (fail_num == 1)    {
            // 2等の計算
            m_grade_num[1] = buy_num;
        }
    }
    

    /**
     * {@inheritDoc}
     */
    public int getGradeNum(int grade) {
        // Grades above 1 report 0; a negative grade reaches the array and throws
        // ArrayIndexOutOfBoundsException.
        if (grade > 1) {
            return 0;
        }
        return m_grade_num[grade];
    }

}
