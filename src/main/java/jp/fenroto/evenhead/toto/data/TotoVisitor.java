package jp.fenroto.evenhead.toto.data;

/**
 * toto計算Visitorインターフェース
 */
public interface TotoVisitor {
    /**
     * 試合計算
     * @param rec 試合記録
     */
    public void visit(TotoBattleData rec);

    /**
     * ゴール数計算
     * @param rec ゴール数記録
     */
    public void visit(TotoGoalData rec);
}
