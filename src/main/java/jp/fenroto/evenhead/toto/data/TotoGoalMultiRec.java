/*
 * Holds the four goal choices for one team as immutable flags and derives everything from them.
 * save packs them into one bitmask byte, getNum counts the set flags, and hasWinner tests one
 * result kind against them.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * totoGOALの MULTI購入レコード。
 */
public class TotoGoalMultiRec {
    
    /** 当選する結果種別 */
    private final boolean    m_get_none;
    private final boolean    m_get_1;
    private final boolean    m_get_2;
    private final boolean    m_get_3;


    /**
     * コンストラクタ
     * @param getNone   0ゴールに賭けるか
     * @param get1      1ゴールに賭けるか
     * @param get2      2ゴールに賭けるか
     * @param get3      3ゴールに賭けるか
     */
    public TotoGoalMultiRec(boolean getNone, boolean get1, boolean get2, boolean get3) {
        m_get_none = getNone;
        m_get_1 = get1;
        m_get_2 = get2;
        m_get_3 = get3;
    }
    
    
    /**
     * ファイルへの保存。
     * @param out 保存先
     * @exception IOException 書き込みエラー
     */
    public void save(DataOutputStream out) throws IOException    {
        // Bits 1, 2, 4 and 8 stand for 0, 1, 2 and 3 goals. Choosing 1 and 3 goals saves 2 + 8 =
        // 10, so the byte always lies between 0 and 15.
        int     buf = 0;
        
        if (m_get_none) {
            buf += 1;
        }
        
        if (m_get_1)    {
            buf += 2;
        }
        
        if (m_get_2)    {
            buf += 4;
        }
        
        if (m_get_3)    {
            buf += 8;
        }
        
        out.write(buf);
    }
    
    
    /**
     * 賭け口数の取得
     * @return 賭け口数
     */
    public int getNum() {
        // The result ranges from 0 to 4. TotoGoalMulti multiplies these counts across teams, so a
        // 0 here makes the whole sheet 0 combinations.
        int num = 0;
        if (m_get_none) {
            num++;
        }
        
        if (m_get_1)    {
            num++;
        }
        
        if (m_get_2)    {
            num++;
        }
        
        if (m_get_3)    {
            num++;
        }
        
        return num;
    }
    
    
    /**
     * 的中賭け口があるか取得
     * @param result 結果
     * @return 的中賭け口があるとtrue
     */
    public boolean hasWinner(TotoGoalResultKind result) {
        // Only the four goal kinds can match, so GAME_STOP and GAME_NONE always return false.
        if ((result == TotoGoalResultKind.GOAL_NONE)
        &&  m_get_none) {
            return true;
        }
        
        if ((result == TotoGoalResultKind.GOAL_1)
        &&  m_get_1) {
            return true;
        }
        
        if ((result == TotoGoalResultKind.GOAL_2)
        &&  m_get_2) {
            return true;
        }
        
        if ((result == TotoGoalResultKind.GOAL_3)
        &&  m_get_3) {
            return true;
        }
        
        return false;
    }

}
