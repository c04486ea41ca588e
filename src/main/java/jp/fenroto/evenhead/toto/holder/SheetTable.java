package jp.fenroto.evenhead.toto.holder;

/**
 * 投票シートテーブルのデータホルダクラス
 */
class SheetTable {

    /**
     * id is the pool ID. Sheet numbers are implicit: within one load, the n-th row of this list is
     * sheet n.
     */
    private final int m_id;        // ID
    /**
     * kind is 0 for a single-pick sheet and 1 for a multi-pick sheet.
     */
    private final int m_kind;      // シートの種類

    /**
     * コンストラクタ
     * @param id ID
     * @param kind シートの種類
     */
    SheetTable(int id, int kind) {
        m_id = id;
        m_kind = kind;
    }

    /**
     * ID取得
     * @return ID
     */
    int getId() {
        return m_id;
    }

    /**
     * シートの種類取得
     * @return シートの種類
     */
    int getKind() {
        return m_kind;
    }
}
