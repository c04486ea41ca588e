package jp.fenroto.evenhead.toto.holder;

/**
 * totoテーブルの単式投票情報データホルダクラス
 */
class TotoSingleTable {

    /**
     * id is the sheet number. result is the file byte minus one, so a stored 0 reads as -1.
     */
    private final int m_id;             // ID
    private final int m_result;         // 結果

    /**
     * コンストラクタ
     * @param id ID
     * @param result 結果
     */
    TotoSingleTable(int id, int result) {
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
