/*
 * Holds the app's settings in one eagerly created singleton and mirrors them to the private
 * SharedPreferences file MoeAlarmSetting. readSettingData fills every field through typed readers
 * that drop a key holding the wrong type and fall back to its default. writeSetting writes every
 * field back in one commit, so a setter change is only saved by a later writeSetting or by a
 * method that calls it. Each field pairs with a key constant, and enums are stored by ordinal.
 * readSettingData or the setters must run before writeSetting, which calls ordinal() on enum
 * fields that start out null.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.content.SharedPreferences;

import jp.jalravan.utility.GeneralLibrary;

/**
 * 設定ファイルの管理
 */
public class SettingManager {

    /** 単一インスタンス */
    private static final SettingManager instance = new SettingManager();

    /**
     * Set to true by the first accessTokenInit call, after which that method returns at once.
     */
    public boolean bInit = false;
    public void accessTokenInit()
    {
    	if(bInit) return;
    	
        // Clears the three values in memory only; the file changes on the next writeSetting, and
        // readSettingData overwrites these fields from the file.
        accessTokenKey = "";
        accessTokenSecret = "";
        twitterScreenName = "";
    	bInit=true;
    }
    
    /** バージョンコード */
    private int versionCode;
    /**
     * Each key string is the name a value is stored under in the preferences file, so changing
     * one, including the userBirch keys, makes the stored value unreadable and it falls back to
     * its default.
     */
    private static final String DIC_VERSION_CODE_KEY = "versionCodeKey";

    /** twitter連携するかしないか */
    private boolean twitterFlg;
    private static final String DIC_TWITTER_FLG_KEY = "twitterFLG";

    /** アクセストークンキー */
    private String accessTokenKey;
    private static final String DIC_ACCESSTOKEN_KEY_KEY = "accessTokenKey";

    /** アクセストークンシークレット */
    private String accessTokenSecret;
    private static final String DIC_ACCESSTOKEN_SECRET_KEY = "accessTokenSecret";

    /** Twitter連携済みユーザ */
    private String twitterScreenName;
    private static final String DIC_TWITTER_USER_KEY = "twitterUser";

    /** 衣装タイプ */
    public enum COSTUME_KIND {
        /**
         * Only UNIFORM's ordinal is used here, as the index of the default costume id in
         * MoeContentsManager.PRE_INSTALL_CONTENTES_ID.
         */
        UNIFORM,
        CASUAL
    };

    /** 衣装タイプ */
    private String costumeId;
    /**
     * costumeId holds a content id string, not a COSTUME_KIND value.
     */
    private static final String DIC_COSTUME_KIND_KEY = "costumeKind";

    /** 背景画像 */
    private String bgImagePath;
    /**
     * The background screen sets this to the bare file name bg_image.jpg, not a full path; an
     * empty string means no photo background.
     */
    private static final String DIC_BGIMAGE_KEY = "bgImage";

    /** 背景画像種別 */
    public enum BG_KIND {
        /**
         * Stored by ordinal, for example PHOTO as 4, so inserting or reordering constants changes
         * what saved numbers mean, and a saved number outside 0 to 4 makes the values() lookup in
         * settingData throw.
         */
        DEFAULT_ROOM,
        WHITE_ROOM,
        JAPANESE_ROOM,
        CAT_ROOM,
        PHOTO
    };

    /** 背景画像種別 */
    private BG_KIND bgKind;
    private static final String DIC_SETTING_BG_KIND_KEY = "settingBgKind";

    /** 性別 */
    public enum USER_GENDER {
        MAN,
        WOMAN,
        /**
         * USER_GENDER_CNT has ordinal 2 and is a count marker; setUserGender does not reject it.
         */
        USER_GENDER_CNT
    };

    /** 性別 */
    private USER_GENDER userGender;
    private static final String DIC_USER_GENDER_KEY = "userGender";

    /** 誕生日初期値 */
    public static final int USER_BIRTH_DAY_INIT_VALUE = -1;

    /** ユーザ名 */
    private String userName;
    private static final String DIC_USER_NAME_KEY = "userName";

    /** ユーザ誕生年 */
    private int userBirthYear;
    /**
     * USER_BIRTH_DAY_INIT_VALUE, -1, is the read default for all three user birthday parts, while
     * the character birthday parts default to 0.
     */
    private static final String DIC_USER_BIRTH_YEAR_KEY = "userBirchYear";

    /** ユーザ誕生月 */
    private int userBirthMonth;
    private static final String DIC_USER_BIRTH_MONTH_KEY = "userBirchMonth";

    /** ユーザ誕生日 */
    private int userBirthDate;
    private static final String DIC_USER_BIRTH_DATE_KEY = "userBirchDate";

    /** キャラ名 */
    private String charaName;
    private static final String DIC_CHARA_NAME_KEY = "charaName";

    /** キャラ誕生月 */
    private int charaBirthMonth;
    private static final String DIC_CHARA_BIRTH_MONTH_KEY = "charaBirthMonth";

    /** キャラ誕生日 */
    private int charaBirthDay;
    private static final String DIC_CHARA_BIRTH_DAY_KEY = "charaBirthDay";

    /** OS起動直後のフラグ */
    private boolean osBootFlag;
    private static final String DIC_OS_BOOT_FLAG_KEY = "osBootFlagKey";

    /** リストア失敗時のフラグ */
    private boolean restoreFlag;
    private static final String DIC_RESTORE_FLAG_KEY = "restoreFlagKey";

    /** 購入済みステータスフラグ */
    private boolean purchasedStatusFlag;
    private static final String DIC_PURCHASED_STATUS_KEY = "purchasedStatusKey";

    /** 有料版から無料版に変わったフラグ */
    private boolean paid2FreeFlag;
    private static final String DIC_PAID_2_FREE = "paid2FreeKey";

    /** データ移動用ファイル有無フラグ
     * 	false: データ移動用ファイルなし
     *  true : データ移動用ファイルあり
     */
     private boolean preDataMoveFlag;
     private static final String DIC_PRE_DATA_MOVE = "preDataMoveKey";
     
    /** タイマーの初期値 */
    public static final int TIMER_INIT_VALUE = -1;

    /** GCM設定フラグ */
    private boolean mGcmFlag;
    private static final String DIC_GCM_FLG_KEY = "gcmFlgKey";

    /** GCM ID */
    private String mGcmId;
    /**
     * This key stores the mGcmId string.
     */
    private static final String DIC_GCM_ID_SEND_FLAG_KEY = "gcmIdSendFlagKey";

    /** ロック管理フラグ */
    private boolean mLockFlag;
    private static final String DIC_LOCK_FLG_KEY = "lockFlagKey";

    /**
     * コンストラクタ
     */
    private SettingManager() {
    }

    /**
     * Activityからこのクラスを使う場合は、このgetInstanceで
     *   設定ファイルの値だけ取得して(readSettingData)、
     *   アクセスする。
     * 
     * @return SettingManager
     */
    static synchronized public SettingManager getInstance() {

        // The instance is built during class initialization, so every caller shares the same
        // fields; synchronized here only serialises this return.
        return instance;
    }

    /**
     * 設定ファイルより情報を読み込む
     * @param context Context
     * @return boolean
     */
    synchronized public boolean readSettingData(Context context) {

        // Reading and writing both open the file MoeAlarmSetting in MODE_PRIVATE, so the two names
        // must stay equal.
        SharedPreferences prefs = context.getSharedPreferences("MoeAlarmSetting", Context.MODE_PRIVATE);

        settingData(prefs);
        // Always true; read problems are absorbed by the typed readers rather than reported.
        return true;
    }

    /**
     * SharedPreferencesより読み込んだ情報を処理する
     * @param prefs SharedPreferences
     */
    synchronized private void settingData(SharedPreferences prefs) {

        // Each line reads one key with its default and passes it to the matching setter, so a
        // fresh install gets versionCode 0, empty strings, false flags, DEFAULT_ROOM and MAN.
        setVersionCode(getInt(prefs, DIC_VERSION_CODE_KEY, 0));
		setAccessTokenKey(getString(prefs, DIC_ACCESSTOKEN_KEY_KEY, ""));
		setAccessTokenSecret(getString(prefs, DIC_ACCESSTOKEN_SECRET_KEY, ""));
		setTwitterScreenName(getString(prefs, DIC_TWITTER_USER_KEY, ""));
        setTwitterFlg(getBoolean(prefs, DIC_TWITTER_FLG_KEY, false));
		setCostumeKind(getString(prefs, DIC_COSTUME_KIND_KEY,MoeContentsManager.PRE_INSTALL_CONTENTES_ID[COSTUME_KIND.UNIFORM.ordinal()]));
        setBgImagePath(getString(prefs, DIC_BGIMAGE_KEY, ""));
        // Example: a stored 4 gives BG_KIND.PHOTO, and a missing key gives DEFAULT_ROOM through
        // its ordinal 0.
        setSettingBgKind(BG_KIND.values()[getInt(prefs, DIC_SETTING_BG_KIND_KEY, BG_KIND.DEFAULT_ROOM.ordinal())]);
        setUserName(getString(prefs, DIC_USER_NAME_KEY, ""));
        // Same ordinal lookup for gender: 0 is MAN, 1 WOMAN, 2 USER_GENDER_CNT, and any other
        // stored number throws.
        setUserGender(USER_GENDER.values()[getInt(prefs, DIC_USER_GENDER_KEY, USER_GENDER.MAN.ordinal())]);
        setUserBirthYear(getInt(prefs, DIC_USER_BIRTH_YEAR_KEY, USER_BIRTH_DAY_INIT_VALUE));
        setUserBirthMonth(getInt(prefs, DIC_USER_BIRTH_MONTH_KEY, USER_BIRTH_DAY_INIT_VALUE));
        setUserBirthDate(getInt(prefs, DIC_USER_BIRTH_DATE_KEY, USER_BIRTH_DAY_INIT_VALUE));
        setCharaName(getString(prefs, DIC_CHARA_NAME_KEY, ""));
        setCharaBirthMonth(getInt(prefs, DIC_CHARA_BIRTH_MONTH_KEY, 0));
        setCharaBirthDay(getInt(prefs, DIC_CHARA_BIRTH_DAY_KEY, 0));
        setOsBootFlag(getBoolean(prefs, DIC_OS_BOOT_FLAG_KEY, false));
        setRestoreFlag(getBoolean(prefs, DIC_RESTORE_FLAG_KEY, false));
        setPurchasedStatusFlag(getBoolean(prefs, DIC_PURCHASED_STATUS_KEY, false));
        setPaid2Free(getBoolean(prefs, DIC_PAID_2_FREE, false));
        setPreDataMoveFlag(getBoolean(prefs, DIC_PRE_DATA_MOVE, false));
        setGcmFlag(getBoolean(prefs, DIC_GCM_FLG_KEY, false));
        setGcmId(getString(prefs, DIC_GCM_ID_SEND_FLAG_KEY, ""));
        setLockFlag(getBoolean(prefs, DIC_LOCK_FLG_KEY, false));
    }

    /**
     * int値を読み込む。型が異なる場合はキーを削除して既定値を返す
     * @param prefs SharedPreferences
     * @param key String
     * @param defaultValue int
     * @return int
     */
    private int getInt( SharedPreferences prefs, String key, int defaultValue ){
    	// SharedPreferences.getInt throws ClassCastException when the key holds another type; for
    	// example a String under versionCodeKey is removed with a synchronous commit and 0 is
    	// returned, and the next writeSetting stores an int there. The String and boolean readers
    	// below recover the same way.
    	try{
    		return prefs.getInt(key, defaultValue );
    	}catch( ClassCastException cce ){
    		prefs.edit().remove( key ).commit();
    		return defaultValue;
    	}
    }
    
    /**
     * String値を読み込む。型が異なる場合はキーを削除して既定値を返す
     * @param prefs SharedPreferences
     * @param key String
     * @param defaultValue String
     * @return String
     */
    private String getString( SharedPreferences prefs, String key, String defaultValue ){
    	try{
    		return prefs.getString(key, defaultValue );
    	}catch( ClassCastException cce ){
    		prefs.edit().remove( key ).commit();
    		return defaultValue;
    	}	
    }
    
    /**
     * boolean値を読み込む。型が異なる場合はキーを削除して既定値を返す
     * @param prefs SharedPreferences
     * @param key String
     * @param defaultValue boolean
     * @return boolean
     */
    private boolean getBoolean( SharedPreferences prefs, String key, boolean defaultValue ){
    	try{
    		return prefs.getBoolean(key, defaultValue );
    	}catch( ClassCastException cce ){
    		prefs.edit().remove( key ).commit();
    		return defaultValue;
    	}	
    }

    /**
     * 設定ファイルへの書き込み処理
     * @param  context Context
     * @return boolean
     */
    synchronized public boolean writeSetting(Context context) {

        // Every field is written, not only the changed ones, so all setter calls since the last
        // read are saved together here.
        SharedPreferences prefs = context.getSharedPreferences("MoeAlarmSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(DIC_VERSION_CODE_KEY, versionCode);
        editor.putString(DIC_COSTUME_KIND_KEY, costumeId);
        // bgKind and userGender are saved as ordinals, so both must be non-null or ordinal()
        // throws before the commit.
        editor.putInt(DIC_SETTING_BG_KIND_KEY, bgKind.ordinal());
        editor.putString(DIC_USER_NAME_KEY, userName);
        editor.putInt(DIC_USER_GENDER_KEY, userGender.ordinal());
        editor.putInt(DIC_USER_BIRTH_YEAR_KEY, userBirthYear);
        editor.putInt(DIC_USER_BIRTH_MONTH_KEY, userBirthMonth);
        editor.putInt(DIC_USER_BIRTH_DATE_KEY, userBirthDate);
        editor.putBoolean(DIC_TWITTER_FLG_KEY, twitterFlg);
        editor.putString(DIC_BGIMAGE_KEY, bgImagePath);
        editor.putString(DIC_TWITTER_USER_KEY, twitterScreenName);
        editor.putString(DIC_ACCESSTOKEN_KEY_KEY, accessTokenKey);
        editor.putString(DIC_ACCESSTOKEN_SECRET_KEY, accessTokenSecret);
        editor.putString(DIC_CHARA_NAME_KEY, charaName);
        editor.putInt(DIC_CHARA_BIRTH_MONTH_KEY, charaBirthMonth);
        editor.putInt(DIC_CHARA_BIRTH_DAY_KEY, charaBirthDay);
        editor.putBoolean(DIC_OS_BOOT_FLAG_KEY, osBootFlag);
        editor.putBoolean(DIC_RESTORE_FLAG_KEY, restoreFlag);
        editor.putBoolean(DIC_PURCHASED_STATUS_KEY, purchasedStatusFlag);
        editor.putBoolean(DIC_PAID_2_FREE, paid2FreeFlag);
        editor.putBoolean(DIC_PRE_DATA_MOVE, preDataMoveFlag);
        editor.putBoolean(DIC_GCM_FLG_KEY, mGcmFlag);
        editor.putString(DIC_GCM_ID_SEND_FLAG_KEY, mGcmId);
        editor.putBoolean(DIC_LOCK_FLG_KEY, mLockFlag);

        // commit writes to disk before returning, and the method returns true whatever commit
        // reports.
        editor.commit();

        return true;
    }

    /**
     * アクセストークンを設定ファイルに登録
     * @param context Context
     * @param screenName String
     * @param token String
     * @param secret String
     * @return boolean
     */
    synchronized public boolean writeAccessTokenData(Context context, String screenName, String token, String secret) {

        //一度NULLを入れる
       if(twitterScreenName != null) twitterScreenName = null;
       if(accessTokenKey    != null) accessTokenKey    = null;
       if(accessTokenSecret != null) accessTokenSecret = null;

       //新しいのを入れる
       twitterScreenName = new String(screenName);
       accessTokenKey    = new String(token);
       accessTokenSecret = new String(secret);

       // writeSetting saves every field, not only the three tokens, so other pending setter
       // changes are written too.
       return writeSetting(context);
    }

    /**
     * 有料版から無料版に変わったかどうかを設定
     * @param flag boolean
     */
    synchronized public void setPaid2Free(boolean flag) {
        // Changes memory only; the flag reaches the file under paid2FreeKey on the next
        // writeSetting.
        paid2FreeFlag = flag;
    }

    /**
     * 有料版から無料版に変わったかどうかを取得
     * @return  boolean
     *      true : 有料版から無料版に変わった。
     *      false : 有料版から無料版に変わってない。
     */
    synchronized public boolean getPaid2Free() {
        return paid2FreeFlag;
    }

    /**
     * データ移動用ファイル有無フラグ設定
     * @param flag boolean
     */
    public void setPreDataMoveFlag(boolean flag) {
    	// Unlike most accessors here, the pre-data-move and token accessors are not synchronized.
    	preDataMoveFlag = flag;
    }
    
    /**
     * データ移動用ファイル有無フラグ取得
     * @return boolean
     */
    public boolean getPreDataMoveFlag() {
    	return preDataMoveFlag;
    }
    
    /**
     * 購入済みステータスフラグ設定
     * @param flag boolean
     */
    synchronized public void setPurchasedStatusFlag(boolean flag) {
        purchasedStatusFlag = flag;
    }

    /**
     * 購入済みステータスフラグ取得
     * @return boolean
     */
    synchronized public boolean getPurchasedStatusFlag() {
        return purchasedStatusFlag;
    }

    /**
     * リストア失敗時のフラグを設定
     * @param flag boolean
     */
    synchronized public void setRestoreFlag(boolean flag) {
        restoreFlag = flag;
    }

    /**
     * リストア失敗時のフラグを取得
     * @return boolean
     */
    synchronized public boolean getRestoreFlag() {
        return restoreFlag;
    }

    /**
     * OS起動直後のフラグを設定
     * @param flag boolean
     */
    synchronized public void setOsBootFlag(boolean flag) {
        osBootFlag = flag;
    }

    /**
     * OS起動直後のフラグを取得
     * @return boolean
     */
    synchronized public boolean getOsBootFlag() {
        return osBootFlag;
    }

    /**
     * verコードの登録
     * @param tVerCode int
     */
    synchronized public void setVersionCode(int tVerCode) {
        versionCode = tVerCode;
    }

    /**
     * verコードの取得
     * @return int
     */
    synchronized public int getVersionCode() {
        return versionCode;
    }

    /**
     * 初回起動かどうかを判定する
     * @param  context Context
     * @return boolean
     */
    synchronized public boolean judgFirstStartUp(Context context) {

        // versionCode 0 is the read default, so an install that never saved a version counts as a
        // first start.
        if(versionCode == 0) return true;

        // Example: stored 5 with installed 6 returns true, stored 6 with installed 6 returns
        // false; the stored value only changes through setVersionCode followed by writeSetting.
        if(versionCode < GeneralLibrary.getVersionCode(context)) return true;

        return false;
    }

    /**
     * Twitter連携フラグの設定
     * @param isLinkage boolean
     */
    synchronized public void setTwitterFlg(boolean isLinkage){
        twitterFlg = isLinkage;
    }

    /**
     * Twitter連携フラグの取得
     * @return boolean
     */
    synchronized public boolean getTwitterFlg(){
        return twitterFlg;
    }

    /**
     * twitterのアクセストークンキーをセット
     * @param twitterAccessTokenKey String
     */
    public void setAccessTokenKey(String twitterAccessTokenKey){
    	// The token setters assign the given reference directly, unlike writeAccessTokenData,
    	// which copies the strings and saves them.
    	accessTokenKey = twitterAccessTokenKey;
    }

    /**
     * twitterのアクセストークンキーをゲット
     * @return String
     */
    public String getAccessTokenKey(){
        return accessTokenKey;
    }

    /**
     * twitterのアクセストークンシークレットキーをセット
     * @param twitterAccessTokenSecret String
     */
    public void setAccessTokenSecret(String twitterAccessTokenSecret){
    	accessTokenSecret = twitterAccessTokenSecret;
    }

    /**
     * twitterのアクセストークンシークレットキーをゲット
     * @return String
     */
    public String getAccessTokenSecret(){
        return accessTokenSecret;
    }

    /**
     * twitterのスクリーンネームをセット
     * @param twitterScName String
     */
    public void setTwitterScreenName(String twitterScName){
        twitterScreenName = twitterScName;
    }

    /**
     * twitterのスクリーンネームをゲット
     * @return String
     */
    public String getTwitterScreenName(){
        return twitterScreenName;
    }

    /**
     * コスチュームの種類を登録
     * @param Kind String
     */
    synchronized public void setCostumeKind(String Kind) {
        costumeId = Kind;
    }

    /**
     * コスチュームの種類を取得
     * @return String
     */
    synchronized public String getCostumeKind() {
        return costumeId;
    }

    /**
     * 背景画像のパスを設定
     * @param path String
     */
    synchronized public void setBgImagePath(String path) {
        bgImagePath = path;
    }

    /**
     * 背景画像のパスを取得
     * @return String
     */
    synchronized public String getBgImagePath() {
        return bgImagePath;
    }

    /**
     * 背景が設定されているかを判定
     * @return boolean
     */
    synchronized public boolean isBgImagePath(){
        // Needs bgImagePath non-null; after readSettingData it is at least the empty default,
        // which counts as no background.
        return !(bgImagePath.equals(""));
    }

    /**
     * 背景画像の種別を設定
     * @param Kind BG_KIND
     */
    synchronized public void setSettingBgKind(BG_KIND Kind) {
        bgKind = Kind;
    }

    /**
     * 背景画像の種別を取得
     * @return BG_KIND
     */
    synchronized public BG_KIND getSettingBgKind() {
        return bgKind;
    }

    /**
     * 壁紙を初期化
     * @param context Context
     */
    synchronized public void resetBgImage(Context context) {
        // Resets to DEFAULT_ROOM with an empty path and saves all fields at once; the image file
        // itself is left on disk.
        setSettingBgKind(SettingManager.BG_KIND.DEFAULT_ROOM);
        setBgImagePath("");
        SettingManager.getInstance().writeSetting(context);
    }

    /**
     * 名前を登録
     * @param name String
     */
    synchronized public void setUserName(String name) {
        userName = name;
    }

    /**
     * 名前を取得
     * @return String
     */
    synchronized public String getUserName() {
        return userName;
    }

    /**
     * 性別を登録
     * @param gender USER_GENDER
     */
    synchronized public void setUserGender(USER_GENDER gender) {
        userGender = gender;
    }

    /**
     * 性別を取得
     * @return USER_GENDER
     */
    synchronized public USER_GENDER getUserGender() {
        return userGender;
    }

    /**
     * 誕生年を登録
     * @param birthYear int
     */
    synchronized public void setUserBirthYear(int birthYear) {
        userBirthYear = birthYear;
    }

    /**
     * 誕生年を取得
     * @return int
     */
    synchronized public int getUserBirthYear() {
        return userBirthYear;
    }

    /**
     * 誕生月を登録
     * @param birthMonth int
     */
    synchronized public void setUserBirthMonth(int birthMonth) {
        userBirthMonth = birthMonth;
    }

    /**
     * 誕生月を取得
     * @return int
     */
    synchronized public int getUserBirthMonth() {
        return userBirthMonth;
    }

    /**
     * 誕生日を登録
     * @param birthDay int
     */
    synchronized public void setUserBirthDate(int birthDay) {
        userBirthDate = birthDay;
    }

    /**
     * 誕生日を取得
     * @return int
     */
    synchronized public int getUserBirthDate() {
        return userBirthDate;
    }

    /**
     * キャラ名を登録
     * @param CharaName String
     */
    synchronized public void setCharaName(String CharaName) {
        charaName = CharaName;
    }

    /**
     * キャラ名を取得
     * @return String
     */
    synchronized public String getCharaName() {
        return charaName;
    }

    /**
     * キャラ誕生月を登録
     * @param CharaBirthMonth int
     */
    synchronized public void setCharaBirthMonth(int CharaBirthMonth) {
        charaBirthMonth = CharaBirthMonth;
    }

    /**
     * キャラ誕生月を取得
     * @return int
     */
    synchronized public int getCharaBirthMonth() {
        return charaBirthMonth;
    }

    /**
     * キャラ誕生日を登録
     * @param CharaBirthDay int
     */
    synchronized public void setCharaBirthDay(int CharaBirthDay) {
        charaBirthDay = CharaBirthDay;
    }

    /**
     * キャラ誕生日を取得
     * @return int
     */
    synchronized public int getCharaBirthDay() {
        return charaBirthDay;
    }

    /**
     * GCM登録フラグをセット
     * @param isGcmFlag boolean
     */
    synchronized public void setGcmFlag(boolean isGcmFlag){
        mGcmFlag = isGcmFlag;
    }

    /**
     * GCM登録フラグをゲット
     * @return boolean
     */
    synchronized public boolean getGcmFlag(){
        return mGcmFlag;
    }

    /**
     * GCMIDをセット
     * @param gcmId String
     */
    synchronized public void setGcmId(String gcmId) {
        mGcmId = gcmId;
    }

    /**
     * GCMIDをゲット
     * @return String
     */
    synchronized public String getGcmId() {
        return mGcmId;
    }

    /**
     * ロックフラグをセット
     * @param isLockFlg boolean
     */
    synchronized public void setLockFlag(boolean isLockFlg){
        mLockFlag = isLockFlg;
    }

    /**
     * ロックフラグをゲット
     * @return boolean
     */
    synchronized public boolean getLockFlag(){
        return mLockFlag;
    }
}
