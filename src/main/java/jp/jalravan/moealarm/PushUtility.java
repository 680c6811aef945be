/*
 * Keeps one shared object that sends the device's push token to a push server to register or
 * unregister it over HTTP, showing a spinner dialog while busy and a toast on failure. initialize
 * checks Google Play services and, through initDialog, builds the dialog, the toast and the server
 * URLs; until it has run, registerPush and unRegisterPush return false because the request mode is
 * still unset. The mode field allows one request at a time: each request path sets it, an
 * HttpRequestAsyncTask reports back through onHttpRequestCompleted or onHttpRequestFailed, and the
 * callbackGcm methods reset it, hide the dialog and notify any GCMCallback. The token is kept in
 * the "pref" preferences, while SettingManager holds the id last registered, which decides whether
 * a request is needed at all.
 */
package jp.jalravan.moealarm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import jp.jalravan.utility.GeneralLibrary;

public class PushUtility implements HttpRequestCallback {

    /**
     * Token progress: setRegId sets FINISH or ERROR, and initialize sets ERROR when Play services
     * are missing; while it is FINISH or GETTING, initialize skips the Play services check.
     */
    enum RegStatus {
        REG_STATUS_DEFAULT,
        REG_STATUS_GETTING,
        REG_STATUS_FINISH,
        REG_STATUS_ERROR;
    }

    private static final String TAG = "PushUtility";

    /**
     * Created on the first sharedInstance call and reused after that.
     */
    private static PushUtility instance = null;

    private static String NOT_INITIAL_ERROR = "Not Initialize";

    /**
     * Holds the not-initialized text until initialize finds Play services available and clears it
     * to an empty string, or an error text if they are missing.
     */
    private String errMess = NOT_INITIAL_ERROR;

    private Context ctx = null;
    private Activity activeKeyboardActivity = null;
    private int activeKeyboadType = -1;

    private boolean init_flag = false;
    /**
     * Request code passed to the Play services error dialog, so the activity's result for that
     * dialog can be recognised by it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Preference key, in the "pref" file, under which the token is saved.
     */
    private static final String KEY_PUSH_DEVICE_TOKEN = "PushDeviceToken";

    private String regId = null;

    /**
     * Starts at DEFAULT, so the first initialize always runs the Play services check.
     */
    RegStatus reg_status = RegStatus.REG_STATUS_DEFAULT;

    private PushUtility() {

    }

    /**
     * The first call creates the object; check and registerPush also reach it through here.
     */
    public static PushUtility sharedInstance() {
        if (instance == null) {
            instance = new PushUtility();
        }
        return instance;
    }

    /*
     * Google Play Service apk check
     */
    private boolean checkPlayServices(Context context) {
        // context must be an Activity whenever the error is user-resolvable, because it is cast to
        // one for the error dialog.
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Only SUCCESS means a usable Play services install; any other code makes the method
        // return false.
        int resultCode = api.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A user-resolvable code, such as an outdated install, gets the library's dialog that
            // leads the user to fix it; other codes are only logged.
            if (api.isUserResolvableError(resultCode)) {
                Dialog dialog = api.getErrorDialog((Activity) context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the context used for preferences, then runs the Play services check unless a token is
     * being fetched or already stored. It returns true even when Play services are missing, so
     * callers read getErrMess to learn of that.
     */
    public boolean initialize(Context c) {

        ctx = c;
        init_flag = true;

        if (reg_status == RegStatus.REG_STATUS_FINISH || reg_status == RegStatus.REG_STATUS_GETTING) {

        } else {

            if (this.checkPlayServices(ctx)) {
                // Only the initial text is cleared, so an error message set by an earlier call
                // stays even when a later check passes.
                if (errMess.equals(NOT_INITIAL_ERROR)) {
                    errMess = new String("");
                }
            } else {
                reg_status = RegStatus.REG_STATUS_ERROR;
                errMess = "Google Play Servince doesn't work";
            }
        }
        // Runs on every call, so the dialog and toast belong to the most recent context, and the
        // request mode is reset to NON.
        initDialog(ctx);
        return true;
    }

    // GCM登録＆解除中害表示用Dialog
    private Context mContext;
    /**
     * Both are built by initDialog for the context it is given, and the helpers below do nothing
     * while they are null.
     */
    private Toast mGcmFailedToast;
    private ProgressDialog mGcmProgressDialog;

    /**
     * Picks the register and unregister endpoints from GeneralManager.SERVER_CONNECT_MODE, then
     * builds a non-cancelable spinner dialog and a long failure toast. Resetting the mode to NON
     * means onHttpRequestCompleted ignores the reply to any request started before.
     */
    public void initDialog(Context context) {
        mContext = context;
        mHttpRequestMode = HTTP_REQUEST_MODE.NON;
        // A mode other than these three leaves both URLs as they were.
        switch (GeneralManager.SERVER_CONNECT_MODE) {
            case PRODUCTION:
                mGcmRegistrationIdUrl = "http://push.alarm-service.example/register.php";
                mGcmUnRegistrationIdUrl = "http://push.alarm-service.example/unregister.php";
                break;
            case STAGING:
                mGcmRegistrationIdUrl = "http://push.alarm-service.example/staging_register.php";
                mGcmUnRegistrationIdUrl = "http://push.alarm-service.example/staging_unregister.php";
                break;
            case DEVELOP:
                // local
                mGcmRegistrationIdUrl = "http://localhost/register.php";
                mGcmUnRegistrationIdUrl = "http://localhost/unregister.php";
                break;
        }

        //---Dialog系の設定--------------------------------------------
        //----------------------------------------------
        mGcmProgressDialog = new ProgressDialog(context);
        //---スタイルを「くるくる回るタイプ」に設定
        mGcmProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        //-----ダイアログボタン系の設定
        mGcmProgressDialog.setIcon(R.drawable.icon_114);
        mGcmProgressDialog.setTitle(R.string.info);
        mGcmProgressDialog.setMessage(context.getString(R.string.during_push_setting_msg));
        //-----ダイアログのキャンセルが可能かどうかを設定します(true/false)
        mGcmProgressDialog.setCancelable(false);
        //----------------------------------------------
        // トースト
        mGcmFailedToast = Toast.makeText(context, R.string.push_setting_fail, Toast.LENGTH_LONG);
    }

    /**
     * The local copy makes the posted Runnable show the dialog that existed at call time; mContext
     * must be an Activity so the show can run on its UI thread wherever the caller runs.
     */
    private void showGcmProgressDialog() {
        final Dialog fdlg = mGcmProgressDialog;
        if (fdlg == null) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    fdlg.show();
                } catch (Exception e) {
                    // 非表示処理時に表示要求で例外が発生する場合、無視する
                }
            }
        });
    }

    /**
     * Posts keep call order, so a show followed by a dismiss leaves the dialog hidden; the
     * isShowing check runs on the UI thread after any earlier show.
     */
    private void dismissGcmProgressDialog() {
        final Dialog fdlg = mGcmProgressDialog;
        if (fdlg == null) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fdlg.isShowing()) {
                        fdlg.dismiss();
                    }
                } catch (Exception e) {
                    // 非表示処理で例外が発生する場合、無視する
                }
            }
        });
    }

    /**
     * Shows the toast built by initDialog, doing nothing before that; any exception is swallowed.
     */
    private void showGcmFaildToast() {
        Toast ftst = mGcmFailedToast;
        if (ftst == null) {
            return;
        }
        try {
            ftst.show();
        } catch (Exception e) {
            // 表示処理で例外が発生する場合は無視する
        }
    }

    /**
     * The context is not used; the failure is always reported by the shared toast.
     */
    private void showPushSettingFailDialog(Context context) {
        showGcmFaildToast();
    }


    /**
     * GCM用のregIdをセットするメソッド void or exception
     **/
    public void setRegId(String regId) {
        // With a context, a non-null token is saved to preferences and marks FINISH, while null
        // marks ERROR; without one, only the field changes and getTokenStr keeps the older value.
        this.regId = regId;
        if (ctx != null) {
            if (regId != null) {
                SharedPreferences pref = ctx.getSharedPreferences("pref", android.content.Context.MODE_PRIVATE);
                pref.edit().putString(KEY_PUSH_DEVICE_TOKEN, this.regId).apply();
                reg_status = RegStatus.REG_STATUS_FINISH;
            } else {
                reg_status = RegStatus.REG_STATUS_ERROR;
            }
        }
        //; すでに取得済みかどうか確認する
        String gcmId = SettingManager.getInstance().getGcmId();
        // Registration is skipped only when SettingManager already holds this same non-empty id:
        // saved "abc" with new "abc" does nothing, while new "xyz" or an empty saved id calls
        // registerPush.
        if (!gcmId.equals("") && gcmId.equals(regId)) {
            // GCMを既に保存している場合、受信したものが同じことは、何もしない
        } else {
            registerPush(ctx);
        }
    }

    /**
     * Initializes the shared object only while no context is stored; later calls do nothing.
     */
    public void check(Context context) {
        if (ctx == null) {
            sharedInstance().initialize(context);
        }
    }

    /**
     * Optional listener for registration, unregistration and errors; each notice is skipped when
     * it is null.
     */
    private GCMCallback mGcmCallback;

    public void setCallback(GCMCallback callback) {
        mGcmCallback = callback;
    }


    /**
     * Returns the token saved by setRegId, or "" if there is none; it reads through ctx, so
     * initialize must have run first.
     */
    public String getTokenStr() {
        SharedPreferences pref = this.ctx.getSharedPreferences("pref", android.content.Context.MODE_PRIVATE);
        return pref.getString(KEY_PUSH_DEVICE_TOKEN, "");
    }

    /**
     * Initialize中のエラーを返す
     ***/
    public String getErrMess() {

        return errMess;
    }

    /**
     * NON when idle, REGISTRATION or UNREGISTRATION while a request runs; it decides how
     * onHttpRequestCompleted reads the reply and stays null until initDialog runs.
     */
    private HTTP_REQUEST_MODE mHttpRequestMode;
    private String mGcmRegistrationIdUrl;
    private String mGcmUnRegistrationIdUrl;

    /**
     * The dialog is shown before the busy check, so every early return dismisses it. Register and
     * unregister share one dialog, so dismissing here is harmless. While a token is still empty,
     * only check() runs and no request is sent; setRegId registers the token when it arrives.
     */
    public boolean registerPush(Context context) {
        showGcmProgressDialog();

        if (mHttpRequestMode != HTTP_REQUEST_MODE.NON) {
            // 他の処理が実行中の場合は即Progressを削除(どっちも同じダイアログ表示なので問題ない)
            dismissGcmProgressDialog();
            return false;
        }

        //HttpRequest用のcallback設定
        mHttpRequestMode = HTTP_REQUEST_MODE.REGISTRATION;

        // Each failure path resets the mode to NON so that later calls are not turned away as
        // busy.
        if (context == null) {
            dismissGcmProgressDialog();
            mHttpRequestMode = HTTP_REQUEST_MODE.NON;
            return false;
        } else if (!GeneralManager.checkNetworkConneState(context)) {
            dismissGcmProgressDialog();
            mHttpRequestMode = HTTP_REQUEST_MODE.NON;
            showPushSettingFailDialog(context);
            return false;
        }

        // Taken from preferences, not from the regId field.
        String regId = getTokenStr();
        if (regId.equals("")) {
            // google play serviceからregIdを登録しておく(届いたtokenはsetRegIdが登録する)
            sharedInstance().check(context);
            dismissGcmProgressDialog();
            mHttpRequestMode = HTTP_REQUEST_MODE.NON;
        } else {
            // google play serviceからregIdとっていて、設定もとっているので、即時登録する
            requestRegistrationPushServer(context, regId);
        }
        // True both when a request was started and when it waits for a token; false only when
        // busy, without a context or without a network.
        return true;
    }

    /**
     * Same guard order as registerPush, but it sends the id saved in SettingManager, the one last
     * registered, rather than the stored token.
     */
    public boolean unRegisterPush(Context context) {
        showGcmProgressDialog();

        if (mHttpRequestMode != HTTP_REQUEST_MODE.NON) {
            // 他の処理が実行中の場合は即Progressを削除(どっちも同じダイアログ表示なので問題ない)
            dismissGcmProgressDialog();
            return false;
        }

        //HttpRequest用のcallback設定
        mHttpRequestMode = HTTP_REQUEST_MODE.UNREGISTRATION;

        if (context == null) {
            dismissGcmProgressDialog();
            mHttpRequestMode = HTTP_REQUEST_MODE.NON;
            return false;
        } else if (!GeneralManager.checkNetworkConneState(context)) {
            dismissGcmProgressDialog();
            mHttpRequestMode = HTTP_REQUEST_MODE.NON;
            showPushSettingFailDialog(context);
            return false;
        }
        String regId = SettingManager.getInstance().getGcmId();
        requestUnRegistrationPushServer(context, regId);
        return true;
    }


    /**
     * When SettingManager already holds this id, success is reported at once and nothing is sent;
     * otherwise a background HTTP call carries the token as parameter "token" and its result
     * arrives in onHttpRequestCompleted.
     */
    public void requestRegistrationPushServer(Context context, String regId) {

        if (SettingManager.getInstance().getGcmId().equals(regId)) {
            //登録済みの同じregIdなので登録処理しない
            callbackGcmRegistered(context);
            mHttpRequestMode = HTTP_REQUEST_MODE.NON;
        } else {
            //HttpRequest用のcallback設定
            mHttpRequestMode = HTTP_REQUEST_MODE.REGISTRATION;

            // The mode set just above lets a direct call that bypasses registerPush still route
            // the reply; connect and read timeouts are 5000 each.
            HttpRequestAsyncTask mHttpRequestTask = new HttpRequestAsyncTask();
            mHttpRequestTask.setCallback(this);
            mHttpRequestTask.setConnectionTimeout(5000);
            mHttpRequestTask.setSoTimeout(5000);
            mHttpRequestTask.setUrl(mGcmRegistrationIdUrl);
            mHttpRequestTask.setUrlParam("token", regId);
            mHttpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void requestUnRegistrationPushServer(Context context, String regId) {


        // An empty saved id means nothing is registered, so success is reported without a request.
        if (SettingManager.getInstance().getGcmId().equals("")) {
            //登録されていないRegIdなので、解除処理しない
            callbackGcmUnRegistered(context);
            mHttpRequestMode = HTTP_REQUEST_MODE.NON;
        } else {
            //HttpRequest用のcallback設定
            mHttpRequestMode = HTTP_REQUEST_MODE.UNREGISTRATION;

            HttpRequestAsyncTask mHttpRequestTask = new HttpRequestAsyncTask();
            mHttpRequestTask.setCallback(this);
            mHttpRequestTask.setConnectionTimeout(5000);
            mHttpRequestTask.setSoTimeout(5000);
            mHttpRequestTask.setUrl(mGcmUnRegistrationIdUrl);
            mHttpRequestTask.setUrlParam("token", regId);
            mHttpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Routes by the mode set when the request began; with NON, for example after initDialog reset
     * it, the reply is ignored and no callback runs.
     */
    @Override
    public void onHttpRequestCompleted(int responseCode, ByteArrayOutputStream resStream) {
        if (mHttpRequestMode == HTTP_REQUEST_MODE.REGISTRATION) {
            // Push サーバへのGCM登録完了
            registHttpRequestCompleted(responseCode, resStream);
        } else if (mHttpRequestMode == HTTP_REQUEST_MODE.UNREGISTRATION) {
            // push サーバへのGCM登録解除完了
            unRegistHttpRequestCompleted(responseCode, resStream);
        }
    }

    @Override
    public void onHttpRequestFailed() {
        // Any transport failure is reported as a push error, using the context the dialog was
        // built for.
        callbackGcmError(mContext);
    }

    /**
     * Frees the request slot before hiding the dialog and notifying, so the listener can start
     * another request at once; the context argument is not used.
     */
    public void callbackGcmRegistered(Context context) {
        mHttpRequestMode = HTTP_REQUEST_MODE.NON;

        dismissGcmProgressDialog();

        if (mGcmCallback == null) {
            return;
        }

        mGcmCallback.gcmRegistered();
    }

    /**
     * Same steps as callbackGcmRegistered, for unregistration.
     */
    public void callbackGcmUnRegistered(Context context) {
        mHttpRequestMode = HTTP_REQUEST_MODE.NON;

        dismissGcmProgressDialog();
        if (mGcmCallback == null) {
            return;
        }

        mGcmCallback.gcmUnRegistered();
    }

    /**
     * The failure toast is shown only when a context is given; the mode is reset and the dialog
     * hidden either way.
     */
    public void callbackGcmError(Context context) {
        mHttpRequestMode = HTTP_REQUEST_MODE.NON;

        if (context != null) {
            showPushSettingFailDialog(context);
        }

        dismissGcmProgressDialog();
        if (mGcmCallback == null) {
            return;
        }

        mGcmCallback.gcmError();
    }


    /**
     * Copies the token from preferences into SettingManager and saves it, so a later registration
     * of the same id is skipped; a null context skips all of it.
     */
    private void saveGcmId(Context context) {
        if (context == null) {
            return;
        }

        //; GCMをSettingManagerに保存する
        String gcmId = getTokenStr();

        SettingManager.getInstance().setGcmId(gcmId);
        SettingManager.getInstance().writeSetting(mContext);
    }

    // ＨＴＴＰリクエスト結果文字列取得用
    private String convByteStream2String(ByteArrayOutputStream resStream) {
        // Stays "" if decoding fails, and isPushServerProcCompleted then treats the reply as a
        // failure.
        String resString = "";
        try {
            resString = new String(resStream.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            GeneralLibrary.debugLog(e1.toString());
        }
        return resString;
    }

    private void registHttpRequestCompleted(int responseCode, ByteArrayOutputStream resStream) {
        // The id is saved before the listener is told, so a listener that reads SettingManager
        // sees the new value.
        if (isPushServerProcCompleted(responseCode, resStream)) {
            saveGcmId(mContext);
            callbackGcmRegistered(mContext);
        } else {
            callbackGcmError(mContext);
        }
    }

    private void unRegistHttpRequestCompleted(int responseCode, ByteArrayOutputStream resStream) {
        // With no dialog context it returns without any callback.
        if (mContext == null) {
            return;
        }

        if (isPushServerProcCompleted(responseCode, resStream)) {
            // GCM IDクリア
            SettingManager.getInstance().setGcmId("");
            SettingManager.getInstance().writeSetting(mContext);

            callbackGcmUnRegistered(mContext);
        } else {
            callbackGcmError(mContext);
        }
    }

    /**
     * Success needs HTTP 200 and a body of exactly "0": 200 with "0" is true, 200 with "1" or
     * "0\n" is false, and 500 is false without reading the body.
     */
    public boolean isPushServerProcCompleted(int httpStatusCode, ByteArrayOutputStream resStream) {
        if (httpStatusCode != HttpURLConnection.HTTP_OK) {
            return false;
        } else {
            String resString = convByteStream2String(resStream);
            GeneralLibrary.debugLog("result:" + resString);
            if (resString.equals("0")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Kind of request in flight; NON means idle.
     */
    private enum HTTP_REQUEST_MODE {
        NON,
        REGISTRATION,
        UNREGISTRATION,
    }
}
