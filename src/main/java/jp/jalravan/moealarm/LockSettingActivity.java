/*
 * Settings screen with one toggle that turns the lock-screen feature on or off. It fills the
 * MoeActivity display fields before super.onCreate, then sizes the title image by the character
 * scaling rate. The toggle is set from the saved flag before its listener is attached, so
 * restoring the state neither rewrites the setting nor starts the service. Later changes save the
 * flag and start or stop ScreenStateService.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import jp.jalravan.utility.MyActivity;

/**
 * ロック画面起動の設定画面
 */
public class LockSettingActivity extends MoeActivity
{
	/**
	 * コンストラクター 指定クラスのインスタンスを生成
	 */
	public LockSettingActivity()
	{
	}
    
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
    	// MoeActivityの変数を指定
    	displayTitle 			= getString(R.string.lock_activity_title);
    	// These MoeActivity fields are assigned before super.onCreate so that they are already set
    	// when it runs.
    	mFullScreenFlag 		= true;
    	mMediaVolumeCtrlFlag 	= true;
		mScreenOrientation 		= MyActivity.SCREEN_ORIENTATION.PORTRAIT;
    	
        super.onCreate (savedInstanceState);

        setContentView(R.layout.lock_setting_activity);
        
        // タイトル画像表示
        ImageView titleLockImageView = (ImageView)findViewById(R.id.titleLockImageView);
        titleLockImageView.setVisibility(View.VISIBLE);
    	
    	// タイトル画像のサイズ設定
        double charaScallingRate = GeneralManager.getInstance().getCharaScallingRate();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleLockImageView.getLayoutParams();
        // The base size is 640 by 280, scaled and truncated to int; for example a rate of 1.5
        // gives 960 by 420.
        layoutParams.width = (int)(640 * charaScallingRate);
        layoutParams.height = (int)(280 * charaScallingRate);
        titleLockImageView.setLayoutParams(layoutParams);
        
		// Declared final so the anonymous listener below can use them.
		final Intent intent = new Intent(this, ScreenStateService.class);
        final Context context = this.getApplicationContext();
        //　ボタンタップ時の処理
        CompoundButton.OnCheckedChangeListener onCheckedChangeLock = new CompoundButton.OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The flag is written to storage before the service is started or stopped, so the
				// saved setting matches the toggle.
				SettingManager.getInstance().setLockFlag(isChecked);
				SettingManager.getInstance().writeSetting(context);
				
				// ON
		    	if (isChecked)
		    	{
		    		// ロック画面開始
		    		MoeContentsManager.getInstance().saveLocalWallpaper(context);
		    		// The local wallpaper is saved before ScreenStateService starts.
		    		startService(intent);
		    	}
		    	else // OFF
		    	{
		    		// ロック画面停止
		    		stopService(intent);
		    	}
			}
        };

        // ボタンオブジェクトを取得
        ToggleButton lockBtnToggle = (ToggleButton) findViewById(R.id.lockBtnToggle);
        // 指定状態にチェックを入れる
        lockBtnToggle.setChecked(SettingManager.getInstance().getLockFlag());
        // 処理設定
        lockBtnToggle.setOnCheckedChangeListener(onCheckedChangeLock);
    }
}
