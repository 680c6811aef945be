/*
 * Shows the credits page in a WebView on a full-screen, portrait screen, with the volume keys set
 * to control media volume. The Japanese or English page is chosen from the default locale each
 * time the activity resumes. Key events go to the shared MoeActivity handling.
 */
package jp.jalravan.moealarm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Locale;

import jp.jalravan.utility.MyActivity;

public class CreditActivity extends MoeActivity {
	private static String CREDIT_URL = "http://app-host.example/webview/credit_v2.html";
	private static String CREDIT_EN_URL = "http://app-host.example/webview/credit_en_v2.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// タイトルを設定
		displayTitle = getString(R.string.credit_title);

		// フルスクリーン表示にする
		mFullScreenFlag = true;
		
		// 音量調整ボタンでメディア音量のコントロールを有効にする
		mMediaVolumeCtrlFlag = true;
		
		// スクリーンの向きをセット
		mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
		super.onCreate(savedInstanceState);
		// 表示するViewの構成ファイル(*.xml)を設定
		setContentView(R.layout.credit);
	}

	/**
	 * The page is reloaded on every resume, so a locale change is picked up when the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// WebViewを表示
		String creditUrl;
		
		// Locale.JAPAN is ja_JP, and equals needs both language and country to match, so plain
		// "ja" or Japanese with another region gets the English page.
		if (Locale.JAPAN.equals(Locale.getDefault()))
			creditUrl = CREDIT_URL;
		else
			creditUrl = CREDIT_EN_URL;
			
		((WebView)findViewById(R.id.creditWebView)).loadUrl(creditUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		return super.moeDispatchKeyEvent(event);
	}
}
