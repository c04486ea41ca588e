package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 多重toTo購入票の1試合の賭け方を表す。
 */
public class TotoMultiRec {

    private final boolean m_home_win;
    private final boolean m_draw;
    private final boolean m_away_win;

    /**
     * コンストラクタ
     * @param home_win ホームの勝ち賭けの有無
     * @param draw 引き分け賭けの有無
     * @param away_win アウェイの勝ち賭けの有無
     */
    public TotoMultiRec(boolean home_win, boolean draw, boolean away_win) {
        m_home_win = home_win;
        m_draw = draw;
        m_away_win = away_win;
    }

    /**
     * data保存
     * @param st 出力先
     * @throws java.io.IOException 出力エラー
     */
    public void save(DataOutputStream st) throws IOException {
        // Bit flags home 1, away 2, draw 4, one byte per game. These are not the 1 to 3 codes
        // TotoResult writes.
        int value = m_home_win ? 1 : 0;
        value += m_away_win ? 2 : 0;
        value += m_draw ? 4 : 0;
        st.write(value);
    }

    /**
     * 賭け数を取得
     * @return 賭け数
     */
    public int getNum() {
        // Number of picks in this game, 0 to 3.
        int num = m_home_win ? 1 : 0;

        num += m_away_win ? 1 : 0;
        num += m_draw ? 1 : 0;

        return num;
    }

    /**
     * 内容の有無を判定する。
     * @param winner 試合結果
     * @return 内容の有無
     */
    public boolean hasWinner(TotoResultKind winner) {
        // Any kind other than the three outcomes returns false.
        if (winner == TotoResultKind.HOME_WIN && m_home_win)
            return true;

        if (winner == TotoResultKind.AWAY_WIN && m_away_win)
            return true;

        return winner == TotoResultKind.DRAW && m_draw;
    }
}
