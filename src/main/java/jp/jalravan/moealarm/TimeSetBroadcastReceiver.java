/*
 * Re-arms alarms when its broadcast arrives, unless an alarm is already due or running. It opens
 * the database and returns early if today's alarm queue has any entry or an alarm queue object is
 * in progress. Otherwise it loads settings and calls resetAlarm.
 */
package jp.jalravan.moealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;

import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;

//--------------------------------------------------
// 時間設定ブロードキャストレシーバ
//--------------------------------------------------
public class TimeSetBroadcastReceiver extends BroadcastReceiver
{

	//コンストラクタ
	public TimeSetBroadcastReceiver()
	{

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{      
		//受信ログ
		GeneralLibrary.debugLog("TimeSetBroadcastReceiver");

		//インテントの確認
		GeneralLibrary.debugLog("intent:" + intent);

		//現在の時刻を確認
		Date date = new Date();
		GeneralLibrary.debugLog("LocalDate:" + date.toLocaleString());

		// The database must be initialized before the queue lookup below.
		MoeDBManager.getInstance().initialize(context);

		//現在の時間をもとに既にアラーム時間が来ているかのチェックを行う
		Date todayDate = DateUtil.getToday();

		ArrayList<AlarmQueueObject> queueObjectList = MoeDBManager.getInstance().getAlarmQueue(todayDate, MoeDBManager.SORT_TYPE.DESC, MoeDBManager.SORT_TYPE.DESC);

		// Any queued entry for today means an alarm time has been reached, so re-arming is
		// skipped; a null list is treated like an empty one.
		if((queueObjectList != null) && (queueObjectList.isEmpty() == false))
		{
			GeneralLibrary.debugLog("アラーム時間になったためにアラーム設定を行わない");
			return;	//キューがあるならばアラーム時間に来たということなのでアラーム再設定はおこなわない
		}

		//アラーム中か否かを判断(アラーム中なら時間変更によるアラームの再設定はおこなわない)
		if(GeneralManager.getInstance().getDuringAlarmQueue() != null)
		{
			GeneralLibrary.debugLog("アラーム中の場合は時間設定変更によるアラームの再設定は行わない");
			return;	//アラーム中のためアラームの再設定は行わない
		}

		//設定データの読み込み
		SettingManager.getInstance().readSettingData(context);

		GeneralLibrary.debugLog("OSが起動したあとでReceiveした場合はここでAlarmManagerの設定を行う。");

		//AlarmManagerの使用
		MoeDBManager.getInstance().initialize(context);
		// Reached only after both early exits pass, with settings already loaded.
		GeneralManager.getInstance().resetAlarm(context, false);
	}
}
