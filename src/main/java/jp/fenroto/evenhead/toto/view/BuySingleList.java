/*
 * Serializable list of TotoResultKind picks kept in insertion order, filled with add and read with
 * getBuyResult, which returns the internal list itself, so changes to it change this object.
 */
package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.toto.data.TotoResultKind;

/**
 * 購入一覧Bのクラスソース
 */
class BuySingleList implements Serializable
{
	public void add( TotoResultKind result )
	{
		m_result.add( result );
	}
	
	// プライベート ////////////////////////////////////////////////////////////

	/**
	 * 購入内容一覧を取得
	 * 
	 * @return 購入内容一覧
	 */
	ArrayList<TotoResultKind> getBuyResult()
	{
		return m_result;
	}
	
	/// リザルトの値
	private final ArrayList<TotoResultKind> m_result =
		new ArrayList<TotoResultKind>();
}
