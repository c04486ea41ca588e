/*
 * Serializable list of goal picks, built in team order by BuySingleGoalActivity's OK handler and
 * passed back as an Intent extra; getBuyResult returns the internal list itself, not a copy.
 */
package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.toto.data.TotoGoalResultKind;

/**
 * 購入一覧Jのクラスソース
 */
class BuySingleGoalList implements Serializable
{
	public void add( TotoGoalResultKind result )
	{
		m_result.add( result );
	}
	
	// プライベート ////////////////////////////////////////////////////////////

	/**
	 * 購入内容一覧を取得
	 * 
	 * @return 購入内容一覧
	 */
	ArrayList<TotoGoalResultKind> getBuyResult()
	{
		return m_result;
	}
	
	/// リザルトの値
	private final ArrayList<TotoGoalResultKind> m_result =
		new ArrayList<TotoGoalResultKind>();
}
