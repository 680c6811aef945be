/*
 * Gives the app's screens a common base. In onStart it sets up the shared header (title, optional
 * buttons, progress bar), the banner ad slot and an analytics tracker. In onResume it binds the
 * clock views to the shared watch task. Footer clicks and the Back key open other screens through
 * GeneralManager intents. Subclasses set displayTitle and the UseFlag fields before onStart reads
 * them; refreshTitle and the progress-bar methods reapply later changes. The ad manager from
 * onCreate is started or stopped again whenever the purchase state may have changed.
 */
package jp.jalravan.moealarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import jp.jalravan.moealarm.InAppBilling.PurchaseCallback;
import jp.jalravan.moealarm.ad.banner.BannerADManager;
import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyActivity;

public class MoeActivity extends MyActivity implements PurchaseCallback {
    //-------------------------
    // Google Analytics
    protected enum GA_EVENT_CATEGORY {
        BUTTON,
        LINK,
        BACK_KEY,
    }

    protected enum GA_EVENT_ACTION {
        CLICKED,
    }

    //-------------------------

    protected String displayTitle = "";
    /**
     * The four button flags (rtn, timerAdd, dust, category) are read once in onStart and can only
     * turn their control VISIBLE. A false flag leaves the layout's own visibility as it is, so a
     * subclass must set them before onStart runs.
     */
    protected boolean rtnBtnUseFlag = false;
    protected boolean timerAddBtnUseFlag = false;
    protected boolean dustBtnUseFlag = false;
    protected boolean categoryBtnUseFlag = false;
    /**
     * Unlike the button flags, this one both shows and hides the bar (VISIBLE or GONE). It keeps
     * its value across stop and start, so a bar shown before onStop is shown again by onStart.
     */
    protected boolean progressBarUseFlag = false;
    /**
     * True from onResume until onPause.
     */
    protected boolean onResumeFlag = false;

    /**
     * Created in onStart and set back to null in onStop; both gaSend methods return without
     * sending while it is null.
     */
    protected Tracker mGATracker = null;

    /**
     * Created in onCreate. adVisibleGone, onStart and onStop dereference it, so they rely on
     * onCreate having run first.
     */
    private BannerADManager mBannerADManager = null;

    // タイトル部分を更新に使用
    public void refreshTitle() {
        // onStart writes the title only once, so a screen that changes displayTitle afterwards
        // calls this; a layout without titleTextView is left alone.
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        if (titleTextView != null) {
            titleTextView.setText(displayTitle);
        }
    }

    public void refreshProgressBar() {
        ProgressBar procProgressBar = (ProgressBar) findViewById(R.id.procProgressBar);
        if (procProgressBar != null) {
            if (progressBarUseFlag) {
                procProgressBar.setVisibility(View.VISIBLE);
            } else {
                procProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public void showProgressBar() {
        // The wish is kept in the flag as well as on the view, so onStart can restore the bar
        // after the activity restarts.
        progressBarUseFlag = true;
        refreshProgressBar();
    }

    public void hideProgressBar() {
        progressBarUseFlag = false;
        refreshProgressBar();
    }

    // 画面表示：WatchAsyncTaskを参照
    private void dispNowDate() {
        // The views are handed to the watch task in the order hour1, hour2, minute1, minute2.
        ArrayList<ImageView> ivList = new ArrayList<>();
        ivList.add((ImageView) findViewById(R.id.hour1ImageView));
        ivList.add((ImageView) findViewById(R.id.hour2ImageView));
        ivList.add((ImageView) findViewById(R.id.minute1ImageView));
        ivList.add((ImageView) findViewById(R.id.minute2ImageView));
        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        // The watch task is shared through GeneralManager, so each resumed screen rebinds it to
        // its own views; if none exists yet, the clock views are left as laid out.
        WatchAsyncTask watchAsyncTask = GeneralManager.getInstance().getWatchAsyncTask();
        if (watchAsyncTask != null) {
            watchAsyncTask.setDateTimeView(ivList, dateTextView);
            // 画面に今の時刻を即時表示するため、ここで一度描画させる.
            watchAsyncTask.setDateTime();
        }
    }

    /**
     * Shared onClick handler for both footer variants. Clicks are ignored until data has loaded
     * and while any wakeup mode other than NONE is active, and ids other than the four listed do
     * nothing.
     */
    public void clickFooterBtn(View v) {
        if (GeneralManager.getInstance().getDataLoadFlag() == false) {
            return;
        }

        // 起床モード中(WAKEUP_MODE_NONE以外)は画面遷移しない
        if (GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE) {
            return;
        }

        switch (v.getId()) {
            case R.id.menuBtn:
            case R.id.menuBtn2:
                clickMenuBtn();
                break;
            case R.id.addonBtn:
            case R.id.addonBtn2:
                clickAddonBtn();
                break;
        }
    }

    protected void clickMenuBtn() {
        // The menu display flag is raised before the menu screen is launched for a result with the
        // common request code.
        GeneralManager.getInstance().setMenuDispFlag(true);
        Intent intent = GeneralManager.getInstance().makeMoeIntent(this, MenuActivity.class);
        startActivityForResult(intent, GeneralManager.ACTIVITY_REQUEST_CODE);
    }

    private void clickAddonBtn() {
        Intent intent = GeneralManager.getInstance().makeMoeIntent(this, PackageListActivity.class);
        // Category and contents-list request flag are stored in GeneralManager before the list
        // screen is started.
        GeneralManager.getInstance().setPackageCategory(GeneralManager.CATEGORY_TYPE.ADDON);
        // "衣装着せ替え設定"の音声を再生
        VoiceManager.getInstance().situationVoicePlay(this, "COSTUME_ADD_SETTING");
        // コンテンツ一覧の取得要求フラグを立てる
        GeneralManager.getInstance().setContentsListRequestFlag(true);
        startActivityForResult(intent, GeneralManager.ACTIVITY_REQUEST_CODE);
    }

    // オーバーライドでさらに処理を追加するときに呼び出す用
    public boolean moeDispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is taken: it opens MoeAlarmActivity, finishes this screen and
        // returns true to consume the event. Every other event, Back's key-up included, goes to
        // the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // BackキーでMoeAlarmActivityへ戻る
                Intent intent = GeneralManager.getInstance().makeMoeIntent(this, MoeAlarmActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Purchase Callback
    @Override
    public void purchaseResultCallback(String item) {
        GeneralLibrary.debugLog("purchaseResultCallback() contentsId:" + item);
        // Ad visibility is decided again at once, because the purchase status has just changed.
        adVisibleGone();

        // 購入状態が変化したときはキャラ表示位置も直す
        GeneralManager.getInstance().changeCharaDrawPosByPurchaseStatus(this);
    }

    //----------------------------------------------------------------------------------------------
    // CM配信

    protected void adVisibleGone() {
        // 有料版である場合と購入済みの場合は広告非表示
        boolean paid2FreeFlag = SettingManager.getInstance().getPaid2Free();
        boolean purchaseStatusFlag = SettingManager.getInstance().getPurchasedStatusFlag();

        // Ads run only when both flags are false; for example, purchased=true with paid2Free=false
        // leads to stopAd.
        if (!paid2FreeFlag && !purchaseStatusFlag) {
            mBannerADManager.startAd(this);
        } else {
            mBannerADManager.stopAd(this);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Google Analytics

    // 画面Viewイベント
    protected void gaSendView(String screenName) {
        if (mGATracker == null) {
            return;
        }
        mGATracker.setScreenName(screenName);
        mGATracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // イベント発生（Category, Action, Label, Value）
    protected void gaSendEvent(GA_EVENT_CATEGORY category, GA_EVENT_ACTION action, String label, long value) {
        if (mGATracker == null) {
            return;
        }
        // Enum constants are sent by name, so BUTTON with CLICKED arrives as category "BUTTON" and
        // action "CLICKED".
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(category.toString())
                .setAction(action.toString())
                .setLabel(label)
                .setValue(value)
                .build());
    }

    //----------------------------------------------------------------------------------------------

    // Activity Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so it exists before onStart attaches it to the ad row.
        mBannerADManager = new BannerADManager(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 共通のタイトル部分表示
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        // Each header control is looked up by id and skipped when absent, so a layout may leave
        // out any of them.
        if (titleTextView != null) {
            titleTextView.setText(displayTitle);
        }

        // 戻るボタン
        if (rtnBtnUseFlag) {
            ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
            if (backBtn != null) {
                backBtn.setVisibility(View.VISIBLE);
            }
        }

        // +ボタン
        if (timerAddBtnUseFlag) {
            ImageButton plusBtn = (ImageButton) findViewById(R.id.plusBtn);
            if (plusBtn != null) {
                plusBtn.setVisibility(View.VISIBLE);
            }
        }

        // ゴミ箱ボタン
        if (dustBtnUseFlag) {
            ImageButton dustBoxBtn = (ImageButton) findViewById(R.id.dustBoxBtn);
            if (dustBoxBtn != null) {
                dustBoxBtn.setVisibility(View.VISIBLE);
            }
        }

        // 種類ボタン
        if (categoryBtnUseFlag) {
            Spinner categoryBtn = (Spinner) findViewById(R.id.sortBtn);
            if (categoryBtn != null) {
                categoryBtn.setVisibility(View.VISIBLE);
            }
        }

        // ProgressBar
        ProgressBar procProgressBar = (ProgressBar) findViewById(R.id.procProgressBar);
        if (procProgressBar != null) {
            if (progressBarUseFlag) {
                procProgressBar.setVisibility(View.VISIBLE);
            } else {
                procProgressBar.setVisibility(View.GONE);
            }
        }

        // Google Analytics
        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        // A new tracker is created on every start and dropped in onStop.
        mGATracker = ga.newTracker(R.xml.analytics);

        // 広告枠設定
        ViewGroup adTableRow = (ViewGroup) findViewById(R.id.adTableRow);
        // The ad container must be attached before adVisibleGone below starts or stops the ad.
        mBannerADManager.setParentAdView(adTableRow);

        // Analytics レポート送信開始
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        adVisibleGone();
    }

    @Override
    protected void onResume() {
        onResumeFlag = true;
        // The clock is drawn on every resume so it shows the current time after the screen was
        // hidden.
        dispNowDate();
        super.onResume();
        // This screen registers itself again as the install-status callback on each resume.
        GeneralManager.getInstance().setPackageInstallStatusChangeCallback(this);
    }

    @Override
    protected void onPause() {
        onResumeFlag = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Google Analytics
        mGATracker = null;

        // Analytics レポート送信終了
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        // The ad is stopped whenever the screen stops; the next onStart decides again whether to
        // run it.
        mBannerADManager.stopAd(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
