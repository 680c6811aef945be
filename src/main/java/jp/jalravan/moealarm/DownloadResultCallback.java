package jp.jalravan.moealarm;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * Receives the result of one download, reported as completion, failure or cancellation.
 */
public interface DownloadResultCallback {
    /**
     * ダウンロード完了通知
     */
    public void downloadCompleteCallback(String id, String downloadFilePath, String downloadString, DownloadAsyncTask.PROC_TYPE type, ProgressBar progress, TextView percent);
    /**
     * Reports a single saved file, whereas the overload above passes the requested file path and
     * the downloaded string.
     */
    public void downloadCompleteCallback(String id, File save_file, DownloadAsyncTask.PROC_TYPE type, ProgressBar progress, TextView percent);
    /**
     * ダウンロード失敗通知
     */
    public void downloadFailedCallback(String id, ProgressBar progress, TextView percent);

    /**
     * ダウンロードキャンセル通知
     */
    public void downloadCancelCallback(String id, DownloadAsyncTask.PROC_TYPE type);
}
