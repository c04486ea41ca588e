package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 購入を複数リスト */
class BuyMultiList implements Serializable{
  /**
   * One record per match, in the order added, holding the home win, draw and away win choices. An
   * index out of range throws.
   */
  private final ArrayList<BuyMultiRec> m_rec = new ArrayList<BuyMultiRec>();

  /** 登録 */
  public void add(boolean home_win, boolean draw, boolean away_win){
    m_rec.add(new BuyMultiRec(home_win, draw, away_win));
  }

  /**
   * ホーム勝ちが購入されているか
   *
   * @param idx
   *     対戦カード
   *
   * @return true - 購入されている, false - 購入されていない
   */
  boolean hasBuyHomeWin(int idx){
    return m_rec.get(idx).hasBuyHomeWin();
  }

  /**
   * 引き分けが購入されているか
   *
   * @param idx
   *     対戦カード
   *
   * @return true - 購入されている, false - 購入されていない
   */
  boolean hasBuyDraw(int idx){
    return m_rec.get(idx).hasBuyDraw();
  }

  /**
   * アウェイ勝ちが購入されているか
   *
   * @param idx
   *     対戦カード
   *
   * @return true - 購入されている, false - 購入されてない
   */
  boolean hasBuyAwayWin(int idx){
    return m_rec.get(idx).hasBuyAwayWin();
  }
}
