/*
 * Shows a full-screen portrait screen above the keyguard with a randomly chosen saved wallpaper,
 * the time as four digit images and the date, and closes on any fling. The clock drawing comes
 * from a WatchAsyncTask that is only constructed here and never executed. A Handler runnable calls
 * its setDateTime once a second. onResume starts that loop and onPause removes it, so no updates
 * are posted while the screen is hidden.
 */
package jp.jalravan.moealarm;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.jalravan.utility.MyActivity;

/**
 * ロック風画面: ScreenStateServiceが画面ON時に起動する
 * 時計・日付・壁紙だけを表示し、スワイプで閉じる。メイン画面が起動していないプロセスでも動く。
 */
public class LockActivity extends MyActivity {

    // 時計表示(時刻の数字画像と日付)はWatchAsyncTaskの表示処理を使う。タスク自体は起動しない
    private WatchAsyncTask mWatch;
    /**
     * Created on the UI thread during construction, so mClockUpdate runs on the UI thread where
     * the views may be changed.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mClockUpdate = new Runnable() {
        @Override
        public void run() {
            mWatch.setDateTime();
            // Reposts itself, giving a one-second tick until onPause removes the pending callback.
            mHandler.postDelayed(this, 1000);
        }
    };
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFullScreenFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;

        super.onCreate(savedInstanceState);

        // キーガードの上に表示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.lock_activity);

        // 壁紙(LockSettingActivityがfiles/wallpaperに保存したもの)
        String wallpaperPath = MoeContentsManager.getInstance().getRandamWallpaperFilePath(this);
        ((ImageView) findViewById(R.id.wallpaperImageView)).setImageBitmap(BitmapFactory.decodeFile(wallpaperPath));

        ArrayList<ImageView> digits = new ArrayList<>();
        digits.add((ImageView) findViewById(R.id.hour1ImageView));
        digits.add((ImageView) findViewById(R.id.hour2ImageView));
        digits.add((ImageView) findViewById(R.id.minute1ImageView));
        digits.add((ImageView) findViewById(R.id.minute2ImageView));
        mWatch = new WatchAsyncTask(this);
        mWatch.setDateTimeView(digits, (TextView) findViewById(R.id.dateTextView));

        // スワイプでロック解除
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Any fling closes the screen, whatever its direction or speed.
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted at once rather than delayed, so the time is correct as soon as the screen shows.
        mHandler.post(mClockUpdate);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mClockUpdate);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector consumes stop here; all others fall through to the default handling.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
