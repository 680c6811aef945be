/*
 * Keeps the app-wide state of an alarm app with a drawn character in one eagerly created
 * singleton, and offers static helpers for scheduling, notifications and server URLs. Views,
 * scaling rates, touch areas, snooze counters and wake-up mode live in instance fields, most
 * behind synchronized accessors that lock the singleton. Scheduling flows from an alarm setting
 * through setAlarmManager, which picks the next enabled weekday, to setAlarm, which writes a queue
 * row through MoeDBManager and registers a broadcast PendingIntent with AlarmManager only when no
 * row for that time exists yet, then rebuilds the single alarm notification. wakupProc ties these
 * together once the user is awake: it clears snooze state, reschedules an interrupted alarm,
 * refreshes the notification and picks the voice lines.
 */
package jp.jalravan.moealarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.jalravan.moealarm.InAppBilling.InAppBillingService;
import jp.jalravan.moealarm.InAppBilling.PurchaseCallback;
import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;

public class GeneralManager {
    // ログ出力(デバッグ)用：有効/無効
    public static boolean DEBUG_FLAG = false;
    //ダウンロードテーブルのデータを綜合で設定する(デバッグ)用：有効/無効
    public static boolean DOWNLOAD_TEST_FLAG = false;
    // PATエリア表示：有効/無効
    public static boolean PAT_AREA_VIEW_FLAG = false;
    // 課金機能対応：有効/無効
    public static boolean BILLING_FLAG = true;

    // 起床時間の判定秒
    public static final float NORMAL_WAKE_UP_TIME = 10; // 通常の秒
    /**
     * Threshold in seconds, checked in wakupProc against SituationManager's last situation time.
     * Above 60 selects the slow wake-up lines, below NORMAL_WAKE_UP_TIME (10) gives WAKEUP_EARLY,
     * and anything from 10 up to exactly 60 gives WAKEUP_NORMAL. Example: 45 seconds is neither
     * above 60 nor below 10, so it counts as normal.
     */
    public static final float SLOW_WAKE_UP_TIME = 1*60; // 遅い秒（分をかけて秒に変換）

    // アプリ識別子
    public static final String APP_ID = "weather_kanon";
    // GCM(Android)用の送信者ID
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    // 予約IDを使用した課金：有効/無効
    public static boolean BILLING_USE_RESERV_ID_FLAG = false;

    // GoogleCloudMessageRegister/UnRegister
    public static final String MOE_GCM_ID_REGISTER  = "register.php";
    public static final String MOE_GCM_ID_UNREGISTER  = "unregister.php";
    public static final String MOE_STAGING_GCM_ID_REGISTER  = "staging_register.php";
    public static final String MOE_STAGING_GCM_ID_UNREGISTER  = "staging_unregister.php";

    /**
     * Selects which base URL set applies; makeMoeServerDomainUrl maps each constant to its server
     * URL. Changing SERVER_CONNECT_MODE below switches every URL built by the helpers in this
     * class.
     */
    public static enum SERVER_CONNECT_MODE_TYPE {
        PRODUCTION        // サーバー：本番環境/プッシュ：本番環境
        , STAGING           // サーバー：ステージング環境/プッシュ：ステージング環境
        , DEVELOP           // 全てローカル環境（サーバーから別途起動）
    }
    //　サーバー接続先設定 ステージング環境か、本番環境かの切り替え処理
    public static final SERVER_CONNECT_MODE_TYPE SERVER_CONNECT_MODE = SERVER_CONNECT_MODE_TYPE.PRODUCTION;

    // サーバー/プッシュBaseUrl
    public static final String MOE_PRODUCTION_SERVER_URL = "http://api.example/";
    public static final String MOE_STAGING_SERVER_URL = "http://stg.api.example/";
    public static final String MOE_DEVELOP_SERVER_URL = "http://dev.api.example/";

    /**
     * Push base URLs per connection mode; production and staging share one address here, so only
     * the develop mode changes the push target.
     */
    public static final String MOE_PRODUCTION_PUSH_URL = "http://push.api.example/";
    public static final String MOE_STAGING_PUSH_URL = "http://push.api.example/";
    public static final String MOE_DEVELOP_PUSH_URL = "http://localhost/";

    // サーバー/プッシュ共通 ApiVersion
    public static final String MOE_SERVER_API_VERSION = "api/v1/";

    // Itemサーバー ※APIバージョン以降
    public static final String MOE_SERVER_ITEM_XML = "item.xml?";
    /**
     * The JSON names sit beside the XML ones; makeMoeServerItemUrl and makeMoeServerPropertyUrl
     * below both build XML paths.
     */
    public static final String MOE_SERVER_ITEM_JSON = "item.json?";

    // Propertyサーバー ※APIバージョン以降
    public static final String MOE_SERVER_PROPERTY_XML = "property.xml?";
    public static final String MOE_SERVER_PROPERTY_JSON = "property.json?";

    // 通信共通：app_idパラメータ
    public static final String MOE_SERVER_APP_ID = "app_id=1&";

    // Itemサーバー ※一部URL
    public static final String MOE_SERVER_ITEM_ID = "item_id=";

    // Propertyサーバー ※一部URL
    public static final String MOE_SERVER_CATEGORY_ID = "&category=";

    // 会社URL
    public static final String CORP_URL = "http://www.corp.example";
    // 会社概要URL
    public static final String INFO_URL = CORP_URL + "/application_policy.html";

    public static final int DURING_ALARM_TIMER_INIT = -1;
    // 放置機能秒数
    public static final int NOT_WAKE_UP_TIME_INTERVAL = 900; // 15min(60*15)
    /**
     * One-minute counterpart of the 900-second (15-minute) interval above, for debug runs.
     */
    public static final int NOT_WAKE_UP_TIME_INTERVAL_DEBUG = 1*60; // 1min(1*60)

    // スヌーズアラーム間隔(分)(本番は5分/デバッグだと1分)
    public static final int SNOOZE_INTERVAL = 5;
    /**
     * Minutes, not seconds: the production snooze waits 5 minutes, the debug value 1.
     */
    public static final int SNOOZE_INTERVAL_DEBUG = 1;

    // AlarmManagerから起動した時、onActivityResultのrequestCodeに渡すcode
    public static String ACTIVITY_INTENT_NAME = "moe_intent" ;
    /**
     * Both makeMoeIntent overloads put this value under the extra name ACTIVITY_INTENT_NAME, so a
     * receiver can tell the intent came from those helpers by reading that extra and comparing it
     * with 1234.
     */
    public static final int ACTIVITY_INTENT_CODE = 1234 ;
    // AlarmManagerのrequestCode
    public static final int ACTIVITY_REQUEST_CODE = 1000;
    /**
     * Request codes 1000 to 1005 are all distinct, so each started activity's result can be told
     * apart in onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_TIMER = 1001;
    public static final int ACTIVITY_REQUEST_GALLERY = 1002;
    public static final int ACTIVITY_REQUEST_CAMERA = 1003;
    public static final int ACTIVITY_REQUEST_TRIMMING = 1004;
    public static final int ACTIVITY_REQUEST_APPLIPROMOTION = 1005;

    // 広告の高さ(dp)
    private static final int AD_HEIGHT = 50;

    /**
     * Created when the class loads, so getInstance never returns null and needs no lazy check; the
     * static helpers here that read instance state all go through it.
     */
    private static final GeneralManager instance = new GeneralManager();

    /**
     * Reassigned from the given context on every sendNotification call; unsetAlarmNotification
     * looks the service up itself instead of using this field.
     */
    private static NotificationManager mNotificationManager;

    // 常駐画面表示用Flag
    private final int FLAG_DISMISS_KEYGUARD =
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON +
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD ;

    /**
     * Picks the text of the alarm notification: ALARM_HAS_BEEN_SET shows the set message with
     * snooze or weekday and HH:mm, DURING_THE_ALARM shows the ringing message and makes the
     * notification ongoing.
     */
    public static enum ALARM_NOTIFICATION_KIND {
        ALARM_HAS_BEEN_SET
        , DURING_THE_ALARM
    }

    /**
     * NORMAL is the resting position; UP moves the character origin and its wake-up head area up
     * by AD_HEIGHT. changeCharaDrawPos switches between the two.
     */
    public static enum CHARA_POS_STATUS {
        NORMAL
        , UP
    }
    // キャラクタ描画位置の状態
    private CHARA_POS_STATUS charaPosStatus = null;
    // キャラクタ座標（タッチ座標を調査するなどに使用する）
    private Point charaOriginPos = null;

    // 体を叩ける範囲
    private Rect wakeupHeadAreaRect = null;
    /**
     * Like wakeupHeadAreaRect these are set from outside through their setters; changeCharaDrawPos
     * shifts only wakeupHeadAreaRect, so these keep their coordinates when the position status
     * changes.
     */
    private Rect normalHeadAreaRect = null;
    private Rect chestAreaRect = null;
    private Rect thighsAreaRect = null;
    private Rect watchAreaRect = null;

    // 起床モード（０：起床以外、１：起床、２：起床後設定）
    public static enum WAKEUP_MODE_KIND {
        WAKEUP_MODE_NONE
        , WAKEUP_MODE_WAKEUPING
        , WAKEUP_MODE_SETTING
    }

    // キャラクタの身体部位
    public static enum COSTUME_PARTS_KIND {
        BODY
        , EYE
        , MOUTH
        , OPTION
    }

    // キャラクタの姿勢
    public static enum POSE_KIND {
        /**
         * NONE and MAX_CNT are not real poses: NONE marks an undefined pose for validation and
         * MAX_CNT's ordinal equals the number of entries before it.
         * changeCharaDrawPosByPurchaseStatus leaves STANDUP and SLEEP in place when not purchased.
         */
        STANDUP
        , WAKEUP
        , WEATHER
        , SLEEP
        , NONE // 定義無しの場合のバリデーション用
        , MAX_CNT
    }

    // 天気情報詳細内容種別
    public static enum WEATHER_KIND {
        /**
         * KIND_MAX_CNT follows the six real kinds, so its ordinal, 6, equals their count.
         */
        FORECAST // 天気
        , TEMP // 気温
        , HUMIDITY // 湿度
        , WIND_SPEED // 風速
        , RAINFALL // 降雨量
        , UV // 紫外線量
        , KIND_MAX_CNT
    }

    // 天気情報バー表示レベル
    public static enum WEATHER_BAR_LEVEL {
        /**
         * Levels 0 to 5 have ordinals 0 to 5, so ordinal() reads as the level number; KIND_MAX_CNT
         * has ordinal 6, the number of levels.
         */
        LEVEL_0
        , LEVEL_1
        , LEVEL_2
        , LEVEL_3
        , LEVEL_4
        , LEVEL_5
        , KIND_MAX_CNT
    }

    // 天気情報音声レベル
    public static enum WEATHER_VOICE_LEVEL {
        /**
         * Ordered from highest to lowest, so a smaller ordinal means a higher level; KIND_MAX_CNT,
         * ordinal 7, counts the seven levels.
         */
        VERY_HIGH
        , HIGH
        , LITTLE_HIGH
        , MIDDLE
        , LITTLE_LOW
        , LOW
        , VERY_LOW
        , KIND_MAX_CNT
    }

    // 天気情報ナビゲーションバーで取得データエラー時の表示
    public static enum WEATHER_CONNE_ERROR {
        /**
         * Stored in weatherConneError, which starts at NON until a result is set; WEATHER_END
         * marks a normal response rather than a failure.
         */
        NETWORK_ERROR // ネットワークエラー
        , GPS_ERROR // GPS取得エラー
        , WEATHER_GET_ERROR // 天気情報取得失敗
        , EXCEPTION_ERROR // 予期せぬエラー
        , WEATHER_END // レスポンス正常
        , NON // 設定無し
    }

    // 誕生日音声No
    public static enum PLAY_VOICE_KIND {
        /**
         * KIND_MAX_CNT, ordinal 3, counts the three voice kinds before it.
         */
        NORMAL
        , CHARA_BIRTH_DAY
        , USER_BIRTH_DAY
        , KIND_MAX_CNT
    }

    // 誕生日判定
    public static enum BIRTH_DAY_KIND {
        /**
         * Result of judgBirthDay: NON when no birthday applies today, CHARA or USER for one of
         * them, BOTH only when the user's birthday equals the character's and that day is today.
         */
        NON
        , CHARA
        , USER
        , BOTH
    }


    /**
     * Filter steps cycled by nextValue in declaration order; the integer valueOf maps a stored
     * ordinal back to a constant.
     */
    public static enum CONTENTS_FILTER {
        FILTER_ALL			// ALL
        , FILTER_PRE_INSTALLED	// プリインストール済み
        , FILTER_NOT_PURCHASED 	// 未購入
        , FILTER_PURCHASED		// 購入済み
        , FILTER_NOT_DONWLOAD 	// 未ダウンロード
        ;
        /**
         * Linear search by ordinal, returning null for anything outside 0 to 4, such as valueOf(5)
         * or valueOf(-1). It overloads rather than replaces the built-in valueOf(String), since
         * the parameter type differs.
         */
        public static CONTENTS_FILTER valueOf(int obj){
            for (CONTENTS_FILTER v : CONTENTS_FILTER.values()) {
                if (v.ordinal() == obj) {
                    return v;
                }
            }
            return null;
        }

        // 引数で渡されたフィルタの次の値を返す
        public static CONTENTS_FILTER nextValue(CONTENTS_FILTER currentValue, CATEGORY_TYPE currentTabValue){
            int ordinal = currentValue.ordinal() + 1;
            // アドオンの場合はプリインストール済みをスキップする
            if(currentTabValue == CATEGORY_TYPE.ADDON && ordinal == CONTENTS_FILTER.FILTER_PRE_INSTALLED.ordinal()) ordinal++;

            CONTENTS_FILTER[] values = CONTENTS_FILTER.values();
            if(ordinal >= values.length) ordinal = 0;
            return valueOf(ordinal);
        }

    }

    public static enum CATEGORY_TYPE {
        COSTUME // コスチューム
        , VOICE // ボイス
        , ADDON
        ;
        /**
         * Same ordinal lookup as CONTENTS_FILTER.valueOf(int): 0 gives COSTUME, 1 VOICE, 2 ADDON,
         * anything else null.
         */
        public static CATEGORY_TYPE valueOf(int obj){
            for (CATEGORY_TYPE v : CATEGORY_TYPE.values()) {
                if (v.ordinal() == obj) {
                    return v;
                }
            }
            return null;
        }
    }

    // アラームキュー自動生成用
    public static enum WEEK_KIND {
        /**
         * Sunday must stay first: setAlarmManager maps Calendar.DAY_OF_WEEK minus 1 (Sunday 1
         * becomes 0) and setAlarmNotification maps Date.getDay() (Sunday 0) straight onto these
         * ordinals.
         */
        WEEK_SUN
        , WEEK_MON
        , WEEK_TUE
        , WEEK_WED
        , WEEK_THU
        , WEEK_FRI
        , WEEK_SAT
        ;
        /**
         * Returns null outside 0 to 6; the callers in this class only pass values in that range.
         */
        public static WEEK_KIND valueOf(int obj){
            for (WEEK_KIND v : WEEK_KIND.values()) {
                if (v.ordinal() == obj) {
                    return v;
                }
            }
            return null;
        }
    }

    // 会話状態のタイプ：アプリ起動後
    private boolean appStartingFlag = false;
    // 会話状態のタイプ：アプリ起動済み
    private boolean appStartedFlag = false;
    // 起床モード（０：起床以外、１：起床、２：起床後設定）
    private WAKEUP_MODE_KIND wakeUpModeKind = WAKEUP_MODE_KIND.WAKEUP_MODE_NONE;

    // データロードフラグ FALSE:未ロード TRUE:ロード完了
    private boolean dataLoadFlag = false;

    // 天気情報
    private WeatherDataInfo weatherDataInfo = null;

    // 天気情報取得エラー種別
    private WEATHER_CONNE_ERROR weatherConneError = WEATHER_CONNE_ERROR.NON;

    /**
     * Set by whoever creates the views; finalize stops drawing on both views before dropping them
     * and cancels the watch task.
     */
    private WatchAsyncTask wtask = null;
    private MoeView moeView = null;
    private WeatherView weatherView = null;

    // 各解像度の拡大率
    private double dpiRate = 0;

    // 画像をScalingしている率
    private double charaScallingRate = 0;
    // 背景画像をScalingしている率
    private double bgScallingRate = 0;
    /**
     * Set by setBgBitmap to centre the background horizontally at y 0, and cleared when no
     * background kind matches.
     */
    private Point bgOriginPos = null;

    // ノーマル座標⇔バナー、アイテム表示されてる場合の座標を切り換える
    private int posRate = 1;

    // 時計の針を格納
    private Rect handRect = null;
    // 時計の針の表示
    private boolean handVisible = false;

    // プログレス
    private int progressValue = 0;

    // ロック解除
    private KeyguardManager.KeyguardLock keyguardLock = null;
    /**
     * Holds only the lock from the latest retrunFromSleep call; returnFroomSleepRelease releases
     * it if still held.
     */
    private PowerManager.WakeLock wakeLock = null;

    // Tweet完了フラグ
    private boolean tweetFlag = false;
    // 「今何時か」ダイアログプレビューのタイマーObject
    private ElapsedTimer snoozeTimer = null;
    // スヌーズアラーム回数(スヌーズ画面表示時用)
    private int snoozeCnt = 0;
    // 睡眠状態（スヌーズ使用しない場合）用、起床画面表示時からカウント
    private int sleepCnt = 0;
    // スヌーズ時の「今何時か」ダイアログ（閉じる場合に使用する）
    AlertDialog snoozeDialog = null;

    // 背景Bitmap
    private Bitmap bgBitmap = null;

    // 背景を変更するための一時保存するパス
    private String tmpBgImagePath = "";

    // カメラで撮影された背景画像保存用
    private Uri cameraImageUri = null;

    // 文字列サイズ取得用
    private float scaledDensity = 1;

    // マナーモードフラグ：TRUE=マナーモード有効
    private boolean mannerModeFlag = false;
    // トップの天気ボタン非表示フラグ
    private boolean topWeatherBtnInvisibleFlag;
    // マナーモード時テキストラベル
    private Bitmap mannerModeTextLabel = null;
    // マナーモード時テキストラベル位置
    private PointF mannerModeTextLabelPos = null;

    // 中断した鳴動中のキュー
    private AlarmQueueObject duringAlarmQueue = null;

    private boolean menuDispFlag = false;


    // 契約中のコンテンツカテゴリ
    private CATEGORY_TYPE package_category = CATEGORY_TYPE.COSTUME;

    // InAppBillingが使用可能か?
    private boolean inAppBillingSupportedFlag = false;

    // リストア中か?
    private boolean isRestoring = false;

    // コンテンツ購入完了時のコールバック
    private PurchaseCallback packageInstallStatusChangeCallback = null;

    // コントレンツの一覧取得リクエスト送信フラグ
    private boolean contentsListRequestFlag = false;;

    /**
     * Private so the eagerly created instance below is the only one.
     */
    private GeneralManager() {
        // Exists only to defeat instantiation.
    }

    public static synchronized GeneralManager getInstance() {
        return instance;
    }

    /**
     * Resets session state to its starting values: clears the load and start flags, cancels the
     * watch task, stops and drops both views, and forgets geometry, background, weather,
     * manner-mode label, menu flag and the interrupted alarm queue. Snooze counters, wake-up mode
     * and billing flags are left as they are.
     */
    @Override
    public synchronized void finalize(){
        this.appStartingFlag = false;
        this.appStartedFlag = false;
        this.dataLoadFlag = false;
        this.handRect = null;
        if(this.wtask != null) {
            // true lets the task's thread be interrupted if it is already running, not just stops
            // a pending start.
            this.wtask.cancel(true);
            this.wtask = null;
        }
        if(this.moeView != null){
            // Drawing is stopped before the reference is dropped so the view is not left drawing
            // after this manager forgets it.
            this.moeView.stopDraw();
            this.moeView = null;
        }
        if(this.weatherView != null){
            this.weatherView.stopDraw();
            this.weatherView = null;
        }
        this.charaOriginPos = null;
        this.bgOriginPos = null;
        this.wakeupHeadAreaRect = null;
        this.normalHeadAreaRect = null;
        this.chestAreaRect = null;
        this.thighsAreaRect = null;
        this.bgBitmap = null;

        this.weatherDataInfo = null;

        this.mannerModeFlag = false;
        this.topWeatherBtnInvisibleFlag = false;
        this.mannerModeTextLabel = null;
        this.mannerModeTextLabelPos = null;

        this.duringAlarmQueue = null;

        this.menuDispFlag = false;

        this.charaPosStatus = null;
        this.contentsListRequestFlag = false;
    }

    // 最新コンテンツ一覧取得リクエスト実施フラグ
    public void setContentsListRequestFlag(boolean contentsListRequestFlag){
        this.contentsListRequestFlag = contentsListRequestFlag;
    }
    public boolean getContentsListRequestFlag(){
        return contentsListRequestFlag;
    }

    // モエサーバへの接続パスを組み立て
    public static String makeMoeServerItemUrl(String order, String direction){
        // Builds the domain URL plus api/v1/item.xml?app_id=1&, then appends order and direction.
        // Example: order date and direction desc end the path in
        // item.xml?app_id=1&order=date&direction=desc; with either one missing the string ends at
        // app_id=1&. Returns null only when the domain lookup does.
        String urlPath = null;
        urlPath = makeMoeServerDomainUrl();
        if(urlPath == null) return null;

        urlPath = urlPath + GeneralManager.MOE_SERVER_API_VERSION
                + GeneralManager.MOE_SERVER_ITEM_XML
                + GeneralManager.MOE_SERVER_APP_ID
        ;
        // Both parameters must be non-null and non-empty; one without the other is dropped rather
        // than sent alone.
        if(order != null && !order.equals("") && direction != null && !direction.equals("")){
            urlPath = urlPath + "order=" + order + "&" + "direction=" + direction;
        }

        return urlPath;
    }

    // サーバから情報取得用URL
    public static String makeMoeServerPropertyUrl(String itemId, ContentsPackageObject.CONTENTS_CATEGORY_TYPE category){
        // Builds the domain URL plus api/v1/property.xml?app_id=1&item_id= and the item id, adding
        // &category= and the index when a category is given. Example: item 42 with a category
        // whose getIndex() is 3 ends in item_id=42&category=3. A null itemId is concatenated as
        // the text null.
        String urlPath = null;
        urlPath = makeMoeServerDomainUrl();
        if(urlPath == null) return null;

        urlPath = urlPath + GeneralManager.MOE_SERVER_API_VERSION
                + GeneralManager.MOE_SERVER_PROPERTY_XML
                + GeneralManager.MOE_SERVER_APP_ID
                + GeneralManager.MOE_SERVER_ITEM_ID + itemId;
        if(category != null)
            urlPath = urlPath + GeneralManager.MOE_SERVER_CATEGORY_ID + category.getIndex();

        return urlPath;
    }

    // ドメインURL取得
    public static String makeMoeServerDomainUrl(){
        // Each of the three SERVER_CONNECT_MODE_TYPE constants has a case, so the default null
        // branch is reached only if a constant is added without a case here.
        String urlPath = null;
        // サーバ接続先の選択
        switch(GeneralManager.SERVER_CONNECT_MODE){
            case DEVELOP:
                urlPath = GeneralManager.MOE_DEVELOP_SERVER_URL;
                break;
            case STAGING:
                urlPath = GeneralManager.MOE_STAGING_SERVER_URL;
                break;
            case PRODUCTION:
                urlPath = GeneralManager.MOE_PRODUCTION_SERVER_URL;
                break;
            default:
                return null;
        }
        return urlPath;
    }


    /**
     * Returns two entries: mannerModeFlag tells whether the device ringer is silent or vibrate,
     * and mannerSwitchFlag is the app's stored manner flag, inverted when the device is in that
     * mode. Example: stored false with the ringer on vibrate gives mannerSwitchFlag true and
     * mannerModeFlag true; stored false with a normal ringer gives false and false.
     */
    public HashMap<String, Boolean> checkMannerMode(Context context){
        HashMap<String, Boolean> mannerModeFlagMap = new HashMap<String, Boolean>();

        // 端末がマナーモードの場合は切り替えフラグを反転して返す
        if(GeneralManager.isMannerMode(context)) {
            mannerModeFlagMap.put("mannerSwitchFlag", !GeneralManager.getInstance().getMannerModeFlag());
            mannerModeFlagMap.put("mannerModeFlag", true);
            return mannerModeFlagMap;
        }
        mannerModeFlagMap.put("mannerSwitchFlag", GeneralManager.getInstance().getMannerModeFlag());
        mannerModeFlagMap.put("mannerModeFlag", false);

        return mannerModeFlagMap;
    }

    // 端末がマナーモードか否
    public static boolean isMannerMode(Context context){
        // Vibrate counts as manner mode as well as silent; RINGER_MODE_NORMAL or any other value
        // returns false.
        AudioManager audioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return true;
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
        }
        return false;
    }

    // ボリューム
    public static boolean isSoundVolumeZero(Context context){
        // Checks only the music stream, which is separate from the ringer mode tested in
        // isMannerMode.
        AudioManager audioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return ( volume == 0 ) ? true : false;
    }

    /**
     * The synchronized accessors all lock the singleton, so a reader never sees a half-finished
     * changeCharaDrawPos, which takes the same lock.
     */
    public synchronized void setMenuDispFlag(boolean menuDispFlag){
        this.menuDispFlag = menuDispFlag;
    }
    public synchronized boolean getMenuDispFlag(){
        return this.menuDispFlag;
    }

    // 現在中断中の鳴動情報
    public synchronized void setDuringAlarmQueue(AlarmQueueObject duringAlarmQueue){
        this.duringAlarmQueue = duringAlarmQueue;
    }
    public synchronized AlarmQueueObject getDuringAlarmQueue(){
        return this.duringAlarmQueue;
    }

    // MannnerMode
    public synchronized void setMannerModeFlag(boolean mannerModeFlag){
        this.mannerModeFlag = mannerModeFlag;
    }
    public synchronized boolean getMannerModeFlag(){
        return this.mannerModeFlag;
    }

    public synchronized void setTopWeatherBtnInvisibleFlag(boolean topWeatherBtnInvisibleFlag){
        this.topWeatherBtnInvisibleFlag = topWeatherBtnInvisibleFlag;
    }
    public synchronized boolean getTopWeatherBtnInvisibleFlag(){
        return this.topWeatherBtnInvisibleFlag;
    }

    // マナーモード時マナーモードテキスト
    public synchronized void setMannerModeTextLabel(Bitmap mannerModeTextLabel){
        this.mannerModeTextLabel = mannerModeTextLabel ;
    }
    public synchronized Bitmap getMannerModeTextLabel(){
        return this.mannerModeTextLabel ;
    }
    public synchronized void setMannerModeTextLabelPos(PointF mannerModeTextLabelPos){
        this.mannerModeTextLabelPos = mannerModeTextLabelPos ;
    }
    public synchronized PointF getMannerModeTextLabelPos(){
        return this.mannerModeTextLabelPos ;
    }

    // 各dpiの拡大率
    public synchronized void setDpiRate(double dpiRate){
        this.dpiRate = dpiRate;
    }
    public synchronized double getDpiRate(){
        return this.dpiRate;
    }

    // 会話状態のタイプ：アプリ起動中
    public synchronized void setAppStartingFlag(boolean appStartingFlag){
        this.appStartingFlag = appStartingFlag;
    }
    public synchronized boolean getAppStartingFlag(){
        return this.appStartingFlag;
    }

    // 会話状態のタイプ：アプリ起動済み
    public synchronized void setAppStartedFlag(boolean appStartedFlag){
        this.appStartedFlag = appStartedFlag;
    }
    public synchronized boolean getAppStartedFlag(){
        return this.appStartedFlag;
    }

    public synchronized void setWatchAsyncTask(WatchAsyncTask wtask){
        this.wtask = wtask;
    }
    public synchronized WatchAsyncTask getWatchAsyncTask(){
        return this.wtask;
    }

    public synchronized void setMoeView(MoeView moeView){
        this.moeView = moeView;
    }
    public synchronized MoeView getMoeView(){
        return this.moeView;
    }

    public synchronized void setWeatherView(WeatherView weatherView){
        this.weatherView = weatherView;
    }
    public synchronized WeatherView getWeatherView(){
        return this.weatherView;
    }

    public synchronized void setCharaScallingRate(double charaScallingRate){
        this.charaScallingRate = charaScallingRate;
    }
    public synchronized double getCharaScallingRate(){
        return this.charaScallingRate;
    }

    /**
     * Scale for bundled resource images: character scale times dpi rate. Example: 0.5 and 2.0 give
     * 1.0. getLocalImageDrawScale below omits the dpi factor.
     */
    public synchronized double getResImageDrawScale(){
        return this.charaScallingRate * this.dpiRate;
    }

    public synchronized double getLocalImageDrawScale(){
        return this.charaScallingRate;
    }

    public synchronized void setBgScallingRate(double bgScallingRate){
        this.bgScallingRate = bgScallingRate;
    }
    public synchronized double getBgScallingRate(){
        return this.bgScallingRate;
    }

    public synchronized void setCharaOriginPos(Point charaOriginPos){
        this.charaOriginPos = charaOriginPos;
    }
    public synchronized Point getCharaOriginPos(){
        return this.charaOriginPos;
    }

    public synchronized void setCharaPosStatus(CHARA_POS_STATUS charaPosStatus){
        this.charaPosStatus = charaPosStatus;
    }

    /**
     * Purchased users get NORMAL; for others, any pose except STANDUP and SLEEP moves UP, while
     * STANDUP and SLEEP leave the current position unchanged. A null pose does nothing.
     */
    public synchronized void changeCharaDrawPosByPurchaseStatus(Context context){
        GeneralLibrary.debugLog("changeCharaDrawPosByPurchaseStatus");
        POSE_KIND pose = CharacterManager.getInstance().getCharaPose();
        if(pose == null) return;

        // 購入状態で描画位置を判定
        if(SettingManager.getInstance().getPurchasedStatusFlag()){ // 購入済みの場合
            changeCharaDrawPos(context, CHARA_POS_STATUS.NORMAL);
        }
        else {
            // 「立ち上がり」「睡眠」以外の場合は広告分上に表示
            if(pose != POSE_KIND.STANDUP && pose != POSE_KIND.SLEEP ){
                changeCharaDrawPos(context, CHARA_POS_STATUS.UP);
            }
        }
    }

    /**
     * Needs charaOriginPos, wakeupHeadAreaRect and a non-null current status; charaPosStatus
     * starts null and finalize resets it, so setCharaPosStatus must run before this has any
     * effect. Asking for the status already held does nothing, so repeated calls never shift
     * twice. Example: if convDp2Px returns 150 for AD_HEIGHT, UP moves y from 900 to 750 and the
     * head area up by 150; NORMAL adds the 150 back.
     */
    public synchronized void changeCharaDrawPos(Context context, CHARA_POS_STATUS charaPosStatus){
        if(this.charaOriginPos == null || this.wakeupHeadAreaRect == null || this.charaPosStatus == null)
            return;

        GeneralLibrary.debugLog("charaPosStatus:"+charaPosStatus);
        switch(charaPosStatus){
            case NORMAL : // 画像サイズや座標をノーマルにする
                if(this.charaPosStatus == CHARA_POS_STATUS.NORMAL) break;
                GeneralLibrary.debugLog("キャラクターの描画位置を定位置に設定する");
                // キャラクタの座標情報（タッチ座標を調査するなどに使用する）
                this.charaOriginPos.y = (int)(this.charaOriginPos.y + GeneralLibrary.convDp2Px(context, AD_HEIGHT));
                // The Point is changed in place, so anyone holding the reference from
                // getCharaOriginPos sees the new y; the setter stores the same object again.
                getInstance().setCharaOriginPos(this.charaOriginPos);
                this.charaPosStatus = CHARA_POS_STATUS.NORMAL;

                // 起床中の頭部判定
                this.wakeupHeadAreaRect.top = (int)(this.wakeupHeadAreaRect.top + GeneralLibrary.convDp2Px(context, AD_HEIGHT));
                this.wakeupHeadAreaRect.bottom = (int)(this.wakeupHeadAreaRect.bottom + GeneralLibrary.convDp2Px(context, AD_HEIGHT));
                break;
            case UP : // 画像サイズや座標を上にする
                if(this.charaPosStatus == CHARA_POS_STATUS.UP) break;
                GeneralLibrary.debugLog("キャラクターの描画位置を広告分上部に設定する");
                // キャラクタの座標情報（タッチ座標を調査するなどに使用する）
                this.charaOriginPos.y = (int)(this.charaOriginPos.y - GeneralLibrary.convDp2Px(context, AD_HEIGHT));
                getInstance().setCharaOriginPos(this.charaOriginPos);
                this.charaPosStatus = CHARA_POS_STATUS.UP;

                // 起床中の頭部判定
                this.wakeupHeadAreaRect.top = (int)(this.wakeupHeadAreaRect.top - GeneralLibrary.convDp2Px(context, AD_HEIGHT));
                this.wakeupHeadAreaRect.bottom = (int)(this.wakeupHeadAreaRect.bottom - GeneralLibrary.convDp2Px(context, AD_HEIGHT));
                break;
        }

    }

    public synchronized Point getBgOriginPos(){
        return this.bgOriginPos;
    }

    // ノーマル状態の座標を表示位置ごとに比率を変える（ノーマル１）
    public synchronized void setPosRate(int posRate){
        this.posRate = posRate;
    }
    public synchronized int getPosRate(){
        return this.posRate;
    }

    // 体を叩ける範囲
    public synchronized void setWakeupHeadAreaRect(Rect wakeupHeadAreaRect){
        this.wakeupHeadAreaRect = wakeupHeadAreaRect ;
    }
    public synchronized Rect getWakeupHeadAreaRect(){
        return this.wakeupHeadAreaRect ;
    }

    public synchronized void setNormalHeadAreaRect(Rect normalHeadAreaRect){
        this.normalHeadAreaRect = normalHeadAreaRect ;
    }
    public synchronized Rect getNormalHeadAreaRect(){
        return this.normalHeadAreaRect ;
    }

    public synchronized void setChestAreaRect(Rect chestAreaRect){
        this.chestAreaRect = chestAreaRect ;
    }
    public synchronized Rect getChestAreaRect(){
        return this.chestAreaRect ;
    }

    public synchronized void setThighsAreaRect(Rect thighsAreaRect){
        this.thighsAreaRect = thighsAreaRect ;
    }
    public synchronized Rect getThighsAreaRect(){
        return this.thighsAreaRect ;
    }

    public synchronized void setWatchAreaRect(Rect watchAreaRect){
        this.watchAreaRect = watchAreaRect ;
    }
    public synchronized Rect getWatchAreaRect(){
        return this.watchAreaRect ;
    }

    public synchronized void setWakeupMode(WAKEUP_MODE_KIND wakeUpModeKind){
        GeneralLibrary.debugLog("setWakeupMode:"+wakeUpModeKind);
        this.wakeUpModeKind = wakeUpModeKind ;
    }
    public synchronized WAKEUP_MODE_KIND getWakeupMode(){
        return this.wakeUpModeKind ;
    }

    public synchronized void setTweetFlag(boolean tweetFlag){
        this.tweetFlag = tweetFlag;
    }
    public synchronized boolean getTweetFlag(){
        return this.tweetFlag;
    }

    public synchronized void setSnoozeTimer(ElapsedTimer snoozeTimer){
        this.snoozeTimer = snoozeTimer;
    }
    public synchronized ElapsedTimer getSnoozeTimer(){
        return this.snoozeTimer;
    }

    public synchronized void setSnoozeCnt(int snoozeCnt){
        this.snoozeCnt = snoozeCnt;
    }
    public synchronized int getSnoozeCnt(){
        return this.snoozeCnt;
    }

    public synchronized void setSleepCnt(int sleepCnt){
        this.sleepCnt = sleepCnt;
    }
    public synchronized int getSleepCnt(){
        return this.sleepCnt;
    }

    public synchronized void setSnoozeDialog(AlertDialog snoozeDialog){
        this.snoozeDialog = snoozeDialog;
    }
    public synchronized AlertDialog getSnoozeDialog(){
        return this.snoozeDialog;
    }

    // 針のVisible
    public synchronized void setHandVisible(boolean handVisible){
        this.handVisible = handVisible;
    }
    public synchronized boolean getHandVisible(){
        return this.handVisible;
    }

    // 針の座標
    public synchronized void setHandRect(Rect handRect){
        this.handRect = handRect ;
    }
    public synchronized Rect getHandRect(){
        return this.handRect;
    }

    // アプリ起動時のIntentを返す
    public Intent makeMoeIntent(Context context, Class<?> cls){
        // The marker extra tags the intent; FLAG_ACTIVITY_CLEAR_TOP reuses a running instance of
        // cls and closes activities above it instead of stacking a new copy.
        Intent intent = new Intent(context, cls);

        intent.putExtra(ACTIVITY_INTENT_NAME, ACTIVITY_INTENT_CODE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Carries only the marker extra, with no target component and no flags.
     */
    public Intent makeMoeIntent(){
        Intent intent = new Intent();

        intent.putExtra(ACTIVITY_INTENT_NAME, ACTIVITY_INTENT_CODE);

        return intent;
    }

    // プログレス値
    public synchronized void setProgressValue(int progressValue){
        this.progressValue = progressValue;
    }
    public synchronized int getProgressValue(){
        return this.progressValue;
    }

    // データロードフラグ
    public synchronized void setDataLoadFlag(boolean dataLoadFlag){
        this.dataLoadFlag = dataLoadFlag;
    }
    public synchronized boolean getDataLoadFlag(){
        return this.dataLoadFlag;
    }

    /**
     * FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
     * ON_AFTER_RELEASE keeps it on briefly after release. The lock is acquired with no timeout and
     * stays held until returnFroomSleepRelease; each call replaces the field, so pair every call
     * with a release before calling again.
     */
    public void retrunFromSleep(Context context){
        GeneralLibrary.debugLog("Slepp状態からの復帰");
        PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pMgr.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "MoeAlarm"
        );
        wakeLock.acquire();
    }

    /**
     * wakeLock is null before the first retrunFromSleep; the isHeld check avoids releasing a lock
     * that is not held, which a reference-counted WakeLock rejects with an exception.
     */
    public void returnFroomSleepRelease() {
        if (wakeLock == null) return;
        if(wakeLock.isHeld()) {
            GeneralLibrary.debugLog("Sleep状態からの復帰の解除");
            wakeLock.release();
        }
    }

    // キーガード解除
    public void setDisableKeyguardFlag(Context context){
        // context must be an Activity or the cast below throws ClassCastException. The window flag
        // change is bracketed by CharacterManager's waitCharaPoseSync and notifyCharaPoseSync
        // calls.
        GeneralLibrary.debugLog("キーガード無効化");
        CharacterManager.getInstance().waitCharaPoseSync();

        Activity activity = (Activity)context;

        // 常駐画面表示(LockScreen)
        activity.getWindow().addFlags(FLAG_DISMISS_KEYGUARD);

        CharacterManager.getInstance().notifyCharaPoseSync();
    }


    /**
     * Clears the same three window flags that setDisableKeyguardFlag added; context must be an
     * Activity.
     */
    public void setReenableKeyguardFlag(Context context){
        GeneralLibrary.debugLog("キーガード有効化");
        Activity activity = (Activity)context;

        // 常駐画面表示(LockScreen)の解除
        activity.getWindow().clearFlags(FLAG_DISMISS_KEYGUARD);
    }

    public void reenableKeyguard() {
        // キーガードはウィンドウのフラグで外すので、ロックを取っていなければ処理なし
        if (keyguardLock == null) return;
        keyguardLock.reenableKeyguard();
    }

    // アラーム設定を元に、次回のアラームキューを設定する
    public static Date setAlarmManager(Context context, AlarmSettingObject alarmSetting, int alarmId, boolean wakeupProcFlag){
        // Finds the next moment the setting should ring and queues it; a disabled setting returns
        // null with nothing scheduled. Starting from today at the set hour and minute, a time
        // already past by the minute moves to tomorrow, then the loop walks forward a day at a
        // time to the first selected weekday. Example: now Monday 07:30, setting 07:00 on Monday
        // and Wednesday: Monday 07:00 is past, Tuesday is not selected, so Wednesday 07:00 is
        // queued and returned.
        if(!alarmSetting.getAlarmFlag()) return null;
        // 暫定：settingObjectからWEEK_KIND判定に、予定のキュー用WEEKを設定
        boolean[] targetAlarmWeek = new boolean[WEEK_KIND.values().length];
        // Index i equals the WEEK_KIND ordinal, so targetAlarmWeek[0] is Sunday through [6]
        // Saturday.
        for(int i=0; i<targetAlarmWeek.length; i++){
            if(alarmSetting != null){
                switch(WEEK_KIND.valueOf(i)){
                    case WEEK_SUN: targetAlarmWeek[i] = alarmSetting.getAlarmWeekSun(); break;
                    case WEEK_MON: targetAlarmWeek[i] = alarmSetting.getAlarmWeekMon(); break;
                    case WEEK_TUE: targetAlarmWeek[i] = alarmSetting.getAlarmWeekTue(); break;
                    case WEEK_WED: targetAlarmWeek[i] = alarmSetting.getAlarmWeekWed(); break;
                    case WEEK_THU: targetAlarmWeek[i] = alarmSetting.getAlarmWeekThu(); break;
                    case WEEK_FRI: targetAlarmWeek[i] = alarmSetting.getAlarmWeekFri(); break;
                    case WEEK_SAT: targetAlarmWeek[i] = alarmSetting.getAlarmWeekSat(); break;
                }
            }
        }

        // 暫定：アラーム設定から、セット予定のアラームに変換
        Date alarmDate = DateUtil.getToday();
        alarmDate.setHours(alarmSetting.getAlarmHour());
        alarmDate.setMinutes(alarmSetting.getAlarmMinutes());
        alarmDate.setSeconds(0);
        // 起床処理から呼ばれた場合は１分後にずらして判定する
        if(wakeupProcFlag)
            alarmDate = DateUtil.addMinute(alarmDate, 1);

        // 分単位で比較する(今の分のアラームは過ぎたものとする)
        if(alarmDate.getTime() / 60000 <= new Date().getTime() / 60000){
            // Times compare in whole epoch minutes, so an alarm set for the current minute counts
            // as past. Example: alarm 07:00 and now 07:00:40 fall in the same minute, so it moves
            // to tomorrow. With wakeupProcFlag the alarm was first moved to 07:01, so at 07:00:40
            // it stays today and is moved back to 07:00 below; at 07:01:10 it moves to tomorrow
            // even with the flag.
            GeneralLibrary.debugLog("現在時刻が設定時刻を過ぎているため、翌日にAlarmManagerを設定");
            alarmDate = DateUtil.addDate(alarmDate, 1) ; // 翌日
        }
        // ずらした分を戻す
        if(wakeupProcFlag)
            alarmDate = DateUtil.addMinute(alarmDate, -1); // 1分前

        // 繰り返しアラーム対応
        boolean newQueueMngFlag;
        // Looks at most seven consecutive days. If no weekday is selected, nothing is queued and
        // the returned date is seven days after the first candidate.
        for(int i=0; i<targetAlarmWeek.length; i++){
            // セット予定日のWEEK_KINDを取得
            Calendar cal = Calendar.getInstance();
            cal.setTime(alarmDate);
            // 予定アラームのWeekKind配列が選択されていた場合にセット
            WEEK_KIND weekKind = WEEK_KIND.valueOf(cal.get(Calendar.DAY_OF_WEEK)-1);
            if(targetAlarmWeek[weekKind.ordinal()]) {
                // A row is always inserted; newQueueMngFlag is true only when no queue row exists
                // for this exact date, so a second alarm at the same time shares the AlarmManager
                // entry already registered for that time.
                ArrayList<AlarmQueueObject> queueList = MoeDBManager.getInstance().getAlarmQueue(alarmDate, null, null);
                // 同じ時刻のキューが無い場合のみAlarmManagerに登録する
                if(queueList == null || queueList.isEmpty()) {
                    newQueueMngFlag = true;
                } else {
                    newQueueMngFlag = false;
                }

                // 同じ時刻のキューが登録されていようが無視して選択する(複数同時にアラームを鳴らす)
                setAlarm(context, alarmDate, alarmId
                        , MoeDBManager.ALARM_TYPE.ALARM
                        , newQueueMngFlag
                        , true
                );
                // Stops at the first selected day so alarmDate stays the day that was queued and
                // is what gets returned.
                break;
            }
            alarmDate = DateUtil.addDate(alarmDate, 1) ; // 次の日
        }
        return alarmDate;
    }

    // アラームキューをセットする（通知も更新する）
    public static void setAlarm(Context context, Date alarmDate, long alarmTimerId, MoeDBManager.ALARM_TYPE alarmType, boolean newQueueMngFlag, boolean notificationRefleshFlag){
        // DBに登録
        MoeDBManager.getInstance().insertAlarmQueue(alarmTimerId
                , alarmDate
                , alarmType
                , newQueueMngFlag // キュー登録された最新のアラームの場合、AM登録する
        );

        //  AlarmManagerにセット
        if(newQueueMngFlag) {
            // Uses the alarm timer id as the PendingIntent request code. Rows that share a time
            // but did not register stay in the queue; cancelAlarm promotes one when the registered
            // row is removed.
            setAlarmManager(context
                    , alarmDate
                    , (int)alarmTimerId
            );
        }
        // Cancels, then rebuilds the alarm notification so it shows the first queued row, or
        // nothing when the queue is empty.
        if(notificationRefleshFlag) {
            // アラーム通知の更新
            unsetAlarmNotification(context);
            setLatestAlarmNotification(context);
        }
    }

    // AlarmManagerを設定
    public static void setAlarmManager(Context context, Date alarmDate, int alarmQueueId){
        // The request code alarmQueueId and an intent for MyBroadcastReceiver identify the
        // PendingIntent; with flags 0 the same id returns the existing one, so registering an id
        // again replaces its earlier alarm rather than adding a second. Date.getMonth() is
        // zero-based, so the log shows March as 2.
        GeneralLibrary.debugLog("setAlarmManager id:"+alarmQueueId+
                " "+alarmDate.getMonth()+"/"+alarmDate.getDate()+
                " "+alarmDate.getHours()+":"+alarmDate.getMinutes());
        // アラームの設定
        PendingIntent pi = PendingIntent.getBroadcast(
                context, alarmQueueId
                , new Intent(context, MyBroadcastReceiver.class)
                , 0
        );

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(alarmDate);
        // From API 23 setAlarmClock is used, with pi as both the intent shown for the alarm clock
        // and the broadcast fired; older versions use an RTC_WAKEUP set. Both use alarmDate's
        // time, since the Calendar is set from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmDate.getTime(), pi), pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }

    // 指定されたアラームをCancelする(次の候補があればセットしなおす)
    public void cancelAlarm(Context context, int alarmQueueId){
        // Removes the queue row for this id if there is one, then cancels the AlarmManager entry
        // by id whether or not a row existed. When the removed row was the one registered with
        // AlarmManager, the first row MoeDBManager returns for that row's date with both sorts
        // DESC is registered and marked as set, so another alarm at that time still rings. Ends by
        // rebuilding the notification.
        AlarmQueueObject alarmQueueObject = MoeDBManager.getInstance().getAlarmQueueByAlarmTimerId(alarmQueueId);
        if(alarmQueueObject != null) {
            // 指定したアラームIdのレコードを削除
            MoeDBManager.getInstance().removeAlarmQueueByAlarmTimerId(alarmQueueId);
        }
        // cancel
        cancelAlarmManager(context, alarmQueueId);
        // 削除したキューがAlarmManagerに登録済みだった場合、次のキューを登録する
        if(alarmQueueObject != null) {
            if (alarmQueueObject.getAlarmManagerSetFlag()) {
                // 次の候補のアラームキューを設定
                ArrayList<AlarmQueueObject> list = MoeDBManager.getInstance().getAlarmQueue(
                        alarmQueueObject.getAlarmDate()
                        , MoeDBManager.SORT_TYPE.DESC
                        , MoeDBManager.SORT_TYPE.DESC
                );
                if (list != null && !list.isEmpty()) {
                    // 呼び出しは[0]でOK
                    setAlarmManager(context, list.get(0).getAlarmDate(), (int) list.get(0).getAlarmTimerId());
                    // Marks the promoted row as registered, so a later cancel of that row promotes
                    // the next one in turn.
                    MoeDBManager.getInstance().updateAlarmQueue(
                            list.get(0).getId()
                            , true
                    );
                }
            }
        }

        // アラーム通知の更新
        unsetAlarmNotification(context);
        setLatestAlarmNotification(context);
    }

    /**
     * Builds a PendingIntent equal to the one setAlarmManager made, with the same request code and
     * the same MyBroadcastReceiver intent, so AlarmManager.cancel matches it. If none exists, a
     * new one is created and cancel has nothing to remove.
     */
    public void cancelAlarmManager(Context context, int alarmQueueId){
        GeneralLibrary.debugLog("cancelAlarmManager id:"+alarmQueueId);
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmQueueId, new Intent(context,MyBroadcastReceiver.class), 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    // 座標の距離を計測（Point）
    public double calculationDist(Point a, Point b) {
        // Straight-line distance; the int coordinates of Point widen to double.
        return innerCalculationDist(a.x, b.x, a.y, b.y);
    }
    // 座標の距離を計測（PointF）
    public double calculationDistF(PointF a, PointF b) {
        return innerCalculationDist(a.x, b.x, a.y, b.y);
    }

    // 座標の距離を計測Slave
    private double innerCalculationDist(double ax, double bx, double ay, double by){
        double distX = Math.abs(ax - bx);
        double distY = Math.abs(ay - by);

        return Math.sqrt(Math.pow(distX, 2.0) + Math.pow(distY, 2.0));
    }


    /*
     * 描画αを計算
     * Fadeでの使用用途を想定
     * timer：開始時間
     * fadeMillisec：フェード秒(ミリ秒)
     * maxAlpha：目標値
     * fadeDiractionFlag：TRUE=in/FALSE=out
     */
    public int calculationAlpha(ElapsedTimer timer, int fadeMillisec, int maxAlpha, boolean fadeDiractionFlag){
        int alpha;

        // elapsed() is multiplied by 1000 and compared with fadeMillisec, so it is taken as
        // seconds. Fade-in example: 500 ms fade, maxAlpha 255, 0.2 s elapsed gives 200/500 of 255,
        // which is 102; fade-out at the same moment gives 300/500, which is 153. From 500 ms on,
        // fade-in returns 255 and fade-out 0.
        double elapsedTime = (1000*timer.elapsed());

        if(fadeDiractionFlag){
            alpha = (int)elapsedTime;
            if(alpha >= fadeMillisec) { // 経過時間が超えてしまったら、最大αを返して終了
                alpha = maxAlpha;
                return alpha;
            }
        }
        else {
            alpha = (int)(fadeMillisec - elapsedTime);
            if(alpha <= 0) { // 経過時間が超えてしまったら、0を返して終了
                return 0;
            }
        }
        // alpha holds milliseconds here; dividing by fadeMillisec as a double keeps the fraction
        // before scaling. A zero fadeMillisec never reaches this line, since both branches return
        // first.
        alpha = (int)(maxAlpha * (alpha/(double)fadeMillisec)) ;
        return alpha;
    }

    // 背景画像の変更
    public void setBgBitmap(Context context){
        // Resource backgrounds are scaled by background rate times dpi rate, for example 0.5 and
        // 2.0 give 1.0; a PHOTO background is decoded from the app's private files without
        // scaling.
        double bgScallingRate = GeneralManager.getInstance().getBgScallingRate() * GeneralManager.getInstance().getDpiRate();

        switch(SettingManager.getInstance().getSettingBgKind()){
            case DEFAULT_ROOM: // デフォルトの部屋
                bgBitmap = GeneralLibrary.scallingBitmap(context.getResources(), R.drawable.bg_room, bgScallingRate);
                break;
            case WHITE_ROOM: // 白い部屋
                bgBitmap = GeneralLibrary.scallingBitmap(context.getResources(), R.drawable.white_room, bgScallingRate);
                break;
            case JAPANESE_ROOM: // 和室
                bgBitmap = GeneralLibrary.scallingBitmap(context.getResources(), R.drawable.japanese_room, bgScallingRate);
                break;
            case CAT_ROOM: // 猫の部屋
                bgBitmap = GeneralLibrary.scallingBitmap(context.getResources(), R.drawable.cat_room, bgScallingRate);
                break;
            case PHOTO: // 部屋撮影・アルバム選択
                // try-with-resources closes the stream; any failure, such as a missing file,
                // resets the background setting and falls back to the default room, scaled like
                // the others.
                try (FileInputStream in = context.openFileInput(SettingManager.getInstance().getBgImagePath())) {
                    bgBitmap = BitmapFactory.decodeFileDescriptor(in.getFD());
                }catch (Exception e) {
                    e.printStackTrace();
                    // 背景画像を取得できなかった場合、背景をデフォルトの部屋に戻す
                    SettingManager.getInstance().resetBgImage(context);
                    bgBitmap = GeneralLibrary.scallingBitmap(context.getResources(), R.drawable.bg_room, bgScallingRate);
                }
                break;
            // Any other kind leaves no background bitmap and no origin, and the centring step
            // below is skipped.
            default:
                bgBitmap = null;
                bgOriginPos = null;
                break;
        }
        if(bgBitmap != null) {
            bgOriginPos = new Point();
            // 設定画像の高さ座標は考慮しない
            int widthPos = ( ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() / 2 ) - ( bgBitmap.getWidth() /2 );
            // x centres the bitmap on the display width, and a wider bitmap gets a negative x.
            // Example: display 1080 and bitmap 1200 give 540 - 600 = -60, cutting 60 pixels off
            // each side. context must be an Activity.
            bgOriginPos.set(widthPos, 0);
        }
    }

    public Bitmap getBgBitmap(){
        return bgBitmap;
    }

    // 背景を変更する際の一時ファイルパス
    public void setTmpBgImagePath(String path){
        // Holds a path between choosing a new background and applying it; it starts as the empty
        // string.
        tmpBgImagePath = path;
    }
    public String getTmpBgImagePath(){
        return tmpBgImagePath;
    }

    // カメラで撮影したイメージのUri
    public void setCameraImageUri(Uri uri){
        cameraImageUri = uri;
    }
    public Uri getCameraImageUri(){
        return cameraImageUri;
    }

    // 天気予報情報
    public void setWeatherDataInfo(WeatherDataInfo weatherDataInfo){
        this.weatherDataInfo = weatherDataInfo ;
    }
    public WeatherDataInfo getWeatherDataInfo(){
        return this.weatherDataInfo ;
    }

    // 天気取得エラーフラグ
    public void setWeatherConneError(WEATHER_CONNE_ERROR weatherConneError){
        this.weatherConneError = weatherConneError;
    }
    public WEATHER_CONNE_ERROR getWeatherConneError(){
        return this.weatherConneError;
    }

    // 文字サイズ用のScaledDensity（0の場合は1を返す）
    public void setScaledDensity(float scaledDensity){
        this.scaledDensity = scaledDensity;
    }
    public float getScaledDensity(){
        // Maps the unset value 0 to 1 so makeTextLabel never multiplies the text size by zero.
        return scaledDensity == 0 ? 1: scaledDensity;
    }


    /* ***********************************************************************
     * アラームノーティフィケーション関係
     * ***********************************************************************/
    // 直近のAlarmQueueを取得し、Notificationにセットする
    public static void setLatestAlarmNotification(Context context){
        // 次の候補のアラームキューを取得
        ArrayList<AlarmQueueObject> list = MoeDBManager.getInstance().getAlarmQueue(
                null
                , MoeDBManager.SORT_TYPE.ASC
                , MoeDBManager.SORT_TYPE.DESC
        );
        // 呼び出しは[0]でOK
        if(list != null && !list.isEmpty()){
            // Takes the first row MoeDBManager returns with no date filter and ASC then DESC
            // sorting. A null or empty list posts nothing, so after unsetAlarmNotification no
            // alarm notification remains.
            setAlarmNotification(context, list.get(0));
        }
    }

    // 鳴動中の通知
    public static void setDuringAlarmNotification(Context context, int hour, int minute){
        // hour and minute are passed on, but the DURING_THE_ALARM branch puts no time in the text.
        setAlarmNotification(context, ALARM_NOTIFICATION_KIND.DURING_THE_ALARM, null, false, hour, minute);
    }

    // 指定アラーム日をノーティフィケーションボックスにセット
    private static void setAlarmNotification(Context context, AlarmQueueObject queueObject){
        // A snooze row shows the snooze label in place of a weekday.
        boolean snoozeFlag = (queueObject.getAlarmType() == MoeDBManager.ALARM_TYPE.SNOOZE);

        // Date.getDay() is 0 for Sunday, matching the WEEK_KIND ordinals.
        setAlarmNotification(context
                , ALARM_NOTIFICATION_KIND.ALARM_HAS_BEEN_SET
                , GeneralManager.WEEK_KIND.valueOf(queueObject.getAlarmDate().getDay())
                , snoozeFlag
                , queueObject.getAlarmDate().getHours()
                , queueObject.getAlarmDate().getMinutes()
        );
    }

    // アラーム設定された旨のメッセージを手動でセットする
    private static void setAlarmNotification(Context context, ALARM_NOTIFICATION_KIND kind, GeneralManager.WEEK_KIND selectWeek, boolean snoozeFlag, int hour, int minute){

        String title = context.getResources().getString(R.string.app_name); // application name
        String contentText = "";
        boolean durintAlarmFlag = false;
        // 切り替え
        switch(kind){
            case ALARM_HAS_BEEN_SET:
                // Example: a Wednesday 07:05 row gives the set message, the wed string and 07:05,
                // since %1$02d pads 7 to 07. snoozeFlag wins over the weekday, and a null
                // selectWeek adds no day.
                contentText = context.getResources().getString(R.string.alarm_has_been_set);

                if(snoozeFlag) // スヌーズ
                    contentText += " " + context.getResources().getString(R.string.snooze);
                else if(GeneralManager.WEEK_KIND.WEEK_MON.equals(selectWeek))
                    contentText += " " + context.getResources().getString(R.string.mon);
                else if(GeneralManager.WEEK_KIND.WEEK_TUE.equals(selectWeek))
                    contentText += " " + context.getResources().getString(R.string.tue);
                else if(GeneralManager.WEEK_KIND.WEEK_WED.equals(selectWeek))
                    contentText += " " + context.getResources().getString(R.string.wed);
                else if(GeneralManager.WEEK_KIND.WEEK_THU.equals(selectWeek))
                    contentText += " " + context.getResources().getString(R.string.thu);
                else if(GeneralManager.WEEK_KIND.WEEK_FRI.equals(selectWeek))
                    contentText += " " + context.getResources().getString(R.string.fri);
                else if(GeneralManager.WEEK_KIND.WEEK_SAT.equals(selectWeek))
                    contentText += " " + context.getResources().getString(R.string.sat);
                else if(GeneralManager.WEEK_KIND.WEEK_SUN.equals(selectWeek))
                    contentText += " " + context.getResources().getString(R.string.sun);

                // 時刻記載
                contentText = contentText + " " + String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute);
                break;
            case DURING_THE_ALARM:
                contentText = context.getResources().getString(R.string.during_the_alarm);
                // Makes sendNotification add FLAG_ONGOING_EVENT, so the ringing notice stays until
                // it is cancelled in code.
                durintAlarmFlag = true;
                break;
        }

        // 通知メッセージを作成する
        sendNotification(LOCAL_NOTIFY_ALARM_ID, context, title, contentText, durintAlarmFlag);
    }

    /**
     * Every alarm notification uses id 1, so each post replaces the last one; push messages use id
     * 2 and can coexist with it. The same ids serve as PendingIntent request codes in
     * sendNotification, so the two content intents stay separate.
     */
    private static final int LOCAL_NOTIFY_ALARM_ID = 0x000001;
    private static final int LOCAL_NOTIFY_PUSH_ID = 0x000002;

    // プッシュ通知の表示
    public static void showNotification(Context contex, String title, String message){
        sendNotification(LOCAL_NOTIFY_PUSH_ID, contex, title, message, false);
    }

    /**
     * Posts a notification that opens MoeAlarmActivity; the id is both the notification id and the
     * PendingIntent request code, and FLAG_UPDATE_CURRENT refreshes an existing PendingIntent for
     * that code. From Android O the channel id comes from a string resource. Auto-cancel removes
     * it when tapped, and durintAlarmFlag makes it ongoing.
     */
    public static void sendNotification(int localNotifyId, Context context, String title, String contentText, boolean durintAlarmFlag){
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MoeAlarmActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context
                , localNotifyId
                , notificationIntent
                , PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Lollipop以降はステータスバー用のアイコンを使用する
        int notificationIconId = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.icon_114 : R.drawable.notification_icon_str;
        // Uses the device's default notification sound; before Lollipop the small icon is the app
        // icon, later the status bar icon.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // 通知音の設定

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title) // notification/拡張表示時にでるタイトル
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)) // 長い文章の場合、展開表示する
                .setContentText(contentText) // extraのテキストともいう　notification/拡張表示時にでる内容部分
                .setSmallIcon(notificationIconId) // 最小Icon部分
                .setAutoCancel(true) // 起動時にキャンセル
                .setSound(soundUri)
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(context.getResources().getString(R.string.default_notification_channel_id));
        }
        Notification notification = builder.build();
        if (durintAlarmFlag) notification.flags |= Notification.FLAG_ONGOING_EVENT ;
        mNotificationManager.notify(localNotifyId, notification);
    }


    /**
     * Cancels only the alarm id, so a push notification stays.
     */
    public static void unsetAlarmNotification(Context context){
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(LOCAL_NOTIFY_ALARM_ID) ;
    }

    // 起床パターン判定
    public static BIRTH_DAY_KIND judgBirthDay(){
        // A -1 user month or day means no user birthday. When the user shares the character's
        // birthday, only BOTH or NON can result, never CHARA or USER alone. Example: user unset
        // and character born March 15 gives CHARA on March 15; user and character both born May 1
        // gives BOTH on May 1 and NON on other days. Stored months must use the same base as
        // Date.getMonth(), which counts from 0.
        BIRTH_DAY_KIND result;
        // 誕生日判定
        int today_month = DateUtil.getToday().getMonth();
        int today_day = DateUtil.getToday().getDate();
        int user_month = SettingManager.getInstance().getUserBirthMonth();
        int user_day = SettingManager.getInstance().getUserBirthDate();
        int chara_month = CharacterManager.getInstance().getCharacterBirthMonth();
        int chara_day = CharacterManager.getInstance().getCharacterBirthDate();
        // 入力されていなければスルー
        if(user_month == -1 || user_day == -1){
            if(today_month == chara_month
                    && today_day == chara_day
            ){
                result = BIRTH_DAY_KIND.CHARA;
            }
            else {
                result = BIRTH_DAY_KIND.NON;
            }
        }
        else if(user_month == chara_month
                && user_day == chara_day){
            if(today_month == chara_month
                    && today_day == chara_day
                    && today_month == user_month
                    && today_day == user_day
            ){
                result = BIRTH_DAY_KIND.BOTH;
            }
            else {
                result = BIRTH_DAY_KIND.NON;
            }
        }
        else if (today_month == user_month
                && today_day == user_day) {
            result = BIRTH_DAY_KIND.USER;
        }

        else if (today_month == chara_month
                && today_day == chara_day) {
            result = BIRTH_DAY_KIND.CHARA;
        }
        else {
            result = BIRTH_DAY_KIND.NON ;
        }
        return result;
    }

    // 端末経由のネットワーク接続のチェック
    public static boolean checkNetworkConneState(Context context){
        // Counts only mobile and Wi-Fi networks in the CONNECTED state; other transports are not
        // checked.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        boolean mobileNet_con = isNetworkConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        boolean wifi_con      = isNetworkConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        return (mobileNet_con || wifi_con);
    }
    /**
     * getNetworkInfo returns null when the device lacks that network type; null info, a null state
     * or any state other than CONNECTED, such as CONNECTING, give false.
     */
    private static boolean isNetworkConnected(NetworkInfo netInfo){
        boolean ret = false;
        if (netInfo == null) return ret;
        NetworkInfo.State s = netInfo.getState();
        if (s == null) return ret;
        if (s == NetworkInfo.State.CONNECTED) ret = true;
        return ret;
    }

    // 契約中のコンテンツカテゴリを設定
    public void setPackageCategory(CATEGORY_TYPE category){
        this.package_category = category;
    }
    public CATEGORY_TYPE getPackageCategory(){
        return this.package_category;
    }


    // テキストラベルのBitmapを作成する
    public static Bitmap makeTextLabel(String text, float textSize, int textColor, int background) {
        // Sizes the bitmap from the measured text plus padding and shadow room. Example: text
        // measuring 100 px gives width 100 + 2 + 10 = 112; height is the absolute font-metrics top
        // plus bottom, plus 2. Text is drawn at x = 10/2 + 1 = 6 with its baseline at the absolute
        // ascent plus 1.
        int pad = 10 ;
        float shadowRadius = 2f ;
        float shadowDx = 1f ;
        float shadowDy = 2f ;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Text size is scaled by getScaledDensity, for example 14 times 3.0 gives 42 px.
        textPaint.setTextSize(textSize * getInstance().getScaledDensity());
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.BLACK);
        textPaint.setColor(textColor);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int width = (int) textPaint.measureText(text) + (int)(Math.ceil(shadowRadius)) + pad;
        int height = (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom) + (int)(Math.ceil(shadowRadius));

        Bitmap.Config conf = Bitmap.Config.ARGB_8888; // 32bitで１ピクセルを表現
        Bitmap bitmap = Bitmap.createBitmap(width, height, conf);

        // 背景色で塗りつぶす
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                // Fills each pixel with the background colour before the text is drawn on top.
                bitmap.setPixel(x, y, background);
            }
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, pad/2 + 1, Math.abs(fontMetrics.ascent) + 1, textPaint);

        return bitmap;
    }

    /**
     * Runs once the user is awake, in this order: clears snooze counters, timer and dialog, resets
     * the character to standing, leaves wake-up mode, stops the weather progress, reschedules an
     * interrupted alarm from its setting, rebuilds the notification, updates the snooze time and
     * hidden link when context is a MoeAlarmActivity (the caught ClassCastException skips them
     * otherwise), restores the keyguard and releases the wake lock. Unless nonvoiceFlag is set, it
     * then chooses and speaks wake-up lines and may post one tweet.
     */
    public void wakupProc(Context context, boolean nonvoiceFlag, boolean topWeatherBtnInvisibleFlag){
        // スヌーズ集計を破棄
        GeneralManager.getInstance().setSnoozeCnt(0);
        GeneralManager.getInstance().setSleepCnt(0);
        GeneralManager.getInstance().setSnoozeTimer(null);
        // ダイアログを手放す
        AlertDialog snoozeDialog = GeneralManager.getInstance().getSnoozeDialog();
        // Dismissed before the reference is dropped so the dialog does not stay on screen.
        if(snoozeDialog != null){
            snoozeDialog.dismiss();
            GeneralManager.getInstance().setSnoozeDialog(null);
        }

        // トップの天気ボタン非表示フラグ
        GeneralManager.getInstance().setTopWeatherBtnInvisibleFlag(topWeatherBtnInvisibleFlag);

        // ツイート用に起床ボタンを押した時刻を保持する
        Date moeUseDate = new Date();

        // 起床ステータスの変更(起床テーブルをリセット)
        CharacterManager.getInstance().setCharaStatus(context
                , SituationManager.SITUATION_KIND.NON_SITUATION
                , GeneralManager.POSE_KIND.STANDUP
                , "NORMAL"
        );

        // 起床モードの変更
        GeneralManager.getInstance().setWakeupMode(
                GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE
        );

        // 天気プログレス
        ProgressBarManager.getInstance().setUpdateProgress(false);

        // 中断中のアラームキューがあった場合には、次回目覚まし設定を行う
        if(GeneralManager.getInstance().getDuringAlarmQueue() != null){
            // The interrupted row's timer id looks up its setting; the next ring is scheduled from
            // that setting's own id with wakeupProcFlag false, and the interrupted row is cleared
            // even when no setting is found.
            AlarmQueueObject interruptedQueue = GeneralManager.getInstance().getDuringAlarmQueue();
            AlarmSettingObject setting = MoeDBManager.getInstance().getAlarmSetting(interruptedQueue.getAlarmTimerId());
            if(setting != null) {
                GeneralManager.setAlarmManager(context, setting, (int)setting.getId(), false);
            }
            GeneralManager.getInstance().setDuringAlarmQueue(null);
        }

        // 通知してあったアラーム表示を通知バーから削除
        GeneralManager.unsetAlarmNotification(context);
        // 次の通知を出す
        GeneralManager.setLatestAlarmNotification(context);


        // スヌーズ時刻表示
        try{
            ((MoeAlarmActivity)context).showAlarmSnoozeTime();
            // 隠しリンクボタンを表示
            ((MoeAlarmActivity)context).showHiddenLinkButton();
        } catch (ClassCastException e) {}

        // キーガード有効化
        GeneralManager.getInstance().setReenableKeyguardFlag(context);
        // ロックが無ければ処理なし
        GeneralManager.getInstance().returnFroomSleepRelease();

        // nonvoiceFlag true skips the heart flag, every voice line and the tweet.
        if (!nonvoiceFlag){	// 音声なしでなければ

            // 鼓動終了？
            HeartManager.getInstance().setIsFinishHeartVisible(true);

            // 起床後の狙いから1分（秒にすると60*1）以上...起床遅い
            float lastSituationTime = SituationManager.getInstance().getLastSituationTime();
            boolean slowWakeupFlag = false;
            // More than 60 seconds is slow; exactly 60 still counts as on time.
            if(lastSituationTime > GeneralManager.SLOW_WAKE_UP_TIME) {
                slowWakeupFlag = true;
            }

            // 誕生日ボイス追加
            GeneralManager.BIRTH_DAY_KIND birthDayKind = GeneralManager.judgBirthDay();
            ArrayList<String> voiceKeyList = null;
            // Birthday keys go first in the list, so the after-wake-up key added below plays after
            // them; NON leaves the list null and a single key is spoken instead.
            switch(birthDayKind){
                case NON :
                    break;
                case CHARA :
                    voiceKeyList = new ArrayList<String>();
                    voiceKeyList.add("WAKEUP_CHARA_BIRTH_DAY");
                    break;
                case USER :
                    voiceKeyList = new ArrayList<String>();
                    voiceKeyList.add("WAKEUP_USER_BIRTH_DAY");
                    break;
                case BOTH :
                    voiceKeyList = new ArrayList<String>();
                    voiceKeyList.add("WAKEUP_CHARA_BIRTH_DAY");
                    voiceKeyList.add("WAKEUP_USER_BIRTH_DAY");
                    break;
            }

            String voiceKey  = null ;
            if(slowWakeupFlag) {	// 遅い
                // 鳴動後のコメント（なし、あり）setting
                if(!GeneralManager.getInstance().getMannerModeFlag()) {
                    // Manner mode only silences these spoken lines; voiceKey is still chosen and
                    // the tweet can still be sent.
                    if(voiceKeyList == null)
                        CharacterManager.getInstance().talk(context, "SLOW_WAKEUP_AFTER");
                    else {
                        voiceKeyList.add("SLOW_WAKEUP_AFTER");
                        CharacterManager.getInstance().talk(context, voiceKeyList);
                    }
                }

                // nextInt(65535) yields 0 to 65534; 65535 is 3 times 21845, so 0, 1 and 2 each
                // come up 21845 times and the three late lines are equally likely.
                int lateVoiceIndex = GeneralLibrary.makeRandomInstance().nextInt(65535) % 3;

                // 遅い起床ボイスkey
                switch(lateVoiceIndex){
                    case 0 :
                        voiceKey = "WAKEUP_LATE";
                        break;
                    case 1 :
                        voiceKey = "WAKEUP_LATE_CRY" ;
                        break;
                    case 2 :
                        voiceKey = "WAKEUP_LATE_ANGRY" ;
                        break;
                }
            }
            else { // 現在時刻と目覚めた時刻の間隔秒が１分以内の場合
                // 鳴動後のコメント（なし、あり）setting
                if(!GeneralManager.getInstance().getMannerModeFlag()) {
                    if(voiceKeyList == null){
                        CharacterManager.getInstance().talk(context, "WAKEUP_AFTER");
                    }
                    else {
                        voiceKeyList.add("WAKEUP_AFTER");
                        CharacterManager.getInstance().talk(context, voiceKeyList);
                    }
                }

                // Under 10 seconds counts as early, 10 to 60 as normal.
                if(lastSituationTime < GeneralManager.NORMAL_WAKE_UP_TIME ) {
                    voiceKey = "WAKEUP_EARLY" ;
                } else {
                    voiceKey = "WAKEUP_NORMAL" ;
                }

            }
            // TWITTERフラグ
            if(SettingManager.getInstance().getTwitterFlg() && !GeneralManager.getInstance().getTweetFlag()) {
                // TWITTER
                TweetManager.getInstance().procTweetDate(voiceKey, moeUseDate, null, 0);
                // The flag stops a second tweet from later wake-ups until something sets it back
                // to false.
                GeneralManager.getInstance().setTweetFlag(true);
            }
        }
    }


    // コラボアプリのマーケットページを開く
    public void procColabo(Context context, String contents_id) {
        // Returns silently when the contents id has no package; otherwise opens the package's
        // collaboration market URL with ACTION_VIEW.
        ContentsPackageObject contentsPackageObject = MoeContentsManager.getInstance().getAddContentsPackage(contents_id);
        if(contentsPackageObject == null) return ;

        String collaboAppMarketUrl = contentsPackageObject.getCollaboAppMarketUrl();
        Uri uri=Uri.parse(collaboAppMarketUrl);
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        context.startActivity(intent);
    }

    // コスチューム変更
    public void procChangeCostume(Context context, String costumeKey){
        // 変更完了ボイス
        VoiceManager.getInstance().situationVoicePlay(context, "FINISH_COSTUME_SETTING");

        // 現在使用するコスチュームキーを変更してMEMで保持する
        SettingManager.getInstance().setCostumeKind(costumeKey);

        // 設定を保存
        SettingManager.getInstance().writeSetting(context);

        // コスチューム変更を再表示
        CharacterManager.getInstance().setCharaStatus(context
                , SituationManager.SITUATION_KIND.NON_SITUATION
                , GeneralManager.POSE_KIND.STANDUP
                , "NORMAL");

        // 利用されるリンク更新
        MoeContentsManager.getInstance().readLinkByContentsId(SettingManager.getInstance().getCostumeKind());
    }




    /* ***********************************************************************************************
     * アプリ前面Viewの描画ON/OFF
     *************************************************************************************************/
    public void startDrawMoeView(){
        // Both drawing calls do nothing when no MoeView has been set.
        if(moeView != null) moeView.startDraw();
    }
    public void stopDrawMoeView(){
        if(moeView != null) moeView.stopDraw();
    }


    /* ***********************************************************************************************
     * InAppBilling対応
     *************************************************************************************************/
    public synchronized void setInAppBillingSupportedFlag(boolean inAppBillingSupportedFlag){
        this.inAppBillingSupportedFlag = inAppBillingSupportedFlag;
    }
    public synchronized boolean getInAppBillingSupportedFlag(){
        return this.inAppBillingSupportedFlag;
    }

    public synchronized void setRestoring(boolean isRestoring){
        this.isRestoring = isRestoring;
    }
    public synchronized boolean getRestoring(){
        return this.isRestoring;
    }

    // パッケージインストール状態変更時のコールバック
    public synchronized void setPackageInstallStatusChangeCallback(PurchaseCallback installCallback){
        this.packageInstallStatusChangeCallback = installCallback;
    }
    public synchronized PurchaseCallback getPackageInstallStatusChangeCallback(){
        return this.packageInstallStatusChangeCallback;
    }

    // 非対応ダイアログ
    public void showInAppBillingNotSupportedDialog(Context context){
        // A single OK button with no action; callers show it when a purchase cannot start.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon_114)
                .setMessage(R.string.billing_not_supported_msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // アラームセットをリセットする
    public void resetAlarm(Context context, boolean statusBarFlag){
        // ２回目以降のアラームセットは同日のアラームがセットされてる場合に上書きされるため、同日が存在する場合は"キュー"に登録だけをし、AlarmManagerにセットしない
        ArrayList<Date> setAlarmDateList = new ArrayList<Date>();

        // 削除
        ArrayList<AlarmQueueObject> queueList = MoeDBManager.getInstance().getAlarmQueue(null, null, null);
        // Rebuilds every queue row. Each row is deleted, then recreated only if its setting still
        // exists and is enabled. A row whose time plus one minute is still ahead is re-added with
        // the same time and type, registering with AlarmManager only for the first such time,
        // tracked in setAlarmDateList; older rows are replaced by the next time computed from the
        // setting. Example: now 07:00:30, a 07:00 row gives 07:01, still ahead, so it is re-added;
        // a 06:58 row moves to its next scheduled day.
        if(queueList != null) {
            for(AlarmQueueObject queue : queueList){
                GeneralLibrary.debugLog("resetAlarm id:"+queue.getId()
                        +" alarmTimerId:"+queue.getAlarmTimerId()
                        +" alarmDate:"+queue.getAlarmDate().toLocaleString()
                        +" alarmType:"+queue.getAlarmType()
                );
                // queueListを削除
                MoeDBManager.getInstance().removeAlarmQueueById(queue.getId());

                // 取得したキューからアラームセット情報を、再作成
                AlarmSettingObject setting = MoeDBManager.getInstance().getAlarmSetting(queue.getAlarmTimerId());
                if(setting == null || !setting.getAlarmFlag()) continue;
                // The one-minute grace keeps a row that rings during the current minute from being
                // treated as past.
                Date nextAlarm = DateUtil.addMinute(queue.getAlarmDate(), 1);
                if(nextAlarm.compareTo(new Date()) > 0){
                    // 同じキューが既に存在するか是か判定
                    boolean registerFlag = searchSameDate(setAlarmDateList, nextAlarm) ? false : true;
                    GeneralLibrary.debugLog("アラームキューを再登録");
                    setAlarm(context
                            , queue.getAlarmDate()
                            , queue.getAlarmTimerId()
                            , queue.getAlarmType()
                            , registerFlag
                            , statusBarFlag
                    );
                    setAlarmDateList.add(nextAlarm); // 同日判定用に設定
                }
                else {
                    GeneralLibrary.debugLog("次回アラームキューを設定");
                    // The setting was checked as enabled above, so the returned date is not null
                    // here.
                    Date next = setAlarmManager(context, setting, (int)setting.getId(), false);
                    setAlarmDateList.add(next); // 同日判定用に設定
                }
            }

            // アラーム通知の更新
            if(statusBarFlag) {
                GeneralLibrary.debugLog("情報バーに通知を表示する");
                GeneralManager.unsetAlarmNotification(context);
                GeneralManager.setLatestAlarmNotification(context);
            }
        }
        GeneralLibrary.debugLog("setAlarm終了");
    }

    // 同日付が同じアラームキューが存在するか判定
    private boolean searchSameDate(ArrayList<Date> setAlarmDateList, Date nextAlarm) {
        // Date.equals compares millisecond values, so only an exact time match counts as the same.
        if(setAlarmDateList == null || setAlarmDateList.isEmpty()) return false;
        return (setAlarmDateList.indexOf(nextAlarm) != -1) ? true : false;
    }



    /**
     * For voice contents, the purchase is blocked with a dialog unless a linked costume is already
     * purchased. Otherwise the server is told about the contents first, then startPurchaseV3 runs,
     * and a false return shows the not-supported dialog. The server notice is sent whether or not
     * the purchase starts.
     */
    public View.OnClickListener makeBillingListener(final MoeActivity activity, final ContentsPackageObject contentsPackageObject){
        View.OnClickListener ret = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralLibrary.debugLog("contentsPackageObject:" + contentsPackageObject.toString());
                // ボイス契約の場合は、まず紐づいてるコスチュームを購入してなければスキップ
                if(contentsPackageObject.getContentsType() == ContentsPackageObject.CONTENTS_TYPE.VOICE){
                    ArrayList<String> costumeContentsIds = MoeDBManager.getInstance().readVoiceCostumeLinking(contentsPackageObject.getContentsId());
                    if(!MoeDBManager.getInstance().isExistsPurchasedCostume(costumeContentsIds)){
                        new AlertDialog.Builder(activity)
                                .setIcon(R.drawable.icon_114)
                                .setTitle(R.string.info)
                                .setMessage(R.string.can_not_buy_voice_msg)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                        return;
                    }
                }

                // サーバへ購入通知
                MoeContentsManager.getInstance().registServerContentsInfo(contentsPackageObject.getContentsId());

                if(!InAppBillingService.getInstance().startPurchaseV3(activity, contentsPackageObject.getContentsId())){
                    showInAppBillingNotSupportedDialog(activity);
                }
            }
        };
        return ret ;
    }


    /**
     * A click disables the button by removing its listener and shows progress before requesting
     * the file. When requestGetPackageFile returns false, progress is hidden, the button text
     * restored, a fresh listener with the same arguments installed so the user can retry, and an
     * error dialog shown. On true nothing here re-enables the button.
     */
    public View.OnClickListener makeDownloadListener(final Context context
            , final int itemId
            , final String contentsId
            , final String fileId
            , final ContentsGetResultCallback contentsGetResultCallback
            , final ProgressBar progressBar
            , final TextView progressText
            , final CustomButton downloadBtn){
        View.OnClickListener ret = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralLibrary.debugLog("download:ダウンロードボタンクリック");
                GeneralLibrary.debugLog("download:itemId:" + itemId);
                GeneralLibrary.debugLog("download:contentsId:"+contentsId);
                GeneralLibrary.debugLog("download:filename:"+fileId);

                // ダウンロードボタンを操作させない
                if(downloadBtn != null) {
                    downloadBtn.setText(R.string.package_donwloading);
                    downloadBtn.setOnClickListener(null);
                }
                if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
                // サーバへ購入通知
                MoeContentsManager.getInstance().registServerContentsInfo(contentsId);
                // パッケージコンテンツダウンロード
                if(!MoeContentsManager.getInstance().requestGetPackageFile(itemId, contentsId, fileId, contentsGetResultCallback, progressBar, progressText)){
                    // ダウンロードエラー
                    if(progressBar != null) progressBar.setVisibility(View.GONE);
                    if(downloadBtn != null) downloadBtn.setText(R.string.package_download);
                    if(downloadBtn != null) downloadBtn.setOnClickListener(makeDownloadListener(
                            context
                            , itemId
                            , contentsId
                            , fileId
                            , contentsGetResultCallback
                            , progressBar
                            , progressText
                            , downloadBtn
                    ));
                    new AlertDialog.Builder(context)
                            .setIcon(R.drawable.icon_114)
                            .setTitle(R.string.info)
                            .setMessage(R.string.package_download_request_fail)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        };
        return ret ;
    }


    /**
     * Captures activity and id so the click opens that collaboration page through procColabo.
     */
    public View.OnClickListener makeColaboListener(final MoeActivity activity, final String id){
        View.OnClickListener ret = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralManager.getInstance().procColabo(activity, id);
            }
        };
        return ret ;
    }

    /**
     * Copies a raw resource into file; the resource is found by filename without its extension
     * under type. Example: file .../voice/a.ogg with filename a.ogg gives folder .../voice/ and
     * resource name a. mkdir creates only the last folder level, and when that fails the method
     * returns without copying. An existing file is deleted first.
     */
    public static void copyRes2Files(Context context, String filename, File file, String type){
        // パス除去
        String folderPath = file.getPath();
        folderPath = folderPath.replace(filename, "");
        File folder = new File(folderPath);

        if(!folder.exists()){
            if(!folder.mkdir()){
                return;
            }
        }

        if(file.exists()) {
            // 一旦削除
            file.delete();
        }

        int resource_id = GeneralLibrary.getResourceId(context, GeneralLibrary.getTrimExt(filename), type) ;
        try (InputStream in = context.getResources().openRawResource(resource_id);
             OutputStream out = new FileOutputStream(file)) {

            // Copies in 4096-byte chunks until read returns -1; both streams are closed by
            // try-with-resources.
            byte[] buf = new byte[4096];
            while(true) {
                int len = in.read(buf);
                if (-1 == len) break;
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            // A failed copy removes the partial file so a later call starts fresh.
            GeneralLibrary.debugLog(e.toString());
            // 書きかけのファイルは残さない(次回コピーし直す)
            file.delete();
        }
    }
}
