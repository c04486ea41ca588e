package jp.fenroto.evenhead.toto.holder;

/**
 * ゴールテーブルの名称情報データホルダクラス
 */
class GoalNameTable {

    /**
     * id is the pool ID. There is one row per goal entry, in file order.
     */
    private final int m_id;             // ID
    private final String m_name;        // 試合名

    /**
     * コンストラクタ
     * @param id ID
     * @param name 試合名
     */
    GoalNameTable(int id, String name) {
        m_id = id;
        m_name = name;
    }

    /**
     * ID取得
     * @return ID
     */
    int getId() {
        return m_id;
    }

    /**
     * 試合名取得
     * @return 試合名
     */
    String getName() {
        return m_name;
    }
}
