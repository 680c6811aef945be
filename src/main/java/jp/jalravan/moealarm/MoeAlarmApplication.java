/*
 * Per-process application class. Its onCreate creates the notification channel on Android O and
 * later. startInAppBillingV3, called with an activity, gives the billing service a purchase
 * observer and a setup callback, then starts the billing library. On successful setup, the
 * callback restores past purchases if the restore flag is not yet set; otherwise it checks for
 * canceled or refunded purchases.
 */
package jp.jalravan.moealarm;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Build;

import jp.jalravan.moealarm.InAppBilling.InAppBillingService;
import jp.jalravan.moealarm.InAppBilling.PurchaseObserver;

//
// アプリ共通の処理担当
//
public class MoeAlarmApplication extends Application {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 通知チャンネル(GeneralManager.sendNotificationが使う)。受信側だけが動くプロセスでも作る
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    getString(R.string.default_notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    public void startInAppBillingV3(Activity context){
        // With billing disabled, no observer or callback is registered and the library is not
        // started.
        if(!GeneralManager.BILLING_FLAG){
            return;
        }

        // The observer and setup callback are set before startUpBillingLibrary, so they are in
        // place when setup reports back.
        InAppBillingService.getInstance().setPurchaseObserver(new PurchaseObserver(getApplicationContext()));
        // setupが終わったら購入状態をチェックする
        InAppBillingService.getInstance().setSetupCallback(makeSetupCallback());
        InAppBillingService.getInstance().startUpBillingLibrary(context, false);
    }

    private PurchaseObserver.SetupInterface makeSetupCallback(){
        PurchaseObserver.SetupInterface setupCallback = new PurchaseObserver.SetupInterface() {
            @Override
            public void onSuccessCallback(){
                // リストア済みかどうかで、リストアするかキャンセル・返金チェックするかを判定する
                if(!SettingManager.getInstance().getRestoreFlag()) {
                    // 未リストアの場合、購入済み情報をリストアする
                    InAppBillingService.getInstance().setRestoreCallback(null);
                    InAppBillingService.getInstance().startRestoreV3();
                } else {
                    // Both branches pass a null callback, so the result of the restore or the
                    // check is not reported back here.
                    InAppBillingService.getInstance().setCheckCanceledOrRefunedCallback(null);
                    InAppBillingService.getInstance().startCheckCanceledOrRefunedV3();
                }
            }
            // A failed setup is ignored: neither the restore nor the cancel check runs.
            @Override
            public void onFailureCallback(){
            }
        };
        return setupCallback;
    }

}
