/*
 * Edits one alarm setting, either an existing row or a new one, and writes it back to the database
 * and the alarm scheduler. The long extra "id" from the intent drives everything. setting() runs
 * on each onStart: it reads that id, loads the stored setting if there is one, fills the name
 * field, weekday toggles, 24-hour time picker and volume bar, and installs the OK listener. The OK
 * listener collects the widgets into a new AlarmSettingObject and refuses to save when no weekday
 * is checked. Otherwise it inserts or updates the row, schedules the alarm and closes the screen.
 * The trash button opens a yes/no dialog that removes the row and cancels its alarm.
 */
package jp.jalravan.moealarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import jp.jalravan.utility.MyActivity;

/**
 * @ description タイマー編集画面
 * 
 */

public class TimerEditActivity extends MoeActivity{
    /**
     * Holds this activity so the anonymous listeners below can pass it to the managers and to
     * AlertDialog.Builder.
     */
    private Context ctx;
    TimePicker timePicker  = null;
    EditText editAlarmName;
    ToggleButton[] weekBtns  = null;
    SeekBar volumeSeekBar;
    Button okBtn    = null;
    /**
     * Row id of the setting being edited, with -1 meaning a new setting. After a new row is
     * inserted on OK, it takes the id returned by insertAlarmSetting, so the scheduling call that
     * follows uses the real row id.
     */
    private long	id	    = 0;
    /**
     * Chooses insert or update in the OK handler. It is set from id in setting() and again at each
     * OK click.
     */
    private boolean new_flag;

    View.OnClickListener clickListener;
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so they already hold these values when
        // the base onCreate runs.
        displayTitle = getString(R.string.timer_list_activity_title);
	mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
        rtnBtnUseFlag = true;
        dustBtnUseFlag = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_edit_activity);
        ctx = this;
        
        editAlarmName   = (EditText) findViewById(R.id.editTextAlarmName);
        // Sized to the number of WEEK_KIND values. The entries are filled in setting(), where each
        // button is found through a resource name built from its index.
        weekBtns        = new ToggleButton[GeneralManager.WEEK_KIND.values().length ];
        timePicker      = (TimePicker) findViewById(R.id.timePicker);
        // Blocks focus from reaching the picker's child views, so its hour and minute fields
        // cannot take focus.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        volumeSeekBar   = (SeekBar) findViewById(R.id.seekBarAlarmVolume);
        okBtn           = (Button) findViewById(R.id.button_ok);
	}

	public void clickRtnBtn(View view){
	    finish();
	}
	
	public void clickDustBtn(View view){
	    // Only a positive id can be deleted, so for a new setting (id -1) the trash button does
	    // nothing.
	    if (id > 0) {
	        showDialog();
	    }
	}
	
	public void showDialog(){
	    //YES NOダイアログ生成
	    AlertDialog.Builder dialog = 
	        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(getString(R.string.del_dialog_title))
            .setMessage(getString(R.string.del_dialog_mess))
            .setPositiveButton(getString(R.string.del_dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
		    public void onClick(DialogInterface dialog, int which){
	                // The alarm is cancelled and the screen closed only when removal returns true.
	                // On false the dialog just closes and the editor stays open.
	                if (MoeDBManager.getInstance().removeAlarmSetting(id)){
	        	    //インテント・タイマーマネージャから既存Alarmを削除
			    GeneralManager.getInstance().cancelAlarm(ctx, (int)id);
			    
			    //画面終了
			    finish();
	                }
		    }
		})
            .setNeutralButton(getString(R.string.del_dialog_no),
                new DialogInterface.OnClickListener() {
                    @Override
		    public void onClick(DialogInterface dialog, int which){
		    }
		});
	    
	    //ダイアログ表示
            dialog.create();
            dialog.show();
	    
	}
	

	@Override
	protected void onStart() {
	    // setting() runs before super.onStart on every start. Coming back to this screen therefore
	    // reloads all widgets from the database and replaces the OK listener.
	    setting();
	    super.onStart();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	private void setting(){
            VoiceManager.getInstance().situationVoicePlay(this, "START_SETTING");
	    //インテントより前画面の状態取得
	    Intent it = getIntent();
	    Bundle extras = it.getExtras();
	    // The list screen sends -1 for a new timer, or the row id of an existing one.
	    this.id	= extras.getLong("id");
	    
	    // When this lookup returns null, every value below keeps its default: empty name, 00:00,
	    // volume 0 and all days off.
	    AlarmSettingObject alarmSetting = MoeDBManager.getInstance().getAlarmSetting(id);
	    
	    String alarmName		= "";
	    int alarmHour		= 0;
	    int alarmMinutes		= 0;
	    int alarmVolume 		= 0;
	    boolean weekFlag    	= false;

	    if(alarmSetting != null) {
	        alarmName	= alarmSetting.getAlaramName();
	    } 
	    
	    if(alarmSetting != null) {
	        alarmHour	= alarmSetting.getAlarmHour();
	        alarmMinutes    = alarmSetting.getAlarmMinutes();
	        alarmVolume	= alarmSetting.getAlarmVolume();
	    } 
	    
	    // Only exactly -1 counts as new. Any other id is treated as an existing row.
	    if ( id == -1){
	        dustBtnUseFlag = false;
	        new_flag = true;
	    } else {
	        dustBtnUseFlag = true;
	        new_flag = false;
	    }
	   
	    editAlarmName.setText(alarmName);
	    // Index i selects WEEK_KIND.valueOf(i) and the button named "btnToggleWeek" + (i+1). For
	    // example, i = 2 shows the flag of valueOf(2) on btnToggleWeek3, so the layout's buttons
	    // must follow the enum's index order.
	    int length = GeneralManager.WEEK_KIND.values().length   ;
	    for( int i = 0; i < length; i++ ){
			if(alarmSetting != null) {
			    GeneralManager.WEEK_KIND kind = GeneralManager.WEEK_KIND.valueOf(i);
			    switch(kind) {
			    case WEEK_SUN:
				weekFlag =  alarmSetting.getAlarmWeekSun(); 
				break;
			    case WEEK_MON:
				weekFlag =  alarmSetting.getAlarmWeekMon(); 
				break;
			    case WEEK_TUE:
				weekFlag =  alarmSetting.getAlarmWeekTue(); 
				break;
			    case WEEK_WED:
				weekFlag =  alarmSetting.getAlarmWeekWed(); 
				break;
			    case WEEK_THU:
				weekFlag =  alarmSetting.getAlarmWeekThu(); 
				break;
			    case WEEK_FRI:
				weekFlag =  alarmSetting.getAlarmWeekFri(); 
				break;
			    case WEEK_SAT:
				weekFlag =  alarmSetting.getAlarmWeekSat(); 
				break;
			    default:
				weekFlag = false;
				break;
			    }
			} else {
			    weekFlag = false; 
			}
			Resources res = this.getResources();
			// getIdentifier resolves the view id at run time from the generated name, in this
			// app's package.
			int resId = res.getIdentifier("btnToggleWeek"+(i+1), "id", this.getPackageName());
			weekBtns[i] = (ToggleButton) findViewById(resId);
			// Empty on and off labels, so the toggle shows no text in either state.
			weekBtns[i].setTextOn("");
			weekBtns[i].setTextOff("");
			weekBtns[i].setChecked(weekFlag);
	    }
	   
	    // In 24-hour mode the picker's hour runs 0 to 23, and that value is read back and stored
	    // as is.
	    timePicker.setIs24HourView(true);
	    timePicker.setCurrentHour(alarmHour);
	    timePicker.setCurrentMinute(alarmMinutes);
	    // The bar runs from 0 to the maximum reported by VoiceManager, so its progress is used
	    // directly as the stored alarm volume.
	    int maxVolume = VoiceManager.getInstance().getMaxVolume () ; 
	    volumeSeekBar.setMax(maxVolume);
	    volumeSeekBar.setProgress(alarmVolume);
	    volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		@Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    // When the finger is lifted, the sample voice plays at the chosen volume as a preview.
		    int curVol = seekBar.getProgress();
                    VoiceManager
                      .getInstance().situationVoicePlay(ctx, "START_SETTING" , curVol);
		    }
		@Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		    public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		}
	    });
	    //OK button Click 
	    if(clickListener != null) { clickListener = null; }
	    // A new listener is built on each setting() call, and it reads id and the widgets at click
	    // time.
	    clickListener = new View.OnClickListener(){
                @Override
		    public void onClick(View view){
                        AlarmSettingObject alarmSetting = null;
		        // For an existing row, the stored setting is fetched so its on/off flag can be
		        // kept. Its current schedule is cancelled before it is scheduled again below.
		        if(id != -1){
		            new_flag = false;
		            //既存編集の場合既存を取得
		            alarmSetting = MoeDBManager.getInstance().getAlarmSetting(id);
		            //既存アラームを解除
		            GeneralManager.getInstance().cancelAlarm(ctx, (int)id);
		        } else {
		            new_flag = true;
		            // A blank placeholder for a new timer. Only its alarm flag (false) is read
		            // later.
		            alarmSetting = new AlarmSettingObject("",	    0,
				    0,	   false, false, false, false, false, false, false,	    0, false);
		        }
		    
		        String alarmName = editAlarmName.getText().toString();
		        int alarmHour = timePicker.getCurrentHour();
		        int alarmMinutes = timePicker.getCurrentMinute();
		        int alarmVolume = volumeSeekBar.getProgress();
		    
		        //曜日のチェック  
		        boolean alarmWeekMon = false;
		        boolean alarmWeekTue = false;
		        boolean alarmWeekWed = false;
		        boolean alarmWeekThu = false;
		        boolean alarmWeekFri = false;
		        boolean alarmWeekSat = false;
		        boolean alarmWeekSun = false;
			// Becomes true as soon as any one weekday toggle is checked.
			boolean weekFlag = false;
		        int length = GeneralManager.WEEK_KIND.values().length   ;
		        for( int i = 0 ; i <length; i++ ){
			    GeneralManager.WEEK_KIND kind = GeneralManager.WEEK_KIND.valueOf(i);
			    switch(kind) {
			    case WEEK_SUN:
				alarmWeekSun = weekBtns[i].isChecked(); 
				if (alarmWeekSun) {weekFlag = true;}
				break;
			    case WEEK_MON:
				alarmWeekMon = weekBtns[i].isChecked(); 
				if (alarmWeekMon) {weekFlag = true;}
				break;
			    case WEEK_TUE:
				alarmWeekTue = weekBtns[i].isChecked(); 
				if (alarmWeekTue) {weekFlag = true;}
				break;
			    case WEEK_WED:
				alarmWeekWed = weekBtns[i].isChecked(); 
				if (alarmWeekWed) {weekFlag = true;}
				break;
			    case WEEK_THU:
				alarmWeekThu = weekBtns[i].isChecked(); 
				if (alarmWeekThu) {weekFlag = true;}
				break;
			    case WEEK_FRI:
				alarmWeekFri = weekBtns[i].isChecked(); 
				if (alarmWeekFri) {weekFlag = true;}
				break;
			    case WEEK_SAT:
				alarmWeekSat = weekBtns[i].isChecked(); 
				if (alarmWeekSat) {weekFlag = true;}
				break;
			    default:
				break;
			    }
		        }
		    
		        //曜日の選択がない場合はアラームをセットしない。
		        if (!weekFlag) {
			    // With no weekday checked, a warning is shown and the handler returns before
			    // anything is saved or scheduled.
			    new AlertDialog.Builder(ctx)
			    .setIcon(R.drawable.icon_114)
			    .setTitle(R.string.caution)
			    .setMessage(R.string.setting_day_of_the_week_msg)
			    .setPositiveButton(R.string.ok,null)
			    .show();
			    return;
		        }

		        //アラームフラグの状態は維持
		        boolean alarmFlag = false;
		        // Keeps the stored on/off state of an existing alarm. A new alarm starts false and
		        // is switched on just before insert.
		        if(alarmSetting != null) {
		            alarmFlag = alarmSetting.getAlarmFlag();
		        }

		        //DBに保存
		        AlarmSettingObject setIn = new AlarmSettingObject(alarmName,
				    alarmHour, alarmMinutes, alarmWeekMon,
				    alarmWeekTue, alarmWeekWed, alarmWeekThu, 
				    alarmWeekFri, alarmWeekSat, alarmWeekSun,
				    alarmVolume, alarmFlag);

                        // For a new setting this sets -1. The insert below returns the real id and
                        // assigns it to the field.
                        setIn.setId(id);
		        if (new_flag){
			    setIn.setAlarmFlag(true);
		            id = MoeDBManager.getInstance().insertAlarmSetting(setIn);
		        } else {
		            MoeDBManager.getInstance().updateAlarmSetting(id, setIn);
		        }

		        //アラム設定
		        GeneralManager.setAlarmManager(ctx, setIn, (int)id, true);
		        // Plays the finish voice and closes the editor, so the list screen reloads in its
		        // onResume.
		        VoiceManager.getInstance().situationVoicePlay(ctx, "FINISH_SETTING");
		        finish();
		    }
        };
        
	    okBtn.setOnClickListener(clickListener);
	}
	public  void clickAlarmNameEditText(View view){
	    // Makes the name field focusable and takes focus when it is tapped.
	    view.setFocusable(true);
	    view.setFocusableInTouchMode(true);
	    view.setEnabled(true);
	    view.requestFocus();
	}
	
	/*
	 * 独自キーイベントの廃止
	*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
	    // Volume up and down key-presses are consumed here, while all other keys, and the release
	    // of volume keys, go to the default handling.
	    if(event.getAction() == KeyEvent.ACTION_DOWN){
	        int keyCode = event.getKeyCode();
	        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
		    keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		    return true;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}
    
}
