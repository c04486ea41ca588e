/*
 * Control exception with a fixed message saying the file isn't toto-managed.
 */
package jp.fenroto.evenhead.toto.excep;

/**
 * データ種別エラー
 */
public class DataKindErrException extends ControlException {
    public DataKindErrException() {
        super("はｔｏｔｏ管理のファイルではありません。");
    }
}
