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
    public void downloadCompleteCallback(String dl_type, String lesson_xml_fileName, String lesson_wav_fileNameList, DownloadAsyncTask.PROC_TYPE type, ProgressBar progress, TextView percent);
    /**
     * Reports a single saved file, whereas the overload above passes a lesson XML name and a WAV
     * file-name list.
     */
    public void downloadCompleteCallback(String dl_type, File save_file, DownloadAsyncTask.PROC_TYPE type, ProgressBar progress, TextView percent);
    /**
     * ダウンロード失敗通知
     */
    public void downloadFailedCallback(String sentence_url, ProgressBar progress, TextView percent);

    /**
     * ダウンロードキャンセル通知
     */
    public void downloadCancelCallback(String sentence_url, DownloadAsyncTask.PROC_TYPE type);
}
