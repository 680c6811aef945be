/*
 * Opens a buffered stream over a file fetched by URL through the Retrofit service, using one
 * lazily created shared instance. The returned stream is left open for the caller to read.
 */
package jp.jalravan.moealarm;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;

class DownloadRetrofitManager {

    private static final boolean FAILED = false;      //失敗
    private static final boolean FIRST_LOGIN = true;    //再ログイン必要かの可否
    private static final boolean SECOND_LOGIN = false;  //再ログイン必要かの可否

    //サーバからのレスポンス結果
    private static final int RESULT_OK = 1;

    //再ログイン処理で必要
    private static final boolean SUCCESS = true;  //成功

    private static final int BUFFER_SIZE = 1024 * 1; //1KB

    interface CompleteCallback {
        public void completeExec();
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DownloadRetrofitManager sharedInstance() {
        if (instance == null) {
            instance = new DownloadRetrofitManager();
        }
        return instance;
    }

    private DownloadRetrofitManager() {
    }

    //シングルトン
    private static DownloadRetrofitManager instance = null;


    /**
     * 外部ファイルのDL用
     * contentLengthを渡すと、その[0]にレスポンスのサイズ(不明な場合は-1)を入れる
     */
    BufferedInputStream getBufferedInputStream(String address, long[] contentLength)
    {

        // Retrofit、DynamicUrl
        Call<ResponseBody> response = RetrofitBaseManager.getApiService().downloadFileWithDynamicUrlAsync(address);

        InputStream response_is = null;

        try {
            // execute() blocks until the response arrives, so this must run off the main thread. A
            // null body makes byteStream() throw, which the Exception catch absorbs, and null is
            // then returned.
            ResponseBody body = response.execute().body();
            response_is = body.byteStream();
            // contentLength is optional. When it is given, index 0 is written only if the request
            // succeeded; otherwise it keeps the caller's value.
            if (contentLength != null) {
                contentLength[0] = body.contentLength();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 失敗した場合やボディが無い場合はnullを返す
        if (response_is == null) {
            return null;
        }

        BufferedInputStream bis = new BufferedInputStream(
                response_is, BUFFER_SIZE);

        return bis;
    }

}
