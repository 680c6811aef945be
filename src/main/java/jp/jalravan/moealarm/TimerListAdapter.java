/*
 * Binds each AlarmSettingObject to a list row showing its HH:MM time, its name and an on/off
 * toggle. getView reuses a recycled row view when one is given. On each call it builds new
 * listeners that capture that row's object. Tapping the row or its arrow asks the owning
 * TimerListActivity, set through setActivity, to open the editor for that id. Flipping the toggle
 * saves the flag and then schedules or cancels the alarm.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/** 
 * @ description タイマーリストアダプター 
 * 
 */
public class TimerListAdapter extends ArrayAdapter<AlarmSettingObject> {
	
	LayoutInflater		inflater;
	TimerListActivity  act = null;
	int					layoutId = 0;
	/**
	 * These two fields are overwritten on every getView call. Each row's views keep the listener
	 * instance that was set on them when they were bound.
	 */
	CompoundButton.OnCheckedChangeListener	    toggleListener;
	View.OnClickListener			    clickListener;
	/**
	 * コンストラクタ
	 * @param context
	 * @param textViewResourceId
	 */
	public TimerListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Row layout inflated for each new row view.
		layoutId = textViewResourceId;
	}
	
	public void setActivity(TimerListActivity activity) {
		this.act = activity; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null; 
		if(convertView == null) {
			// Inflated without a parent, and only when no recycled view is offered.
			view = inflater.inflate(layoutId, null);
		} else {
			view = convertView;
		}
		
		//objIndex取得
		final  AlarmSettingObject obj = getItem(position); 

		if(clickListener != null) { clickListener = null; }
		clickListener = new View.OnClickListener() { 
		    @Override
		    public void onClick(View v) {
			Intent na = null;
			na = GeneralManager.getInstance().makeMoeIntent(act, TimerEditActivity.class);
			if(na != null) {
			    // The intent built above only gates the call. sendTimerEditActivity builds and
			    // sends its own intent with the "id" extra.
			    act.sendTimerEditActivity(obj.getId());
			}
		    } 
		};
		
		if(toggleListener != null) { toggleListener = null; }
		toggleListener = new CompoundButton.OnCheckedChangeListener() { 
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
			    boolean isChecked) {
			    // Changes the object held by the adapter, then saves the whole object under its
			    // id.
			    obj.setAlarmFlag(isChecked);  
			    //フラグ変更をDBに保存
			    MoeDBManager.getInstance().updateAlarmSetting(obj.getId(), obj);
			    //アラーム設定・解除処理と連動
			    if (isChecked){
				//ＯＮの時Queueが設定されている場合
				if (MoeDBManager.getInstance().getAlarmQueueByAlarmTimerId(obj.getId()) != null) {
				    //削除
				    MoeDBManager.getInstance().removeAlarmQueueByAlarmTimerId(obj.getId());
				}
				GeneralManager.setAlarmManager(act, obj  , (int)obj.getId(), true);
			    } else {
				// When switched off, the scheduled alarm for this id is cancelled, and the row
				// stays in the database with its flag false.
				GeneralManager.getInstance().cancelAlarm(act, (int)obj.getId()); 
			    }
		    } 
		};
		
		LinearLayout	timerLayout	= (LinearLayout) view.findViewById(R.id.timerLayout);
		TextView	timerText	= (TextView) view.findViewById(R.id.textTimer);
		TextView	commentText	= (TextView) view.findViewById(R.id.textComment);
		ToggleButton	lockBtnToggle = (ToggleButton) view.findViewById(R.id.lockBtnToggle);
		ImageButton	arrowBtn = (ImageButton) view.findViewById(R.id.btnArrow);
		
		//タイマー
		timerText.setText(String.format("%02d:%02d", obj.getAlarmHour(), obj.getAlarmMinutes()));
		//コメント
		commentText.setText(obj.getAlaramName());
		//ロックボタン
		lockBtnToggle.setOnCheckedChangeListener(null);
		// The listener was detached just before, so this setChecked on a recycled view does not
		// fire the previous row's listener. That would save that row's flag or reschedule its
		// alarm.
		lockBtnToggle.setChecked(obj.getAlarmFlag()); 
		lockBtnToggle.setOnCheckedChangeListener(toggleListener);
		// The row layout and the arrow button share one listener, so both open the same editor.
		timerLayout.setOnClickListener(clickListener);
		arrowBtn.setOnClickListener(clickListener);
		return view;
	}
}
