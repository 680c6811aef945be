/*
 * Background service that watches for the screen turning on and then opens LockActivity as a
 * lock-style screen, unless today's alarm queue is non-empty or GeneralManager holds an alarm in
 * progress. onStartCommand registers the receiver and asks to be recreated if killed, and
 * onDestroy unregisters it.
 */
package jp.jalravan.moealarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Date;

import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;

// スクリーン状態監視用サービス
public class ScreenStateService extends Service {
    public Intent mRegisterIntent;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return  null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        super.onStartCommand(intent, flags, startId);

        GeneralLibrary.debugLog("ScreenStateService:onStartCommand");

        registerScreenOnReceiver();

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        GeneralLibrary.debugLog("ScreenStateService:onDestroy");

        if(mScreenOnListener != null){
            // Unregistering here keeps the receiver from outliving the service; the null check
            // skips it when already done.
            unregisterReceiver(mScreenOnListener);
            mScreenOnListener = null;
        }

        mRegisterIntent = null;

        super.onDestroy();
    }

    // 画面ON検出レシーバ
    private BroadcastReceiver mScreenOnListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            GeneralLibrary.debugLog("ScreenStateService:BroadcastReceiver:onReceive:"+action);

            // Screen-on is the only action in the filter, and it is delivered only to receivers
            // registered at run time like this one.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // The database manager is set up with the broadcast context before the queue is
                // read.
                MoeDBManager.getInstance().initialize(context);

                Date target_date = DateUtil.getToday();

                ArrayList<AlarmQueueObject> aliveQueueList = MoeDBManager.getInstance().
                        getAlarmQueue(target_date, MoeDBManager.SORT_TYPE.DESC, MoeDBManager.SORT_TYPE.DESC);


                // A non-empty queue for today means the screen came on for an alarm, so the lock
                // screen is not shown.
                if( aliveQueueList != null &&  !aliveQueueList.isEmpty()) {

                    GeneralLibrary.debugLog("アラーム時間になったために" +
                            "スクリーンオンになった場合はロック風画面は表示しない");
                    return;
                }

                if (GeneralManager.getInstance().getDuringAlarmQueue()!=null){
                    GeneralLibrary.debugLog("アラーム中の場合はロック風画面は表示しない");
                    return;
                }
                Intent lockIntent = new Intent(context, LockActivity.class);
                // prevent LockActivity from being started more than once
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed to start an activity from a context that is not an Activity,
                // such as this receiver's.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    };
    private void registerScreenOnReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mRegisterIntent = registerReceiver(mScreenOnListener, intentFilter);
    }

}
