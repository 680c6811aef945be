/*
 * Lists the voice lines of one voice package, identified by the "id" extra, filtered by a
 * situation category chosen in a spinner. onResume rebuilds the category list and spinner adapter
 * from MoeContentsManager, sets the first category as the filter, installs the selection listener
 * and calls getData. getData refills the DetailVoiceListAdapter with the package's
 * VoicePartsObjects for the current filter. Playback is started from the adapter's rows, and it is
 * stopped when the return button is pressed or the activity is destroyed.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import jp.jalravan.utility.MyActivity;

public class DetailVoiceListActivity extends MoeActivity {
    String id;
    Context ctx;
    DetailVoiceListAdapter adapter;
    ArrayList<SituationCategoryObject> category_list = null;
    ArrayAdapter<String> category_adapter = null;
    Spinner sortBtn;
    ListView voiceListView;
    AdapterView.OnItemSelectedListener sort_listener;
    SituationCategoryObject filter;
    GeneralManager.CATEGORY_TYPE kind = GeneralManager.CATEGORY_TYPE.COSTUME;		//ListViewの種別のデフォルトはcostume

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFullScreenFlag = true;
        mMediaVolumeCtrlFlag = true;
        mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
        rtnBtnUseFlag = true;
        categoryBtnUseFlag = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_list_activity);

        voiceListView = (ListView)findViewById(R.id.voiceListView);
        // The adapter is given this activity so it can pass it to VoiceManager when a row's voice
        // plays.
        adapter = new DetailVoiceListAdapter(this, R.layout.voice_list_item);
        adapter.setActivity(this);
        voiceListView.setAdapter(adapter);
        voiceListView.setScrollingCacheEnabled(false);
        sortBtn = (Spinner)findViewById(R.id.sortBtn);		//ソートボタン定義

        ctx = this;

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        id = b.getString("id");
    }

    public String getTitleName() {
        String result = null;

        ContentsPackageObject contentsPackageObject = MoeContentsManager.getInstance().getVoiceContentsPackage(id);
        if (contentsPackageObject != null) {
            result = contentsPackageObject.getContentsName();
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //フィルター条件の初回設定
        kind = GeneralManager.getInstance().getPackageCategory();

        displayTitle = getTitleName();
        gaSendView("DetailVoiceListActivity_" + displayTitle);
        refreshTitle();

        //ソートリストの作成
        if(category_list != null) {	//今まで設定されていたデータをクリアする
            category_list = null;
        }
        if(category_adapter != null) {
            category_adapter = null;
        }

        //ソート用のリストアダプター作成
        category_list = MoeContentsManager.getInstance().getAllSituationCategory();
        category_adapter = new ArrayAdapter<String>(this, R.drawable.my_spinner_item);
        category_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(category_list != null){
            int len = category_list.size();
            if (len > 0) {
                filter = category_list.get(0);
            }

            for(int i = 0; i < len; i++) {
                category_adapter.add(category_list.get(i).getSituationCategoryName());
            }
        }
        sortBtn.setAdapter(category_adapter);

        //ソートボタンのリスナー定義
        if(sort_listener != null) {
            sort_listener = null;
        }
        // The position indexes category_list directly because the spinner entries were added in
        // the same order, so position 2 selects the third category.
        sort_listener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //リストが選択された時の動作
                filter = category_list.get(position);
                getData();
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        };
        // The spinner may also report its initial selection through this listener, so the list can
        // load twice; getData clears first, so the rows end up the same.
        sortBtn.setOnItemSelectedListener(sort_listener);

        getData();
    }

    public void getData() {

        // Clearing first makes a category change replace the rows instead of appending to them.
        adapter.clear();

        //選択中カテゴリのボイスリストの作成
        ArrayList<VoicePartsObject> voicePartsObjectList = MoeContentsManager.getInstance().getVoiceParts(id, filter.getSituationCategoryId());

        // A null result leaves the list empty.
        if (voicePartsObjectList != null) {
            // 取得成功
            for (int i = 0; i < voicePartsObjectList.size(); i++) {

                VoicePartsObject obj = voicePartsObjectList.get(i);
                adapter.add(obj);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any voice started from the list, so playback does not outlive the screen.
        VoiceManager.getInstance().stopPlayingVoice();
        super.onDestroy();
    }

    public void clickRtnBtn(View v) {
        VoiceManager.getInstance().stopPlayingVoice();
        finish();
    }
}
