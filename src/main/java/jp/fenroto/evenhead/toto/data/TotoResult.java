package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * TOTO開催結果を表す。
 */
public class TotoResult {
    private final ArrayList<TotoResultKind> m_rec;
    private KinFlagKind m_kin_flag;
    private final int m_kin[];

    /**
     * コンストラクタ
     * @param num 試合数
     * @param kin_num 金額の欄数
     */
    public TotoResult(int num, int kin_num) {
        // Every game starts as GAME_NONE and the amounts as UNSETTLED. num fixes the list size;
        // setResult never grows it.
        m_rec = new ArrayList<>();

        for (int i = 0; i < num; i++) {
            m_rec.add(TotoResultKind.GAME_NONE);
        }

        m_kin_flag = KinFlagKind.UNSETTLED;
        m_kin = new int[kin_num];
    }
    /**
     * data保存
     * @param st 保存先
     * @throws java.io.IOException 出力エラー
     */
    public void save(DataOutputStream st) throws IOException {

        // One byte per game: home 1, away 2, draw 3, stop 4, unsettled 0.
        for (TotoResultKind c : m_rec) {
            int value;

            switch (c) {
                case HOME_WIN:
                    value = 1;
                    break;

                case AWAY_WIN:
                    value = 2;
                    break;

                case DRAW:
                    value = 3;
                    break;

                case GAME_STOP:
                    value = 4;
                    break;

                default:
                    value = 0;
                    break;
            }
            st.write(value);
        }

        // Flag byte 0, 1 or 2. Amounts follow as 4-byte ints only for DECISION, so a reader must
        // check the flag first. Any other flag writes nothing.
        switch (m_kin_flag) {
            case UNSETTLED:
                st.write(0);
                break;

            case DECISION:
                st.write(1);

                for (int c : m_kin) {
                    st.writeInt(c);
                }
                break;

            case REPAYMENT:
                st.write(2);
                break;

        }
    }

    /**
     * 結果の設定
     * @param idx 試合の番号
     * @param kind 試合結果
     */
    public void setResult(int idx, TotoResultKind kind) {
        m_rec.set(idx, kind);
    }

    /**
     *  金額フラグの設定
     * @param flag 金額フラグ
     */
    public void setKinFlag(KinFlagKind flag) {
        m_kin_flag = flag;
    }

    /**
     * 金額の設定
     * @param idx 金額の番号
     * @param kin 配当金
     */
    public void setKin(int idx, int kin) {
        // idx must be below kin_num from the constructor.
        m_kin[idx] = kin;
    }

    /**
     * 結果の確定を判定する。
     * @return 結果確定の真偽値
     */
    boolean isResultDecision() {

        // True only when no game is GAME_NONE, so an empty result counts as decided.
        for (TotoResultKind c : m_rec) {
            if (c == TotoResultKind.GAME_NONE)
                return false;
        }
        return true;
    }

    /**
     * 試合結果の取得
     * @param idx 試合の番号
     * @return 試合結果
     */
    public TotoResultKind getResultKind(int idx) {
        return m_rec.get(idx);
    }

    /**
     * 金額フラグの取得
     * @return 金額フラグ
     */
    public KinFlagKind getKinFlag() {
        return m_kin_flag;
    }

    /**
     * 金額の取得
     * @param i 金額の番号
     * @return 配当金パターンの金額
     */
    public int getKin(int i) {
        return m_kin[i];
    }
}
