/*
 * Menu screen that routes to the app's other screens and shows a scrolling news headline. onCreate
 * sets the MoeActivity fields, tiles a translucent background and sets up a marquee text. It
 * starts a DownloadAsyncTask for the news feed, with this activity as its callback, and applies
 * images and touch insets to the menu buttons. clickMenuBtn stops the character and weather
 * drawing, maps the tapped button to a target activity, starts it and closes the menu. The
 * download callbacks put the first news item into the marquee and make the news bar open
 * NewsActivity. onPause clears the menu-display flag in GeneralManager.
 */
package jp.jalravan.moealarm;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyActivity;

/**
 * ホーム、コスチューム等のボタンの設定画面
 */
public class MenuActivity extends MoeActivity implements DownloadResultCallback
{
    private TextView 		mNewsTextView 					= null;
    /**
     * Feed address, passed as the second of the four strings given to DownloadAsyncTask.
     */
    private String 			NEWS_URL 						= "http://news.example/feed?cat=2";
	private LinearLayout 	mNewsLinearLayout 				= null;
	
    /**
     * 内部クラス - ボタン情報
     */
	private class BtnInfo
	{
		// コンストラクタ
		BtnInfo(int id, int imageId)
		{
			this.btnId = id;
			this.btnImageId = imageId;
		}
		
		int btnId;		 // ボタンID
		int btnImageId;	 // ボタンの画像ID
	}
	
	/**
	 * コンストラクター 指定クラスのインスタンスを生成
	 */
	public MenuActivity()
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	// MoeActivityの変数を指定
		displayTitle 			= getString(R.string.menu_activity_title);
		mFullScreenFlag	 		= true;
    	mMediaVolumeCtrlFlag 	= true;
		mScreenOrientation 		= MyActivity.SCREEN_ORIENTATION.PORTRAIT;
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_activity);
		
		// 背景画像セット
		Resources res = getResources();
		BitmapDrawable bitmapDraw = (BitmapDrawable)res.getDrawable(R.drawable.bg_tile_translucent);
		// Alpha 212 out of 255 leaves the tile about 83% opaque.
		bitmapDraw.setAlpha(212);
		bitmapDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		ImageView bgImageView = (ImageView)findViewById(R.id.bgImageView); 
		bgImageView.setBackgroundDrawable(bitmapDraw);
		
		// ニュースのテキスト設定
		mNewsTextView = (TextView)findViewById(R.id.newsTextView);
		mNewsTextView.setText(R.string.news_downloading);
		mNewsTextView.setSingleLine(true);
		// -1 repeats the marquee without limit. A marquee scrolls only while its view is focused,
		// which is why focus is requested next.
		mNewsTextView.setMarqueeRepeatLimit(-1);
		mNewsTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mNewsTextView.setFocusableInTouchMode(true);
		mNewsTextView.requestFocus();
		
		mNewsLinearLayout = (LinearLayout)findViewById(R.id.newsLinearLayout);
		
		// ニュース情報取得
		DownloadAsyncTask downloadTask = new DownloadAsyncTask();
		downloadTask.setDownloadResultCallback(this);
		// THREAD_POOL_EXECUTOR lets this download run in parallel instead of queuing behind other
		// AsyncTasks. The arguments are an empty string, the feed URL, an empty string and the
		// processing type as text.
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"", NEWS_URL, "", DownloadAsyncTask.PROC_TYPE.DOWNLOAD_STRING.toString()});
		
		// ボタンの情報を設定
		setButtonInsets();
	}
	
	private BtnInfo makeBtnInfo(int id, int imageId)
	{
		return new BtnInfo(id, imageId);
	}
	
	/**
	 * 各ボタンの情報を設定
	 */
	private void setButtonInsets()
	{
		ArrayList<BtnInfo> btnInfos = new ArrayList<BtnInfo>();
		
		// ボタンの情報を作成
		btnInfos.add(makeBtnInfo(R.id.homeBtn,				R.drawable.btn_menu_home_layout));				// ホーム
		btnInfos.add(makeBtnInfo(R.id.lockBtn, 				R.drawable.btn_menu_lock_layout)); 				// ロック画面
		btnInfos.add(makeBtnInfo(R.id.timerBtn, 			R.drawable.btn_menu_timer_layout)); 			// タイマー
		btnInfos.add(makeBtnInfo(R.id.voiceListBtn, 		R.drawable.btn_menu_voicelist_layout)); 		// ボイス
		btnInfos.add(makeBtnInfo(R.id.costumeListBtn, 		R.drawable.btn_menu_costumelist_layout)); 		// コスチューム
		btnInfos.add(makeBtnInfo(R.id.bgBtn,				R.drawable.btn_menu_bgchange_layout)); 			// 背景
		btnInfos.add(makeBtnInfo(R.id.userSettingBtn, 		R.drawable.btn_menu_usersetting_layout)); 		// ユーザー設定
		btnInfos.add(makeBtnInfo(R.id.twitterBtn, 			R.drawable.btn_menu_tweetsetting_layout)); 		// ツイート設定
		btnInfos.add(makeBtnInfo(R.id.usageBtn, 			R.drawable.btn_menu_usage_layout)); 			// 使い方とご意見
		btnInfos.add(makeBtnInfo(R.id.creditsBtn, 			R.drawable.btn_menu_credits_layout)); 			// お礼クレジット
		// Each button id must exist in menu_activity and be a CustomButton, or the cast in the
		// loop fails.
		btnInfos.add(makeBtnInfo(R.id.newsBtn, 				R.drawable.btn_menu_news_layout)); 				// ニュース

		float inset;
		for (int idx = 0; idx < btnInfos.size(); idx++)
		{
			BtnInfo btnInfo = btnInfos.get(idx);
			
			// ボタンの画像を設定
			CustomButton btn = (CustomButton) findViewById(btnInfo.btnId);
			btn.setBackgroundResource(btnInfo.btnImageId);
			
			// ボタンの1辺のタッチ判定領域を設定
			inset = (float)GeneralLibrary.convDp2Px(getApplicationContext(), 4.0);
			btn.UIEdgeInsetsMake(inset, inset, inset, inset);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause ();
		
		// メニュー表示フラグを落としておく
		GeneralManager.getInstance().setMenuDispFlag(false);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void clickMenuBtn(View v)
	{
		// 描画を停止する
		MoeView moeView = GeneralManager.getInstance().getMoeView();
		if (moeView != null)
		{
			// Drawing is stopped before leaving the menu; either view may be null and is then
			// skipped.
			moeView.stopDraw();
		}
		
		WeatherView weatherView = GeneralManager.getInstance().getWeatherView();
		if (weatherView != null)
		{
			weatherView.stopDraw();
		}
		
		
		Intent intent = null;
		
		// どのボタンを押されたか判別し、戻り値を設定
		switch (v.getId())
		{
			case R.id.bgBtn:		// 背景
				intent = GeneralManager.getInstance().makeMoeIntent(this, SettingBgChangeActivity.class); 		
				break;
			case R.id.costumeListBtn:		// コスチューム
				// Costume and voice both open PackageListActivity; the package category stored
				// here is what separates the two lists.
				intent = GeneralManager.getInstance().makeMoeIntent(this, PackageListActivity.class); 		
				GeneralManager.getInstance().setPackageCategory(GeneralManager.CATEGORY_TYPE.COSTUME);
				break;
			case R.id.creditsBtn:	// クレジット
				intent = GeneralManager.getInstance().makeMoeIntent(this, CreditActivity.class); 				
				break;
			case R.id.homeBtn:		// ホーム
				// Going home first resets the character to a standing, normal pose with no
				// situation.
				CharacterManager.getInstance().setCharaStatus(this, SituationManager.SITUATION_KIND.NON_SITUATION, GeneralManager.POSE_KIND.STANDUP, "NORMAL");
				intent = GeneralManager.getInstance().makeMoeIntent(this, MoeAlarmActivity.class); 				
				break;
			case R.id.lockBtn:		// ロック画面
				intent = GeneralManager.getInstance().makeMoeIntent(this, LockSettingActivity.class); 				
				break;
			case R.id.newsBtn:		// ニュース
				intent = GeneralManager.getInstance().makeMoeIntent(this, NewsActivity.class); 				
				break;
			case R.id.timerBtn:		// タイマー
				intent = GeneralManager.getInstance().makeMoeIntent(this, TimerListActivity.class); 		
				break;
			case R.id.twitterBtn:	// ツイッター
				intent = GeneralManager.getInstance().makeMoeIntent(this, SettingTweetActivity.class); 				
				break;
			case R.id.usageBtn:		// ヘルプ
				intent = GeneralManager.getInstance().makeMoeIntent(this, SettingUsageActivity.class); 				
				break;
			case R.id.userSettingBtn:	// ユーザー設定
				intent = GeneralManager.getInstance().makeMoeIntent(this, SettingUserProfileActivity.class); 		
				break;
			case R.id.voiceListBtn:	// ボイス
				intent = GeneralManager.getInstance().makeMoeIntent(this, PackageListActivity.class);
				GeneralManager.getInstance().setPackageCategory(GeneralManager.CATEGORY_TYPE.VOICE);
				break;
		}
		
		// Only the ids handled above produce an intent; any other id leaves the menu open.
		if (intent != null)
		{
			// 結果を返す
			startActivityForResult(intent, 1001);
			finish();
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	/**
	 * The menu button inherited from MoeActivity closes this screen when tapped here.
	 */
	@Override
	protected void clickMenuBtn()
	{
		// メニューを閉じる
		finish();
	}
	
	public void clickLine(View v)
	{		
		// The share link is the LINE message URL followed by two string resources joined by a
		// space.
		Uri uri = Uri.parse("http://line.naver.jp/R/msg/text/?"+getString(R.string.line_msg)+" "+getString(R.string.google_play_url));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
		
		finish();
	}

	// ダウンロード完了後処理
	@Override
	public void downloadCompleteCallback(String procName, String url, String downloadResult,
			DownloadAsyncTask.PROC_TYPE proc_type, ProgressBar progressBar, TextView progressTextView)
	{
		// ニュース情報取得
		ArrayList<String> rssList = MoeCommunicationXmlParser.GetXmlResultNews(downloadResult);
		
		// ニュース情報が取れなかった場合
		if (rssList == null)
		{
            mNewsTextView.setText(R.string.news_can_not_get_msg);
            return;
		}
		// ニュース情報が無い場合
		else if (rssList.size() == 0)
		{
            mNewsTextView.setText(R.string.news_can_not_get_msg);
            return;
		}
		
		// Only the first item of the feed is shown in the marquee.
		mNewsTextView.setText(rssList.get(0));
		
		// GAイベント送信(NewsSite)
		gaSendEvent(GA_EVENT_CATEGORY.LINK, GA_EVENT_ACTION.CLICKED, "NewsSite", 0L);
		// The news bar becomes tappable only after a successful load; before that, or after a
		// failure, taps on it do nothing.
		mNewsLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
        	public void onClick(View v)
			{
        		// GAイベント送信(NewsSite)
        		gaSendEvent(GA_EVENT_CATEGORY.LINK, GA_EVENT_ACTION.CLICKED, "NewsSite", 0L);
        		
        		Intent intent = GeneralManager.getInstance().makeMoeIntent(v.getContext(), NewsActivity.class);
        		
        		// 結果を返す.
        		startActivityForResult(intent, 1001);
        		finish();
			}
        });
	}

	@Override // ダウンロード完了後処理
	public void downloadCompleteCallback(String procName, File downloadResultFile,
			DownloadAsyncTask.PROC_TYPE proc_type, ProgressBar progressBar, TextView progressTextView)
	{
		// 使用しない
	}

	@Override // ダウンロードキャンセル時処理
	public void downloadCancelCallback(String procName, DownloadAsyncTask.PROC_TYPE proc_type)
	{
		// 使用しない
	}

	@Override // ダウンロードエラー時処理
	public void downloadFailedCallback(String procName,
			ProgressBar progressBar, TextView progressTextView)
	{
		// A failed download shows the same message as an empty or unreadable feed.
		mNewsTextView.setText(R.string.news_can_not_get_msg);
	}
}
