package jp.jalravan.moealarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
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

import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyActivity;

/**
 * メイン画面(ランチャー): キャラクター、時計、フッター
 */
public class MoeAlarmActivity extends MoeActivity {

    // 画面の設計サイズ(キャラクター画像・座標の基準)
    private static final int DESIGN_WIDTH = 320;
    private static final int DESIGN_HEIGHT = 480;

    // 当たり判定(設計座標)
    private static final Rect HEAD_AREA = new Rect(100, 80, 220, 195);
    private static final Rect CHEST_AREA = new Rect(100, 195, 220, 285);
    private static final Rect THIGHS_AREA = new Rect(95, 285, 225, 380);

    // タップ・ダブルタップ判定
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MoeActivityの変数を指定
        mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;

        super.onCreate(savedInstanceState);

        // 設定読み込み
        SettingManager.getInstance().readSettingData(this);
        boolean firstStartUpFlag = SettingManager.getInstance().judgFirstStartUp(this);

        // DB・コンテンツ(初回はプレインストールコンテンツを登録)
        MoeDBManager.getInstance().initialize(this);
        MoeContentsManager.getInstance().initialize(this, firstStartUpFlag);
        SettingManager.getInstance().setVersionCode(GeneralLibrary.getVersionCode(this));
        SettingManager.getInstance().writeSetting(this);
        GeneralManager.getInstance().setAppStartingFlag(true);

        setContentView(R.layout.main_activity);

        // 画面サイズに合わせた描画情報
        initDrawInfo();

        // 各マネージャー
        VoiceManager.getInstance().initialize(this);
        SituationManager.getInstance().initialize(this);
        CharacterManager.getInstance().initialize();
        MoeContentsManager.getInstance().readLinkByContentsId(SettingManager.getInstance().getCostumeKind());

        // キャラクター
        CharacterManager.getInstance().setCharaStatus(this, SituationManager.SITUATION_KIND.NON_SITUATION,
                GeneralManager.POSE_KIND.STANDUP, "NORMAL");
        MoeView moeView = new MoeView(this);
        GeneralManager.getInstance().setMoeView(moeView);
        ((ViewGroup) findViewById(R.id.moeViewLayout)).addView(moeView);

        // 時計・アラーム監視
        WatchAsyncTask watchAsyncTask = new WatchAsyncTask(this);
        GeneralManager.getInstance().setWatchSyncTask(watchAsyncTask);
        watchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        GeneralManager.getInstance().setDataLoadFlag(true);
        moeView.startDraw();
        GeneralManager.getInstance().setAppStartedFlag(true);

        // ロック画面
        if (SettingManager.getInstance().getLockFlag()) {
            startService(new Intent(this, ScreenStateService.class));
        }

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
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
        double charaRate = GeneralLibrary.calcDispScallingRate(width, height, DESIGN_WIDTH, DESIGN_HEIGHT, GeneralLibrary.SCALE_TYPE.FALL);
        gm.setCharaScallingRate(charaRate);
        gm.setBgScallingRate(GeneralLibrary.calcDispScallingRate(width, height, DESIGN_WIDTH, DESIGN_HEIGHT, GeneralLibrary.SCALE_TYPE.FILL));
        gm.setPosRate(1);
        gm.setScaledDensity(metrics.scaledDensity);

        // キャラクターは画面中央
        Point origin = new Point((int) ((width - DESIGN_WIDTH * charaRate) / 2), 0);
        gm.setCharaOriginPos(origin);
        gm.setNormalHeadAreaRect(toDispRect(HEAD_AREA, origin, charaRate));
        gm.setWakeupHeadAreaRect(toDispRect(HEAD_AREA, origin, charaRate));
        gm.setChestAreaRect(toDispRect(CHEST_AREA, origin, charaRate));
        gm.setThighsAreaRcet(toDispRect(THIGHS_AREA, origin, charaRate));
        gm.setCharaPosStatus(GeneralManager.CHARA_POS_STATUS.NORMAL);
        gm.changeCharaDrawPosByPurchaseStatus(this);

        // マナーモード時のラベル(頭の上)
        Bitmap label = GeneralManager.makeTextLabel(getString(R.string.manner_mode), 16, Color.WHITE, 0x80000000);
        gm.setMannerModeTextLabel(label);
        gm.setMannerModeTextLabelPos(new PointF((width - label.getWidth()) / 2f, (float) (origin.y + HEAD_AREA.top * charaRate)));
        gm.setMannerModeFlag(GeneralManager.isMannerMode(this));

        gm.setBgBitmap(this);
    }

    private static Rect toDispRect(Rect designRect, Point origin, double rate) {
        return new Rect((int) (origin.x + designRect.left * rate), (int) (origin.y + designRect.top * rate),
                (int) (origin.x + designRect.right * rate), (int) (origin.y + designRect.bottom * rate));
    }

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
        if (!GeneralManager.getInstance().getDataLoadFlag()
                || GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE) {
            return super.onTouchEvent(event);
        }
        // 止まっている描画を再開
        if (GeneralManager.getInstance().getMoeView().getStopDrawFlag()) {
            GeneralManager.getInstance().startDrawMoeView();
        }
        mGestureDetector.onTouchEvent(event);

        SituationManager situationManager = SituationManager.getInstance();
        SituationManager.SITUATION_KIND situation = situationManager.getSituation();
        switch (event.getActionMasked()) {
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
                if (situation == SituationManager.SITUATION_KIND.PAT_CHEST_SITUATION
                        || situation == SituationManager.SITUATION_KIND.PAT_THIGHS_GENERAL) {
                    situationManager.stopSituation();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 停止していた描画を再開
        if (GeneralManager.getInstance().getMoeView().getStopDrawFlag()) {
            GeneralManager.getInstance().startDrawMoeView();
        }
        // 衣装が変わっていればリンクも変わる
        showHiddenLinkButton();
    }

    @Override
    protected void onDestroy() {
        GeneralManager.getInstance().finalize();
        MoeContentsManager.getInstance().terminate();
        super.onDestroy();
    }

    /**
     * 鳴っている、または次のアラームの時刻を表示 (called from worker threads too).
     */
    public void showAlarmSnoozeTime() {
    }

    /**
     * 着用中の衣装のリンクボタンを表示 (called from worker threads too).
     * 起床中は隠す。
     */
    public void showHiddenLinkButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup linkBtnLayout = (ViewGroup) findViewById(R.id.linkBtnLayout);
                linkBtnLayout.removeAllViews();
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
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                        }
                    });
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) (origin.x + link.getPosition().x * rate);
                    params.topMargin = (int) (origin.y + link.getPosition().y * rate);
                    linkBtnLayout.addView(linkBtn, params);
                }
            }
        });
    }
}
