package jp.fenroto.evenhead.toto.data;

import java.util.ArrayList;

/**
 * totoGOALのデータを取り扱う
 */
public interface TotoGoalData extends TotoData {

    /**
     * シートのセット
     * @param sheet シートデータ
     */
    public abstract void addMultiSheet(ArrayList<TotoGoalMultiRec> sheet);


    /**
     * シートのセット
     * @param sheet シートデータ
     */
    public abstract void addSingleSheet(ArrayList<TotoGoalResultKind> sheet);


    /**
     * 対戦チームのセット
     * @param team 対戦チーム
     */
    public abstract void setTeam(ArrayList<String>  team);
    
    
    /**
     * 結果のセット
     * @param result 結果
     * @param flag 結果フラグ
     * @param kin 払戻金
     */
    public abstract void setResult(
            ArrayList<TotoGoalResultKind>   result,
            KinFlagKind                     flag,
            ArrayList<Integer>              kin);

    
    /**
     * シートリストの取得
     * @return シートリスト
     */
    public abstract ArrayList<TotoGoalSheet> getSheet();


    /**
     * チーム数の取得
     * @return チーム数
     */
    public abstract int getTeamNum();
    
    
    /**
     * 当選有効チーム数の取得
     * @return 当選有効チーム数
     */
    public abstract int getValidityTeamNum();

    
    /**
     * チームリストの取得
     * @return チームリスト
     */
    public abstract ArrayList<String> getTeam();


    /**
     * 結果の取得
     * @return 結果
     */
    public abstract TotoGoalResult getResult();

    
}
