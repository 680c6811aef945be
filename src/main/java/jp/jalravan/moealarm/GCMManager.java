/*
 * Singleton that drives push registration. registerPush and unRegisterPush each start one flow,
 * guarded by a request mode so that only one flow runs at a time. A flow shows a spinner, checks
 * the network, and then either asks GCM for an id or posts the id to the push server as a "token"
 * parameter through HttpRequestAsyncTask. The HTTP callback dispatches on the mode. On success it
 * stores or clears the saved id and gcm flag in SettingManager; on failure it shows a toast. Each
 * callbackGcm* method resets the mode to NON, dismisses the spinner and notifies the GCMCallback.
 * initialize must run first, because it sets the context, URLs, dialog and toast.
 */
package jp.jalravan.moealarm;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import jp.jalravan.utility.GeneralLibrary;

public class GCMManager implements HttpRequestCallback {

    /**
     * Set by initialize from the server connect mode; stays null if that mode matches no case.
     */
    private String mGcmRegistrationIdUrl;
    private String mGcmUnRegistrationIdUrl;
	
	/**
	 * Shared by the UI and GCMIntentService, so all state below is seen by both.
	 */
	private static final GCMManager instance = new GCMManager();
	/**
	 * Kept because the HTTP callbacks receive no context of their own.
	 */
	private Context mContext;
	private ProgressDialog mGcmProgressDialog;
	private Toast mGcmFailedToast;
	private GCMCallback mGcmCallback;

	/**
	 * Null until initialize; non-NON while a flow is in progress.
	 */
	private HTTP_REQUEST_MODE mHttpRequestMode;

	private enum HTTP_REQUEST_MODE {
		NON, // 通信していない状態
		REGISTRATION, // 登録中
		UNREGISTRATION, // 登録解除中
	}

	public static synchronized GCMManager getInstance() {
		return instance;
	}

	/**
	 * Returns a separate object that shares none of the singleton's state.
	 */
	public static synchronized GCMManager getNewInstance() {
		return new GCMManager();
	}

	/**
	 * A null context returns early and keeps all earlier state. Otherwise the mode is reset to
	 * NON, which drops any record of a flow that is in progress.
	 */
	public void initialize(Context context) {
		if (context == null) {
			return;
		}

		mContext = context;

		mHttpRequestMode = HTTP_REQUEST_MODE.NON;

		GCMRegistrar.checkManifest(mContext);

		switch(GeneralManager.SERVER_CONNECT_MODE) {
	      case DEVELOP:
	          mGcmRegistrationIdUrl = "http://localhost/register.php";
	          mGcmUnRegistrationIdUrl = "http://localhost/unregister.php";
	          break;
          case STAGING:
              mGcmRegistrationIdUrl = "http://stg-push.app.example/register.php";
              mGcmUnRegistrationIdUrl = "http://stg-push.app.example/unregister.php";
              break;
	      case PRODUCTION:
              mGcmRegistrationIdUrl = "http://push.app.example/register.php";
              mGcmUnRegistrationIdUrl = "http://push.app.example/unregister.php";
	          break;
	      default:
	          break;
		}

		mGcmProgressDialog = new ProgressDialog(context);
		mGcmProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mGcmProgressDialog.setIcon(R.drawable.icon_114);
		mGcmProgressDialog.setTitle(R.string.info);
		mGcmProgressDialog.setMessage(context.getString(R.string.during_push_setting_msg));
		// Not cancelable, so the user cannot dismiss the spinner while a request is outstanding.
		mGcmProgressDialog.setCancelable(false);

		mGcmFailedToast = Toast.makeText(context, R.string.push_setting_fail, Toast.LENGTH_LONG);
	}

	private void showGcmProgressDialog() {
		if (mGcmProgressDialog != null) {
			// Exceptions from show are ignored, so a dialog that cannot be displayed does not
			// break the flow; dismiss and the toast are handled the same way.
			try {
				mGcmProgressDialog.show();
			} catch (Exception e) {
			}
		}
	}

	private void dismissGcmProgressDialog() {
		if (mGcmProgressDialog != null) {
			try {
				mGcmProgressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	private void showGcmFaildToast() {
		if (mGcmFailedToast != null) {
			try {
				mGcmFailedToast.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void finalize() {
		mContext = null;
		mGcmCallback = null;
		mGcmRegistrationIdUrl = null;
		mGcmUnRegistrationIdUrl = null;
	}

	public void setCallback(GCMCallback callback) {
		mGcmCallback = callback;
	}

	/**
	 * Returns true only when a GCM registration or a server request was started. The spinner is
	 * shown first and dismissed on each early exit. If a flow is already running, this returns
	 * false and leaves the mode as it is.
	 */
	public boolean registerPush(Context context) {
		boolean retVal = false;

		GeneralLibrary.debugLog("registerPush");

		showGcmProgressDialog();

		if (mHttpRequestMode != HTTP_REQUEST_MODE.NON) {
			dismissGcmProgressDialog();
		} else {
			mHttpRequestMode = HTTP_REQUEST_MODE.REGISTRATION;

			if (context == null) {
				dismissGcmProgressDialog();
				mHttpRequestMode = HTTP_REQUEST_MODE.NON;
			} else {
				if (GeneralManager.checkNetworkConneState(context) == false) {
					dismissGcmProgressDialog();
					mHttpRequestMode = HTTP_REQUEST_MODE.NON;
					showPushSettingFailDialog(context);
				} else {
					String registrationId = GCMRegistrar.getRegistrationId(context);
					GeneralLibrary.debugLog("GCMRegistrar.getRegistrationId:" + registrationId);
					// An empty id means the device has no GCM registration yet. The result arrives
					// through GCMIntentService.onRegistered, which calls
					// requestRegistrationPushServer.
					if (registrationId.equals("")) {
						GCMRegistrar.register(context, GeneralManager.GCM_SENDER_ID);
						retVal = true;
					} else {
						requestRegistrationPushServer(context, registrationId);
						retVal = true;
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * プッシュ通知の登録を解除する
	 * <p>
	 * <pre>
	 * 登録IDを自サーバ、GCM両方から削除する
	 * </pre>
	 * 
	 * @param context
	 * @return 成否
	 */
	public boolean unRegisterPush(Context context) {
		// Sends the saved id rather than the id GCM currently holds.
		boolean retVal = false;

		GeneralLibrary.debugLog("unRegisterPush");

		showGcmProgressDialog();

		if (mHttpRequestMode != HTTP_REQUEST_MODE.NON) {
			dismissGcmProgressDialog();
		} else {
			mHttpRequestMode = HTTP_REQUEST_MODE.UNREGISTRATION;

			if (context == null) {
				dismissGcmProgressDialog();
				mHttpRequestMode = HTTP_REQUEST_MODE.NON;
			} else {
				if (GeneralManager.checkNetworkConneState(context) == false) {
					dismissGcmProgressDialog();
					mHttpRequestMode = HTTP_REQUEST_MODE.NON;
					showPushSettingFailDialog(context);
				} else {
					requestUnRegistrationPushServer(context, SettingManager.getInstance().getGcmId());
					retVal = true;
				}
			}
		}

		return retVal;
	}

	public void requestRegistrationPushServer(Context context, String registrationId) {
		String saveRegistrationId = SettingManager.getInstance().getGcmId();
		GeneralLibrary.debugLog("GCMManager:sendRegistrationId2PushServer:registrationId:" + registrationId);
		GeneralLibrary.debugLog("GCMManager:sendRegistrationId2PushServer:saveRegistrationId:" + saveRegistrationId);
		// If this id is already saved, it was sent before, so no request is made and registration
		// completes at once.
		if (saveRegistrationId.equals(registrationId)) {
			callbackGcmRegistered(context);
			return;
		}

		HttpRequestAsyncTask httpRequest = new HttpRequestAsyncTask();
		httpRequest.setCallback(this);
		// Connection and socket timeouts are 5000 ms each.
		httpRequest.setConnectionTimeout(5000);
		httpRequest.setSoTimeout(5000);
		httpRequest.setUrl(mGcmRegistrationIdUrl);
		httpRequest.setUrlParam("token", registrationId);
		httpRequest.execute();
	}

	public void requestUnRegistrationPushServer(Context context, String registrationId) {
		String saveRegistrationId = SettingManager.getInstance().getGcmId();
		GeneralLibrary.debugLog("GCMManager:requestUnRegistrationPushServer:registrationId:" + registrationId);
		GeneralLibrary.debugLog("GCMManager:requestUnRegistrationPushServer:saveRegistrationId:" + saveRegistrationId);
		// With no saved id there is nothing to remove on the server, so the flow finishes as
		// unregistered.
		if (saveRegistrationId.equals("")) {
		    callbackGcmUnRegistered(context);
		    return;
		}

		HttpRequestAsyncTask httpRequest = new HttpRequestAsyncTask();
		httpRequest.setCallback(this);
		httpRequest.setConnectionTimeout(5000);
		httpRequest.setSoTimeout(5000);
		httpRequest.setUrl(mGcmUnRegistrationIdUrl);
		httpRequest.setUrlParam("token", registrationId);
		httpRequest.execute();
	}

	@Override
	public void onHttpRequestCompleted(int httpStatus, ByteArrayOutputStream resStream) {
		if (mHttpRequestMode == HTTP_REQUEST_MODE.REGISTRATION) {
			registHttpRequestCompleted(httpStatus, resStream);
		} else if (mHttpRequestMode == HTTP_REQUEST_MODE.UNREGISTRATION) {
			unRegistHttpRequestCompleted(httpStatus, resStream);
		}
	}

	@Override
	public void onHttpRequestFailed() {
		// Reports an error whatever the mode is.
		callbackGcmError(mContext);
	}

	private void registHttpRequestCompleted(int httpStatus, ByteArrayOutputStream resStream) {
		if (isPushServerProcCompleted(httpStatus, resStream) == false) {
			callbackGcmError(mContext);
		} else {
			// saveGcmId reads the id from GCMRegistrar again rather than using the one that was
			// sent.
			saveGcmId(mContext);
			callbackGcmRegistered(mContext);
		}
	}

	/**
	 * On success this clears the saved id and unregisters from GCM. The flag update, spinner
	 * dismissal and callback wait for GCMIntentService.onUnregistered to call
	 * callbackGcmUnRegistered.
	 */
	private void unRegistHttpRequestCompleted(int httpStatus, ByteArrayOutputStream resStream) {
		if (mContext != null) {
			if (isPushServerProcCompleted(httpStatus, resStream) == false) {
				callbackGcmError(mContext);
			} else {
				SettingManager.getInstance().setGcmId("");
				SettingManager.getInstance().writeSetting(mContext);

				GCMRegistrar.unregister(mContext);
			}
		}
	}

	/**
	 * True only for HTTP 200 with a body of exactly "0". For example, 200 with "1" gives false,
	 * and 500 gives false without reading the body.
	 */
	public boolean isPushServerProcCompleted(int httpStatus, ByteArrayOutputStream resStream) {
		boolean retVal = false;

		GeneralLibrary.debugLog("GCMManager:isPushServerProcCompleted:statusCode:" + httpStatus);

		if (httpStatus != HttpURLConnection.HTTP_OK) {
			retVal = false;
		} else {
			String result = convByteStream2String(resStream);
			GeneralLibrary.debugLog("result:" + result);

			if (result.equals("0")) {
				retVal = true;
			} else {
				retVal = false;
			}
		}

		return retVal;
	}

	public void callbackGcmRegistered(Context context) {
		GeneralLibrary.debugLog("GCMManager:callbackGcmRegistered");

		// Cleared first so that a new flow can start even if a later step fails.
		mHttpRequestMode = HTTP_REQUEST_MODE.NON;

		if (context != null) {
			SettingManager.getInstance().setGcmFlag(true);
			SettingManager.getInstance().writeSetting(context);
		}

		dismissGcmProgressDialog();

		if (mGcmCallback != null) {
			mGcmCallback.gcmRegistered();
		}
	}

	public void callbackGcmUnRegistered(Context context) {
		GeneralLibrary.debugLog("GCMManager:callbackGcmUnRegistered");

		mHttpRequestMode = HTTP_REQUEST_MODE.NON;

		if (context != null) {
			SettingManager.getInstance().setGcmFlag(false);
			SettingManager.getInstance().writeSetting(context);
		}

		dismissGcmProgressDialog();

		if (mGcmCallback != null) {
			mGcmCallback.gcmUnRegistered();
		}
	}

	public void callbackGcmError(Context context) {
		GeneralLibrary.debugLog("GCMManager:callbackGcmError");

		mHttpRequestMode = HTTP_REQUEST_MODE.NON;

		// The toast appears only when a context is available.
		if (context != null) {
			showPushSettingFailDialog(context);
		}
		dismissGcmProgressDialog();

		if (mGcmCallback != null) {
			mGcmCallback.gcmError();
		}
	}

	/**
	 * Shows the toast built in initialize.
	 */
	private void showPushSettingFailDialog(Context context) {
		showGcmFaildToast();
	}

	private void saveGcmId(Context context) {
		if (context != null) {
			String registrationId = GCMRegistrar.getRegistrationId(context); // GCMから発行されたキーを取得
			SettingManager.getInstance().setGcmId(registrationId);
			SettingManager.getInstance().writeSetting(mContext);
		}
	}

	/**
	 * Decodes the response as UTF-8; returns an empty string if the charset is unsupported.
	 */
	private String convByteStream2String(ByteArrayOutputStream streamData) {
		String retVal = new String();

		try {
			retVal = new String(streamData.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			GeneralLibrary.debugLog(e.toString());
		}

		return retVal;
	}

}
