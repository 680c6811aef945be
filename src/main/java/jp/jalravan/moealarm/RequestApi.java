/*
 * Retrofit call that downloads a file from a URL given at call time.
 */
package jp.jalravan.moealarm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

interface RequestApi{
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String fileUrl);
}
