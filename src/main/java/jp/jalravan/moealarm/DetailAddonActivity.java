/*
 * Shows the detail screen for one add-on content package passed in the launch Intent: its
 * description, a large thumbnail and a single action button. onCreate reads the serialized
 * ContentsPackageObject and, unless it is a voice package, starts an asynchronous thumbnail2
 * download whose outcome arrives in thumbnail2GetCallback or the fail and cancel callbacks.
 * onResume fills in the title and description, then calls makeBtnListener, which chooses the
 * button label and click listener from the package's sales type and status. The purchase, package,
 * fail and cancel callbacks call makeBtnListener again, so the button follows the package's state
 * while the screen is open.
 */
package jp.jalravan.moealarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_SALES_TYPE;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_STATUS;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_TYPE;
import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyActivity;

public class DetailAddonActivity extends MoeActivity implements ContentsGetResultCallback {
    private String id;
    private ImageView imageView;
    private TextView commText;
    /**
     * Listener last installed on BuyBtn; it is null when the package is already downloaded, which
     * leaves the button with no click action.
     */
    private View.OnClickListener clickListener;
    /**
     * Package copy taken from the Intent extras. It supplies the item and contents ids for
     * download listeners, and its status is used when the content manager has no record for the
     * id.
     */
    private ContentsPackageObject mContentsPackageObject;
    private CustomButton BuyBtn= null;
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class fields are assigned before super.onCreate(), so they already hold their
        // values when the base class's onCreate runs.
        displayTitle = getString(R.string.tweet_setting);
        mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
        rtnBtnUseFlag = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addon_activity);
        imageView = (ImageView) findViewById(R.id.imageView);
        commText = (TextView) findViewById(R.id.textComment);

        BuyBtn = (CustomButton)findViewById(R.id.BuyBtn);
        BuyBtn.setBackgroundResource(R.drawable.btn_w144h48_layout);
        BuyBtn.UIEdgeInsetsMake(4, 4, 4, 4);
        BuyBtn.setTextSize(10);
        BuyBtn.setTextColor(Color.WHITE);
        BuyBtn.setTypeface(Typeface.DEFAULT_BOLD);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressTextView = (TextView) findViewById(R.id.progressTextView);
        FrameLayout imageFrameLayout = (FrameLayout) findViewById(R.id.imageLayout);

        // Expects the extras to carry "id" and a serialized "contentsPackageObject"; without the
        // object no thumbnail is requested.
        Bundle b = getIntent().getExtras();
        id = b.getString("id");
        mContentsPackageObject = (ContentsPackageObject)b.getSerializable("contentsPackageObject");
        if (mContentsPackageObject != null) {
            // Voice packages have no picture, so the whole image frame is hidden and no download
            // starts.
            if (mContentsPackageObject.getContentsType() == CONTENTS_TYPE.VOICE) {
                imageFrameLayout.setVisibility(View.GONE);

            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressTextView.setText(R.string.thumbnail2_downloading);
                mProgressTextView.setVisibility(View.VISIBLE);
                MoeContentsManager contentsManager = MoeContentsManager.getInstance();
                // The cached file is named from the prefix "thumbnail2_" + contentsId + "_" with
                // extension ".png"; contents "abc" gives the prefix "thumbnail2_abc_". The update
                // time is passed with it, and this activity receives the result as the callback.
                contentsManager.requestGetThumbnail2(mContentsPackageObject.getItemId(), mContentsPackageObject.getContentsId(), "thumbnail2_" + mContentsPackageObject.getContentsId() + "_", mContentsPackageObject.getUpdateAtTime(), ".png", this, null, null);
            }
        }
    }

    /**
     * Returns the package name, or null when no package object was passed; onResume uses it both
     * as the shown title and in the analytics view name.
     */
    public String getTitleName() {
        String result = null;

        if (mContentsPackageObject != null) {
            result = mContentsPackageObject.getContentsName();
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        displayTitle = getTitleName();
        gaSendView("DetailAddonActivity_" + displayTitle);
        refreshTitle();

        String s = mContentsPackageObject.getContentsDesc();
        // The description may hold the placeholder "_price_", which is replaced by the package
        // price; a price of 120 turns "only _price_" into "only 120".
        s = s.replace("_price_", String.valueOf(mContentsPackageObject.getPrice()));
        commText.setText(s);

        // Rebuilt on every resume, so the button reflects purchases or downloads that finished
        // while the screen was hidden.
        makeBtnListener(mContentsPackageObject.getContentsId());
    }

    /**
     * Maps a billing status to label and action: NOT_PURCHASED gets a purchase listener,
     * NOT_DOWNLOAD gets a download listener for contentsId + ".zip" that also receives BuyBtn, and
     * any other status shows the downloaded label with no listener.
     */
    private void billingBtnSetting(CONTENTS_STATUS contentsStatus) {
        if (contentsStatus == CONTENTS_STATUS.NOT_PURCHASED) {
            BuyBtn.setText(R.string.package_buy);
            clickListener = GeneralManager.getInstance().makeBillingListener(this, mContentsPackageObject);
        } else if (contentsStatus == CONTENTS_STATUS.NOT_DOWNLOAD) {
            BuyBtn.setText(R.string.package_download);
            clickListener = GeneralManager.getInstance().makeDownloadListener(this, mContentsPackageObject.getItemId(), mContentsPackageObject.getContentsId(), mContentsPackageObject.getContentsId() + ".zip", this, null, null, BuyBtn);
        } else {
            BuyBtn.setText(R.string.package_downloaded);
            clickListener = null;
        }

        BuyBtn.setOnClickListener(clickListener);
    }

    /**
     * Uses the content manager's current record for contentsId when one exists, because that
     * record reflects later purchases and downloads; otherwise it falls back to the status stored
     * in the Intent copy.
     */
    private void makeBtnListener(String contentsId) {
        MoeContentsManager contentsManager = MoeContentsManager.getInstance();
        ContentsPackageObject contentsPackageObject = contentsManager.getContentsPackage(contentsId);
        CONTENTS_SALES_TYPE contentsSalesType;
        CONTENTS_STATUS contentsStatus;

        if (contentsPackageObject == null) {
            contentsSalesType = mContentsPackageObject.getContentsSalesType();
            contentsStatus = mContentsPackageObject.getContentsStatus();
        } else {
            contentsSalesType = contentsPackageObject.getContentsSalesType();
            contentsStatus = contentsPackageObject.getContentsStatus();

        }

        // While a download of the same zip is running, the button shows the downloading label and
        // ignores clicks. This activity is re-registered as that download's callback so the
        // finished result reaches this instance. The sales-type switch is then skipped.
        if (contentsManager.isDownloadResultCallbackExist(contentsId + ".zip") == true) {
            BuyBtn.setText(R.string.package_donwloading);
            BuyBtn.setOnClickListener(null);
            contentsManager.updateDownloadResultCallback(contentsId + ".zip", this);

            return;
        }

        switch (contentsSalesType) {
        case BILLING:
            billingBtnSetting(contentsStatus);

            break;

        case COLLABO:
            // A collaboration package first needs its partner app; that listener is built from the
            // "id" extra rather than from the package object.
            if (contentsStatus == CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP) {
                BuyBtn.setText(R.string.collabo_install);
                clickListener = GeneralManager.getInstance().makeColaboListener(this, id);
            } else if (contentsStatus == CONTENTS_STATUS.NOT_DOWNLOAD) {
                BuyBtn.setText(R.string.package_download);
                clickListener = GeneralManager.getInstance().makeDownloadListener(this, mContentsPackageObject.getItemId(), mContentsPackageObject.getContentsId(), mContentsPackageObject.getContentsId() + ".zip", this, null, null, BuyBtn);
            } else {
                BuyBtn.setText(R.string.package_downloaded);
                clickListener = null;
            }

            BuyBtn.setOnClickListener(clickListener);

            break;

        case FREE_VERSION_PRESENT:
            SettingManager settingManager = SettingManager.getInstance();
            // A package given away by the free version is treated as a present when the
            // paid-to-free setting is on, and as a normal billing item otherwise.
            boolean isPaid2Free = settingManager.getPaid2Free();

            if (isPaid2Free == true) {
                presentBtnSetting(contentsStatus);
            } else {
                billingBtnSetting(contentsStatus);
            }

            break;

        case PRE_INSTALL:
            // Pre-installed packages need no action, so the button is hidden.
            BuyBtn.setVisibility(View.GONE);
            break;

        case PRESENT:
            presentBtnSetting(contentsStatus);

            break;
        }
    }

    /**
     * Like billingBtnSetting without a purchase step: only NOT_DOWNLOAD gets a download listener,
     * and every other status shows the downloaded label.
     */
    private void presentBtnSetting(CONTENTS_STATUS contentsStatus) {
        if (contentsStatus == CONTENTS_STATUS.NOT_DOWNLOAD) {
            BuyBtn.setText(R.string.package_download);
            clickListener = GeneralManager.getInstance().makeDownloadListener(this, mContentsPackageObject.getItemId(), mContentsPackageObject.getContentsId(), mContentsPackageObject.getContentsId() + ".zip", this, null, null, BuyBtn);
        } else {
            BuyBtn.setText(R.string.package_downloaded);
            clickListener = null;
        }
        BuyBtn.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void clickRtnBtn(View v) {
        finish();
    }

    @Override
    public void purchaseResultCallback(String contentsId) {
        // The button is rebuilt before the base class handles the purchase result, so the new
        // status is shown at once.
        makeBtnListener(contentsId);

        super.purchaseResultCallback(contentsId);
    }

    @Override
    public void contentsListGetCallback(String result) {
    }

    @Override
    public void thumbnail1GetCallback(String requestId, String contentsId, String fileName) {
    }

    @Override
    public void thumbnail2GetCallback(String requestId, String contentsId, String fileName) {
        // Decodes the downloaded file at scale 1.0. A null bitmap is handled like a failed
        // download: the error text is shown and the spinner and image are hidden.
        Bitmap bitmap = GeneralLibrary.scallingLocalImageBitmap(this, fileName, 1.0);
        if (bitmap == null) {
            mProgressTextView.setVisibility(View.VISIBLE);
            mProgressTextView.setText(R.string.thumbnail2_download_fail);
            mProgressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            mProgressTextView.setVisibility(View.GONE);
            mProgressTextView.setText("");
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void packageGetCallback(String requestId, String contentsId, String fileName) {
        // A finished package download changes the status, so the button is rebuilt.
        makeBtnListener(contentsId);
    }

    @Override
    public void contentsGetFailCallback(String requestId, String contentsId) {
        // Any failure reported here puts the failure text in the thumbnail area, then rebuilds the
        // button from the current package status.
        mProgressTextView.setVisibility(View.VISIBLE);
        mProgressTextView.setText(R.string.thumbnail2_download_fail);
        mProgressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        makeBtnListener(contentsId);
    }

    @Override
    public void contentsGetCancell(String requestId, String contentsId) {
        // A cancelled request is handled exactly like a failure.
        mProgressTextView.setVisibility(View.VISIBLE);
        mProgressTextView.setText(R.string.thumbnail2_download_fail);
        mProgressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        makeBtnListener(contentsId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from started activities are only logged here.
        GeneralLibrary.debugLog(new StringBuffer().append("onActivityResult(requestCode:").append(requestCode).append(" resultCode:").append(resultCode).append(" data:").append(data).toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
