/*
 * Chooses the multi-pick screen by data type: battle data opens startBuyMultiActivity and goal
 * data opens startBuyMultiGoalActivity. In both cases the stored list position is passed to the
 * parent TotoActivity.
 */
package jp.fenroto.evenhead.toto.view;

import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoVisitor;

class BuyMultiVisitor implements TotoVisitor{
  private final TotoActivity m_parent;
  private final int m_position;

  BuyMultiVisitor(TotoActivity parent, int position){
    m_parent = parent;
    m_position = position;
  }

  @Override
  public void visit(TotoBattleData data){
    m_parent.startBuyMultiActivity(m_position);
  }

  @Override
  public void visit(TotoGoalData data){
    m_parent.startBuyMultiGoalActivity(m_position);
  }
}
