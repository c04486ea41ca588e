/*
 * Collects imported per-match results as TotoResultKind values, plus a list of money adjustment
 * values and one adjustment kind; the two lists grow independently through addResult and addKin
 * and are read back by position.
 */
package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.toto.data.KinFlagKind;
import jp.fenroto.evenhead.toto.data.TotoResultKind;

/**
 * インポート結果の集合
 */
class ResultInfo implements Serializable {
    // 結果
    private final ArrayList<TotoResultKind> m_result_rec;
    // 金額修正値
    private final ArrayList<Integer> m_kin;
    // 金額修正種別
    private KinFlagKind m_kin_flag;
    /**
     * コンストラクタ
     */
    public ResultInfo() {
        super();
        m_result_rec = new ArrayList<>();
        m_kin = new ArrayList<>();
    }
    /**
     * 試合の結果を追加する
     */
    void addResult(final TotoResultKind iResultKind) {
        m_result_rec.add(iResultKind);
    }
    /**
     * 金額調整種別を設定する
     */
    void setKinFlag(final KinFlagKind iKinFlag) {
        // Replaces the previous kind; before any call the field is null, which getKinFlag then
        // returns.
        m_kin_flag = iKinFlag;
    }
    /**
     * 金額調整値を追加する
     */
    void addKin(final int iKin) {
        m_kin.add(iKin);
    }
    /**
     * 指定位置の試合の結果を取得する
     */
    TotoResultKind getResult(final int iIndex) {
        return m_result_rec.get(iIndex);
    }
    /**
     * 金額調整種別
     */
    KinFlagKind getKinFlag() {
        return m_kin_flag;
    }
    /**
     * 指定位置の金額調整値
     */
    int getKin(final int iIndex) {
        // The index must lie below the number of addKin calls, otherwise ArrayList.get throws.
        return m_kin.get(iIndex);
    }
}
