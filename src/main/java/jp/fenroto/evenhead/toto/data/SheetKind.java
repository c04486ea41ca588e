/*
 * Purchase sheet type, either single or multi.
 */
package jp.fenroto.evenhead.toto.data;

public enum SheetKind
{
	SINGLE,

	MULTI
}
