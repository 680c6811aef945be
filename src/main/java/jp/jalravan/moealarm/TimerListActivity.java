/*
 * Lists every stored alarm setting and opens the edit screen for a new or existing one. onCreate
 * attaches a TimerListAdapter and gives it this activity, so a row can call sendTimerEditActivity
 * with its id. onResume reloads the adapter from the database each time the screen comes to the
 * front, so settings saved in the editor show on return. The add button opens the editor with id
 * -1, unless TIMER_LIMIT settings already exist.
 */
package jp.jalravan.moealarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.jalravan.utility.MyActivity;

/**
 * @ description タイマーリスト画面
 * 
 */

public class TimerListActivity extends MoeActivity {
	/**
	 * With 20 stored settings, the add button shows the limit dialog instead of opening the
	 * editor.
	 */
	private	final static int TIMER_LIMIT =20;
	/**
	 * -1 is the value the edit screen treats as a new setting.
	 */
	private int		NEW_TIMER_ID = -1;
	
	ListView	timerListView;
	TimerListAdapter adapter;
	TextView	noListMess;
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        displayTitle = getString(R.string.timer_list_activity_title);
	mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
        timerAddBtnUseFlag = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_list_activity);
        
        timerListView = (ListView)findViewById(R.id.timerListView);
        adapter = new TimerListAdapter(this, R.layout.timer_list_item);
        adapter.setActivity(this);
        timerListView.setAdapter(adapter);
        timerListView.setScrollingCacheEnabled(false);

        noListMess = (TextView)findViewById(R.id.textViewNolistMess);
     }
    public void clickTimerAddBtn(View view) {
	ArrayList<AlarmSettingObject> alarmSettingList = MoeDBManager.getInstance().getAllAlarmSetting();
	//数の制限
	if (alarmSettingList != null && alarmSettingList.size() >= TIMER_LIMIT){
	
	    new AlertDialog.Builder(this)
	    .setIcon(R.drawable.icon_114)
	    .setTitle(R.string.info)
	    .setMessage(R.string.alarm_setting_over_msg)
	    .setPositiveButton(R.string.ok,null).show();
	} else {
	    //新規タイマーとして編集画面へ
	    sendTimerEditActivity(NEW_TIMER_ID);
	}
    }
    @Override
    protected void onResume() {
	super.onResume();
	// The adapter is cleared first so that repeated resumes do not add the same rows twice.
	adapter.clear();
	//データ取得
	ArrayList<AlarmSettingObject> all = MoeDBManager.getInstance().getAllAlarmSetting();
	if(all != null) {
	   for(int i = 0; i < all.size(); i++) {
	        AlarmSettingObject setting = all.get(i);
	        adapter.add(setting);
	    }
	    adapter.notifyDataSetChanged();
       }

	// The empty-list message shows when no rows were added, including when the database returns
	// null.
	if(adapter.getCount() == 0) {
            noListMess.setVisibility(View.VISIBLE);
        } else {    
            noListMess.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }
    public void sendTimerEditActivity(long id) {
        Intent na = null;
        // The editor is started only when makeMoeIntent returns an intent. The "id" extra is the
        // key TimerEditActivity reads in setting().
        na = GeneralManager.getInstance().makeMoeIntent(this, TimerEditActivity.class);
        if(na != null) {
                //次画面で取得したい時渡したい状態をputExtraする
         na.putExtra("id",id);
	    startActivity(na);
        }
    }	

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
	// Key events go through the base class's moeDispatchKeyEvent instead of this activity's own
	// handling.
	return super.moeDispatchKeyEvent(event);
    }
}
