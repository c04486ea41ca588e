package jp.fenroto.evenhead.toto.data;

/**
 * toto／勝負結果

 */
public enum TotoResultKind {
    /**
     * ホーム勝ち
     */
    HOME_WIN,
    /**
     * 引き分け
     */
    DRAW,
    /**
     * アウェイ勝ち
     */
    AWAY_WIN,
    /**
     * ゲーム中止
     */
    GAME_STOP,
    /**
     * ゲーム未決済
     */
    GAME_NONE
}
