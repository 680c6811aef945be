/*
 * Turns an alarm broadcast into a launch of MoeAlarmActivity, after GeneralManager's
 * return-from-sleep steps.
 */
package jp.jalravan.moealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.jalravan.utility.GeneralLibrary;

/**
 * アラームを受け取るBroadcastReceiver クラス
 */
public class MyBroadcastReceiver extends BroadcastReceiver{
	@Override
    public void onReceive(Context context, Intent intent) {
        GeneralLibrary.debugLog("MyBroadcastReceiver:start");
        
        Intent launchIntent = new Intent(context, MoeAlarmActivity.class);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setAction(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        
        // スリープからの復帰処理
        GeneralManager.getInstance().retrunFromSleep(context);
        // Both sleep-return calls finish before the activity starts.
        GeneralManager.getInstance().returnFroomSleepRelease();
        
        GeneralLibrary.debugLog("MyBroadcastReceiver:startActivity");
        context.startActivity(launchIntent);
    }
}
