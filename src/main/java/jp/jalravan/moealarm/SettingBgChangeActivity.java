/*
 * Lets the user replace the room background with a photo, either picked from the gallery or taken
 * with the camera; a third button starts SelectBgFromAppImageActivity instead. Gallery and camera
 * results both go through TrimmingImageData, which starts the system crop screen and records the
 * crop output path in GeneralManager. The camera path first corrects the EXIF rotation of the
 * captured file in place. When the crop result returns, onActivityResult copies the cropped image
 * into the private file bg_image.jpg, records it as a PHOTO background in SettingManager and
 * refreshes the room bitmap. ConvUri2FilePath turns content Uris into file paths for these file
 * steps.
 */
package jp.jalravan.moealarm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.jalravan.utility.MyActivity;

/**
 * 部屋背景設定Activity
 */
public class SettingBgChangeActivity extends MoeActivity {

    //背景画像ファイル名
    private final String BG_IMAGE_FILE_NAME = "bg_image.jpg";

    /**
     * コンストラクタ
     */
    public SettingBgChangeActivity() {
        super();
    }

    /**
     * ビューの作成等ここで
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The four fields are assigned before super.onCreate is called, and the layout is set only
        // after that call, so keep these assignments above it.
        displayTitle = getString(R.string.bg_setting);
        mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_bg_change);

        //音声
        VoiceManager.getInstance().situationVoicePlay(this, "START_BG_SETTING");

    }

    /**
     * 復帰後のメソッド
     */
    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * アクティビティが終了する時に呼び出される
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * 画像選択ボタンタップ
     * @param  v View
     */
    public void ClickSelectBgFromAppBtn(View v) {

        Intent i;

        //アプリの背景から選択するActivityを起動
        i = GeneralManager.getInstance().makeMoeIntent(SettingBgChangeActivity.this, SelectBgFromAppImageActivity.class);
        // Request code ACTIVITY_REQUEST_CODE has no case in onActivityResult. Its result falls to
        // default and nothing is done here.
        startActivityForResult(i, GeneralManager.ACTIVITY_REQUEST_CODE);
    }

    /**
     * ギャラリーから選択ボタンタップ
     * @param  v View
     */
    public void ClickSelectBgFromGalleryBtn(View v) {

        // The tap is logged as a button event before the picker opens; the camera button makes the
        // same call with its own label.
        gaSendEvent(GA_EVENT_CATEGORY.BUTTON, GA_EVENT_ACTION.CLICKED, "SettingBgChangeActivity_Gallery", 0L);

        Intent i = GeneralManager.getInstance().makeMoeIntent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_PICK);
        // The picked image comes back in onActivityResult under ACTIVITY_REQUEST_GALLERY as
        // data.getData().
        startActivityForResult(i, GeneralManager.ACTIVITY_REQUEST_GALLERY);
    }

    /**
     * 写真を撮るボタンタップ
     * @param  v View
     */
    public void ClickTakePhotoBtn(View v) {

        gaSendEvent(GA_EVENT_CATEGORY.BUTTON, GA_EVENT_ACTION.CLICKED, "SettingBgChangeActivity_Photo", 0L);

        // uri stays null if the insert throws, but the catch then returns, so the capture intent
        // is only built with a Uri that the insert returned.
        Uri uri = null;
        ContentValues values = null;

        try {
            // 保存ファイル名作成
            String fileName = System.currentTimeMillis() + ".jpg";

            // ContentValuesで写真設定を作成
            values = new ContentValues();
            // The title is the current time in milliseconds followed by .jpg, and the MIME type
            // marks the new MediaStore row as a JPEG image.
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // ContentResolverに出力先ファイルを設定
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The Uri is stored in GeneralManager because the ACTIVITY_REQUEST_CAMERA case reads
            // it from there, not from the result Intent.
            GeneralManager.getInstance().setCameraImageUri(uri);

        } catch (Exception e) {
            // Any failure while creating the MediaStore row shows the error toast and returns
            // before the camera is started.
            e.printStackTrace();
            Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
            return;
        }

        Intent i = GeneralManager.getInstance().makeMoeIntent();
        i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 入れ物であるUriを渡す。TrimmingImageDataを呼ぶために必要となる
        i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(i, GeneralManager.ACTIVITY_REQUEST_CAMERA);

    }

    /**
     * AndroidAPIから呼び出されるonActivityResult
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // degree stays 0 unless the camera case finds a rotation tag, and only that case uses it.
        int degree = 0;

        switch (requestCode) {

            //部屋背景のフォトギャラリー画面からの戻り
            case GeneralManager.ACTIVITY_REQUEST_GALLERY:

                // A null Intent leaves silently with no toast; resultCode is not examined in this
                // case.
                if(data == null) {
                    return;
                }

                Uri imageUri = data.getData();

                if(imageUri == null) {
                    Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }

                // On success the crop screen is started. The background is only saved when its
                // result arrives under ACTIVITY_REQUEST_TRIMMING.
                if (!TrimmingImageData(imageUri)) {
                    Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }

                break;

            //部屋背景のカメラ画面からの戻り
            case GeneralManager.ACTIVITY_REQUEST_CAMERA:

                // A capture that did not end with RESULT_OK returns silently, without cropping.
                if (resultCode != RESULT_OK) return;

                // カメラから取得したImageUriの取得
                Uri cameraImageUri = GeneralManager.getInstance().getCameraImageUri();

                if(cameraImageUri == null) {
                    Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }

                // ContentResolverでデータが保存された場合
                // 保存パスを変換する
                String path = ConvUri2FilePath(cameraImageUri);

                // ConvUri2FilePath gives null or an empty string on failure; only null is checked
                // here, and an empty path then fails the exists check below because File("") does
                // not exist.
                if(path == null) {
                    Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }

                File imageFile = new File(path);

                //このファイルが無い場合
                if(!imageFile.exists()) {
                    Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }

                try {

                    //回転を確認し、変わっていたら回転させる
                    ExifInterface exif = new ExifInterface(imageFile.getPath());
                    // A file without the tag reads as normal orientation, so it keeps degree 0.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Example: ORIENTATION_ROTATE_90 sets degree to 90, so a 4000x3000 decode
                    // becomes a 3000x4000 bitmap after createBitmap applies the matrix; any other
                    // tag keeps 0 and the image is only re-encoded.
                    if(orientation==ExifInterface.ORIENTATION_ROTATE_90) degree=90;
                    if(orientation==ExifInterface.ORIENTATION_ROTATE_180) degree=180;
                    if(orientation==ExifInterface.ORIENTATION_ROTATE_270) degree=270;

                    Matrix mtx = new Matrix();
                    mtx.postRotate(degree);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 1 decodes at full resolution, so a large photo can raise
                    // OutOfMemoryError, which is caught below.
                    options.inSampleSize = 1;
                    Bitmap bmp;
                    try (FileInputStream is = new FileInputStream(imageFile)) {
                        bmp = BitmapFactory.decodeStream(is, null, options);
                    }

                    //画像回転
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);

                    // The rotated bitmap overwrites the captured file as JPEG at quality 70, so
                    // the crop screen started next reads the upright image through the same Uri.
                    try (FileOutputStream os = new FileOutputStream(imageFile.getPath())) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);
                    }

                } catch (IOException e) {
                    // Rotation errors are only logged; the flow still goes on to cropping with
                    // whatever file is on disk, unrotated if the write did not happen.
                    e.printStackTrace();
                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                }

                if (!TrimmingImageData(cameraImageUri)) {
                    Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }

                break;

            //トリミング後の処理
            case GeneralManager.ACTIVITY_REQUEST_TRIMMING:

                // A null result Intent returns without a toast, while a non-OK result that carries
                // data shows the error.
                if(data == null) return;

                if (resultCode != RESULT_OK) {
                    Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }

                // The cropped image is read from the path TrimmingImageData stored, not from the
                // result Intent.
                String tmpBgPath = GeneralManager.getInstance().getTmpBgImagePath();
                File tmpFile = new File(tmpBgPath);

                //トリミング前のパスよりトリミング後の画像を読み込む
                Bitmap trimmingBitmap = BitmapFactory.decodeFile(tmpBgPath);

                // openFileOutput with MODE_PRIVATE writes bg_image.jpg into the app's internal
                // files directory at JPEG quality 100, replacing any earlier background there.
                try (FileOutputStream fos = openFileOutput(BG_IMAGE_FILE_NAME, Context.MODE_PRIVATE)) {
                    if(!trimmingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        // A failed compress, or any exception including the NullPointerException
                        // from a crop file that did not decode, falls back to DEFAULT_ROOM with an
                        // empty path, saved at once.
                        SettingManager.getInstance().resetBgImage(SettingBgChangeActivity.this);
                        Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SettingManager.getInstance().resetBgImage(SettingBgChangeActivity.this);
                    Toast.makeText(SettingBgChangeActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }

                // The temporary crop file beside the source image is deleted only after the
                // private copy is written; the failure returns above leave it in place.
                tmpFile.delete();

                //音声
                VoiceManager.getInstance().situationVoicePlay(this, "FINISH_BG_SETTING");

                // writeSetting saves the whole settings object, so the path and the PHOTO kind are
                // both set before it runs.
                SettingManager.getInstance().setBgImagePath(BG_IMAGE_FILE_NAME);
                SettingManager.getInstance().setSettingBgKind(SettingManager.BG_KIND.PHOTO);
                SettingManager.getInstance().writeSetting(SettingBgChangeActivity.this);

                //部屋の背景に写真を設定
                GeneralManager.getInstance().setBgBitmap(SettingBgChangeActivity.this);

                break;

            //処理なし
            default:

                break;
        }
    }

    /**
     * 画像をトリミングする処理
     * @param imageUri Uri
     * @return boolean
     */
    private boolean TrimmingImageData(Uri imageUri) {

        //画面サイズ取得
        Display disp = getWindowManager().getDefaultDisplay();
        // Example: a 1080x1920 display asks the crop screen for a 1080x1920 image with aspect
        // 1080:1920, that is 9:16, so the crop fills the portrait screen.
        final int dspWidth  = disp.getWidth();
        final int dspHeight = disp.getHeight();

        // リサイズなど行う処理を追加 start
        Intent intent = GeneralManager.getInstance().makeMoeIntent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");

        intent.putExtra("outputX", dspWidth);
        intent.putExtra("outputY", dspHeight);
        intent.putExtra("aspectX", dspWidth);
        intent.putExtra("aspectY", dspHeight);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);

        String path = ConvUri2FilePath(imageUri);

        // Both failure values of ConvUri2FilePath return false before any activity is started, and
        // both callers then show the error toast.
        if(path == null) return false;

        if(path.equals("")) return false;

        File imageFile = new File(path);
        // The crop output goes beside the source file. Its path is kept in GeneralManager because
        // case ACTIVITY_REQUEST_TRIMMING reads the cropped file from there.
        File trimmingImageFile = new File(imageFile.getParent() + "/" + BG_IMAGE_FILE_NAME);
        GeneralManager.getInstance().setTmpBgImagePath(imageFile.getParent() + "/" + BG_IMAGE_FILE_NAME);
        // Example: a source file at .../DCIM/123.jpg gives .../DCIM/bg_image.jpg as the crop
        // output, passed to the crop screen as a file Uri.
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(trimmingImageFile));

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());

        // リサイズなど行う処理を追加 end

        startActivityForResult(intent, GeneralManager.ACTIVITY_REQUEST_TRIMMING);

        // true only means the crop screen was requested; its outcome arrives later in
        // onActivityResult.
        return true;
    }

    /**
     * ContentProviderから取得したUriをSDカード内のパスに変換する
     * @param  uri Uri
     * @return String
     */
    private String ConvUri2FilePath(Uri uri) {

        ContentResolver cr = getContentResolver();
        // Only the MediaStore DATA column is requested, so column 0 of the result holds the file
        // path.
        Cursor cursor = cr.query(uri, new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        // A query that yields no cursor gives an empty string, which TrimmingImageData rejects
        // along with null.
        if(cursor == null) return "";

        // The path is taken from the first row of the result.
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();

        return path;
    }

    /**
     * キー操作時に呼ばれるメソッド
     * @param event KeyEvent
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are handed to the base class method moeDispatchKeyEvent.
        return super.moeDispatchKeyEvent(event);
    }
}
