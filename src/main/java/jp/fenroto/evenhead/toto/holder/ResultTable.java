package jp.fenroto.evenhead.toto.holder;

/**
 * 結果テーブルのデータホルダクラス
 */
class ResultTable {

    /**
     * id is the pool ID. There is one row per match or goal entry, holding the signed file byte.
     */
    private final int m_id;        // ID
    private final int m_result;    // 結果

    /**
     * コンストラクタ
     * @param id ID
     * @param result 結果
     */
    ResultTable(int id, int result) {
        m_id = id;
        m_result = result;
    }

    /**
     * ID取得
     * @return ID
     */
    int getId() {
        return m_id;
    }

    /**
     * 結果取得
     * @return 結果
     */
    int getResult() {
        return m_result;
    }
}
