package jp.fenroto.evenhead.toto.holder;

/**
 * totoテーブルの名称情報データホルダクラス
 */
class TotoNameTable {

    /**
     * id is the pool ID. There is one row per match, in file order, matching the order of that
     * pool's result rows.
     */
    private final int m_id;             // ID
    private final String m_home_name;   // ホームチーム名
    private final String m_away_name;   // アウェーオウンチーム名

    /**
     * コンストラクタ
     * @param id ID
     * @param home_name ホームチーム名
     * @param away_name アウェーオウンチーム名
     */
    TotoNameTable(int id, String home_name, String away_name) {
        m_id = id;
        m_home_name = home_name;
        m_away_name = away_name;
    }

    /**
     * ID取得
     * @return ID
     */
    int getId() {
        return m_id;
    }

    /**
     * ホームチーム名取得
     * @return ホームチーム名
     */
    String getHomeName() {
        return m_home_name;
    }

    /**
     * アウェーオウンチーム名取得
     * @return アウェーオウンチーム名
     */
    String getAwayName() {
        return m_away_name;
    }
}
