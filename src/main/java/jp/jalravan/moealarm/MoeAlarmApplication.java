package jp.jalravan.moealarm;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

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
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    /**
     * Does nothing unless BILLING_FLAG is set. The observer and setup callback are registered
     * before startUpBillingLibrary, so both are in place when setup finishes.
     */
    public void startInAppBillingV3(Activity context){
        if(!GeneralManager.BILLING_FLAG){
            return;
        }

        InAppBillingService.getInstance().setPurchaseObserver(new PurchaseObserver(getApplicationContext()));
        // setupが終わったら購入状態をチェックする
        InAppBillingService.getInstance().setSetupCallback(makeSetupCallback());
        InAppBillingService.getInstance().startUpBillingLibrary(context, false);
    }

    /**
     * On setup success, the restore flag decides the path: until it is set, past purchases are
     * restored; once set, cancellations or refunds are checked instead. Setup failure does
     * nothing.
     */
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
                    InAppBillingService.getInstance().setCheckCanceledOrRefunedCallback(null);
                    InAppBillingService.getInstance().startCheckCanceledOrRefunedV3();
                }
            }
            @Override
            public void onFailureCallback(){
            }
        };
        return setupCallback;
    }

}
