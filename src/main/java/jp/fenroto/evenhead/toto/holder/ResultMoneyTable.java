package jp.fenroto.evenhead.toto.holder;

/**
 * 結果払戻テーブルのデータホルダクラス
 */
class ResultMoneyTable {

    /**
     * id is the pool ID. A pool with payout data gets one row per grade, in file order.
     */
    private final int m_id;         // ID
    private final int m_money;      // 払戻金額

    /**
     * コンストラクタ
     * @param id ID
     * @param money 払戻金額
     */
    ResultMoneyTable(int id, int money) {
        m_id = id;
        m_money = money;
    }

    /**
     * ID取得
     * @return ID
     */
    int getId() {
        return m_id;
    }

    /**
     * 払戻金額取得
     * @return 払戻金額
     */
    int getMoney() {
        return m_money;
    }
}
