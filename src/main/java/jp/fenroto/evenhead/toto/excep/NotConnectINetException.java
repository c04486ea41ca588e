/*
 * Control exception with a fixed message: the official toto site is unreachable.
 */
package jp.fenroto.evenhead.toto.excep;

/**
 * インタネット接続失敗エラー
 */
public class NotConnectINetException extends ControlException {
    public NotConnectINetException() {
        super("ｔｏｔｏオフィシャルサイトに接続できません。");
    }
}
