package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;

/***
 * totoGOALのシート
 */
public interface TotoGoalSheet  {

    /**
     * ファイルへの保存
     * @param out 保存先
     * @exception IOException 書き込みエラー
     */
    public abstract void save(DataOutputStream out) throws IOException;
    
    
    /**
     * ID取得。
     * 自身のデータID
     * @return ID取得。
     */
    public abstract int getId();

    /**
     * スプレッドタイプの取得
     * @return スプレッドタイプ
     */
    public SheetKind getKind();

    
    /**
     * XX賭けの数の取得
     * @return XX賭けの数
     */
    public abstract int getDoubleNum();


    /**
     * XXX賭けの数の取得
     * @return XXX賭けの数
     */
    public abstract int getTripleNum();


    /**
     * 購入口数の取得
     * @return 購入口数
     */
    public abstract int getBuyNum();

    
    /**
     * 的中数の取得
     * @return 的中数
     */
    public abstract int getRightNum();
    
    
    /**
     * 0ゴール位置の賭け有無取得
     * @return 0ゴール賭け位置にある場合 true
     */
    public abstract boolean hasBuy0(int pos);
    
    
    /**
     * 1ゴール位置の賭け有無取得
     * @return 1ゴール賭け位置にある場合 true
     */
    public abstract boolean hasBuy1(int pos);
    
    
    /**
     * 2ゴール位置の賭け有無取得
     * @return 2ゴール賭け位置にある場合 true
     */
    public abstract boolean hasBuy2(int pos);
    
    
    /**
     * 3ゴール位置の賭け有無取得
     * @return 3ゴール賭け位置にある場合 true
     */
    public abstract boolean hasBuy3(int pos);
    
    
    /**
     * シートの判定
     * @param result 結果
     */
    public abstract void check(TotoGoalResult result);
    
 
    /**
     * 等級数の取得
     * @return 等級数
     */
    public abstract int getGradeNum(int grade);

}
