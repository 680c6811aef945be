/*
 * Screen for turning tweeting on or off. onResume shows the stored Twitter screen name and loads
 * the saved flag into isTweet. The on and off buttons change only isTweet and how the buttons
 * look, and ClickTweetOkBtn writes isTweet to SettingManager and closes the screen. The account
 * button opens TweetAuthActivity for a result and shows a progress bar until onActivityResult;
 * onResume then runs again and reads the screen name, which may have changed. The two buttons act
 * as a radio pair, shown through setPressed rather than a checked state.
 */
package jp.jalravan.moealarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.jalravan.utility.MyActivity;

/**
 * ツイート設定画面
 *
 */
public class SettingTweetActivity extends MoeActivity {

    private Button tweetOnBtn = null;
    private Button tweetOffBtn = null;

    /**
     * Choice shown on screen; it reaches the settings file only in ClickTweetOkBtn, or in onResume
     * when no screen name is set.
     */
    private boolean isTweet = false;
    
	/**
	 * 画面生成処理
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		displayTitle = getString(R.string.tweet_setting);
		mFullScreenFlag = true;
		mMediaVolumeCtrlFlag = true;
		mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_tweet);
		
		// 音声案内(ツイート設定を開いたときの案内)
        VoiceManager.getInstance().situationVoicePlay(this, "START_TWEET_SETTING");
        
		// ツイートを使うボタンのタッチイベントをセット
		tweetOnBtn = (Button)findViewById(R.id.TweetOnBtn);
		// Returning false on ACTION_DOWN lets the Button show its usual press. Consuming ACTION_UP
		// skips the Button's own release handling, so the pressed state set in ClickTweetOnBtn
		// stays as the selection mark.
		tweetOnBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				 if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
					 ClickTweetOnBtn(view);
					 return true;
				 }
				 return false;
			} 
		});
		
		// ツイートを使わないボタンのタッチイベントをセット
		tweetOffBtn = (Button)findViewById(R.id.TweetOffBtn);
		tweetOffBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				 if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
					 ClickTweetOffBtn(view);
					 return true;
				 }
				 return false;
			} 
		});
	}
	
    /**
     * 画面再開時処理
     */
	@Override
	protected void onResume() {
		super.onResume();
		
		String twitterScreennName = SettingManager.getInstance().getTwitterScreenName();
		
		// Twitterのスクリーン名を表示
		EditText tweetAccountEditText = (EditText)findViewById(R.id.TweetAccountEditText);
		tweetAccountEditText.setText(twitterScreennName);

		// Twitterのスクリーン名に何も設定されていなければ、ツイートを使わない状態にする
		if( twitterScreennName.equals("") ){
			isTweet = false;
			tweetOnBtn.setPressed(false);
			tweetOffBtn.setPressed(true);
			tweetOnBtn.setClickable(false);
			SettingManager.getInstance().setTwitterFlg(isTweet);
			SettingManager.getInstance().writeSetting(this);
		}else{
			tweetOnBtn.setClickable(true);
			// Twitterフラグを設定ファイルから取得して表示
			isTweet = SettingManager.getInstance().getTwitterFlg();
			if(isTweet){
				tweetOnBtn.setPressed(true);
				tweetOffBtn.setPressed(false);
			}else{
				tweetOnBtn.setPressed(false);
				tweetOffBtn.setPressed(true);
			}
		}
	}
	
	/**
	 * startActivityForResultで呼び出したActivityが終了した際の処理です。<br>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// スーパークラスのメソッドを呼び出します。
		super.onActivityResult(requestCode, resultCode, data);
		
		// プログレスバー解除
		hideProgressBar();
	}
	
    /**
     * 画面破棄時処理
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * アカウント設定ボタン押下時の処理
     */
    public void ClickTweetAuthSettingBtn(View view) {
    	showProgressBar();
    	// Request code 1000 is not checked in onActivityResult, which hides the progress bar for
    	// any returning result.
    	startActivityForResult(GeneralManager.getInstance().makeMoeIntent(this, TweetAuthActivity.class), 1000);
    }
    
    /**
     * ツイートを使うボタン押下時の処理
     */
    public void ClickTweetOnBtn(View view) {
        // 音声案内変更しましたね？
     	VoiceManager.getInstance().situationVoicePlay(this, "CHANGE_TWEET_SETTING");
		// Only the in-memory choice changes here; nothing is written until ClickTweetOkBtn.
		isTweet = true;
		tweetOnBtn.setPressed(true);
		tweetOffBtn.setPressed(false);
    }
    
    /**
     * ツイートを使わないボタン押下時の処理
     */
    public void ClickTweetOffBtn(View view) {
        // 音声案内変更しましたね？
    	VoiceManager.getInstance().situationVoicePlay(this, "CHANGE_TWEET_SETTING");
		isTweet = false;
		tweetOnBtn.setPressed(false);
		tweetOffBtn.setPressed(true);
	}
    
    /**
     * 決定ボタン押下時の処理
     */
    public void ClickTweetOkBtn(View view) {
    	// 音声案内(ツイート設定を閉じたときの案内)
        VoiceManager.getInstance().situationVoicePlay(this, "FINISH_TWEET_SETTING");
    	
        // ボタン選択状態を記録
		SettingManager.getInstance().setTwitterFlg(isTweet);
		// Written before finish() so the choice is stored as the screen closes.
		SettingManager.getInstance().writeSetting(this);
		finish();
    }
    
    /**
     * キー入力イベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	return super.moeDispatchKeyEvent(event);
    }
}
