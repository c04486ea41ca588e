package jp.fenroto.evenhead.toto.data;

import java.util.ArrayList;

/**
 * totoとBIGの対戦データを取り扱う
 */
public interface TotoBattleData extends TotoData {

    /**
     * シートのセット
     * @param sheet シートデータ
     */
    public abstract void addMultiSheet(ArrayList<TotoMultiRec> sheet);


    /**
     * シートのセット
     * @param sheet シートデータ
     */
    public abstract void addSingleSheet(ArrayList<TotoResultKind> sheet);


    /**
     * 等級数のセット
     * @param grade セットする等級
     */
    public abstract void setGrade(int grade);
    
    
    /**
     * 対戦チームのセット
     * @param home ホームチーム
     * @param away アウェイチーム
     */
    public abstract void setTeam(
            ArrayList<String>   home,
            ArrayList<String>   away);
    
    
    /**
     * 結果のセット
     * @param result 結果
     * @param flag 結果フラグ
     * @param kin 払戻金
     */
    public abstract void setResult(
            ArrayList<TotoResultKind>   result,
            KinFlagKind                 flag,
            ArrayList<Integer>          kin);

    
    /**
     * シートリストの取得
     * @return シートリスト
     */
    public abstract ArrayList<TotoSheet> getSheet();


    /**
     * 対戦数の取得
     * @return 対戦数
     */
    public abstract int getMatchNum();
    
    
    /**
     * 当選有効対戦数の取得
     * @return 当選有効対戦数
     */
    public abstract int getValidityMatchNum();

    
    /**
     * ホームチームリストの取得
     * @return ホームチームリスト
     */
    public abstract ArrayList<String> getHomeTeam();

    
    /**
     * アウェーチームリストの取得
     * @return アウェーチームリスト
     */
    public abstract ArrayList<String> getAwayTeam();


    /**
     * 結果の取得
     * @return 結果
     */
    public abstract TotoResult getResult();

    
    /**
     * 最大当選金の取得
     * @return 最大当選金
     */
    public abstract int getMaxWinningMoney();

}
