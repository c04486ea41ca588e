/*
 * Control exception with a fixed message saying something can't open.
 */
package jp.fenroto.evenhead.toto.excep;

/**
 * 開く失敗エラー
 */
public class FileOpenErrException extends ControlException {
    public FileOpenErrException() {
        super("は開けません。");
    }
}
