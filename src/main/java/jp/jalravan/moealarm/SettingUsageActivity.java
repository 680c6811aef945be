/*
 * Shows the help page in an embedded WebView. The Japanese page is picked only when the default
 * locale is exactly ja_JP, and the English page otherwise; the page is reloaded on every resume.
 */
package jp.jalravan.moealarm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import jp.jalravan.utility.MyActivity;

/**
 * 「使い方」メニュー
 *
 */
public class SettingUsageActivity extends MoeActivity {
	
	static private String HELP_URL = "http://help.example/webview/help.html";

	static private String HELP_EN_URL = "http://help.example/webview/help_en.html";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		displayTitle = getString(R.string.usage);
		mFullScreenFlag = true;
		mMediaVolumeCtrlFlag = true;
		mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.setting_usage);
        
        // 音声案内
     	VoiceManager.getInstance().situationVoicePlay(this, "HOW_TO_SETTING");
    }
	
    /**
     * 画面再開時処理
     */
	@Override
	public void onResume(){
		super.onResume();
		
		// ヘルプURL
		String helpUrl;
		// Locale.equals compares language, country and variant, so a plain ja locale, or ja_JP
		// with a variant, gets the English page.
		if( Locale.JAPAN.equals(Locale.getDefault()) ){
			helpUrl = HELP_URL;
		}else{
			helpUrl = HELP_EN_URL;
		}
		
		WebView webView = (WebView)findViewById(R.id.helpWebView);
		webView.loadUrl(helpUrl);
		// Setting any WebViewClient keeps links opening inside this WebView; the override returns
		// the default false, so the WebView loads them itself.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

    /**
     * 画面破棄時処理
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	return super.moeDispatchKeyEvent(event);
    }
}
