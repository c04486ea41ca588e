/*
 * Holds one BuyMultiGoalRec per match, appended in match order, and answers per-match goal queries
 * by position. It is Serializable so OK can put it into the result Intent. An index outside the
 * added rows throws IndexOutOfBoundsException.
 */
package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;
import java.util.ArrayList;

/** 購入をゴールリスト */
class BuyMultiGoalList implements Serializable{
  private final ArrayList<BuyMultiGoalRec> m_rec = new ArrayList<BuyMultiGoalRec>();

  /** 登録 */
  public void add(boolean goal_0, boolean goal_1, boolean goal_2, boolean goal_3){
    m_rec.add(new BuyMultiGoalRec(goal_0, goal_1, goal_2, goal_3));
  }

  /** 0ゴールが購入されているか */
  boolean hasBuy0(int idx){
    return m_rec.get(idx).hasBuy0();
  }

  /** 1ゴールが購入されているか */
  boolean hasBuy1(int idx){
    return m_rec.get(idx).hasBuy1();
  }

  /** 2ゴールが購入されているか */
  boolean hasBuy2(int idx){
    return m_rec.get(idx).hasBuy2();
  }

  /** 3ゴールが購入されているか */
  boolean hasBuy3(int idx){
    return m_rec.get(idx).hasBuy3();
  }
}
