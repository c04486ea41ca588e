/*
 * Opens the check screen that fits the visited data type: battle data goes to startCheckActivity
 * and goal data to startCheckGoalActivity, both on the parent activity at the stored position.
 */
package jp.fenroto.evenhead.toto.view;

import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoVisitor;

class CheckVisitor implements TotoVisitor {
  private final TotoActivity m_parent;
  private final int m_position;

  CheckVisitor(TotoActivity parent, int position) {
    m_parent = parent;
    m_position = position;
  }

  @Override
  public void visit(TotoBattleData data) {
    m_parent.startCheckActivity(m_position);
  }

  @Override
  public void visit(TotoGoalData data) {
    m_parent.startCheckGoalActivity(m_position);
  }
}
