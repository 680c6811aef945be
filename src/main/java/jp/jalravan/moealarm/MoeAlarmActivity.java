/*
 * Runs the main screen. At creation it loads settings, the database and contents, starts billing
 * and push setup, scales the 320x480 design layout to the display, and builds the character view,
 * a hidden weather view and a clock task that runs on the thread pool. Scaled hit rectangles
 * stored in GeneralManager route touches: taps and double taps on the character go to
 * SituationManager, and dragging over chest or thighs starts and stops a patting situation. While
 * an alarm is being stopped by stroking, only head strokes count, and they fill the wake-up gauge.
 * Footer, alarm time, snooze dialog and costume link buttons are redrawn on the UI thread through
 * showAlarmSnoozeTime and showHiddenLinkButton, which worker threads may also call. The weather
 * button swaps the character view for the weather view and fetches a forecast for the last known
 * location on a background thread.
 */
package jp.jalravan.moealarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;

import jp.jalravan.moealarm.InAppBilling.InAppBillingService;
import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyActivity;

/**
 * メイン画面(ランチャー): キャラクター、時計、フッター
 */
public class MoeAlarmActivity extends MoeActivity {

    // 画面の設計サイズ(キャラクター画像・座標の基準)
    private static final int DESIGN_WIDTH = 320;
    /**
     * Together with DESIGN_WIDTH, this is the frame in which the hit areas and link positions are
     * expressed; both scaling rates in initDrawInfo compare the display with it.
     */
    private static final int DESIGN_HEIGHT = 480;

    // 当たり判定(設計座標)
    private static final Rect HEAD_AREA = new Rect(100, 80, 220, 195);
    /**
     * The three areas stack with no gaps: the head ends at y 195 where the chest starts, and the
     * chest ends at 285 where the thighs start; the thighs reach 5 units further on each side.
     */
    private static final Rect CHEST_AREA = new Rect(100, 195, 220, 285);
    private static final Rect THIGHS_AREA = new Rect(95, 285, 225, 380);

    // ハートの飛ぶ時間、完了時の時間、ゲージのハートの鼓動時間(ms)
    private static final int FLYING_HEART_DURATION = 500;
    private static final int FINISH_HEART_DURATION = 1000;
    /**
     * All three durations are in milliseconds and are handed to HeartManager.initialize.
     */
    private static final int PROGRESS_HEART_DURATION = 500;

    // タップ・ダブルタップ判定
    private GestureDetector mGestureDetector;
    // 起床なでの前回位置
    private PointF mLastWakeupTouch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MoeActivityの変数を指定
        mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;

        super.onCreate(savedInstanceState);

        // 設定読み込み
        SettingManager.getInstance().readSettingData(this);
        // Computed before writeSetting below stores the settings, then passed to
        // MoeContentsManager, which registers the preinstalled contents on the first start.
        boolean firstStartUpFlag = SettingManager.getInstance().judgFirstStartUp(this);

        // DB・コンテンツ(初回はプレインストールコンテンツを登録)
        MoeDBManager.getInstance().initialize(this);
        MoeContentsManager.getInstance().initialize(this, firstStartUpFlag);
        CollaboAppManager.getInstance().initialize(this);
        // アプリが閉じている間のコラボアプリのインストール・アンインストールを反映
        CollaboAppManager.getInstance().updateCollaboCostumePurchasedStatus(this);
        SettingManager.getInstance().setVersionCode(GeneralLibrary.getVersionCode(this));
        SettingManager.getInstance().writeSetting(this);
        // Marks start-up in progress; setAppStartedFlag at the end of onCreate marks it finished
        // once drawing has begun.
        GeneralManager.getInstance().setAppStartingFlag(true);
        GeneralManager.setLatestAlarmNotification(this);

        // 課金: 購入情報のリストア、またはキャンセル・返金チェック
        ((MoeAlarmApplication) getApplication()).startInAppBillingV3(this);
        // プッシュ通知(トークンの登録・解除はユーザ設定から)
        PushUtility.sharedInstance().initialize(this);

        setContentView(R.layout.main_activity);

        // 画面サイズに合わせた描画情報
        initDrawInfo();
        // initDrawInfo has already stored the scaling rates, origin and hit rectangles in
        // GeneralManager at this point.
        ProgressBarManager.getInstance().initialize(this);
        HeartManager.getInstance().initialize(this, FLYING_HEART_DURATION, FINISH_HEART_DURATION, PROGRESS_HEART_DURATION);

        // 各マネージャー
        VoiceManager.getInstance().initialize(this);
        SituationManager.getInstance().initialize(this);
        CharacterManager.getInstance().initialize();
        WeatherBoardManager.getInstance().initialize(this);
        WeatherRequestManager.getInstance().init(this);
        TweetManager.getInstance().setXmlResourcesId(R.xml.tweet_data);
        TweetManager.getInstance().initialize(this);
        // Loads the links of the costume now worn; showHiddenLinkButton in onResume turns them
        // into buttons.
        MoeContentsManager.getInstance().readLinkByContentsId(SettingManager.getInstance().getCostumeKind());

        // キャラクター
        CharacterManager.getInstance().setCharaStatus(this, SituationManager.SITUATION_KIND.NON_SITUATION,
                GeneralManager.POSE_KIND.STANDUP, "NORMAL");
        // Created after the character status is set, then registered in GeneralManager so the
        // touch handlers and other code reach it through getMoeView.
        MoeView moeView = new MoeView(this);
        GeneralManager.getInstance().setMoeView(moeView);
        ((ViewGroup) findViewById(R.id.moeViewLayout)).addView(moeView);
        // 天気予報(天気ボタンで開く)。開いている間のタッチは天気予報が受ける
        WeatherView weatherView = new WeatherView(this, GeneralManager.getInstance().getNormalHeadAreaRect(),
                GeneralManager.getInstance().getThighsAreaRect());
        // Starts hidden. Because it is clickable, while it is shown it consumes the touches over
        // it, so they do not reach onTouchEvent.
        weatherView.setVisibility(View.GONE);
        weatherView.setClickable(true);
        GeneralManager.getInstance().setWeatherView(weatherView);
        ((ViewGroup) findViewById(R.id.moeViewLayout)).addView(weatherView);

        // 時計・アラーム監視
        WatchAsyncTask watchAsyncTask = new WatchAsyncTask(this);
        // Kept in GeneralManager so other code can reach the running task.
        GeneralManager.getInstance().setWatchAsyncTask(watchAsyncTask);
        // Uses the thread pool executor so that it runs alongside other AsyncTasks instead of
        // waiting on the serial default executor.
        watchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // From here on onTouchEvent reacts to touches; before this flag is set they go to the
        // default handler.
        GeneralManager.getInstance().setDataLoadFlag(true);
        moeView.startDraw();
        GeneralManager.getInstance().setAppStartedFlag(true);

        // ロック画面
        if (SettingManager.getInstance().getLockFlag()) {
            // The lock screen service is started only when the lock setting is on.
            startService(new Intent(this, ScreenStateService.class));
        }

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The tap is consumed even when it falls outside the character.
                if (isCharaArea(e)) SituationManager.getInstance().procTapSituation(MoeAlarmActivity.this);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isCharaArea(e)) SituationManager.getInstance().procDoubleTapSituation(MoeAlarmActivity.this);
                return true;
            }
        });
    }

    /**
     * 拡大率、キャラクター位置、当たり判定、マナーモード表示、背景を設定する
     */
    private void initDrawInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        GeneralManager gm = GeneralManager.getInstance();

        // res/drawableの画像は端末dpiで拡大されるので打ち消す
        gm.setDpiRate(GeneralLibrary.calcDpiRate(GeneralLibrary.DPI_KIND.MDPI, metrics.densityDpi));
        // The FALL rate scales the character and its hit areas and the FILL rate scales the
        // background; both compare the display's pixel size with the 320x480 design.
        double charaRate = GeneralLibrary.calcDispScallingRate(width, height, DESIGN_WIDTH, DESIGN_HEIGHT, GeneralLibrary.SCALE_TYPE.FALL);
        gm.setCharaScallingRate(charaRate);
        gm.setBgScallingRate(GeneralLibrary.calcDispScallingRate(width, height, DESIGN_WIDTH, DESIGN_HEIGHT, GeneralLibrary.SCALE_TYPE.FILL));
        gm.setPosRate(1);
        gm.setScaledDensity(metrics.scaledDensity);

        // キャラクターは画面中央
        Point origin = new Point((int) ((width - DESIGN_WIDTH * charaRate) / 2), 0);
        // origin.y stays 0, so the character is centred only horizontally. With a 720-pixel-wide
        // display and a rate of 2.0, the design is 640 pixels wide and origin.x is (720 - 640) / 2
        // = 40.
        gm.setCharaOriginPos(origin);
        // The normal and wake-up head areas start out identical. With origin (40, 0) and rate 2.0,
        // HEAD_AREA becomes (240, 160, 480, 390).
        gm.setNormalHeadAreaRect(toDispRect(HEAD_AREA, origin, charaRate));
        gm.setWakeupHeadAreaRect(toDispRect(HEAD_AREA, origin, charaRate));
        gm.setChestAreaRect(toDispRect(CHEST_AREA, origin, charaRate));
        gm.setThighsAreaRect(toDispRect(THIGHS_AREA, origin, charaRate));
        gm.setCharaPosStatus(GeneralManager.CHARA_POS_STATUS.NORMAL);
        gm.changeCharaDrawPosByPurchaseStatus(this);

        // マナーモード時のラベル(胸の上: 時計と日付にかからない)
        Bitmap label = GeneralManager.makeTextLabel(getString(R.string.manner_mode), 16, Color.WHITE, 0x80000000);
        gm.setMannerModeTextLabel(label);
        // Centred horizontally, with its top at the top of the chest area on screen. With origin.y
        // 0 and rate 2.0, that is y = 195 * 2 = 390.
        gm.setMannerModeTextLabelPos(new PointF((width - label.getWidth()) / 2f, (float) (origin.y + CHEST_AREA.top * charaRate)));
        // The ringer state is read once here, at creation.
        gm.setMannerModeFlag(GeneralManager.isMannerMode(this));

        gm.setBgBitmap(this);
    }

    /**
     * Scales each edge by the rate and adds the origin. Each edge is truncated by the int cast, so
     * with origin 0 and rate 1.5 an edge at 101 becomes 151, not 151.5.
     */
    private static Rect toDispRect(Rect designRect, Point origin, double rate) {
        return new Rect((int) (origin.x + designRect.left * rate), (int) (origin.y + designRect.top * rate),
                (int) (origin.x + designRect.right * rate), (int) (origin.y + designRect.bottom * rate));
    }

    /**
     * True when the touch lies in any of the three normal-pose areas; the wake-up head area is not
     * checked here.
     */
    private boolean isCharaArea(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        return GeneralManager.getInstance().getNormalHeadAreaRect().contains(x, y)
                || GeneralManager.getInstance().getChestAreaRect().contains(x, y)
                || GeneralManager.getInstance().getThighsAreaRect().contains(x, y);
    }

    /**
     * キャラクターへのタッチ: タップ、ダブルタップ、胸・太ももをなでる
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the alarm is being stopped by stroking, every touch goes to wakeupTouch, and none
        // reach the gesture detector or the patting logic.
        if (GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING) {
            return wakeupTouch(event);
        }
        // Before data is loaded, or in any wake-up mode other than NONE, touches go to the default
        // handler.
        if (!GeneralManager.getInstance().getDataLoadFlag()
                || GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE) {
            return super.onTouchEvent(event);
        }
        // 止まっている描画を再開
        if (GeneralManager.getInstance().getMoeView().getStopDrawFlag()) {
            GeneralManager.getInstance().startDrawMoeView();
        }
        // The detector sees every event but its result is ignored, so taps and the move handling
        // below both act on the same events.
        mGestureDetector.onTouchEvent(event);

        SituationManager situationManager = SituationManager.getInstance();
        SituationManager.SITUATION_KIND situation = situationManager.getSituation();
        switch (event.getActionMasked()) {
            // A move starts a patting situation the first time the finger is over the chest or
            // thighs. Moving from one area to the other switches situations, while moving off both
            // leaves the current one running until the finger lifts.
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (GeneralManager.getInstance().getChestAreaRect().contains(x, y)) {
                    if (situation != SituationManager.SITUATION_KIND.PAT_CHEST_SITUATION) {
                        situationManager.startSituation(SituationManager.SITUATION_KIND.PAT_CHEST_SITUATION);
                    }
                } else if (GeneralManager.getInstance().getThighsAreaRect().contains(x, y)) {
                    if (situation != SituationManager.SITUATION_KIND.PAT_THIGHS_GENERAL) {
                        situationManager.startSituation(SituationManager.SITUATION_KIND.PAT_THIGHS_GENERAL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the two patting situations are stopped on release, so a situation started
                // by a tap keeps running.
                if (situation == SituationManager.SITUATION_KIND.PAT_CHEST_SITUATION
                        || situation == SituationManager.SITUATION_KIND.PAT_THIGHS_GENERAL) {
                    situationManager.stopSituation();
                }
                break;
        }
        // The event is always consumed, so the later move and up events of the same gesture keep
        // arriving.
        return true;
    }

    /**
     * 起床中: 頭をなでるとゲージが進み、ハートが飛ぶ。満タンでMoeViewがwakupProcを呼ぶ
     */
    private boolean wakeupTouch(MotionEvent event) {
        GeneralManager gm = GeneralManager.getInstance();
        PointF touch = new PointF(event.getX(), event.getY());
        // Progress counts only on a move inside the wake-up head area with a previous point known,
        // so the first event of each stroke only records its position.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && gm.getWakeupHeadAreaRect().contains((int) touch.x, (int) touch.y) && mLastWakeupTouch != null) {
            // The fraction returned from the previous and current points is scaled to the gauge: a
            // rate of 0.25 sets a quarter of PROGRESS_MAX, truncated by the int cast.
            float rate = SituationManager.getInstance().procWakeupPat(touch, mLastWakeupTouch);
            gm.setProgressValue((int) (rate * ProgressBarManager.PROGRESS_MAX));
            ProgressBarManager.getInstance().setUpdateProgress(true);
            HeartManager.getInstance().setFlyingHeartStartPos(new Point((int) touch.x, (int) touch.y));
            HeartManager.getInstance().setIsFlyingHeart(true);
            // A zero-size rectangle at the finger; it gives only a position.
            gm.setHandRect(new Rect((int) touch.x, (int) touch.y, (int) touch.x, (int) touch.y));
            gm.setHandVisible(true);
        }
        // Lifting or cancelling hides the hand and forgets the point, so the next stroke is not
        // measured from where the last one ended.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            gm.setHandVisible(false);
            mLastWakeupTouch = null;
        } else {
            // The point is kept for every other action, including a move outside the head area, so
            // re-entering the area measures from the last point outside it.
            mLastWakeupTouch = touch;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The footer and alarm time may have changed while the screen was away, so they are
        // refreshed here.
        showAlarmSnoozeTime();
        // 停止していた描画を再開
        if (GeneralManager.getInstance().getMoeView().getStopDrawFlag()) {
            GeneralManager.getInstance().startDrawMoeView();
        }
        // 衣装が変わっていればリンクも変わる
        showHiddenLinkButton();
    }

    /**
     * Back is swallowed while the alarm is being stopped by stroking; in every other mode the
     * default behaviour applies.
     */
    @Override
    public void onBackPressed() {
        // 鳴動中は閉じない(なでるかスヌーズで止める)
        if (GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Shared managers and billing are released before the base class is destroyed.
        GeneralManager.getInstance().finalize();
        InAppBillingService.getInstance().release();
        MoeContentsManager.getInstance().terminate();
        super.onDestroy();
    }

    /**
     * 鳴っている、または次のアラームの時刻を表示 (called from worker threads too).
     */
    public void showAlarmSnoozeTime() {
        // Posted to the UI thread so that worker threads can call this; the state is read when the
        // Runnable runs, not when it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any wake-up mode other than NONE counts as ringing and hides the footer.
                boolean ringing = GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE;
                findViewById(R.id.footerLayout).setVisibility(ringing ? View.GONE : View.VISIBLE);
                AlarmQueueObject queue = GeneralManager.getInstance().getDuringAlarmQueue();
                if (queue == null) {
                    // With no ringing alarm, the first row of the queue in the given sort order is
                    // shown; a null list hides the time.
                    ArrayList<AlarmQueueObject> list = MoeDBManager.getInstance().getAlarmQueue(null, MoeDBManager.SORT_TYPE.ASC, MoeDBManager.SORT_TYPE.DESC);
                    queue = (list == null) ? null : list.get(0);
                }
                TextView alarmTimeTextView = (TextView) findViewById(R.id.alarmTimeTextView);
                if (queue == null) {
                    alarmTimeTextView.setVisibility(View.GONE);
                    return;
                }
                // A snooze entry gets the snooze label and a space in front, followed by a
                // zero-padded time such as 07:05.
                String label = (queue.getAlarmType() == MoeDBManager.ALARM_TYPE.SNOOZE) ? getString(R.string.snooze) + " " : "";
                alarmTimeTextView.setText(label + String.format("%1$02d:%2$02d", queue.getAlarmDate().getHours(), queue.getAlarmDate().getMinutes()));
                alarmTimeTextView.setVisibility(View.VISIBLE);
                // 鳴り始めにスヌーズを勧める(起床するとwakupProcが閉じる)
                if (ringing && GeneralManager.getInstance().getSnoozeDialog() == null) {
                    // The dialog stored in GeneralManager keeps later calls from opening a second
                    // one while it is still referenced.
                    showSnoozeDialog();
                }
            }
        });
    }

    private void showSnoozeDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon_114)
                .setTitle(R.string.snooze)
                .setMessage(getString(R.string.snooze_msg, GeneralManager.SNOOZE_INTERVAL))
                .setPositiveButton(R.string.snooze, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        snooze();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Stored so that showAlarmSnoozeTime does not open another; cancel only dismisses it.
        GeneralManager.getInstance().setSnoozeDialog(dialog);
    }

    /**
     * スヌーズ: 鳴動を止め、SNOOZE_INTERVAL分後に同じアラームのSNOOZEキューを入れる。
     * 次の回のアラームはスヌーズで起きたときにwakupProcが設定する
     */
    private void snooze() {
        GeneralManager gm = GeneralManager.getInstance();
        // The ringing entry and snooze count are read before the entry is cleared and wakupProc
        // runs.
        AlarmQueueObject ringing = gm.getDuringAlarmQueue();
        int snoozeCnt = gm.getSnoozeCnt();
        gm.setDuringAlarmQueue(null);
        gm.wakupProc(this, true, false);

        // Snooze time is now plus SNOOZE_INTERVAL minutes, with the seconds set to zero: at
        // 7:03:40 with an interval of 5 it becomes 7:08:00.
        Date snoozeDate = DateUtil.addMinute(new Date(), GeneralManager.SNOOZE_INTERVAL);
        snoozeDate.setSeconds(0);
        ArrayList<AlarmQueueObject> sameTime = MoeDBManager.getInstance().getAlarmQueue(snoozeDate, null, null);
        // The fifth argument is true when the lookup for that minute found nothing already queued.
        GeneralManager.setAlarm(this, snoozeDate, ringing.getAlarmTimerId(), MoeDBManager.ALARM_TYPE.SNOOZE, sameTime == null, true);
        // The count read before wakupProc, plus one.
        gm.setSnoozeCnt(snoozeCnt + 1);
        CharacterManager.getInstance().talk(this, "SNOOZE");
        // Redraws the footer with the new snooze time.
        showAlarmSnoozeTime();
    }

    /**
     * 着用中の衣装のリンクボタンと天気ボタンを表示 (called from worker threads too).
     * リンクは起床中、天気ボタンは鳴動中のアラームを次のアラームが止めた後(起床まで)は隠す。
     */
    public void showHiddenLinkButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                findViewById(R.id.weatherBtn).setVisibility(
                        GeneralManager.getInstance().getTopWeatherBtnInvisibleFlag() ? View.INVISIBLE : View.VISIBLE);
                // アラームが鳴り始めたら天気予報を閉じてメイン画面に戻る
                if (GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE
                        && GeneralManager.getInstance().getWeatherView().getVisibility() == View.VISIBLE) {
                    // Closes the forecast through the same toggle the button uses, passing no
                    // view.
                    clickWeatherBtn(null);
                }
                ViewGroup linkBtnLayout = (ViewGroup) findViewById(R.id.linkBtnLayout);
                // Old buttons are removed first so that repeated calls do not stack them.
                linkBtnLayout.removeAllViews();
                // No link buttons are shown while any alarm mode is active or when the costume has
                // no link list.
                if (GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE
                        || MoeContentsManager.getInstance().getLinkObject() == null) {
                    return;
                }
                Point origin = GeneralManager.getInstance().getCharaOriginPos();
                double rate = GeneralManager.getInstance().getCharaScallingRate();
                for (final LinkObject link : MoeContentsManager.getInstance().getLinkObject()) {
                    ImageView linkBtn = new ImageView(MoeAlarmActivity.this);
                    linkBtn.setImageBitmap(GeneralLibrary.scallingLocalImageBitmap(MoeAlarmActivity.this, link.getImageName(), rate));
                    linkBtn.setContentDescription(link.getBtnName());
                    linkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the link's URL with whichever app handles ACTION_VIEW.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                        }
                    });
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Link positions are design coordinates placed like the hit areas: a link at
                    // (20, 400) with origin (40, 0) and rate 2.0 gets margins (80, 800).
                    params.leftMargin = (int) (origin.x + link.getPosition().x * rate);
                    params.topMargin = (int) (origin.y + link.getPosition().y * rate);
                    linkBtnLayout.addView(linkBtn, params);
                }
            }
        });
    }

    /**
     * 天気ボタン: 天気予報を開く(最後に分かった現在地の予報を取得して読み上げる)、開いていればメイン画面に戻る
     */
    public void clickWeatherBtn(View v) {
        final GeneralManager gm = GeneralManager.getInstance();
        final WeatherView weatherView = gm.getWeatherView();
        // Acts as a toggle: when the forecast is open it restores the character and resumes
        // drawing, otherwise it opens the forecast.
        if (weatherView.getVisibility() == View.VISIBLE) {
            CharacterManager.getInstance().setCharaStatus(this, SituationManager.SITUATION_KIND.NON_SITUATION,
                    GeneralManager.POSE_KIND.STANDUP, "NORMAL");
            weatherView.stopDraw();
            weatherView.setVisibility(View.GONE);
            gm.getMoeView().setVisibility(View.VISIBLE);
            if (gm.getMoeView().getStopDrawFlag()) {
                gm.startDrawMoeView();
            }
            return;
        }
        // The forecast is not opened while any alarm mode is active.
        if (gm.getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE) {
            return;
        }
        gm.stopDrawMoeView();
        gm.getMoeView().setVisibility(View.GONE);
        // The previous result and error are cleared before the new request starts.
        gm.setWeatherDataInfo(null);
        gm.setWeatherConneError(GeneralManager.WEATHER_CONNE_ERROR.NON);
        SituationManager.getInstance().shuffleWeatherKind();
        CharacterManager.getInstance().setCharaStatus(this, SituationManager.SITUATION_KIND.WEATHER_SITUATION,
                GeneralManager.POSE_KIND.WEATHER, "NORMAL");
        weatherView.setVisibility(View.VISIBLE);
        weatherView.startDraw();
        requestWeather();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 天気予報を開いている間に位置情報が許可されたら、天気を取得し直す
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && GeneralManager.getInstance().getWeatherView().getVisibility() == View.VISIBLE) {
            // Only the first permission's result is checked, and weather is fetched again only if
            // the forecast is still open.
            requestWeather();
        }
    }

    /**
     * 最後に分かった現在地の天気を取得して天気ボードに渡す(位置情報が許可されていなければ許可を求める)
     */
    private void requestWeather() {
        final GeneralManager gm = GeneralManager.getInstance();
        final WeatherView weatherView = gm.getWeatherView();
        Location location = null;
        // Coarse location only; the last known fix of the enabled providers is used and no new fix
        // is requested.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                // The first provider that returns a location wins, and later providers are not
                // asked once one is found.
                if (location == null) location = locationManager.getLastKnownLocation(provider);
            }
        } else {
            // The request is asynchronous, so this call goes on with a null location and reports a
            // GPS error; onRequestPermissionsResult fetches again if permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        final Location place = location;
        // 通信は別スレッドで行い、結果はUIスレッドで天気ボードに渡す(描画と読み上げはWeatherView)
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherDataInfo weather = null;
                GeneralManager.WEATHER_CONNE_ERROR error = GeneralManager.WEATHER_CONNE_ERROR.NON;
                try {
                    // Checked in order (network, then location, then the request), and only the
                    // first failure sets the error.
                    if (!GeneralManager.checkNetworkConneState(MoeAlarmActivity.this)) {
                        error = GeneralManager.WEATHER_CONNE_ERROR.NETWORK_ERROR;
                    } else if (place == null) {
                        error = GeneralManager.WEATHER_CONNE_ERROR.GPS_ERROR;
                    } else {
                        weather = WeatherRequestManager.getInstance().commandWeather(GeneralManager.APP_ID,
                                String.valueOf(place.getLatitude()), String.valueOf(place.getLongitude()));
                        if (weather == null) {
                            // 取得できなければ天気サービス終了のお知らせを探す
                            String endMessage = WeatherRequestManager.getInstance().commandWeatherKanonEnd();
                            // The end message is stored even when it is null; it decides between
                            // WEATHER_END and WEATHER_GET_ERROR.
                            WeatherBoardManager.getInstance().setWeatherEndMessage(endMessage);
                            error = endMessage != null ? GeneralManager.WEATHER_CONNE_ERROR.WEATHER_END
                                    : GeneralManager.WEATHER_CONNE_ERROR.WEATHER_GET_ERROR;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the checks or requests becomes EXCEPTION_ERROR, and
                    // weather stays null.
                    error = GeneralManager.WEATHER_CONNE_ERROR.EXCEPTION_ERROR;
                }
                final WeatherDataInfo result = weather;
                final GeneralManager.WEATHER_CONNE_ERROR resultError = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error and data are both stored on the UI thread, even if the forecast
                        // was closed in the meantime.
                        gm.setWeatherConneError(resultError);
                        gm.setWeatherDataInfo(result);
                        // 最初はシャッフルした種別(天気も含む)を読み、以降はWeatherViewが種別を順に読む
                        if (weatherView.getVisibility() == View.VISIBLE) {
                            // Nothing is read aloud if the forecast was closed before the result
                            // arrived.
                            SituationManager.getInstance().procWeatherSituation(MoeAlarmActivity.this, false);
                        }
                    }
                });
            }
        }).start();
    }
}
