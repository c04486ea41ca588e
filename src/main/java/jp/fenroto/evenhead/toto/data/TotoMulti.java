/*
 * Models a multi-pick sheet whose per-game picks are stored in the Holder under m_id, while this
 * object keeps only the id and the scores from the last check. Counting, pick queries and save
 * read the Holder list on every call, so they reflect setSheet at once. check must run before
 * getRightNum and getGradeNum report anything but zero. save writes tag byte 2, then one byte per
 * game.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * 多重ｒｏＴｏ購入票を表す。
 */
public class TotoMulti implements TotoSheet{

    private final Holder m_holder;

    private final int m_id;
    private int m_right_num;
    private int m_grade_num[];

    public TotoMulti(Holder holder, int id) {
        m_grade_num = new int[3];
        m_holder = holder;
        m_id = id;
    }

    @Override
    public void save(DataOutputStream st) throws IOException {
        st.write(2);

        for (TotoMultiRec r : m_holder.getMultiRecord(m_id)) {
            r.save(st);
        }
    }

    public void setSheet(ArrayList<TotoMultiRec> rec) {
        m_holder.setTotoMultiSheet(m_id, rec);
    }

    @Override
    public int getId() {
        return m_id;
    }

    @Override
    public SheetKind getKind() {
        return SheetKind.MULTI;

    }

    @Override
    public int getDoubleNum() {
        int num = 0;

        for (TotoMultiRec c : m_holder.getMultiRecord(m_id))
            if (c.getNum() == 2)
                num++;

        return num;
    }

    @Override
    public int getTripleNum() {
        int num = 0;

        for (TotoMultiRec c : m_holder.getMultiRecord(m_id))
            if (c.getNum() == 3)
                num++;

        return num;
    }

    @Override
    public int getBuyNum() {
        // The number of single-pick combinations is the product of each game's pick count. For
        // example, games with 2, 2 and 3 picks plus singles give 12, and an empty list gives 1.
        int num = 1;

        for (TotoMultiRec c : m_holder.getMultiRecord(m_id))
            num *= c.getNum();

        return num;
    }

    @Override
    public int getRightNum() {
        return m_right_num;
    }

    @Override
    public boolean hasBuyHomeWin(int n) {
        return m_holder.getMultiRecord(m_id).get(n).
                hasWinner(TotoResultKind.HOME_WIN);
    }

    @Override
    public boolean hasBuyDraw(int n) {
        return m_holder.getMultiRecord(m_id).get(n).
                hasWinner(TotoResultKind.DRAW);
    }

    @Override
    public boolean hasBuyAwayWin(int n) {
        return m_holder.getMultiRecord(m_id).get(n).
                hasWinner(TotoResultKind.AWAY_WIN);
    }

    @Override
    public void check(TotoResult result) {

        int fail_num = 0;
        // dup1_num multiplies the pick counts of stopped, unsettled and missed games, where every
        // pick lands the same way.
        int dup1_num = 1;
        // dup2_num sums the wrong picks on hit games, and dup3_num counts hit games with all three
        // picks.
        int dup2_num = 0;
        int dup3_num = 0;
        int n = 0;

        m_right_num = 0;
        m_grade_num = new int[3];

        for (TotoMultiRec c : m_holder.getMultiRecord(m_id)) {
            final int num = c.getNum();
            final TotoResultKind winner = result.getResultKind(n);

            //停止・未決済
            if (winner == TotoResultKind.GAME_NONE ||
                    winner == TotoResultKind.GAME_STOP)
                dup1_num *= num;

            //ヒット
            else if (c.hasWinner(winner)) {
                m_right_num++;
                dup2_num += num - 1;

                if (num == 3)
                    dup3_num++;
            }
            //はずれ
            else {
                dup1_num *= num;
                fail_num++;
            }
            n++;
        }
        // Grades 0, 1 and 2 mean zero, one and two missed games. For example, with no misses and
        // hit games of 2, 3 and 3 picks, dup2 is 5 and dup3 is 2, giving 1, 5 and 8 combinations.
        if (fail_num == 0) {
            m_grade_num[0] = dup1_num;
            m_grade_num[1] = dup2_num * dup1_num;
            // C(dup2_num, 2) also counts both wrong picks of a single triple game as a pair, so
            // one is removed for each triple.
            m_grade_num[2] = ((dup2_num * (dup2_num - 1)) / 2 - dup3_num) *
                    dup1_num;
        }
        else if (fail_num == 1) {
            m_grade_num[1] = dup1_num;
            m_grade_num[2] = dup2_num * dup1_num;
        }
        else if (fail_num == 2) {
            m_grade_num[2] = dup1_num;
        }
    }

    @Override
    public int getGradeNum(int n) {
        // Only grades 0 to 2 are tracked, and any higher grade reports 0.
        if (n > 2)
            return 0;

        return m_grade_num[n];
    }

}
