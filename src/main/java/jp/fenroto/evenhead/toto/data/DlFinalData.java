/*
 * Common read view of one downloaded round result, visited by type.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.Serializable;

public interface DlFinalData extends Serializable
{
	public void accept(DlFinalVisitor v);
	public String getRound();
	public byte getKind();
	public KinFlagKind getMoneyFlag();
}
