package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;

/**
 * 購入を複数レコード
 */
class BuyMultiRec implements Serializable{
  /**
   * Fixed at construction. Serializable because it is stored inside BuyMultiList.
   */
  private final boolean m_home_win;
  private final boolean m_draw;
  private final boolean m_away_win;

  /** コンストラクタ */
  BuyMultiRec(boolean home_win, boolean draw, boolean away_win){
    m_home_win = home_win;
    m_draw = draw;
    m_away_win = away_win;
  }

  /**
   * ホーム勝ちが購入されているか
   *
   * @return true - 購入されている
   */
  boolean hasBuyHomeWin(){
    return m_home_win;
  }

  /**
   * 引き分けが購入されているか
   *
   * @return true - 購入されている
   */
  boolean hasBuyDraw(){
    return m_draw;
  }

  /**
   * アウェイ勝ちが購入されているか
   *
   * @return true - 購入されている
   */
  boolean hasBuyAwayWin(){
    return m_away_win;
  }
}
