/*
 * Runs a background loop once per second that keeps a digit-image clock and a date label current
 * and starts alarms that are due. Each pass reacts to manner-mode changes, publishes "UpdateTimer"
 * so that onProgressUpdate calls setDateTime on the UI thread, and calls judgAlarmProc.
 * judgAlarmProc drains the due entries from the MoeDBManager alarm queue and opens the alarm
 * screen for the first entry it keeps. Volatile flags set from other threads control the loop:
 * stop ends it, pause and reStart suspend and resume it, and cancellation ends it on the next pass
 * that is not paused. The clock is drawn only after setDateTimeView has supplied at least four
 * digit views and a text view.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;

public class WatchAsyncTask extends AsyncTask<Integer, String, Integer> {
	private ArrayList<ImageView> watchTimeImageViews = null;
	private TextView watchDateTextView = null;
	Context context;
	/**
	 * Volatile so that stop, pause and reStart, called from another thread, are seen by the loop
	 * on its next pass.
	 */
	private volatile boolean isStart = true;
	private volatile boolean isPause = false;

	public WatchAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

    public void stop() {
        isStart = false;
    }
    public void pause(){
    	isPause = true;
    }
    public void reStart(){
    	isPause = false;
    }
    @Override
    protected Integer doInBackground(Integer... params) {
        while(isStart){
        	// A paused pass only sleeps and skips the cancellation check, so a paused task ends
        	// only through stop or after it is resumed.
        	if (isPause) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		continue;
        	}
        	if(isCancelled()){
        		GeneralLibrary.debugLog("isCancelled");
        		return 0;
        	}
            // マナーモード変更フラグチェック
			HashMap<String, Boolean> setFlags = GeneralManager.getInstance().checkMannerMode(context);
			// checkMannerMode reports whether the mode changed; only then is the new flag stored
			// and a stopped MoeView restarted, except while the character is in the weather pose.
			if (setFlags.get("mannerSwitchFlag")) {
				GeneralManager.getInstance().setMannerModeFlag(setFlags.get("mannerModeFlag"));
				// 停止フラグが立っていた場合再開させる
				MoeView moeView = GeneralManager.getInstance().getMoeView();
				GeneralManager.POSE_KIND charaPose = CharacterManager.getInstance().getCharaPose();
				if (moeView != null && moeView.getStopDrawFlag()
						&& charaPose != GeneralManager.POSE_KIND.WEATHER) {
					moeView.startDraw();
				}
			}
			// Views may only be touched on the UI thread, so the clock refresh goes through
			// publishProgress.
			publishProgress("UpdateTimer");
            // アラームチェック
        	judgAlarmProc();

        	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Two messages are handled: "UpdateTimer" from the loop and "DisableKeyguard" from
        // startAlarm; any other message is ignored.
        String progressMsg = values[0];
        if (progressMsg.equals("UpdateTimer")) {
        	setDateTime();
        } else if (progressMsg.equals("DisableKeyguard")) {
        	GeneralManager.getInstance().setDisableKeyguardFlag(context);
        }
    }

    public void setDateTime() {
        if (watchDateTextView == null || watchTimeImageViews == null) {
        	return;
        }
        ArrayList<Integer> now = DateUtil.getNowDate();
        int nowHour   = now.get(0);
        int nowMinute = now.get(1);

        // Slot 0 is unused. The hour and minute are zero-padded to two characters, so 7:05 gives
        // "07" and "05", which split into the digits 0, 7, 0 and 5 for the four image views.
        String[] hhmm = new String[5];
        hhmm[1] = String.format("%1$02d", nowHour);
        hhmm[2] = String.format("%1$02d", nowMinute);
        hhmm[3] = DateUtil.getTodayStr(DateUtil.KIND_FORMAT_DATE2);	// 当日の日付
        hhmm[4] = DateUtil.getTodyDotw();	// 当日の曜日

        int hhmm1Time = Integer.valueOf(hhmm[1].substring(0, 1));
        int hhmm2Time = Integer.valueOf(hhmm[1].substring(1, 2));
        int hhmm3Time = Integer.valueOf(hhmm[2].substring(0, 1));
        int hhmm4Time = Integer.valueOf(hhmm[2].substring(1, 2));

        // Views 0 to 3 show tens of hours, units of hours, tens of minutes and units of minutes.
        watchTimeImageViews.get(0).setBackgroundResource(convInt2ResId(hhmm1Time));
        watchTimeImageViews.get(0).invalidate();
        watchTimeImageViews.get(1).setBackgroundResource(convInt2ResId(hhmm2Time));
        watchTimeImageViews.get(1).invalidate();
        watchTimeImageViews.get(2).setBackgroundResource(convInt2ResId(hhmm3Time));
        watchTimeImageViews.get(2).invalidate();
        watchTimeImageViews.get(3).setBackgroundResource(convInt2ResId(hhmm4Time));
        watchTimeImageViews.get(3).invalidate();
        watchDateTextView.setText(hhmm[3] + " " + hhmm[4]);
        watchDateTextView.invalidate();
    }

	public void setDateTimeView(ArrayList<ImageView> imageViews, TextView watchTextView) {
		// The stored reference is the caller's own list, so clearing it empties the list object
		// passed in the previous call.
		if(watchTimeImageViews != null){
			watchTimeImageViews.clear();
		}
		watchTimeImageViews = imageViews;
		watchDateTextView = watchTextView;
	}

	/**
	 * アラーム開始の処理
	 * @param alarmQueueObject
	 */
	private void startAlarm(AlarmQueueObject alarmQueueObject){
		GeneralLibrary.debugLog("startAlarm");

		// Does nothing while the wake-up situation is active, so an alarm that fires during a
		// wake-up does not restart the alarm screen.
		if(SituationManager.getInstance().getSituation() != SituationManager.SITUATION_KIND.WAKE_UP_SITUATION){
			// 描画停止中の場合、再開させる
			MoeView moeView = GeneralManager.getInstance().getMoeView();
			if (moeView != null && moeView.getStopDrawFlag()) {
				moeView.startDraw();
			}

			// 現在のアラーム通知を一旦削除
			GeneralManager.unsetAlarmNotification(context);
			// 鳴動中(起動中)通知を登録
			GeneralManager.setDuringAlarmNotification(context, alarmQueueObject.getAlarmDate().getHours(), alarmQueueObject.getAlarmDate().getMinutes());

			// 起床処理
			GeneralManager.getInstance().retrunFromSleep(context);

			GeneralLibrary.debugLog("WAKEUP_MODE_KIND.WAKEUP_MODE_SETTING");


			// プログレスバーのリセット
			ProgressBarManager progressBarManager = ProgressBarManager.getInstance();
			progressBarManager.setUpdateProgress(false);
			progressBarManager.setProgressValue(0);

			GeneralManager.getInstance().setProgressValue(0);

			// ツイートフラグのリセット
			GeneralManager.getInstance().setTweetFlag(false);

			// スヌーズタイマーの開始
			ElapsedTimer snoozeTimer = GeneralManager.getInstance().getSnoozeTimer();
			// Reuses the shared snooze timer when one exists; otherwise it creates and registers a
			// new one.
			if(snoozeTimer == null){
				snoozeTimer = new ElapsedTimer();
			}
			snoozeTimer.startTimer();
			GeneralManager.getInstance().setSnoozeTimer(snoozeTimer);


			// 通常シチュエーションのセット
			CharacterManager.getInstance().setCharaStatus(context, SituationManager.SITUATION_KIND.NON_SITUATION, GeneralManager.POSE_KIND.STANDUP, "NORMAL");


			GeneralManager.getInstance().setWakeupMode(GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_SETTING);

			Intent loopBackIntent = GeneralManager.getInstance().makeMoeIntent(context, MoeAlarmActivity.class);
			// Opens the main activity in wake-up setting mode after all the resets above have been
			// applied.
			context.startActivity(loopBackIntent);

			// Keyguard handling runs on the UI thread through onProgressUpdate.
			publishProgress("DisableKeyguard");
		}
	}

    /**
     * アラーム処理
     */
	private void judgAlarmProc(){
		try{
			Date nowDate = DateUtil.getToday();
	        ArrayList<AlarmQueueObject> alarmQueueList = MoeDBManager.getInstance().getAlarmQueue(nowDate, MoeDBManager.SORT_TYPE.DESC, MoeDBManager.SORT_TYPE.DESC);

	        if(alarmQueueList == null || alarmQueueList.isEmpty()){
	        	return;
	        }

	        GeneralLibrary.debugLog("アラームキュー該当有り");

			// If an alarm is already ringing, wakupProc ends it before the new queue entries are
			// handled.
			if(GeneralManager.getInstance().getDuringAlarmQueue() != null){
				GeneralLibrary.debugLog("アラーム停止");
				GeneralManager.getInstance().wakupProc(context, true, true);
			}


	        int queueCnt = 0;
    		AlarmQueueObject threadAlarmQueueObject = null;
    		int alarmQueueSize = alarmQueueList.size();

	        // With several entries, a snooze entry is rescheduled and deleted unless it is the
	        // last entry and nothing has been kept yet. The first entry kept rings, and any later
	        // kept entries are only rescheduled. For example, [SNOOZE, SNOOZE] rings the second
	        // snooze, while [ALARM, SNOOZE] and [SNOOZE, ALARM] both ring the alarm.
	        for(AlarmQueueObject alarmQueueObject : alarmQueueList){

	        	GeneralLibrary.debugLog(
        			"alarmQueue Id:" + alarmQueueObject.getId() +
        			" alarmTimerId:" + alarmQueueObject.getAlarmTimerId() +
        			" alarmQueueType:" + alarmQueueObject.getAlarmType() +
        			" alarmQueueDate:" + alarmQueueObject.getAlarmDate().toLocaleString()
        		);

	        	// 複数のキューがある場合、スヌーズはアラームを再設定してキューを削除(スヌーズだけの場合は最後の1件を鳴らす)
				if(alarmQueueSize > 1 && alarmQueueObject.getAlarmType() == MoeDBManager.ALARM_TYPE.SNOOZE
						&& (queueCnt > 0 || alarmQueueObject != alarmQueueList.get(alarmQueueSize - 1))){
					GeneralLibrary.debugLog("アラームキューを削除：id" + alarmQueueObject.getId());
					AlarmSettingObject alarmSettingObject = MoeDBManager.getInstance().getAlarmSetting(alarmQueueObject.getAlarmTimerId());

					GeneralManager.setAlarmManager(context, alarmSettingObject, (int)alarmSettingObject.getId(), false);
					MoeDBManager.getInstance().removeAlarmQueueById(alarmQueueObject.getId());
					continue;
				}

	        	// 1回目のループ
	        	if(queueCnt == 0){
					// 鳴動中スレッドに登録
	        		GeneralManager.getInstance().setDuringAlarmQueue(alarmQueueObject);
	        		threadAlarmQueueObject = alarmQueueObject;
					GeneralLibrary.debugLog("アラーム中キューを設定 id:" + alarmQueueObject.getId() + " アラーム時間:"+ alarmQueueObject.getAlarmDate().toLocaleString());
	        	}else{
	        		// Entries after the first are not rung now; their alarm setting is registered
	        		// again through setAlarmManager.
	        		AlarmSettingObject alarmSettingObject = MoeDBManager.getInstance().getAlarmSetting(alarmQueueObject.getAlarmTimerId());

					// 次のアラーム設定
					GeneralManager.setAlarmManager(context, alarmSettingObject, (int)alarmSettingObject.getId(), false);
					GeneralLibrary.debugLog("次回アラームを設定:id:" + alarmSettingObject.getId());
	        	}

	        	// アラームキューの削除（スヌーズ以外の共通処理）
	        	MoeDBManager.getInstance().removeAlarmQueueById(alarmQueueObject.getId());
	        	GeneralLibrary.debugLog("アラームキューを削除:id:" + alarmQueueObject.getId());

	        	queueCnt++;
			}

	        // Only a real alarm resets the snooze count; when a snooze rings, the count is kept.
	        if(threadAlarmQueueObject.getAlarmType() == MoeDBManager.ALARM_TYPE.ALARM){
	        	GeneralManager.getInstance().setSnoozeCnt(0);
	        }

			GeneralLibrary.debugLog("アラーム開始");
			startAlarm(threadAlarmQueueObject);
		}catch(Exception e){
			// Any exception in this pass is printed and swallowed, so the loop keeps running;
			// entries already removed from the queue stay removed.
			e.printStackTrace();
		}
	}


	//時刻表示用の画像表示
	public int convInt2ResId(int time) {
		// Digits outside 0 to 9 fall back to the zero image.
		int resId = R.drawable.t0;
		switch(time) {
		case 0:
			resId = R.drawable.t0;
			break;
		case 1:
			resId = R.drawable.t1;
			break;
		case 2:
			resId = R.drawable.t2;
			break;
		case 3:
			resId = R.drawable.t3;
			break;
		case 4:
			resId = R.drawable.t4;
			break;
		case 5:
			resId = R.drawable.t5;
			break;
		case 6:
			resId = R.drawable.t6;
			break;
		case 7:
			resId = R.drawable.t7;
			break;
		case 8:
			resId = R.drawable.t8;
			break;
		case 9:
			resId = R.drawable.t9;
			break;
		}
		return resId;
	}

}
