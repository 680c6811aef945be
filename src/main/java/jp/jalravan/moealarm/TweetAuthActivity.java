package jp.jalravan.moealarm;

import android.os.Bundle;

import jp.jalravan.utility.MyActivity;

/**
 * Twitterアカウント認証画面 (SettingTweetActivityから起動)
 */
public class TweetAuthActivity extends MoeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        displayTitle = getString(R.string.tweet_setting);
        mFullScreenFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tweet_auth_activity);
    }
}
