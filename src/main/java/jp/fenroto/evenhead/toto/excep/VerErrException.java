/*
 * Control exception for unreadable data whose message names the program version required, built
 * from an integer.
 */
package jp.fenroto.evenhead.toto.excep;

import java.util.Locale;

/**
 * 未対応エラー
 */
public class VerErrException extends ControlException {
    /**
     * @param v 対応の向上バージョン
     */
    public VerErrException(int v) {
        super(getMessage(v));

    }

    /**
     * v / 100 is the major part and v % 100 gives two padded digits, so 105 becomes 1.05.
     */
    private static String getMessage(int v) {
        return "はこのプログラムでは読めません。\n" +
                "プログラムバージョン" +
                String.format(Locale.JAPAN,
                        "%d.%02d", v / 100, v % 100) +
                "以降を御使用ください。";
    }
}
