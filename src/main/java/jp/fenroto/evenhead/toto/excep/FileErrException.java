/*
 * Control exception with a fixed message saying something is abnormal.
 */
package jp.fenroto.evenhead.toto.excep;

/**
 * ファイルエラー
 */
public class FileErrException extends ControlException {
    public FileErrException() {
        super("は異常です。");
    }
}
