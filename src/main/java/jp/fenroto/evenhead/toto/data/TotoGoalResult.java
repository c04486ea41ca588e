/*
 * Holds a goal result: one TotoGoalResultKind per team, starting as GAME_NONE, plus a payout state
 * and two payout amounts. Callers fill it through setResult, setKinFlag and setKin, and sheets
 * read it through getResultKind. save writes one byte per team, then a payout flag byte, and then
 * the two amounts only when the payout is decided.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * TotoGoalの結果
 */
public class TotoGoalResult {

    /** 結果レコード */
    private final ArrayList<TotoGoalResultKind> m_rec;

    /** 結果フラグ */
    private KinFlagKind    m_kin_flag;

    /** 結果金 */
    private final int[] m_kin;

    
    /**
     * コンストラクタ
     * @param size チーム数
     */
    public TotoGoalResult(int size) {
        m_rec = new ArrayList<>();
        // There are two payout slots, grades 0 and 1; setKin and getKin with any other index throw
        // ArrayIndexOutOfBoundsException.
        m_kin  = new int[2];
        
        // Pre-filling with GAME_NONE sizes the list so that set(pos) works for positions 0 to
        // size-1. It also makes isResultDecision start false, except with size 0, where it is
        // true.
        for (int i = 0; i < size; i++)   {
            m_rec.add(TotoGoalResultKind.GAME_NONE);
        }
        
        // 結果フラグ初期化
        m_kin_flag = KinFlagKind.UNSETTLED;
    }

    
    /**
     * ファイルへの保存
     * @param out 書き込みストリーム
     * @throws IOException 書き込みエラー
     */
    public void save(DataOutputStream out) throws IOException {
        // Byte codes are 0 for undecided, 1 to 4 for 0 to 3 goals, and 5 for abandoned.
        for (TotoGoalResultKind  result : m_rec) {
            switch (result)  {
            case GOAL_NONE:
                out.write(1);
                break;
            case GOAL_1:
                out.write(2);
                break;
            case GOAL_2:
                out.write(3);
                break;
            case GOAL_3:
                out.write(4);
                break;
            case GAME_STOP:
                out.write(5);
                break;
            case GAME_NONE:
            default:
                out.write(0);
                break;
            }
        }
        
        // 払戻し保存
        switch (m_kin_flag) {
        case UNSETTLED:
            out.write(0);
            break;
        // Only the decided state writes the amounts, as two 4-byte ints, so a reader must branch
        // on the flag byte. A null flag makes this switch throw NullPointerException.
        case DECISION:
            out.write(1);
            out.writeInt(m_kin[0]);
            out.writeInt(m_kin[1]);
            break;
        case REPAYMENT:
            out.write(2);
            break;
        default:
            break;
        }
    }
    

    /**
     * 試合結果のセット
     * @param pos 試合位置
     * @param result 試合結果
     */
    public void setResult(int pos, TotoGoalResultKind result)  {
        // pos must be below the team count given to the constructor, because set never grows the
        // list.
        m_rec.set(pos, result);
    }
    

    /**
     * 最終結果のセット
     * @param flag 結果フラグ
     */
    public void setKinFlag(KinFlagKind    flag)   {
        m_kin_flag = flag;
    }
    
    
    /**
     * 払戻金のセット
     * @param grade 等級
     * @param kin セットする払戻金
     */
    public void setKin(int grade, int kin)  {
        m_kin[grade] = kin;
    }
    

    /**
     * 全結果決定の判定
     * @return 全て決定しているなら true
     */
    boolean isResultDecision() {
        // GAME_STOP counts as decided; only GAME_NONE makes this false.
        for (TotoGoalResultKind  result : m_rec) {
            if (result == TotoGoalResultKind.GAME_NONE)  {
                return false;
            }
        }
        return true;
    }

    
    /**
     * 結果の取得
     * @param pos 試合位置
     * @return 試合結果
     */
    public TotoGoalResultKind getResultKind(int pos)  {
        return m_rec.get(pos);
    }
    

    /**
     * 払戻フラグの取得
     * @return 払戻フラグデータ
     */
    public KinFlagKind getKinFlag()    {
        return m_kin_flag;
    }
    

    /**
     * 払戻金の取得
     * @param grade 等級数
     * @return 払戻金
     */
    public int getKin(int grade)    {
        return m_kin[grade];
    }

}
