/*
 * Sends one form-encoded HTTP POST on a background thread and reports the result to an
 * HttpRequestCallback. Callers set the URL, optional parameters, timeouts and callback before
 * executing the task. doInBackground runs executePostHttpRequest, which builds a client with the
 * two timeouts, encodes the parameters as a UTF-8 form body and executes the request. It then
 * stores the status code and body in fields, shuts the client down and calls the completed or
 * failed hook. Both hooks run on the background thread.
 */
package jp.jalravan.moealarm;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.jalravan.utility.GeneralLibrary;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpRequestAsyncTask extends AsyncTask<Void, String, Void>
{
	/**
	 * Connection and socket read timeouts in milliseconds, passed to HttpConnectionParams; both
	 * default to 30000.
	 */
	private int mConnectionTimeout = 30000; //30秒
	private int mSoTimeout = 30 * 1000;  		//30秒

	// コールバック
	private HttpRequestCallback mCallback;
	
	// URL
	private String mUrl;
	
	// HTTP Requestの前処理.
	public void setUrl (String url)
	{
		mUrl = url;
	}
	
	// HTTP Postのパラメータ
	private HashMap<String, String> mUrlParams;

	/**
	 * The map is created only on the first call, so makeParam treats null as "no parameters"; a
	 * repeated key replaces the earlier value.
	 */
	public void setUrlParam (String key, String value)
	{
		// パラメータが1つめの場合は新規作成
		if (mUrlParams == null)
		{
			mUrlParams = new HashMap<String, String> ();
		}

		mUrlParams.put(key, value);
	}
	
	public void setConnectionTimeout (int miliSec)
	{
		mConnectionTimeout = miliSec;
	}

	public void setSoTimeout (int miliSec)
	{
		mSoTimeout = miliSec;
	}

	// 成功・失敗に対するコールバック.
	public void setCallback (HttpRequestCallback callback)
	{
		mCallback = callback;
	}
	
	// HTTP Requestの処理.
	@Override
	protected Void doInBackground (Void... params)
	{
		executePostHttpRequest ();
		return null;
	}

	// HTTP RequestにPOSTのものを処理.
	private void executePostHttpRequest ()
	{
		// URLが無い場合のエラー.
		if ((mUrl == null) || (mUrl.equals ("")))
		{
			// A null or empty URL returns without sending anything, and neither callback fires.
			return;
		}
		
		// タイムアウトの設定
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, mSoTimeout);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		
		// URLの設定
		HttpPost httpPost = new HttpPost (mUrl);
		
		// パラメータを設定する.
		ArrayList<NameValuePair> nameValuePairList = makeParam ();
		HttpResponse httpResponse;
		UrlEncodedFormEntity entity;
		
		try
		{
			entity = new UrlEncodedFormEntity(nameValuePairList, "utf-8");
			httpPost.setEntity(entity);
			
			httpResponse = httpClient.execute(httpPost);
		}
		catch (IOException e)
		{
			// Encoding or transport errors shut the connection manager down before reporting
			// failure, so the client is not left open.
			httpClient.getConnectionManager().shutdown();
			onHttpRequestFailed (); // エラーをコールバック.
			return;
		}
		
		// 実行結果
		boolean isRead = setHttpRequestResult (httpResponse);
		// Shutdown comes after setHttpRequestResult because the body must be copied out of the
		// response entity while the connection is still alive.
		httpClient.getConnectionManager().shutdown();
		if (!isRead)
		{
			onHttpRequestFailed (); // エラーをコールバック.
			return;
		}
		
		// 終了のコールバック.
		onHttpRequestCompleted ();
	}
	
	// HTTP Request終了時
	protected void onHttpRequestCompleted ()
	{
		if (mCallback != null)
		{
			// 終了のコールバック
			mCallback.onHttpRequestCompleted (mStatusCode, mGetDataByteStream);
		}
	}
	
	// HTTP Requestエラー時
	protected void onHttpRequestFailed ()
	{
		if (mCallback != null)
		{
			// エラーのコールバック
			mCallback.onHttpRequestFailed ();
		}
	}
	
	// 結果のステータスコード
	private int mStatusCode;
	
	// POST結果のGETデータ
	private ByteArrayOutputStream mGetDataByteStream;

	// 本文の読み込みに失敗した場合はfalse
	private boolean setHttpRequestResult (HttpResponse httpResponse)
	{
		mStatusCode = httpResponse.getStatusLine().getStatusCode();
		// A status other than 200 still counts as a completed request with a null body; for
		// example a 404 gives onHttpRequestCompleted(404, null).
		if (mStatusCode != HttpURLConnection.HTTP_OK)
		{
			mGetDataByteStream = null;
			return true;
		}
			
		mGetDataByteStream = new ByteArrayOutputStream();
		try
		{
			httpResponse.getEntity().writeTo(mGetDataByteStream);
		}
		catch (IOException e)
		{
			GeneralLibrary.debugLog (e.toString());
			// A failed body read is reported as a failed request.
			mGetDataByteStream = null;
			return false;
		}
		return true;
	}
	
	// パラメータを設定する.
	private ArrayList<NameValuePair> makeParam ()
	{
		ArrayList<NameValuePair> nameValuePairList = new ArrayList<NameValuePair> ();
		
		if (mUrlParams == null)
		{
			// With no parameters an empty list is returned and the POST carries an empty form
			// body.
			return nameValuePairList;
		}
		
		//POSTの場合はパラメータをpostする。
		for (Map.Entry<String, String> entry : mUrlParams.entrySet())
		{
		    // The fields follow HashMap iteration order, not the order in which setUrlParam was
		    // called.
		    nameValuePairList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		
		return nameValuePairList;
	}

}
