/*
 * Callbacks that report the outcome of GCM registration and unregistration.
 */
package jp.jalravan.moealarm;

public interface GCMCallback {
    /**
     * 正しく登録完了時
     */
    public void gcmRegistered();
    public void gcmUnRegistered();
    /**
     * 登録時にエラーが発生
     */
    public void gcmError();
}
