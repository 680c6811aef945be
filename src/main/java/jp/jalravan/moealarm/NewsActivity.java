/*
 * Shows a news page in a full-screen portrait WebView, reloaded each time the screen resumes.
 */
package jp.jalravan.moealarm;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.jalravan.utility.MyActivity;

/**
 * ネットより広報ニュースを表示するアクティビティ
 *
 */
public class NewsActivity extends MoeActivity{
	
	private static String NEWS_URL = "http://news.example/app/news";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These base-class flags are assigned before super.onCreate runs.
		mFullScreenFlag = true;
		mMediaVolumeCtrlFlag = true;
		mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		WebView newsWebView = (WebView) findViewById(R.id.newsWebView);
		
		newsWebView.loadUrl(NEWS_URL);
		
		// Setting any WebViewClient keeps tapped links in this WebView; the override returns the
		// default result, false.
		newsWebView.setWebViewClient(new WebViewClient(){
			
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
		    //リンクをタップしたときに標準ブラウザを起動させない
			//WebViewのcallBackをセット
		    	return super.shouldOverrideUrlLoading(view, url);
		    }
			
		});
	}
}
