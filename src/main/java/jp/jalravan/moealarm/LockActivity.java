package jp.jalravan.moealarm;

import android.os.Bundle;
import android.view.WindowManager;

import jp.jalravan.utility.MyActivity;

/**
 * ロック風画面: ScreenStateServiceが画面ON時に起動する
 */
public class LockActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFullScreenFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;

        super.onCreate(savedInstanceState);

        // キーガードの上に表示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.lock_activity);
    }
}
