package jp.fenroto.evenhead.toto.data;

/***
 * totoGOALの結果種別
 */
public enum TotoGoalResultKind {
	/**
	 * Saving maps these explicitly in each class, so declaration order does not affect stored
	 * bytes.
	 */
	GOAL_NONE,	// 0ゴール
	GOAL_1,		// 1ゴール
	GOAL_2,		// 2ゴール
	GOAL_3,		// 3ゴール
	GAME_STOP,	// 流試合
	GAME_NONE	// 未定
}
