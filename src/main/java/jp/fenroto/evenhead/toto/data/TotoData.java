package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;

/***
 * totoのデータ
 */
public interface TotoData {
    
    
    /**
     * visitorの受付
     */
    public abstract void accept(TotoVisitor visitor);
    
    
    /**
     * 保存
     * @param out 出力先ストリーム
     * @throws IOException ストリーム関連エラー
     */
    public abstract void save(DataOutputStream out) throws IOException;

    
    /**
     * 回次のセット
     * @param round セットする回次
     */
    public abstract void setRound(String round);
    
    
    /**
     * 指定位置の予想削除
     * @param pos 削除する位置
     */
    public abstract void delSheet(int pos);
    
    
    /**
     * ID取得
     * @return 購入物のID
     */
    public abstract int getId();
    
    
    /**
     * 回次文字列の取得
     * @return 回次文字列
     */
    public abstract String getRound();
    
    
    /**
     * 種類番号の取得
     * @return 種類番号
     */
    public abstract byte getKind();
    
    
    /**
     * 単価の取得
     * @return 単価
     */
    public abstract int getUnitPrice();

    
    /**
     * 等級数の取得
     * @return 等級数
     */
    public abstract int getKinNum();

    
    /**
     * 集計情報の取得
     * @return 集計情報
     */
    public abstract SumData getSumData();
    
    
    /**
     * 払戻し中フラグの取得
     * @return 払戻し中なら true
     */
    public abstract boolean isRepayment();
    
    
    /**
     * 購入口数の取得
     * @return 購入口数
     */
    public abstract int getBuyNum();
    
    
    /**
     * マルチ購入の可否取得
     * @return マルチ購入が可能な場合 true
     */
    public abstract boolean canBuyMulti();
    
}
