package jp.fenroto.evenhead.toto.holder;

/**
 * ゴールテーブルの単式投票情報データホルダクラス
 */
class GoalSingleTable {

    /**
     * id is the sheet number. result is the file byte as read, without the minus one applied to
     * sport sheets.
     */
    private final int m_id;             // ID
    private final int m_result;         // 結果

    /**
     * コンストラクタ
     * @param id ID
     * @param result 結果
     */
    GoalSingleTable(int id, int result) {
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
