/*
 * Process-wide singleton that holds two file paths, one for the ringtone and one for
 * notifications, stored in private SharedPreferences. Each method synchronizes on the single
 * instance. The getters return null until a path is set or readSettingData loads the stored
 * values, which default to an empty string when absent.
 */
package jp.jalravan.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {

	private static final String SHARED_PREFERENCES_KEY = "kanonSoundManager";
	private static final String DIC_RINGTONE_FILE_PATH_KEY = "dicRingtoneFilePathKey"; 
	private static final String DIC_NOTIFICATION_FILE_PATH_KEY = "dicNotificationFilePathKey"; 
	
	private String ringtoneFilePath = null;
	private String notificationFilePath = null;
	
	private SettingManager(){
		ringtoneFilePath = null;
		notificationFilePath = null;
	}
	
	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static final SettingManager instance = new SettingManager();
	/**
	 * インスタンス取得
	 * @return
	 */
	public static synchronized SettingManager getInstance(){
		return instance;
	}

	/**
	 * リングトーンのパスセット
	 * @param ringtoneFilePath
	 */	
	public synchronized void setRingtoneFilePath(String ringtoneFilePath){
		this.ringtoneFilePath = ringtoneFilePath;
	}
	
	public synchronized String getRingtoneFilePath(){
		return ringtoneFilePath;
	}
	
	/**
	 * 通知ファイルのパスセット
	 * @param notificationFilePath
	 */
	public synchronized void setNotificationFilePath(String notificationFilePath){
		this.notificationFilePath = notificationFilePath;
	}
	
	public synchronized String getNotificationFilePath(){
		return notificationFilePath;
	}
	
	/**
	 * アプリ設定値読み込み
	 * @param ctx
	 * @return
	 */
	public synchronized boolean readSettingData(Context ctx){
		
		SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// After a read neither field is null, since missing keys give "".
		this.ringtoneFilePath = sp.getString(DIC_RINGTONE_FILE_PATH_KEY, "");
		this.notificationFilePath = sp.getString(DIC_NOTIFICATION_FILE_PATH_KEY, "");
		return true;
	}
	
	/**
	 * アプリ設定値書き込み
	 * @param ctx
	 * @return
	 */
	public synchronized boolean writeSetting(Context ctx){
		
		SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(DIC_RINGTONE_FILE_PATH_KEY, this.ringtoneFilePath);
		edit.putString(DIC_NOTIFICATION_FILE_PATH_KEY, this.notificationFilePath);
		// commit writes synchronously; its result is ignored and the method returns true.
		edit.commit();
		return true;
	}	
}
