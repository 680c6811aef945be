/*
 * Holds the settings for a Twitter OAuth exchange: consumer key and secret, callback URL, the
 * WebView used for sign-in, and the endpoint URLs. TweetManager creates and fills it through the
 * setters. startRequestToken copies the consumer pair into the consumer array.
 */
package jp.jalravan.moealarm;

import android.app.Application;
import android.webkit.WebView;

public class TwitterCntlObject {
	private Application myApp;
	private String ConsumerKey;
	private String ConsumerSecre;
	private String CallBackUrl;
	private int myDelegate;
	private String[] consumer;
	private String accessToken;
	public Boolean blnInit;
	private WebView oauthWebView;



	public String getConsumerKey(){
		return this.ConsumerKey;
	}

	public void setConsumerKey(String key){
		this.ConsumerKey = key;
	}

	public String getConsumerSecre(){
		return this.ConsumerSecre;
	}

	public void setConsumerSecre(String sec){
		this.ConsumerSecre = sec;
	}

	public String getCallBackUrl(){
		return this.CallBackUrl;
	}

	public void setCallBackUrl(String url){
		this.CallBackUrl = url;
	}

	public WebView getOauthWebView() {
		return this.oauthWebView;
	}

	public void setOauthWebView(WebView oauthWebView) {
		this.oauthWebView = oauthWebView;
	}

	public void setDelegate(int deleget){
		this.myDelegate = deleget;
	}

	public int getDelegate(){
		return this.myDelegate;
	}

	public void setMyApp(Application app){
		this.myApp = app;
	}

	public Application getMyApp(){
		return this.myApp;
	}

	public void setConsumer(String[] config) {
		this.consumer = config;
	}

	public String[] getConsumer() {
		return this.consumer;
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	// URL
    static final String TWITTER_CNTL_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
    static final String TWITTER_CNTL_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
    static final String TWITTER_CNTL_TWEET_URL = "http://api.twitter.com/1.1/statuses/update.json";
    static final String TWITTER_CNTL_FINISH_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/authorize?oauth_token=%@&force_login=true";



	public TwitterCntlObject(){
	}

	public void startRequestToken() {
		// Index 0 holds the key and index 1 the secret.
		String[] strAry = {"",""};
		// コンシューマ・キーとシークレットキー
		if(this.getConsumerKey() != "" && this.getConsumerSecre() != ""){
			strAry[0] = this.getConsumerKey();
			strAry[1] = this.getConsumerSecre();
		} else {
			// 初期値を入れる
			strAry[0] = TweetManager.CONSUMER_KEY;
			strAry[1] = TweetManager.CONSUMER_SECRET;
		}

		this.setConsumer(strAry);
	}

	public void backFromBrowser(String intentUrl) {
	}

	public void requestTokenTicket(String mPath, String mDatas) {
	}

	public void webViewFinishCallBackCheck(String url) {
	}

	public String getAccessTokenURL() {
		return TWITTER_CNTL_ACCESS_TOKEN_URL;
	}

	public String getRequestTokenURL(){
		return TWITTER_CNTL_REQUEST_TOKEN_URL;
	}

	public String getTweetURL(){
		return TWITTER_CNTL_TWEET_URL;
	}


}
