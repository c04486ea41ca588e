package jp.fenroto.evenhead.toto.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A bought sheet, with its picks held in Holder under its id. getRightNum and getGradeNum report
 * the last check call. Grade n counts combinations with n missed games, so grade 0 is all correct.
 */
public interface TotoSheet {

    /**
     * data保存
     * @param st 出力先
     * @throws java.io.IOException 出力エラー
     */
    public void save(DataOutputStream st) throws IOException;

    /**
     * 開催番号を取得
     * @return 開催番号
     */
    public int getId();

    /**
     * toto購入票種類を取得
     * @return toto購入票種類
     */
    public SheetKind getKind();

    /**
     * 2つ賭けの数を取得
     * @return 2つ賭けの数
     */
    public int getDoubleNum();

    /**
     * 3つ賭けの数を取得
     * @return 3つ賭けの数
     */
    public int getTripleNum();

    /**
     * 購入数を取得
     * @return 購入数
     */
    public int getBuyNum();

    /**
     * 的中数を取得
     * @return 的中数
     */
    public int getRightNum();

    /**
     * ホーム勝ちの内容の有無
     * @param n 試合の番号
     * @return 内容の有無
     */
    public boolean hasBuyHomeWin(int n);

    /**
     * 引き分けの内容の有無
     * @param n 試合の番号
     * @return 内容の有無
     */
    public boolean hasBuyDraw(int n);

    /**
     * アウェイ勝ちの内容の有無
     * @param n 試合の番号
     * @return 内容の有無
     */
    public boolean hasBuyAwayWin(int n);

    /**
     * 的中結果の更新
     * @param result 試合結果
     */
    public void check(TotoResult result);

    /**
     * 等級別の数を取得
     * @param n 等級
     * @return 等級別の数
     */
    public int getGradeNum(int n);
}
