/*
 * Extracts a zip archive into an output directory on a background thread, reporting progress to an
 * optional ProgressBar and the outcome to an UnZipAsyncTaskCallback under the caller's id. The
 * output directory's existing files are removed first. An entry that would resolve outside the
 * directory stops the run with an error, and on cancel or error the files written so far are
 * deleted. Deleting the zip file is attempted at the end of every run. onPostExecute chooses
 * failed or completed from retFlag, while a cancelled task reports through onCancelled.
 */
package jp.jalravan.moealarm;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import jp.jalravan.utility.GeneralLibrary;

/**
* Zipファイルを解凍する非同期タスク
*/
public class UnZipAsyncTask extends AsyncTask<Void, Integer, Void> {
    final String TAG = "UnZipAsyncTask";
    private String mId;
    private String mZipFile;
    private String mOutDir;
    private ProgressBar mProgressBar;
    private UnZipAsyncTaskCallback mCallback;
    private String errStr;
    /**
     * retFlag chooses failed versus completed in onPostExecute; delFlag asks the finally block to
     * delete the extracted files.
     */
    private boolean retFlag;
    private boolean delFlag;

    public UnZipAsyncTask(String id, String zipFile, String desDir, ProgressBar progressBar, UnZipAsyncTaskCallback callback) {
        mId = id;
        mZipFile = zipFile;
        mOutDir = desDir;
        mProgressBar = progressBar;
        mCallback = callback;
        delFlag = false;
        retFlag = true;
        errStr = null;
    };

    @Override
    protected void onPreExecute() {
    	if (mProgressBar != null) {
        	mProgressBar.setMax(100);
        	mProgressBar.setProgress(0);
        }
        publishProgress(0);
	    super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        final int BUFF_SIZE = 1024;
        ArrayList<String> files = new ArrayList<String>();
        ZipInputStream zin = null;
        InputStream in = null;
        FileOutputStream out = null;
        ZipFile zFile = null;
        try {
            zin = new ZipInputStream(new FileInputStream(mZipFile));
            ZipEntry entry = null;
            // The archive is opened twice: the stream gives the entries in order, and ZipFile
            // gives the total count and each entry's data.
            zFile = new ZipFile(mZipFile);
            // size() also counts directory entries, which are skipped, so with 4 entries of which
            // 1 is a directory, progress ends at 75%.
            int numOfZip = zFile.size();
            int unzippedCount = 0;
            File desDir = new File(mOutDir);
            // Only direct children are deleted; File.delete leaves a non-empty subdirectory, and
            // then the directory itself, in place.
            if (desDir.exists()) {
                String filelist[] = desDir.list();
                for (int i = 0; i < filelist.length; i++){
                    File delFile = new File(desDir,filelist[i]);
                    delFile.delete();
                }
                desDir.delete();
            }
            desDir.mkdir();
            String desPath = desDir.getPath();
            String desCanonicalPath = desDir.getCanonicalPath();
            // An empty archive skips the loop, so the division by numOfZip never runs with zero.
            while ((entry = zin.getNextEntry()) != null) {
                if (isCancelled()) {
                    // Cancelling sets delFlag but leaves retFlag true; AsyncTask then calls
                    // onCancelled rather than onPostExecute.
                    delFlag = true;
                    break;
                } else if (entry.isDirectory()) {
                	continue;
                }
                // セキュリティ: 展開先ディレクトリ外への書き出しを防ぐ
                String entryFileName = desPath + "/" + entry.getName();
                // The separator is appended so that a sibling such as out2 does not pass as inside
                // out; an entry named ../x resolves outside and ends the run as a failure.
                if (!new File(entryFileName).getCanonicalPath().startsWith(desCanonicalPath + File.separator)) {
                	errStr = "Zip SecurityException";
                	delFlag = true;
                	retFlag = false;
                	break;
                }
                // The path is recorded before writing, so a partly written file is also removed on
                // cancel or error.
                files.add(entryFileName);
                in = zFile.getInputStream(entry);
                try {
                    // If the output can't be opened, the entry is skipped without counting toward
                    // progress, and the task still reports success.
                    // サブフォルダ内のファイルは親フォルダを作ってから書き出す
                    new File(entryFileName).getParentFile().mkdirs();
                    out = new FileOutputStream(new File(entryFileName));
                } catch (IOException e) {
                    GeneralLibrary.debugLog(e.toString());
                    GeneralLibrary.debugLog("filePath:" + entryFileName);
                	in.close();
                	zin.closeEntry();
                	continue;
                }
                byte[] buff = new byte[BUFF_SIZE];
                int len;
                while((len = in.read(buff)) > 0){
                    out.write(buff,0,len);
                }
                out.close();
                in.close();
                zin.closeEntry();
                unzippedCount += 1;
                // Integer division: 2 of 3 files gives 200 / 3 = 66.
                int percentage = unzippedCount * 100 / numOfZip;
                publishProgress(percentage);
            }
            zin.close();
            Thread.sleep(1000);
        } catch (IOException e) {
        	errStr = e.getMessage();
        	delFlag = true;
        	retFlag = false;
        } catch (InterruptedException e) {
            // An interrupted sleep is only printed; extraction had already finished, so the run
            // still counts as a success.
            e.printStackTrace();
        } finally {
            // 例外で抜けた場合も開いているストリームとアーカイブを閉じる
            try {
                // Closing again here covers exits by exception or cancel, when streams may still
                // be open.
                if (out != null) out.close();
                if (in != null) in.close();
                if (zin != null) zin.close();
                if (zFile != null) zFile.close();
            } catch (IOException e) {
                GeneralLibrary.debugLog(e.toString());
            }
            if (delFlag) {
                for (String file : files) {
                    File unFile = new File(file);
                    unFile.delete();
                }
            }
            // The source archive is deleted on success, failure and cancel alike.
            File zipFile = new File(mZipFile);
            zipFile.delete();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... percentage) {
    	if (mProgressBar != null) {
    		mProgressBar.setProgress(percentage[0]);
    	}
    }

    @Override
    protected void onPostExecute(Void result) {
    	if (!retFlag) {
    		mCallback.onUnZipFailed(mId, errStr);
    	} else {
    		mCallback.onUnZipCompleted(mId);
    	}
    }

    @Override
    protected void onCancelled() {
        mCallback.onUnZipCanceled(mId);
    }
}
