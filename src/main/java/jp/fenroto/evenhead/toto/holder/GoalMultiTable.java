package jp.fenroto.evenhead.toto.holder;

/**
 * ゴールテーブルの複数投票情報データホルダクラス
 */
class GoalMultiTable {

    /**
     * id is the sheet number, not the pool ID. There is one row per goal entry on that sheet, in
     * file order.
     */
    private final int m_id;             // ID
    /**
     * Each of the four values is 0 or 1, taken from bits 0x01, 0x02, 0x04 and 0x08 of one file
     * byte. Several may be set.
     */
    private final int m_goal_none;      // ゴール投票無し
    private final int m_goal_1;         // １点ゴール投票
    private final int m_goal_2;         // ２点ゴール投票
    private final int m_goal_3;         // ３点ゴール投票

    /**
     * コンストラクタ
     * @param id ID
     * @param none ゴール投票無し
     * @param g1 １点ゴール投票
     * @param g2 ２点ゴール投票
     * @param g3 ３点ゴール投票
     */
    GoalMultiTable(int id, int none, int g1, int g2, int g3) {
        m_id = id;
        m_goal_none = none;
        m_goal_1 = g1;
        m_goal_2 = g2;
        m_goal_3 = g3;
    }

    /**
     * ID取得
     * @return ID
     */
    int getId() {
        return m_id;
    }

    /**
     * ゴール投票無し取得
     * @return ゴール投票無し
     */
    int getGoalNone() {
        return m_goal_none;
    }

    /**
     * １点ゴール投票取得
     * @return １点ゴール投票
     */
    int getGoal1() {
        return m_goal_1;
    }

    /**
     * ２点ゴール投票取得
     * @return ２点ゴール投票
     */
    int getGoal2() {
        return m_goal_2;
    }

    /**
     * ３点ゴール投票取得
     * @return ３点ゴール投票
     */
    int getGoal3() {
        return m_goal_3;
    }
}
