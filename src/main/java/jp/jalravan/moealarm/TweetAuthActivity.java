/*
 * Links an account through OAuth 1.0a inside a WebView. A background thread gets a request token
 * for the callback URL and loads its authorization page. When the WebView is about to navigate to
 * the callback URL, the verifier is read from the query string. A second thread exchanges the
 * request token and verifier for an access token, writes the screen name, token and secret to the
 * settings, and closes the screen. The requestToken field is shared by both threads; it is set
 * before the authorization page loads, so it exists by the time the callback arrives.
 */
package jp.jalravan.moealarm;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.jalravan.utility.MyActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitterアカウント認証画面 (SettingTweetActivityから起動)
 * OAuth 1.0a: リクエストトークンを取り、認可ページをWebViewに表示し、CALLBACK_URLに戻ったら
 * oauth_verifierでアクセストークンを取って設定に保存し、閉じる。
 */
public class TweetAuthActivity extends MoeActivity {

    private Twitter twitter = null;
    private RequestToken requestToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        displayTitle = getString(R.string.tweet_setting);
        mFullScreenFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tweet_auth_activity);

        final WebView webView = (WebView) findViewById(R.id.tweetAuthWebView);
        TweetManager.getInstance().setMyWebView(webView);
        TweetManager.getInstance().InitializeTweetObject(webView, getPackageName(), getLocalClassName());
        final TwitterCntlObject tweetObject = TweetManager.getInstance().getTweetObject();
        tweetObject.startRequestToken();

        // 認可ページからCALLBACK_URLへ戻るときは、ページを開かずにアクセストークンを取りに行く
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL loads normally in the WebView; only URLs that start with the
                // callback URL are intercepted.
                if (!url.startsWith(tweetObject.getCallBackUrl())) {
                    return false;
                }
                String verifier = Uri.parse(url).getQueryParameter(TweetManager.EXTRA_OAUTH_VERIFIER_NAME);
                // 認可されなかった(キャンセル)場合はoauth_verifierが無い
                if (verifier == null) {
                    // Without a verifier the authorization was not granted, and the screen closes
                    // without writing anything.
                    finish();
                } else {
                    requestAccessToken(verifier);
                }
                // Returning true keeps the WebView from loading the callback URL itself.
                return true;
            }
        });

        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        // The consumer key and secret are the first two elements of getConsumer.
        confbuilder.setOAuthConsumerKey(tweetObject.getConsumer()[0])
                   .setOAuthConsumerSecret(tweetObject.getConsumer()[1]);
        twitter = new TwitterFactory(confbuilder.build()).getInstance();

        // 通信はメインスレッドでは行えないため別スレッドで
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Network calls run off the main thread; only loadUrl is posted back to the UI
                    // thread.
                    requestToken = twitter.getOAuthRequestToken(tweetObject.getCallBackUrl());
                    final String authUrl = requestToken.getAuthorizationURL();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            webView.loadUrl(authUrl);
                        }
                    });
                } catch (TwitterException te) {
                    te.printStackTrace();
                    // On failure the screen closes without showing a page.
                    finish();
                }
            }
        }).start();
    }

    /**
     * アクセストークンを取得して設定ファイルに保存し、画面を閉じる
     * @param verifier 認可ページが返したoauth_verifier
     */
    private void requestAccessToken(final String verifier) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    SettingManager.getInstance().writeAccessTokenData(TweetAuthActivity.this,
                            accessToken.getScreenName(), accessToken.getToken(), accessToken.getTokenSecret());
                } catch (TwitterException te) {
                    te.printStackTrace();
                }
                // The screen closes whether or not the exchange and the write succeeded.
                finish();
            }
        }).start();
    }
}
