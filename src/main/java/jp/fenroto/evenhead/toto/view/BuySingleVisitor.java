/*
 * Chooses the single-purchase screen by data type: visiting battle data calls
 * startBuySingleActivity and visiting goal data calls startBuySingleGoalActivity, both with the
 * list position fixed at construction. The data argument is not read; only the overload chosen by
 * its type matters.
 */
package jp.fenroto.evenhead.toto.view;

import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoVisitor;

/**
 * 1件購入の遷移を行うクラス
 */
class BuySingleVisitor implements TotoVisitor
{
	// コンストラクタ ////////////////////////////////////////////////////////////

	BuySingleVisitor( TotoActivity parent, int position )
	{
		m_parent = parent;
		m_position = position;
	}
	
	// オーバーライド ////////////////////////////////////////////////////////////

	@Override
	public void visit( TotoBattleData data )
	{
		// サッカーくじBの処理
		m_parent.startBuySingleActivity( m_position );
	}

	@Override
	public void visit( TotoGoalData data )
	{
		// サッカーくじJの処理
		m_parent.startBuySingleGoalActivity( m_position );
	}

	// プライベート ////////////////////////////////////////////////////////////

	/// 親アクティビティ
	private final TotoActivity m_parent;
	
	/// ポジション
	private final int m_position;
}
