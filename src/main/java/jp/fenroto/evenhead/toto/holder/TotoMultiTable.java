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
     * @param home_win ホーム勝利
     * @param away_win アウェーオウン勝利
     * @param draw 引き分け
     */
    TotoMultiTable(int id, int home_win, int away_win, int draw) {
        m_id = id;
        m_home_win = home_win;
        m_away_win = away_win;
        m_draw = draw;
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
