/*
 * Downloads a URL on a background thread and reports the outcome to a registered callback on the
 * UI thread. The body is either saved to a file or read as text. doInBackground takes four string
 * parameters (an id, a URL, a file path and a PROC_TYPE name), calls downloadFile or
 * downloadString, and keeps the result in fields. onPostExecute or onCancelled then reads those
 * fields to pick which callback to invoke. File downloads publish the running byte count, which
 * onProgressUpdate shows on an optional ProgressBar; the callback is guarded by a lock so it can
 * be swapped or cleared while the task runs.
 */
package jp.jalravan.moealarm;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.jalravan.utility.GeneralLibrary;

/**
 * Progress values are cumulative byte counts, and the result type is Void because results travel
 * through the fields instead.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Void> {

    //----------------------------------------------------------------------------------------------
    // constant
    //----------------------------------------------------------------------------------------------
    private static final int END_OF_STREAM = -1;
    /**
     * Used both as the read chunk size and as the output stream's buffer size.
     */
    private static final int BUFFER_SIZE = 1024;                                                    // 1K bytes
    private static final int CONNECTION_TIMEOUT = 30 * 1000;                                        // 30sec
    /**
     * The name of one of these constants is passed as the fourth parameter; image and zip
     * downloads are handled the same way.
     */
    public static enum PROC_TYPE {
        DOWNLOAD_STRING,
        DOWNLOAD_IMAGE_FILE,
        DOWNLOAD_ZIP_FILE,
    }

    //----------------------------------------------------------------------------------------------
    // instance variable
    //----------------------------------------------------------------------------------------------
    private ProgressBar mProgressBar = null;
    private TextView mTextView = null;
    private DownloadResultCallback mDownloadResultCallback = null;
    /**
     * Guards mDownloadResultCallback between the setter, which may run on any thread, and the
     * UI-thread hooks that read it.
     */
    private Object mDownloadResultCallbackLock = new Object();
    private long mTotalSize = 0;
    /**
     * Running total of bytes written by downloadFile, published after each chunk.
     */
    private long mReadSize = 0;
    private PROC_TYPE mProcType = null;
    private File mDownloadFile = null;
    private String mDownloadString = null;

    /**
     * Handed back to every callback so the caller can tell which request finished.
     */
    private String mId = null;
    /**
     * Used only by the string completion callback; string downloads never write to this path.
     */
    private String mFilePath = null;


    //----------------------------------------------------------------------------------------------
    // public method
    //----------------------------------------------------------------------------------------------
    public void setProgressBar(final ProgressBar progressBar) {
        this.mProgressBar = progressBar;
    }

    public void setDownloadResultCallback(final DownloadResultCallback downloadResultCallback) {
        // Same lock as onCancelled and onPostExecute, so the callback cannot change halfway
        // through a report.
        synchronized (mDownloadResultCallbackLock) {
            this.mDownloadResultCallback = downloadResultCallback;
        }
    }

    public void setTextView(final TextView textView) {
        this.mTextView = textView;
    }

    //----------------------------------------------------------------------------------------------
    // private method
    //----------------------------------------------------------------------------------------------
    private File downloadFile(String url, String saveFilePath) {
        File saveFile = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        // A one-element array lets the manager write the content length back to this method.
        long[] contentLength = {0};
        byte buffer[] = new byte[BUFFER_SIZE];
        int readSize;

        try {
            inputStream = DownloadRetrofitManager.sharedInstance().getBufferedInputStream(url, contentLength);
            // A null stream counts as failure, and nothing is created on disk.
            if (inputStream == null) {
                return null;
            }
            // The bar's max; -1 when the server sends no length, which the bar takes as 0.
            mTotalSize = contentLength[0];

            saveFile = new File(saveFilePath);
            // The parent directories must exist before FileOutputStream can open the file.
            makeParentDirectory(saveFile);
            if (saveFile.exists()) {
                saveFile.delete();
            }

            outputStream = new BufferedOutputStream(
                    new FileOutputStream(saveFile, false), BUFFER_SIZE);

            for (; ; ) {
                readSize = inputStream.read(buffer);
                if (readSize == END_OF_STREAM) {
                    break;
                }

                // Cancellation is checked once per chunk, so it takes effect at the next read; the
                // partial file is removed before returning null.
                if (isCancelled()) {
                    outputStream.close();
                    inputStream.close();
                    deleteFile(saveFile);
                    GeneralLibrary.debugLog("download async task is cancelled.");
                    return null;
                }

                outputStream.write(buffer, 0, readSize);    // max read BUFFER_SIZE, write file

                mReadSize += readSize;
                // For example, three full chunks and then 200 bytes publish 1024, 2048, 3072 and
                // 3272.
                publishProgress((int) mReadSize);
            }

            outputStream.flush();       //flush
            outputStream.close();
            inputStream.close();

            return saveFile;

        } catch (IOException io) {
            // saveFile is still null if the failure came before it was assigned; deleteFile
            // accepts null.
            deleteFile(saveFile);
            GeneralLibrary.debugLog(io.toString());
        } finally {
            // 例外で抜けた場合もストリームを閉じる
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException io) {
                GeneralLibrary.debugLog(io.toString());
            }
        }

        // Reached only after an IOException, so the caller sees a failed download.
        return null;

    }

    private void makeParentDirectory(final File file) {

        if (file == null) {
            return;
        }
        File parentPath = new File(file.getParent());
        // mkdirs runs only when no directory exists at that path. Its result is ignored, so a
        // failure shows up later as an IOException when the file is opened.
        if (parentPath.exists() && parentPath.isDirectory()) {
            return;
        }
        parentPath.mkdirs();

    }


    private String downloadString(final String url) {
        String entireText = null;   //null to avoid initialize

        // Passes null for the length because text downloads publish no progress;
        // try-with-resources closes the stream on every exit.
        try (InputStream inputStream = DownloadRetrofitManager.sharedInstance().getBufferedInputStream(url, null)) {
            if (inputStream == null) {
                return null;
            }

            GeneralLibrary.debugLog(url);

            // No charset is given, so the platform default charset decodes the bytes.
            BufferedReader breader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder aText = new StringBuilder();

            for (; ; ) {
                String oneLine = breader.readLine();
                if (oneLine == null) {
                    break;
                }

                // Checked once per line, so a cancel stops the read at the next line and returns
                // null.
                if (isCancelled()) {
                    breader.close();
                    inputStream.close();
                    GeneralLibrary.debugLog("download async task is cancelled.");
                    return null;
                }

                // Every line, including the last, ends with CRLF whatever the source used, so
                // "a\nb" becomes "a\r\nb\r\n". An empty body yields "", which counts as success.
                aText.append(oneLine + "\r\n"); //\n is nessesary?
            }

            entireText = aText.toString();

            breader.close();
            inputStream.close();

            return entireText;
        } catch (IOException io) {
            GeneralLibrary.debugLog(io.toString());
        }

        return null;

    }

    private void deleteFile(final File file) {

        if (file == null) {
            return;
        }
        file.delete();

    }

    //----------------------------------------------------------------------------------------------
    // override method
    //----------------------------------------------------------------------------------------------
    @Override
    protected Void doInBackground(String... params) {

        if (params == null) {
            return null;
        }
        // Expected order: id, URL, file path, PROC_TYPE name.
        if (params.length != 4) {
            return null;
        }

        mId = params[0];
        mFilePath = params[2];
        try {
            // valueOf throws for a null or unknown name; the task then returns with no download
            // done.
            mProcType = PROC_TYPE.valueOf(params[3]);
        } catch (Exception e) {
            return null;
        }

        switch (mProcType) {
            case DOWNLOAD_IMAGE_FILE:
            case DOWNLOAD_ZIP_FILE:
                // The third parameter serves as the save path.
                mDownloadFile = downloadFile(params[1], params[2]);
                break;
            case DOWNLOAD_STRING:
                mDownloadString = downloadString(params[1]);
                break;
        }

        return null;

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        if (mProgressBar != null) {
            // The max is reset on every update because the total becomes known only once the
            // background download has started.
            mProgressBar.setMax((int) mTotalSize);
            mProgressBar.setProgress((values[0]).intValue());
        }
    }

    @Override
    protected void onCancelled() {
        synchronized (mDownloadResultCallbackLock) {
            if (mDownloadResultCallback == null) {
                return;
            }

            // Runs instead of onPostExecute after a cancel and reports only the id and type.
            mDownloadResultCallback.downloadCancelCallback(mId, mProcType);
        }
    }

    @Override
    protected void onPostExecute(Void result) {

        synchronized (mDownloadResultCallbackLock) {
            if (mDownloadResultCallback == null) {
                return;
            }

            // A null result field means the download failed. The bar and text view are passed
            // either way so the callback can update them.
            switch (mProcType) {
                case DOWNLOAD_IMAGE_FILE:
                case DOWNLOAD_ZIP_FILE:
                    if (mDownloadFile == null) {
                        mDownloadResultCallback.downloadFailedCallback(mId, mProgressBar, mTextView);
                        break;
                    }
                    mDownloadResultCallback.downloadCompleteCallback(mId, mDownloadFile, mProcType, mProgressBar, mTextView);
                    break;
                case DOWNLOAD_STRING:
                    if (mDownloadString == null) {
                        mDownloadResultCallback.downloadFailedCallback(mId, mProgressBar, mTextView);
                        break;
                    }
                    mDownloadResultCallback.downloadCompleteCallback(mId, mFilePath, mDownloadString, mProcType, mProgressBar, mTextView);
                    break;
            }
        }
    }

}
