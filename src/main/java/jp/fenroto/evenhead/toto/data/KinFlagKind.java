/*
 * Prize-money state read by SumData: unsettled, decided per grade, or refunded.
 */
package jp.fenroto.evenhead.toto.data;

public enum KinFlagKind
{
	UNSETTLED,

	DECISION,

	REPAYMENT
}
