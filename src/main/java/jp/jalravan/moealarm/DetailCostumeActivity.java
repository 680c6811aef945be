/*
 * Shows one costume package, identified by the "id" extra, with its name as the title, its
 * thumbnail2 image and a button that applies the costume. onResume looks the package up in
 * MoeContentsManager, plays the "CHANGE_COSTUME_SETTING" situation voice and loads the image. The
 * button's touch listener passes the id to GeneralManager.procChangeCostume and then closes the
 * screen.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyActivity;

public class DetailCostumeActivity extends MoeActivity {
    private Context ctx;
    String id;
    private ImageView imageView;
    private Button costumeChangeBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        displayTitle = getString(R.string.tweet_setting);
        mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
        rtnBtnUseFlag = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.costume_activity);

        // Kept so the anonymous touch listener can pass the activity, because inside the listener
        // "this" is the listener itself.
        ctx = this;
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        id = b.getString("id");

        imageView = (ImageView)findViewById(R.id.imageView);
        costumeChangeBtn = (Button)findViewById(R.id.CostumeChangeBtn);
        costumeChangeBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts, and returns true to consume that event. Every
                // other action returns false, so the button's normal touch handling goes on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    GeneralManager.getInstance().procChangeCostume(ctx, id);
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    public String getTitleName() {
        String result = null;

        // Null when no costume package is registered for the id; the title is then null.
        ContentsPackageObject costumeContentsPackageObject = MoeContentsManager.getInstance().getCostumeContentsPackage(id);
        if (costumeContentsPackageObject != null) {
            result = costumeContentsPackageObject.getContentsName();
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        displayTitle = getTitleName();
        gaSendView("DetailCostumeActivity_" + displayTitle);
        refreshTitle();

        VoiceManager.getInstance().situationVoicePlay(this, "CHANGE_COSTUME_SETTING");

        // The image is loaded again on each resume from the package's stored thumbnail2 file, at
        // scale 1.0.
        Bitmap bitmap = GeneralLibrary.scallingLocalImageBitmap(this, MoeContentsManager.getInstance().getCostumeContentsPackage(id).getThumbnail2FileName(), 1.0);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void clickRtnBtn(View v) {
        finish();
    }
}
