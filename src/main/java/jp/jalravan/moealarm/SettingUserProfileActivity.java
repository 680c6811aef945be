/*
 * Edits the user's profile: name, gender chosen with two pressed-state buttons, birth date in a
 * DatePicker, and whether push notification is on. onCreate fills the views from SettingManager,
 * and the gender buttons change only the userGender field. clickOk copies every value back to
 * SettingManager, writes the file, then registers or unregisters push through PushUtility before
 * closing. The activity sets itself as PushUtility's callback in onCreate and clears it in
 * onDestroy, though its callback methods do nothing.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Date;

import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.MyActivity;

/**
 * ユーザ設定画面
 *
 */
public class SettingUserProfileActivity extends MoeActivity implements GCMCallback {

	private EditText nameEditText;					// 名前入力用エディットテキスト

	private Button brotherBtn;	// お兄ちゃんボタン
	private Button sisterBtn;	// お姉ちゃんボタン
	/**
	 * Gender picked on screen; it is saved only by clickOk.
	 */
	private SettingManager.USER_GENDER userGender;	// 性別

    private DatePicker userBirthDatePicker;			// 生年月日用日付ビュー

    private CheckBox pushNotifyCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		displayTitle = getString(R.string.user_preferences);
		mFullScreenFlag = true;
		mMediaVolumeCtrlFlag = true;
		mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_user_profile);

		// ユーザ名
		nameEditText = (EditText)findViewById(R.id.nameEditText);

        // ボタンのタッチイベントをセット
        // ボタンをクリックした時と見た目を合わせる
        brotherBtn = (Button)findViewById(R.id.brotherBtn);
        // Same radio-pair touch handling: ACTION_UP is consumed, so the Button's own release does
        // not clear the pressed state that changeDispGenderBtn sets.
        brotherBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				 if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
					 clickBrother(view);
					 return true;
				 }
				 return false;
			}
		});
        sisterBtn = (Button)findViewById(R.id.sisterBtn);
        sisterBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				 if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
					 clickSister(view);
					 return true;
				 }
				 return false;
			}
		});

        // 生年月日
        userBirthDatePicker = (DatePicker)findViewById(R.id.birthDatePicker);

        // 以下、設定値の表示        
		// 設定値からユーザ名を設定
		nameEditText.setText(SettingManager.getInstance().getUserName());

		userGender = SettingManager.getInstance().getUserGender();
		changeDispGenderBtn();

		// 設定値からユーザ生年月日を設定
		int userBirthYear = SettingManager.getInstance().getUserBirthYear();
		int userBirthMonth = SettingManager.getInstance().getUserBirthMonth();
		int userBirthDate = SettingManager.getInstance().getUserBirthDate();
        // A month or day of -1 means no birth date is stored, so the picker shows today.
        // Date.getYear counts from 1900 and getMonth from 0, which matches DatePicker's 0-based
        // month.
        if(userBirthMonth == -1 || userBirthDate == -1) {
        	// 取得できなければ、今日の日付
            Date today = DateUtil.getToday();
            userBirthYear = today.getYear()+1900;
            userBirthMonth = today.getMonth();
            userBirthDate = today.getDate();
			userBirthDatePicker.updateDate(userBirthYear, userBirthMonth, userBirthDate);
        }else{
            // A year before 1900 is replaced by the current year, and the stored month and day are
            // kept; for example, year 1850, month 4, day 10 shows 10 May of this year, since month
            // 4 is May when counting from 0.
            if(userBirthYear < 1900 ) {
            	// 1900年より前の値が設定されていれば今年
                Date today = DateUtil.getToday();
            	userBirthYear = today.getYear()+1900;
            }
			userBirthDatePicker.updateDate(userBirthYear, userBirthMonth, userBirthDate);
        }
		
        // 日付ビューの子ビューにフォーカスさせない
        userBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS); 

        pushNotifyCheckBox = (CheckBox)findViewById(R.id.pushNotifyCheckBox);

        boolean gcmFlag = SettingManager.getInstance().getGcmFlag();
        pushNotifyCheckBox.setChecked(gcmFlag);

        // Registered here and cleared in onDestroy, so PushUtility drops its reference to this
        // activity once it is destroyed.
        PushUtility.sharedInstance().setCallback(this);
        // ソフトキーボードは表示しない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Stores and writes the flag first, then asks PushUtility to register or unregister. The flag
     * stays saved whatever the outcome, since the callbacks below ignore it.
     */
    private void pushSettingProc(boolean pushNotify,Context ctx){

    	if (pushNotify) {
			SettingManager.getInstance().setGcmFlag(true);
			SettingManager.getInstance().writeSetting(ctx);
			PushUtility.sharedInstance().registerPush(ctx);
		}else {
			SettingManager.getInstance().setGcmFlag(false);
			SettingManager.getInstance().writeSetting(ctx);
			PushUtility.sharedInstance().unRegisterPush(ctx);
		}
    }

	@Override
	public void gcmRegistered() {}

	@Override
	public void gcmUnRegistered() {}

	@Override
	public void gcmError() {}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	PushUtility.sharedInstance().setCallback(null);
    }

	/**
	 * 性別のボタン表示状態を変更します。（トグル）
	 */
    private void changeDispGenderBtn() {
		// Shows the current userGender; any value other than MAN, including null, lights the
		// sister button.
		if(userGender == SettingManager.USER_GENDER.MAN){
			brotherBtn.setPressed(true);
			sisterBtn.setPressed(false);
		}else{
			brotherBtn.setPressed(false);
			sisterBtn.setPressed(true);
		}
	}
    
    /**
     * お兄ちゃんボタン押下時の処理
     */
	public void clickBrother(View view) {
		userGender = SettingManager.USER_GENDER.MAN;
		changeDispGenderBtn();
	}
	
    /**
     * お姉ちゃんボタン押下時の処理
     */
	public void clickSister(View view) {
		userGender = SettingManager.USER_GENDER.WOMAN;
		changeDispGenderBtn();
	}
	
    /**
     * OKボタン押下時の処理
     */
    public void clickOk(View view) {
    	// 音声案内(ユーザ設定を閉じたときの案内
        VoiceManager.getInstance().situationVoicePlay(this, "FINISH_SETTING");

        // ユーザ情報を記録する
        SettingManager.getInstance().setUserName(nameEditText.getText().toString());
        SettingManager.getInstance().setUserGender(userGender);
        SettingManager.getInstance().setUserBirthYear(userBirthDatePicker.getYear());
        // The DatePicker month comes back 0-based and is stored as is, the same form onCreate
        // passes to updateDate.
        SettingManager.getInstance().setUserBirthMonth(userBirthDatePicker.getMonth());
        SettingManager.getInstance().setUserBirthDate(userBirthDatePicker.getDayOfMonth());
        // ファイルへ書き出し
     	SettingManager.getInstance().writeSetting(this);

     	// The settings file was written just above; pushSettingProc writes it again after setting
     	// the push flag.
     	boolean pushNotify = this.pushNotifyCheckBox.isChecked();
     	pushSettingProc(pushNotify, this);

     	finish();
    }
    
    
    /**
     * キー入力イベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	return super.moeDispatchKeyEvent(event);
    }
}
