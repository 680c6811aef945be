/*
 * Loads tweet templates, grouped by situation, from an XML resource and posts one of them to
 * Twitter through twitter4j. Until initialize fills DictTweetObject, every lookup returns null and
 * nothing is posted. Each procTweetDate call works on its own new thread. It picks a template at
 * random or by index, fills its placeholders from the dates, SettingManager and CharacterManager,
 * and posts it with the access token stored in SettingManager. One instance is created eagerly and
 * shared through getInstance; InitializeTweetObject and setTweetObject replace its
 * TwitterCntlObject with one preset to the consumer key, secret and callback URL.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.XmlDataCreate;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TweetManager {
	// 定数
	public static final String CALLBACK_URL = "jp.jalravan.moealarm://";
	public static final String TWEET_URL = "http://bit.ly/tWRQ71";
	public static final String OAUTH_CHECK_TEXT = "https://api.twitter.com/oauth/authorize";
	public static final String USER_STREAM_BASE_URL = "https://userstream.twitter.com/1.1/user.json";
	public static final String EXTRA_OAUTH_VERIFIER_NAME = "oauth_verifier";
	public static final String EXTRA_OAUTH_TOKEN_NAME = "oauth_token";
	public static final String EXTRA_AUTH_URL_NAME = "auth_url";

	// コンシューマキー
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET =
			"YOUR_CONSUMER_SECRET";

	// インスタンス
	private static final TweetManager instance = new TweetManager();
	/**
	 * Resource ID of the tweet XML, handed to XmlDataCreate by initialize; it stays 0 until
	 * setXmlResourcesId is called.
	 */
	private int res_id = 0;
	/**
	 * Maps a situation name to its candidate tweet templates; initialize replaces the whole map,
	 * and the procTweetDate threads read it.
	 */
	public HashMap<String, ArrayList<String>> DictTweetObject =
			new HashMap<String, ArrayList<String>>();
	public TwitterCntlObject twitterCntlObject = new TwitterCntlObject();
	private WebView myWebView = null;
	private String myApp = "";
	private String myDelegate = "";

	public TweetManager() {
	}

	public static synchronized TweetManager getInstance() {
		return instance;
	}

	/**
	 * xmlのリソースIDを外部からセットする（）
	 *
	 * @param res_id
	 */
	public void setXmlResourcesId(int res_id) {
		this.res_id = res_id;
	}

	/**
	 * xmlのリソースIDを返却する。
	 *
	 * @return
	 */
	public int getXmlResourcesId() {
		return this.res_id;
	}

	/**
	 * Webviewを返却する。
	 * @return
	 */
	public WebView getMyWebView() {
		return this.myWebView;
	}

	/**
	 * Webviewを外部からセットする（）
	 *
	 * @param myWebView
	 */
	public void setMyWebView(WebView myWebView) {
		this.myWebView = myWebView;
	}

	/**
	 * アプリケーションを返却する。
	 * @return
	 */
	public String getMyApp() {
		return this.myApp;
	}

	/**
	 * アプリケーションを外部からセットする（）
	 *
	 * @param myApp
	 */
	public void setMyApp(String myApp) {
		this.myApp = myApp;
	}

	/**
	 * デリゲートを返却する。
	 * @return
	 */
	public String getMyDelegate() {
		return this.myDelegate;
	}

	/**
	 * デリゲートを外部からセットする（）
	 *
	 * @param myDelegate
	 */
	public void setMyDelegate(String myDelegate) {
		this.myDelegate = myDelegate;
	}

	/**
	 * 連想配列とつぶやきオブジェクトを生成する
	 * @param context
	 * @return
	 */
	public boolean initialize(Context context) {
		// xml rootタグを取得
		XmlDataCreate.getInstance().setXmlResourcesId(this.res_id);
		// The resource ID has just been set on the shared XmlDataCreate instance; called with
		// empty parent and key, getDict yields the root that the following calls are given as
		// parent.
		String root = XmlDataCreate.getInstance().getDict(context, "", "");
		// 辞書の親のノードを調べる
		ArrayList<String> arr_parentDict = new ArrayList<String>();
		// Each string in this list is used below as a child key and becomes a key of
		// DictTweetObject.
		arr_parentDict = XmlDataCreate.getInstance().getDictToArrayString(context, root,"");
		// 辞書の子のノードを調べる
		this.DictTweetObject = new HashMap<String, ArrayList<String>>();
		// Each parent key's dictionary is fetched from the root and flattened into a list stored
		// under that key; a repeated key overwrites the earlier list.
		for(int i=0; i<arr_parentDict.size(); i++){
			ArrayList<String> arr_childDict = new ArrayList<String>();
			String strChildKey = arr_parentDict.get(i).toString();
			String childDict = XmlDataCreate.getInstance().getDict(context, root, strChildKey);
			arr_childDict= new ArrayList<String>(XmlDataCreate.getInstance().getDictToArrayString(context, childDict, ""));
			this.DictTweetObject.put(strChildKey, arr_childDict);
		}
		return true;
	}

	/**
	 * つぶやきクラスを初期化
	 */
	public void InitializeTweetObject(WebView wv, String app, String deleget) {
		// Replaces the shared TwitterCntlObject, so a reference obtained earlier from
		// getTweetObject no longer matches the current one.
		this.twitterCntlObject = new TwitterCntlObject();
		setMyApp(app);
		// プロパティ設定
		this.twitterCntlObject.setConsumerKey(CONSUMER_KEY);
		this.twitterCntlObject.setConsumerSecre(CONSUMER_SECRET);
		this.twitterCntlObject.setCallBackUrl(CALLBACK_URL);
		this.twitterCntlObject.setOauthWebView(wv);
	}

	/**
	 * つぶやきクラスを初期化
	 */
	public void setTweetObject() {
		this.twitterCntlObject = new TwitterCntlObject();

		// プロパティ設定
		this.twitterCntlObject.setConsumerKey(CONSUMER_KEY);
		this.twitterCntlObject.setConsumerSecre(CONSUMER_SECRET);
		this.twitterCntlObject.setCallBackUrl(CALLBACK_URL);
		// Same setup as InitializeTweetObject, but with no WebView and without touching myApp.
		this.twitterCntlObject.setOauthWebView(null);
	}

	/**
	 * twitterCntlObjectを返却する
	 * @return
	 */
	public TwitterCntlObject getTweetObject() {
		return this.twitterCntlObject;
	}

	/**
	 * つぶやきを送信する
	 * @param wakeupDate
	 * @param sleepCount
	 */
	public void procTweetDate(String situationName, final Date wakeupDate, final Date alarmDate, final int sleepCount) {
		// Each call starts its own thread, so the lookup, placeholder replacement and network post
		// stay off the caller's thread; nothing is reported back.
		new Thread(new Runnable() {
			public void run() {
				// 状況別つぶやきを取得
				String tweet = TweetManager.this.situationTweetGet(situationName);
				// A situation with no templates means nothing is posted.
				if (tweet == null) return;
				// つぶやき内に含まれる文言を置き換え
				tweet = TweetManager.this.replaceTweetString(tweet, wakeupDate, alarmDate, sleepCount);

				TweetManager.this.tweeting(tweet);
			}
		}).start();
	}

	/**
	 * つぶやきを送信する
	 * @param wakeupDate
	 * @param sleepCount
	 */
	public void procTweetDate(String situationName, final int offsetTxt, final Date wakeupDate, final Date alarmDate, final int sleepCount) {

		// Same as the random variant, but posts the tweet at index offsetTxt.
		new Thread(new Runnable() {
			public void run() {
				// 状況別つぶやきを取得
				String tweet = TweetManager.this.situationTweetGet(situationName, offsetTxt);
				if (tweet == null) return;
				// つぶやき内に含まれる文言を置き換え
				tweet = TweetManager.this.replaceTweetString(tweet, wakeupDate, alarmDate, sleepCount);

				TweetManager.this.tweeting(tweet);
			}
		}).start();
	}

	 /**
	  * 状況に応じた記事を取得する
	 * @param situationName 状況名
	 * @return 記事
	 */
	private String situationTweetGet(String situationName) {
		// 状況別キーに紐づくArrayListからランダムで取得
		ArrayList<String> tweets = new ArrayList<String>();
		tweets = this.DictTweetObject.get(situationName);
		// 件数を確認

		if(tweets == null || tweets.size() == 0) {
			return null;
		}
		// nextInt(size) returns 0 to size-1; with 3 templates, index 0, 1 or 2 is chosen.
		return tweets.get(GeneralLibrary.makeRandomInstance().nextInt(tweets.size())).toString();
	}

	 /**
	  * 状況に応じた記事を取得する
	 * @param situationName 状況名
	 * @param offsetTxt つぶやきインデックス
	 * @return 記事
	 */
	private String situationTweetGet(String situationName, int offsetTxt) {
		// 状況別キーに紐づくArrayListからインデックスで取得
		ArrayList<String> tweets = new ArrayList<String>();
		tweets = this.DictTweetObject.get(situationName);
		// 件数を確認

		if(tweets == null || tweets.size() == 0) {
			return null;
		}
		String tweet = "";
		try {
			// Any exception here, including an out-of-range index, is turned into an empty string.
			tweet = tweets.get(offsetTxt).toString();
		} catch (Exception e) {
		  tweet = "";
		}
		return tweet;
	}

	 /**
	  * つぶやき内で使用されるキーワードを置き換える
	  * @param tweet 元になる文字列
	  * @param wakeupDate 起床時間日時
	  * @param sleepCount 何度寝したか
	 * @return 変換後の文字列
	 */
	private String replaceTweetString(String tweet, Date wakeupDate, Date alarmDate, int sleepCount) {
		// MM月dd日 turns 5 March into 03月05日; HH is the 24-hour clock, so 7:05 pm becomes 19時05分.
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH時mm分");
		SimpleDateFormat sdfAlarm = new SimpleDateFormat("HH時mm分");

		// おにーちゃんの置き換え
		if(SettingManager.getInstance().getUserName() != "") {
			// The user name is prefixed before the gender swap, so おにーちゃん becomes the name plus
			// おにーちゃん, and then the name plus おねーちゃん for a woman.
			tweet = tweet.replace("おにーちゃん",  SettingManager.getInstance().getUserName() + "おにーちゃん" );
			tweet = tweet.replace("オニーチャン",  SettingManager.getInstance().getUserName() + "オニーチャン" );
		}

		// おにーちゃんの性別置き換え
		if(SettingManager.getInstance().getUserGender() == SettingManager.USER_GENDER.WOMAN) {
			tweet = tweet.replace("おにーちゃん", "おねーちゃん");
			tweet = tweet.replace("オニーチャン", "オネーチャン");
		}

		// 日時置き換え
		tweet = tweet.replace("${DATE}", sdfDate.format(wakeupDate).toString());
		tweet = tweet.replace("${TIME}", sdfTime.format(wakeupDate).toString());
		// When alarmDate is null, ${ALARM} is left in the text unchanged.
		if (alarmDate != null)
			tweet = tweet.replace("${ALARM}", sdfAlarm.format(alarmDate).toString());
		// キャラクター名
		tweet = tweet.replace("${CHARACTER}", CharacterManager.getInstance().getCharaceterName());
		// 経過時間の置き換え
		if (sleepCount != 0) {
			// Minutes are truncated and replaced only when sleepCount is nonzero: alarm 07:00 and
			// wakeup 07:30 give 1,800,000 ms, /1000 = 1800 s, /60 = 30, so ${ELAPSED} becomes 30分.
			double dif = wakeupDate.getTime() - alarmDate.getTime();
			dif = dif / 1000;
			dif = dif / 60;
			tweet = tweet.replace("${ELAPSED}", String.valueOf((int)dif) + "分");
		}

		// URLを加える
		tweet = tweet.concat(" " + TWEET_URL);

		// The URL is appended after a space whatever the text holds.
		return tweet;
	}

	 /**
	  * つぶやく
	  * @param tweet つぶやく文字列
	 */
	private void tweeting(String tweet) {
		// A new twitter4j client is built for each post from the access token in SettingManager
		// and this class's consumer key and secret.
		final String accessTokenKey = SettingManager.getInstance().getAccessTokenKey();
		final String accessSecretKey = SettingManager.getInstance().getAccessTokenSecret();

		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		confbuilder.setOAuthAccessToken(accessTokenKey)
		           .setOAuthAccessTokenSecret(accessSecretKey)
		           .setOAuthConsumerKey(TweetManager.CONSUMER_KEY)
		           .setOAuthConsumerSecret(TweetManager.CONSUMER_SECRET);
		TwitterFactory tf = new TwitterFactory(confbuilder.build());
		Twitter twitter = tf.getInstance();

		// A TwitterException is only printed; the thread ends without any result.
		try {
			twitter.updateStatus(tweet);
		} catch (TwitterException te) {
			te.printStackTrace();
		}
	}

}
