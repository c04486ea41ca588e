package jp.fenroto.evenhead.toto.view;

import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoVisitor;

/**
 * 結果入力用Visitorクラス
 */
class InputResultVisitor implements TotoVisitor {

    //region メンバ変数
    /**
     * 親アクティビティ
     */
    private final TotoActivity m_parent;
    /**
     * データセットのデータの位置
     */
    private final int m_position;
    //endregion

    //region メソッド
    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティ
     * @param position データセットのデータの位置
     */
    InputResultVisitor(final TotoActivity activity, final int position) {
        // Only the position is kept, not the data. The opened screen looks up the entry again by
        // this index.
        m_parent = activity;
        m_position = position;
    }

    /**
     * 対戦トトの結果入力画面を開く
     *
     * @param data データ
     */
    @Override
    public void visit (final TotoBattleData data) {
        m_parent.startInputResultActivity(m_position);
    }

    /**
     * ゴールトトの結果入力画面を開く
     *
     * @param data データ
     */
    @Override
    public void visit (final TotoGoalData data) {
        // The overload is chosen by the data's concrete type, so goal data opens the goal result
        // screen.
        m_parent.startInputResultGoalActivity(m_position);
    }
    //endregion
}
