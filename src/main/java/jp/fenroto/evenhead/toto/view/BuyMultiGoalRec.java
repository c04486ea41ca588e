/*
 * Immutable set of four flags recording which goal choices were checked for a single match. It is
 * fixed at construction and read through the four getters. It is Serializable because it travels
 * inside BuyMultiGoalList.
 */
package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;

/** 購入をゴールレコード */
class BuyMultiGoalRec implements Serializable{
  private final boolean m_goal_0;
  private final boolean m_goal_1;
  private final boolean m_goal_2;
  private final boolean m_goal_3;

  /** コンストラクタ */
  BuyMultiGoalRec(boolean goal_0, boolean goal_1, boolean goal_2, boolean goal_3){
    m_goal_0 = goal_0;
    m_goal_1 = goal_1;
    m_goal_2 = goal_2;
    m_goal_3 = goal_3;
  }

  /** 0ゴールが購入されているか */
  boolean hasBuy0(){
    return m_goal_0;
  }

  /** 1ゴールが購入されているか */
  boolean hasBuy1(){
    return m_goal_1;
  }

  /** 2ゴールが購入されているか */
  boolean hasBuy2(){
    return m_goal_2;
  }

  /** 3ゴールが購入されているか */
  boolean hasBuy3(){
    return m_goal_3;
  }
}
