package jp.jalravan.moealarm;

import android.os.Bundle;

import jp.jalravan.utility.MyActivity;

/**
 * メイン画面(ランチャー): キャラクター、時計、フッター
 */
public class MoeAlarmActivity extends MoeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MoeActivityの変数を指定
        mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
    }

    /**
     * 鳴っている、または次のアラームの時刻を表示 (called from worker threads too).
     */
    public void showAlarmSnoozeTime() {
    }

    /**
     * 着用中の衣装のリンクボタンを表示 (called from worker threads too).
     */
    public void showHiddenLinkButton() {
    }
}
