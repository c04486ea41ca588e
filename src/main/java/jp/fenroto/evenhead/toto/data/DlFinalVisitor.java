/*
 * Double-dispatch target so callers can handle each downloaded result type separately.
 */
package jp.fenroto.evenhead.toto.data;

public interface DlFinalVisitor
{
	public void visit(DlFinalGoalData d);
	public void visit(DlFinalTotoData d);
}
