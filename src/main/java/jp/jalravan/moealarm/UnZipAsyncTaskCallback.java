/*
 * Receives the outcome of a zip extraction, keyed by the task's id.
 */
package jp.jalravan.moealarm;

//
// ファイル解凍処理のコールバック
//
public interface UnZipAsyncTaskCallback {
	void onUnZipCompleted(String id);
	void onUnZipFailed(String id, String errStr);
	void onUnZipCanceled(String id);
}
