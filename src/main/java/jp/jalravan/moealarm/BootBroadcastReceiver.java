/*
 * On receiving its broadcast, reloads saved settings and starts ScreenStateService when the lock
 * flag is set. It then initializes the database manager and has GeneralManager reset the alarms.
 */
package jp.jalravan.moealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import jp.jalravan.utility.GeneralLibrary;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        GeneralLibrary.debugLog("BootBroadcastReceiver:" + new Date().toLocaleString());
        // Must come first, because getLockFlag on the next line reads the values this loads.
        SettingManager.getInstance().readSettingData(context);
        if (SettingManager.getInstance().getLockFlag()) {
            context.startService(new Intent(context, ScreenStateService.class));
        }
        MoeDBManager.getInstance().initialize(context);
        GeneralManager.getInstance().resetAlarm(context, true);
    }
}
