/*
 * Wraps the i-mobile SDK for one interstitial spot. The constructor registers the spot, installs a
 * listener and starts it. The listener only logs SDK events, except on close, where it forwards to
 * the InterstitialADInterface set through setInterface. startADLoding starts loading only on a
 * connected network and records the result in mIsImobileStarted. showAd and stopADLoding both read
 * that flag. The usual order is construct, setInterface, startADLoding, showAd, then stopADLoding
 * or terminate.
 */
package jp.jalravan.moealarm.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.jalravan.moealarm.GeneralManager;
import jp.jalravan.utility.GeneralLibrary;

public class InterstitialADManager {
    private static String I_MOBILE_PUBLISHER_ID = "YOUR_I_MOBILE_PUBLISHER_ID";
    private static String I_MOBILE_MEDIA_ID = "YOUR_I_MOBILE_MEDIA_ID";
    private static String I_MOBILE_SPOT_ID = "YOUR_I_MOBILE_SPOT_ID";

    private InterstitialADDef.AD_KIND mAdKind;
    private int[] mExposureFreq;
    private InterstitialADDef.EXPOSURE_TIMING_KIND mExposureTimingKind;
    /**
     * True only after startAll ran on a connected network. When false, showAd reports failure and
     * stopADLoding skips stopAll.
     */
    private boolean mIsImobileStarted;
    private InterstitialADInterface mInterface;

    public InterstitialADManager(Activity activity) {
        mExposureFreq = new int[]{1, 1};
        initializeImobile(activity);
    }

    /**
     * Stops loading before the SDK's activity state is destroyed.
     */
    public void terminate() {
        stopADLoding();
        ImobileSdkAd.activityDestory();
    }

    public void setInterface(InterstitialADInterface inte) {
        mInterface = inte;
    }

    private void initializeImobile(Activity activity) {
        ImobileSdkAd.registerSpot(activity, I_MOBILE_PUBLISHER_ID, I_MOBILE_MEDIA_ID, I_MOBILE_SPOT_ID);
        ImobileSdkAd.setImobileSdkAdListener(I_MOBILE_SPOT_ID, new ImobileSdkAdListener() {
            public void onAdReadyCompleted() {
                // imobile広告の表示準備が完了した際に呼びだされます
                GeneralLibrary.debugLog("imobile\u5e83\u544a\u306e\u8868\u793a\u6e96\u5099\u304b\u3099\u5b8c\u4e86\u3057\u305f\u969b\u306b\u547c\u3072\u3099\u51fa\u3055\u308c\u307e\u3059");
            }

            public void onAdCloseCompleted() {
                GeneralLibrary.debugLog("imobileの広告を閉じる");
                // While the GeneralManager alarm queue is non-null, the close is logged but not
                // passed on to the interface.
                if (GeneralManager.getInstance().getDuringAlarmQueue() != null)
                    return;

                if (mInterface == null)
                    return;

                // Reports the network and timing recorded by the most recent showAd call.
                mInterface.onAdClosed(mAdKind, mExposureTimingKind, true);
            }

            public void onAdShowCompleted() {
                // imobile広告が表示された際に呼びだされます
                GeneralLibrary.debugLog("imobile\u5e83\u544a\u304b\u3099\u8868\u793a\u3055\u308c\u305f\u969b\u306b\u547c\u3072\u3099\u51fa\u3055\u308c\u307e\u3059");
            }

            public void onAdCliclkCompleted() {
                // imobile広告がクリックされた際に呼びだされます
                GeneralLibrary.debugLog("imobile\u5e83\u544a\u304b\u3099\u30af\u30ea\u30c3\u30af\u3055\u308c\u305f\u969b\u306b\u547c\u3072\u3099\u51fa\u3055\u308c\u307e\u3059");
            }

            public void onFailed(FailNotificationReason reason) {
                // imobile広告の取得に失敗した際に呼びだされます
                GeneralLibrary.debugLog("imobile\u5e83\u544a\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u305f\u969b\u306b\u547c\u3072\u3099\u51fa\u3055\u308c\u307e\u3059 reason:" + reason.toString());
            }
        });
        ImobileSdkAd.start(I_MOBILE_SPOT_ID);
    }

    public boolean showAd(Activity activity, InterstitialADDef.EXPOSURE_TIMING_KIND kind) {
        // I_MOBILE is the only network, so the switch always takes this branch.
        mAdKind = InterstitialADDef.AD_KIND.I_MOBILE;
        mExposureTimingKind = kind;
        boolean result = false;
        switch (mAdKind) {
            case I_MOBILE:
                // Display is forced whether or not loading started. The returned result is true
                // only if loading started and the SDK then reports the ad as shown.
                ImobileSdkAd.showAdforce(activity, I_MOBILE_SPOT_ID);
                if (mIsImobileStarted)
                    result = ImobileSdkAd.isShowAd(I_MOBILE_SPOT_ID);
                break;
        }
        GeneralLibrary.debugLog("広告を表示する mAdKind:" + mAdKind + " mExposureTimingKind:" + mExposureTimingKind + " 表示結果:" + result);
        return result;
    }

    public void startADLoding(Context context) {
        if (!isNetworkConnect(context)) {
            // When offline, the flag is cleared so that a later showAd returns false.
            mIsImobileStarted = false;
            return;
        }

        // spotがstop状態であれば全て一括で広告の読み込みを開始する
        // 削除時にはImobileSdkAd.activityDestoryを呼びだしてください
        GeneralLibrary.debugLog("広告の読み込みを開始する");
        ImobileSdkAd.startAll();
        // Set only after startAll, so the flag tracks whether loading actually began.
        mIsImobileStarted = true;
    }

    public void stopADLoding() {
        GeneralLibrary.debugLog("広告の読み込みを停止する");
        // Stopping is skipped when loading never started, so repeated calls are harmless.
        if (mIsImobileStarted) {
            ImobileSdkAd.stopAll();
            mIsImobileStarted = false;
        }
    }

    private boolean isNetworkConnect(Context context) {
        if (context == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network, which counts as disconnected.
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
