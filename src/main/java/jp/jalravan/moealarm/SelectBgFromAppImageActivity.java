/*
 * Screen that lists the built-in room backgrounds, plus the user's own photo when one is saved,
 * and stores the one tapped. Each preset row takes its title and thumbnail from two parallel
 * resource arrays, and the photo row is appended last. A tap maps the row position to a background
 * kind, saves the settings, rebuilds the main screen's background bitmap and closes this screen.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.jalravan.utility.MyActivity;

// アプリ画像選択用画像一覧画面クラス
public class SelectBgFromAppImageActivity extends MoeActivity {

    // リストビュー (アプリ画像選択用画像一覧)
    private ListView bgListView = null;

    // サムネイル画像IDの一覧
    private int[] bgThumbnailList = {
            R.drawable.thum_default_room,
            R.drawable.thum_white_room,
            R.drawable.thum_japanese_room,
            R.drawable.thum_cat_room
    };

    // 背景の名前
    private int[] bgTitleList = {
            R.string.default_room,
            R.string.white_room,
            R.string.japanese_room,
            R.string.cat_room
    };

    // Context
    private Context ctx = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 画面タイトル
        this.displayTitle = this.getString(R.string.bg_setting_preset_title);
        // 全画面表示フラグ
        this.mFullScreenFlag = true;
        // 音量ボタンでメディアボリューム操作を許可するフラグ
        this.mMediaVolumeCtrlFlag = true;
        // 画面の向き
        this.mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
        // 戻るボタン有効フラグの設定
        this.rtnBtnUseFlag = true;
        super.onCreate(savedInstanceState);


        // レイアウトの設定
        setContentView(R.layout.select_bg_from_app_image);

        ctx = this;


        bgListView = (ListView) findViewById(R.id.BgListView);



        List<BgListData> bgListData = new ArrayList<BgListData>();
        // The two arrays must have the same length and order, because titles are indexed by the
        // same i as the thumbnails.
        for (int i = 0; i < bgThumbnailList.length; i++) {
            BgListData tmpBgListData = new BgListData();
            tmpBgListData.setBgTitle(this.getString(bgTitleList[i]));
            tmpBgListData.setBgThumbnailBitmap(BitmapFactory.decodeResource(getResources(), bgThumbnailList[i]));
            bgListData.add(tmpBgListData);
        }

        // 写真からの選択で設定した写真がある場合
        if (SettingManager.getInstance().isBgImagePath()) {
            // The photo row follows the four presets, so its position is 4; try-with-resources
            // closes the stream, and any failure only leaves that row out.
            try (FileInputStream fid = this.openFileInput(SettingManager.getInstance().getBgImagePath())) {
                BgListData tmpBgListData = new BgListData();
                tmpBgListData.setBgTitle(getString(R.string.photo));
                tmpBgListData.setBgThumbnailBitmap(BitmapFactory.decodeFileDescriptor(fid.getFD()));
                bgListData.add(tmpBgListData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        BgListAdapter bgListAdapter = new BgListAdapter(this, 0, bgListData);

        bgListView.setAdapter(bgListAdapter);

        // 背景候補のタップ時の処理の設定
        bgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The row position indexes BG_KIND.values(), so the list order must match the enum's
            // declaration order; the first row picks the first kind, and the photo row at position
            // 4 picks values()[4].
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //セッティング完了のボイスを流す
                VoiceManager.getInstance().situationVoicePlay(ctx, "FINISH_BG_SETTING");

                //指定した背景タイトル設定
                SettingManager.getInstance().setSettingBgKind(SettingManager.BG_KIND.values()[position]);
                // The choice is saved before the main screen's background bitmap is rebuilt.
                SettingManager.getInstance().writeSetting(ctx);

                //メイン画面の背景ビットマップ更新
                GeneralManager.getInstance().setBgBitmap(ctx);
                finish();
            }
        });



    }

    //戻るボタン用
    public void clickRtnBtn(View view){
        // Closes without changing the setting.
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
