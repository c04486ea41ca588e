/*
 * Models a sheet with exactly one pick per game, stored in the Holder under m_id. check compares
 * those picks with a TotoResult and stores hit and miss counts, which getRightNum and getGradeNum
 * then read. The pick queries and save read the Holder list on each call, and the double, triple
 * and buy counts are fixed.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.fenroto.evenhead.toto.holder.Holder;

/**
 * シングルｒｏＴｏ購入票を表す。
 */
public class TotoSingle implements TotoSheet {

    private final Holder m_holder;

    private final int m_id;
    private int m_failure_num;
    private int m_right_num;

    public TotoSingle(Holder holder, int id) {
        m_holder = holder;
        m_id = id;
    }

    @Override
    public void save(DataOutputStream st) throws IOException {
        // Sheet-kind tag 1, then one byte per game: home 1, away 2, draw 3, any other kind 0.
        st.write(1);

        for (TotoResultKind r : m_holder.getSingleRecord(m_id)) {

            int n;

            switch (r) {
                case HOME_WIN:
                    n = 1;
                    break;

                case AWAY_WIN:
                    n = 2;
                    break;

                case DRAW:
                    n = 3;
                    break;

                default:
                    n = 0;
                    break;
            }
            st.write(n);
        }
    }

    public void setSheet(ArrayList<TotoResultKind> rec) {
        m_holder.setTotoSingleSheet(m_id, rec);
    }

    @Override
    public int getId() {
        return m_id;
    }

    @Override
    public SheetKind getKind() {
        return SheetKind.SINGLE;
    }

    @Override
    public int getDoubleNum() {
        return 0;
    }

    @Override
    public int getTripleNum() {
        return 0;
    }

    @Override
    public int getBuyNum() {
        // A single pick per game makes exactly one combination.
        return 1;
    }

    @Override
    public int getRightNum() {
        return m_right_num;
    }

    @Override
    public boolean hasBuyHomeWin(int n) {
        return m_holder.getSingleRecord(m_id).get(n) ==
                TotoResultKind.HOME_WIN;
    }

    @Override
    public boolean hasBuyDraw(int n) {
        return m_holder.getSingleRecord(m_id).get(n) ==
                TotoResultKind.DRAW;
    }

    @Override
    public boolean hasBuyAwayWin(int n) {
        return m_holder.getSingleRecord(m_id).get(n) ==
                TotoResultKind.AWAY_WIN;
    }

    @Override
    public void check(TotoResult result) {
        int n = 0;

        m_failure_num = 0;
        m_right_num = 0;

        ArrayList<TotoResultKind> sheet_rec = m_holder.getSingleRecord(m_id);
        final int size = sheet_rec.size();

        // The sheet's length bounds the loop, and result games are read at the same positions.
        while (n < size) {
            final TotoResultKind winner = result.getResultKind(n);

            // Unsettled games count as neither hit nor miss.
            if (winner == TotoResultKind.GAME_NONE) {
                n++;
                continue;
            }

            // A stopped game counts as right whatever was picked.
            if (winner == TotoResultKind.GAME_STOP ||
                    sheet_rec.get(n) == winner) {         // 正解
                m_right_num++;
            }
            else {
                m_failure_num++;
            }
            n++;
        }
    }

    @Override
    public int getGradeNum(int n) {
        // The one combination falls in the grade equal to the miss count, so with one miss
        // getGradeNum(1) is 1 and every other grade is 0.
        return (m_failure_num == n) ? 1 : 0;
    }
}
