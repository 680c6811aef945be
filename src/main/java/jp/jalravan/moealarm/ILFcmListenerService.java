/*
 * Handles Firebase Cloud Messaging events for the app. A new registration token is handed to
 * PushUtility. An incoming data message is turned into a local notification. Its title and text
 * are taken from locale-suffixed keys, URL-decoded as UTF-8, parsed as JSON, and the string under
 * "0" is passed to GeneralManager.showNotification. Messages that lack either key for the current
 * language are dropped.
 */
package jp.jalravan.moealarm;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import jp.jalravan.utility.GeneralLibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class ILFcmListenerService extends FirebaseMessagingService
{

	public static final 		int UNKNOWN_NOTIFICATION_ID = 999;										// 通知ID
    private static  		  	NotificationManager mNotificationManager;	
	
	// 通知タイプ
	enum NotificationType
	{
		NOTIFICATION_TYPE_SINGLE, 		// 単独
		NOTIFICATION_TYPE_MULTI,  		// 複数の追加
	}
	

	private NotificationType			notificationType = NotificationType.NOTIFICATION_TYPE_SINGLE;//通知タイプ
	private static final String 		 TAG = "ILFcmListenerService";	

	public ILFcmListenerService()
	{
	}

	/**
     * 新しいRegistration Tokenが発行されたコールバック
     * サーバーを変更した場合、端末のデータを消去した場合、端末のアップグレードの場合.
     * また、Firebaseによるtokenの更新に伴って、アプリがtokenを削除した時にも呼び出される
     * 
     * @param token 新しく発行されたtoken
     */
    @Override
    public void onNewToken(String token)
    {
    	PushUtility.sharedInstance().setRegId(token);	
    }


	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		message.getFrom();
	// Notification Dataが含まれていない場合のFCMメッセージには、コンソールで設定したデータが含まれているかもしれない.
		Map<String, String> messageData = message.getData();
		if( messageData == null )
		{
			//このメッセージにはデータが無い場合のケース.
			return;
		}

		// キーを取得する.
		String titleMessageKey = makeMessageKey( "title_" );
		String textMessageKey = makeMessageKey( "text_" );
		// Both the title and the text for the device's language must be present. If only one
		// exists, no notification is shown.
		if( messageData.get( titleMessageKey ) == null || messageData.get( textMessageKey ) == null )
		{
			//この言語のタイトルか本文が無い場合は通知しない.
			return;
		}

		try
		{
			// タイトルと本文をデコードし、JSONから文字列を取り出す
			String title = convJson2String( URLDecoder.decode( messageData.get( titleMessageKey ), "UTF-8" ) );
			String text  = convJson2String( URLDecoder.decode( messageData.get( textMessageKey ),  "UTF-8" ) );

			GeneralManager.showNotification( this,title, text ); 
		} 
		catch ( UnsupportedEncodingException exception )
		{
			GeneralLibrary.debugLog (exception.toString());
			return;
		}	
	}


	public String convJson2String( String strJson )
	{
		try
		{
			JSONObject  jobject = new JSONObject( strJson );
			// The wanted string is stored under the key "0". If the JSON cannot be parsed or the
			// key is missing, the result is the empty string, so the notification can still appear
			// with blank text.
			return jobject.getString( "0" );
		}
		catch( JSONException ex )
		{
			GeneralLibrary.debugLog (ex.toString());
			return "";		
		}
	}

	private String makeMessageKey( String baseStr )
	{
        // Only an exact ja_JP default locale selects the "jp" keys. For example, "ja" with no
        // country, or any other locale, selects "en", giving keys such as "title_en".
        if (Locale.JAPAN.equals( Locale.getDefault() ) ) 
        {
			//日本語
			return baseStr + "jp";

		}
		else
		{	
 			return baseStr + "en";
		}
	}


}
