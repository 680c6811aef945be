/*
 * Receives the outcome of an HttpRequestAsyncTask POST: either a status code and body, or a
 * failure.
 */
package jp.jalravan.moealarm;

import java.io.ByteArrayOutputStream;

public interface HttpRequestCallback
{
	public void onHttpRequestCompleted (int statusCode, ByteArrayOutputStream getDataByteStream);
	public void onHttpRequestFailed();
}
