package jp.fenroto.evenhead.toto.excep;

/**
 * 書き込み失敗エラー
 */
public class WriteErrException extends ControlException {
    public WriteErrException() {
        // Fixed text beginning with の; no cause of the failed write is kept.
        super("の保存に失敗しました。");
    }
}
