/*
 * Receives GCM callbacks (registration, unregistration, errors and push messages) and hands each
 * one to the GCMManager singleton. Before doing so it loads settings and initializes the manager
 * when the app has not gone through its own startup. A message becomes a notification only when
 * the saved gcm flag is on and the extras carry both a title and a text for the device language.
 * Each of those values is URL-decoded as UTF-8 and then taken from the "0" member of a JSON
 * object.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import jp.jalravan.utility.GeneralLibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCMBroadcastReceiver から呼び出される <br>
 * GCMのレジストレーションIDの取得、プッシュ通知の受信をあらわすIntentServiceです。
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Constructor
     * 
     * @param senderId
     */
    public GCMIntentService(String senderId) {
        super(senderId);
        GeneralLibrary.debugLog("GCMIntentService:GCMIntentService:senderId:" + senderId);
    }
    
    /**
     * No-argument constructor using the app's sender id constant; Android creates services through
     * a no-argument constructor.
     */
    public GCMIntentService() {
        super(GeneralManager.GCM_SENDER_ID);
        GeneralLibrary.debugLog("GCMIntentService:GCMIntentService");
    }
    
    /**
     * When the app starting flag is false, the service is running without the app's usual startup,
     * so settings are read and the manager is initialized here. Every callback except
     * onRecoverableError calls this before it touches SettingManager or GCMManager.
     */
    private void beforProc(Context context) {
        if (GeneralManager.getInstance().getAppStartingFlag() == false) {
            SettingManager.getInstance().readSettingData(context);
            GCMManager.getInstance().initialize(context);
        }
    }

    /**
     * 処理が成功しなかったときに呼び出される
     */
    @Override
    protected void onError(Context context, String errorId) {
        GeneralLibrary.debugLog("GCMIntentService:onError:errorId:" + errorId);
        beforProc(context);
        GCMManager.getInstance().callbackGcmError(context);
    }

    /**
     * エラーが起きたが、再試行でうまくいく場合 falseを返すと、onErrorが呼ばれる
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        GeneralLibrary.debugLog("GCMIntentService:onRecoverableError:errorId:" + errorId);
        // Returning true lets the library go on retrying instead of reporting the error through
        // onError.
        return true;
    }

    /**
     * プッシュ通知を受け取る
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        GeneralLibrary.debugLog("GCMIntentService:onMessage");
        beforProc(context);

        // gcmフラグ
        if (!SettingManager.getInstance().getGcmFlag()) {
            GeneralLibrary.debugLog("GCMIntentService:onMessage:通知せずに終了");
            return;
        }
        
        // For example, the keys are "title_jp" and "text_jp" under the Japan locale, and
        // "title_en" and "text_en" otherwise.
        String titleKey = makeMessageKey("title_");
        String textKey = makeMessageKey("text_");

        Bundle messageBundle = intent.getExtras();
        GeneralLibrary.debugLog("messageBundle:" + messageBundle);
        // この言語のタイトルか本文が無いメッセージは通知しない
        if (messageBundle.getString(titleKey) == null || messageBundle.getString(textKey) == null) {
            return;
        }

        String title;
        String message;
        try {
            // Decoding comes first, then JSON unwrapping: "%7B%220%22%3A%22Hi%22%7D" decodes to
            // {"0":"Hi"}, which yields "Hi".
            title = URLDecoder.decode(messageBundle.getString(titleKey), "UTF-8");
            title = convJson2String(title);

            message = URLDecoder.decode(messageBundle.getString(textKey), "UTF-8");
            message = convJson2String(message);
        } catch (UnsupportedEncodingException e) {
            GeneralLibrary.debugLog(e.toString());
            return;
        }

        GeneralManager.showNotification(context, title, message);
    }

    /**
     * Returns the "0" member of the JSON object as a string. If parsing fails or the member is
     * absent, the exception is logged and an empty string is returned, so the notification can
     * still appear with empty text.
     */
    public String convJson2String(String jsonStr) {
        String retVal = new String();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            retVal = jsonObj.getString("0");
        } catch (JSONException e) {
            GeneralLibrary.debugLog(e.toString());
        }

        return retVal;
    }

    private String makeMessageKey(String str) {
        // Locale.equals compares language, country and variant, so only ja_JP gets the Japanese
        // keys; plain "ja" or any other locale falls back to English.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return str + "jp";
        } else {
            return str + "en";
        }
    }

    /**
     * 端末をGCMに登録した際に呼び出される
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        GeneralLibrary.debugLog("GCMIntentService:onRegistered:registrationId:" + registrationId);
        beforProc(context);
        // The manager skips the server request when this id already matches the saved one.
        GCMManager.getInstance().requestRegistrationPushServer(context, registrationId);
    }

    /**
     * 端末がGCMの登録解除をした際に呼び出される
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        GeneralLibrary.debugLog("GCMIntentService:onUnregistered:registrationId:" + registrationId);
        beforProc(context);
        // Reached after unRegisterPush has cleared the id on the server and in GCM; this step
        // turns the saved gcm flag off.
        GCMManager.getInstance().callbackGcmUnRegistered(context);
    }
}
