package jp.fenroto.evenhead.toto.holder;

/**
 * totoテーブルの複数投票情報データホルダクラス
 */
class TotoMultiTable {

    /**
     * id is the sheet number. There is one row per match on that sheet.
     */
    private final int m_id;             // ID
    /**
     * Each flag is 0 or 1, from bits 0x01 (home), 0x02 (away) and 0x04 (draw) of one file byte.
     * Several may be set.
     */
    private final int m_home_win;       // ホーム勝利
    private final int m_away_win;       // アウェーオウン勝利
    private final int m_draw;           // 引き分け

    /**
     * コンストラクタ
     * @param id ID
     * @param h ホーム勝利
     * @param a アウェーオウン勝利
     * @param d 引き分け
     */
    TotoMultiTable(int id, int h, int a, int d) {
        m_id = id;
        m_home_win = h;
        m_away_win = a;
        m_draw = d;
    }

    /**
     * ID取得
     * @return ID
     */
    int getId() {
        return m_id;
    }

    /**
     * ホーム勝利取得
     * @return ホーム勝利
     */
    int getHomeWin() {
        return m_home_win;
    }

    /**
     * アウェーオウン勝利取得
     * @return アウェーオウン勝利
     */
    int getAwayWin() {
        return m_away_win;
    }

    /**
     * 引き分け取得
     * @return 引き分け
     */
    int getDraw() {
        return m_draw;
    }
}
