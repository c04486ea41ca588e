package jp.fenroto.evenhead.toto.holder;

/**
 * totoテーブルのデータホルダクラス
 */
class TotoTable {

    /**
     * There is one row per pool, added after all its other rows. m_id runs 1, 2, 3... in file
     * order.
     */
    private final int m_id;             // ID
    private final String m_round;       // 属するラウンド
    private final int m_kind;           // 種類
    private final int m_grade;          // グレード
    /**
     * 1 means payout rows were read for this pool. Any other value means none were.
     */
    private final int m_kin_flag;       // 金額データ持ちフラグ

    /**
     * コンストラクタ
     * @param id ID
     * @param round 属するラウンド
     * @param kind 種類
     * @param grade グレード
     * @param kin_flag 金額データ持ちフラグ
     */
    TotoTable(int id, String round, int kind, int grade, int kin_flag) {
        m_id = id;
        m_round = round;
        m_kind = kind;
        m_grade = grade;
        m_kin_flag = kin_flag;
    }

    /**
     * 属するラウンド取得
     * @return 属するラウンド
     */
    String getRound() {
        return m_round;
    }

    /**
     * 種類取得
     * @return 種類
     */
    int getKind() {
        return m_kind;
    }

    /**
     * グレード取得
     * @return グレード
     */
    int getGrade() {
        return m_grade;
    }

    /**
     * 次番IDの取得
     * @return 次番ID
     */
    int getNextId() {
        // Pool IDs are consecutive, so this is the ID of the following pool, e.g. 4 for pool 3.
        return m_id +1;
    }

    /**
     * 金額データ持ちフラグ取得
     * @return 金額データ持ちフラグ
     */
    int getKinFlag() {
        return m_kin_flag;
    }
}
