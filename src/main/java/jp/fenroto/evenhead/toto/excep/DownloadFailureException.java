/*
 * Control exception with a fixed message reporting a failed download.
 */
package jp.fenroto.evenhead.toto.excep;

/**
 * ダウンロード失敗エラー
 */
public class DownloadFailureException extends ControlException {
    public DownloadFailureException() {
        super("ダウンロードに失敗しました。");
    }
}
