/*
 * Checked base exception, whose package-private constructor limits construction to this package.
 */
package jp.fenroto.evenhead.toto.excep;

/**
 * 制御クラス例外
 */
public class ControlException extends Exception {
    ControlException(String mess) {
        super(mess);
    }
}
