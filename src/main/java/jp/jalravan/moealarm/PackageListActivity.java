/*
 * Shows a list of content packages for one category (costume, voice or add-on), narrowed by a
 * filter spinner, and opens a detail screen for a chosen item. For costume and voice, getData asks
 * MoeContentsManager for local packages that match status and sales-type lists derived from mKind
 * and mFilter. For add-ons, the package list comes from the server in the background:
 * requestContentsList starts the fetch, contentsListGetCallback receives the result,
 * makeDispAddonContentsList turns it into the filtered map mAddonDispContentsPackageObjectArray,
 * and getData copies that map into the adapter. Later callbacks for thumbnails, packages,
 * purchases, failures and cancels refresh the list from this shared state.
 */
package jp.jalravan.moealarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyActivity;

/**
 * Acts as the ContentsGetResultCallback passed to MoeContentsManager, so list, thumbnail and
 * package results arrive in the callback methods below.
 */
public class PackageListActivity extends MoeActivity
										implements ContentsGetResultCallback{

	ListView mPackageListView;
	PackageListAdapter mAdapter;
	Spinner mSortBtn;
	private ProgressBar mLoadingProgressBar = null;
	private TextView mLoadingStatusTextView = null;
	private Button mReloadBtn = null;

	ArrayAdapter<String> mCategoryAdapter = null;
	/**
	 * Category being shown; it is read from GeneralManager in onCreate and again in onResume, and
	 * it selects the filter labels, the data source and the detail screen.
	 */
	GeneralManager.CATEGORY_TYPE mKind = GeneralManager.CATEGORY_TYPE.COSTUME;
	/**
	 * Current filter, set from the spinner position through the list built in onResume; it stays
	 * FILTER_ALL until a selection arrives.
	 */
	GeneralManager.CONTENTS_FILTER mFilter = GeneralManager.CONTENTS_FILTER.FILTER_ALL;
	AdapterView.OnItemSelectedListener mSortListener = null;
	/**
	 * Add-on items to display, keyed by contents id; LinkedHashMap keeps the server list's order,
	 * which becomes the adapter order. It is null before a list is built or when the server list
	 * is null or empty.
	 */
	private LinkedHashMap<String, ContentsPackageObject> mAddonDispContentsPackageObjectArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mFullScreenFlag = true;
		mMediaVolumeCtrlFlag = true;  	//メディアボリュームの設定をする
		mScreenOrientation = MyActivity.SCREEN_ORIENTATION.PORTRAIT;
		categoryBtnUseFlag = true;
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.package_list_activity);
	    mPackageListView = (ListView)findViewById(R.id.packageListView);
	    mAdapter = new PackageListAdapter(this,R.layout.package_list_item);
	    mLoadingProgressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);
	    mLoadingStatusTextView = (TextView)findViewById(R.id.loadingStatusTextView);
	    mReloadBtn = (Button)findViewById(R.id.reloadBtn);

	    mAdapter.setActivity(this);
	    mPackageListView.setAdapter(mAdapter);
	    mPackageListView.setScrollingCacheEnabled(false);

	    mSortBtn = (Spinner)findViewById(R.id.sortBtn);
	    // The category is read here so the fields are set before the first onResume, which reads
	    // it again.
	    mKind = GeneralManager.getInstance().getPackageCategory();
	}

	/**
	 * Puts the screen into its loading state, drops the current add-on map and any list request
	 * still pending, then starts a new list fetch with this activity as receiver. Success
	 * continues in contentsListGetCallback and failure continues in contentsGetFailCallback; if
	 * the request cannot be started at all, the failure message and reload button are shown at
	 * once.
	 */
	private void requestContentsList(){

		mLoadingStatusTextView.setText(R.string.contents_list_downloading);
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		mLoadingStatusTextView.setVisibility(View.VISIBLE);
		mReloadBtn.setVisibility(View.GONE);

		mAdapter.clear();
		mAdapter.notifyDataSetChanged();

		if(mAddonDispContentsPackageObjectArray != null){
			mAddonDispContentsPackageObjectArray.clear();
			mAddonDispContentsPackageObjectArray = null;
		}

		mLoadingProgressBar.invalidate();
		mLoadingStatusTextView.invalidate();
		mReloadBtn.invalidate();

		//キャンセル処理
		MoeContentsManager.getInstance().setContentsListCallback(null);
		MoeContentsManager.getInstance().cancelRequestContentsList();

		// An empty map replaces the discarded one while loading, so getData shows nothing for
		// add-ons until the new list has been built.
		mAddonDispContentsPackageObjectArray = new LinkedHashMap<String,ContentsPackageObject>();

		// A false result means no request was started; on true the loading views stay visible
		// until a callback arrives.
		if(MoeContentsManager.getInstance().requestGetContentsList(this,mLoadingProgressBar,mLoadingStatusTextView) == false){

			mAdapter.clear();
			mAdapter.notifyDataSetChanged();

			mLoadingProgressBar.setVisibility(View.GONE);
			mLoadingStatusTextView.setText(R.string.cotnents_list_download_fail);
			mLoadingStatusTextView.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.VISIBLE);

			mLoadingProgressBar.invalidate();
			mLoadingStatusTextView.invalidate();
			mReloadBtn.invalidate();

		}
	}

	@Override
	protected void onStart(){
		super.onStart();

	}

	/**
	 * Returns the localized title for mKind and, along the way, sends an analytics view name and
	 * sets the header image's visibility. For add-ons it also sizes that image and may show the
	 * test purchase toggles. If mKind matches none of the three cases, the title stays null.
	 */
	public String getTitleName(){
		ImageView addonTitleImageView = (ImageView)findViewById(R.id.addonTitleImageView);
		String displayTitleLocal = null;

		switch(mKind){
		case COSTUME:

			gaSendView("PackageListActivity_COSTUME");

			addonTitleImageView.setVisibility(View.GONE);
			displayTitleLocal = getString(R.string.package_costume_title);
			break;
		case VOICE:

			gaSendView("PackageListActivity_VOICE");

			addonTitleImageView.setVisibility(View.GONE);
			displayTitleLocal = getString(R.string.package_voice_title);
			break;
		case ADDON:

			gaSendView("PackageListActivity_ADDON");

			displayTitleLocal = getString(R.string.package_addon_title);

			//予約IDを使う場合のみテスト購入ボタンを表示する
			if(GeneralManager.BILLING_USE_RESERV_ID_FLAG == true){
				TableRow testPurchasedTableRow = (TableRow)findViewById(R.id.testPurchasedTableRow);
				testPurchasedTableRow.setVisibility(View.VISIBLE);

				//テスト購入ボタンの表示状態を設定する
				String productId = MoeContentsManager.getInstance().getDebugReservProductId();
				innerSetTestBillingTypeChange(productId);

			}

			addonTitleImageView.setVisibility(View.VISIBLE);

			// The header image is sized from a 640x140 base times the character scaling rate; a
			// rate of 1.5 gives 960x210, and a rate of 0.75 gives 480x105 after the int casts
			// truncate.
			double scallingRate = GeneralManager.getInstance().getCharaScallingRate();


			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)addonTitleImageView.getLayoutParams();
			lp.width = (int)(640 * scallingRate);
			lp.height = (int)(140 * scallingRate);
			addonTitleImageView.setLayoutParams(lp);

			break;
		}

		return displayTitleLocal;
	}

	/**
	 * For add-ons, a fresh list fetch happens only when GeneralManager's request flag is set. The
	 * flag is cleared first, so later resumes reuse the existing data. Other categories cancel any
	 * pending list fetch and hide the loading views. The filter spinner is then rebuilt, because
	 * its labels depend on the category.
	 */
	@Override
	protected void onResume() {
	    super.onResume();

	    if(mKind == GeneralManager.CATEGORY_TYPE.ADDON){
	    	if(GeneralManager.getInstance().getContentsListRequestFlag() == true){

	    		GeneralManager.getInstance().setContentsListRequestFlag(false);
	    		requestContentsList();
	    	}

	    }else{
	    	//キャンセル処理
			MoeContentsManager.getInstance().setContentsListCallback(null);
			MoeContentsManager.getInstance().cancelRequestContentsList();

			mLoadingProgressBar.setVisibility(View.GONE);
			mLoadingStatusTextView.setText("");
			mLoadingStatusTextView.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.GONE);

			mLoadingProgressBar.invalidate();
			mLoadingStatusTextView.invalidate();
			mReloadBtn.invalidate();
	    }

	    mKind = GeneralManager.getInstance().getPackageCategory();
		displayTitle = getTitleName();

		if(mCategoryAdapter != null){
			mCategoryAdapter = null;
		}

		// The position of each filter here must match the order of the labels added to
		// mCategoryAdapter, because the listener maps a spinner position to a filter by index. For
		// example, position 1 is FILTER_NOT_PURCHASED for add-ons and FILTER_PRE_INSTALLED for the
		// other categories.
		final ArrayList<GeneralManager.CONTENTS_FILTER> array = new ArrayList<GeneralManager.CONTENTS_FILTER>();

		mCategoryAdapter = new ArrayAdapter<String>(this,R.drawable.my_spinner_item);
		mCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mCategoryAdapter.add(getString(R.string.filter_all));
		List<GeneralManager.CONTENTS_FILTER> unmodifiableArray = null;

		if(mKind != GeneralManager.CATEGORY_TYPE.ADDON){
			mCategoryAdapter.add(getString(R.string.filter_pre_installed));
			mCategoryAdapter.add(getString(R.string.filter_purchsed));
			mCategoryAdapter.add(getString(R.string.fliter_not_download));
			array.add(GeneralManager.CONTENTS_FILTER.FILTER_ALL);
			array.add(GeneralManager.CONTENTS_FILTER.FILTER_PRE_INSTALLED);
			array.add(GeneralManager.CONTENTS_FILTER.FILTER_PURCHASED);
			array.add(GeneralManager.CONTENTS_FILTER.FILTER_NOT_DONWLOAD);

			// Wrapped read-only, so the listener's position-to-filter mapping cannot change after
			// it is built.
			unmodifiableArray = Collections.unmodifiableList(array);

		}else{
			mCategoryAdapter.add(getString(R.string.filter_not_purchsed));
			mCategoryAdapter.add(getString(R.string.filter_purchsed));
			mCategoryAdapter.add(getString(R.string.fliter_not_download));
			array.add(GeneralManager.CONTENTS_FILTER.FILTER_ALL);
			array.add(GeneralManager.CONTENTS_FILTER.FILTER_NOT_PURCHASED);
			array.add(GeneralManager.CONTENTS_FILTER.FILTER_PURCHASED);
			array.add(GeneralManager.CONTENTS_FILTER.FILTER_NOT_DONWLOAD);

			unmodifiableArray = Collections.unmodifiableList(array);
		}

		mSortBtn.setAdapter(mCategoryAdapter);

		if(mSortListener != null){
			mSortListener = null;
		}

		// Final copy so the anonymous listener below can capture it.
		final List<GeneralManager.CONTENTS_FILTER> modifyedArray = unmodifiableArray;



		mSortListener =
		new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

				// Add-on filtering happens in makeDispAddonContentsList rather than in getData, so
				// for add-ons the map must be rebuilt with the new filter before it is displayed.
				mFilter = modifyedArray.get(position);
				if(mKind == GeneralManager.CATEGORY_TYPE.ADDON){
					makeDispAddonContentsList();
				}
				getData();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}


		};

		mSortBtn.setOnItemSelectedListener(mSortListener);
		refreshTitle();
		// Fills the list immediately with the current category and filter.
		getData();
	}

	/**
	 * Maps a category and filter to the sales types passed to the costume and voice queries in
	 * getData; add-on display does not use this list. FILTER_NOT_DONWLOAD yields an empty list,
	 * and FILTER_ALL for add-ons leaves out the present and pre-install types.
	 */
	private ArrayList<ContentsPackageObject.CONTENTS_SALES_TYPE> getNeedSalesType(GeneralManager.CATEGORY_TYPE kind,GeneralManager.CONTENTS_FILTER filter){

		ArrayList<ContentsPackageObject.CONTENTS_SALES_TYPE> ret = new ArrayList<ContentsPackageObject.CONTENTS_SALES_TYPE>();

		switch(filter){
		case FILTER_ALL:

			//アドオンの場合は無料プレゼントコンテンツを表示しない
			if(kind == GeneralManager.CATEGORY_TYPE.ADDON){
				ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.BILLING);
				ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.COLLABO);
			}else{
				ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.BILLING);
				ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.COLLABO);
				ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.FREE_VERSION_PRESENT);
				ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.PRE_INSTALL);
				ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.PRESENT);
			}
			break;
		case FILTER_NOT_PURCHASED:
			ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.BILLING);
			ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.COLLABO);
			break;
		case FILTER_NOT_DONWLOAD:
			break;
		case FILTER_PRE_INSTALLED:
			ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.PRE_INSTALL);
			ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.FREE_VERSION_PRESENT);
			ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.PRESENT);
			break;
		case FILTER_PURCHASED:
			ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.BILLING);
			ret.add(ContentsPackageObject.CONTENTS_SALES_TYPE.COLLABO);
			break;
		}

		return ret;
	}

	/**
	 * Maps a category and filter to the content statuses accepted by the costume and voice
	 * queries. For example, VOICE with FILTER_PURCHASED gives DOWNLOADED, NOT_DOWNLOAD and
	 * WAIT_UPDATE, paired with the BILLING and COLLABO sales types. FILTER_ALL for add-ons yields
	 * an empty list.
	 */
	private ArrayList<ContentsPackageObject.CONTENTS_STATUS> getNeedStatus(GeneralManager.CATEGORY_TYPE kind,GeneralManager.CONTENTS_FILTER filter){

		ArrayList<ContentsPackageObject.CONTENTS_STATUS> ret = new ArrayList<ContentsPackageObject.CONTENTS_STATUS>();

		switch(filter){
		case FILTER_ALL:

			if(kind != GeneralManager.CATEGORY_TYPE.ADDON){
				ret.add(ContentsPackageObject.CONTENTS_STATUS.DOWNLOADED);
				ret.add(ContentsPackageObject.CONTENTS_STATUS.WAIT_UPDATE);
				ret.add(ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
				ret.add(ContentsPackageObject.CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP);

			}
			break;
		case FILTER_NOT_PURCHASED:

			ret.add(ContentsPackageObject.CONTENTS_STATUS.NOT_PURCHASED);
			ret.add(ContentsPackageObject.CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP);
			break;
		case FILTER_NOT_DONWLOAD:

			ret.add(ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
			break;
		case FILTER_PRE_INSTALLED:

			ret.add(ContentsPackageObject.CONTENTS_STATUS.DOWNLOADED);
			ret.add(ContentsPackageObject.CONTENTS_STATUS.WAIT_UPDATE);
			break;
		case FILTER_PURCHASED:

			ret.add(ContentsPackageObject.CONTENTS_STATUS.DOWNLOADED);
			ret.add(ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
			ret.add(ContentsPackageObject.CONTENTS_STATUS.WAIT_UPDATE);
			break;
		}

		return ret;
	}

	/**
	 * Clears the adapter and refills it for mKind. Costume and voice results come from
	 * MoeContentsManager queries built from the status and sales-type lists. Add-ons show the
	 * prebuilt map only when it is non-empty, because that map is already filtered. An empty or
	 * null result leaves the adapter cleared.
	 */
	public void getData(){

		mAdapter.clear();

		ArrayList<ContentsPackageObject.CONTENTS_STATUS> needStatus = getNeedStatus(mKind,mFilter);
		ArrayList<ContentsPackageObject.CONTENTS_SALES_TYPE> needSalesType = getNeedSalesType(mKind,mFilter);

		ArrayList<ContentsPackageObject> filterList = null;

		switch(mKind){
		case COSTUME:
			filterList = MoeContentsManager.getInstance().getCostumeContentsPackage(needStatus,needSalesType);
			updatePackageList(filterList);
			break;
		case VOICE:
			filterList = MoeContentsManager.getInstance().getVoiceContentsPackage(needStatus,needSalesType);
			updatePackageList(filterList);
			break;
		case ADDON:

			if(mAddonDispContentsPackageObjectArray != null && mAddonDispContentsPackageObjectArray.size() != 0){
				updatePackageList(mAddonDispContentsPackageObjectArray);
			}


			break;
		}

		if(needSalesType != null){
			needStatus.clear();
			needStatus = null;
		}

		if(needStatus != null){
			needStatus.clear();
			needStatus = null;
		}
	}

	/**
	 * アドオンの場合のみ表示コンテンツリストを作成する
	 */
	private void makeDispAddonContentsList(){

		// Rebuilds the add-on map from scratch on every call; the previous map is discarded first.
		if(mAddonDispContentsPackageObjectArray != null){
			mAddonDispContentsPackageObjectArray.clear();
			mAddonDispContentsPackageObjectArray = null;
		}

		//サーバーから取得したコンテンツの一覧を取得する
		LinkedHashMap<String,ContentsPackageObject> serverContentsPackageArray = MoeContentsManager.getInstance().getServerContentsPackageList();

		// With no server list, the map is left null, so getData shows no add-ons.
		if(serverContentsPackageArray == null || serverContentsPackageArray.size() == 0){
			return;
		}

		mAddonDispContentsPackageObjectArray = new LinkedHashMap<String,ContentsPackageObject>();

		// Each server entry first gets a display status based on its sales type; then the current
		// filter decides whether it is kept.
		for(Map.Entry<String, ContentsPackageObject> entry:serverContentsPackageArray.entrySet()){

			// Entries with BILLING, COLLABO or PRESENT always get a status. PRE_INSTALL entries
			// are kept only when their database copy is waiting for an update, and any other sales
			// type is skipped.
			switch(entry.getValue().getContentsSalesType()){
			case BILLING:
			case COLLABO:
			case PRESENT:
				setDispAddonContentsStatus(entry.getValue(),entry.getValue().getContentsSalesType());
				break;
			case FREE_VERSION_PRESENT:
				GeneralLibrary.debugLog(entry.getValue().getContentsId());
				GeneralLibrary.debugLog(entry.getValue().getContentsName());
				// This rewrites the entry's own sales type to BILLING before its status is
				// derived, so the present is handled as a paid item: NOT_PURCHASED unless it is
				// held locally or recorded as bought.
				if(SettingManager.getInstance().getPaid2Free() == false){	//有料版から無料版へアップデートしていない場合（プレゼントコンテンツを課金コンテンツとみなす）
					entry.getValue().setContentsSalesType(ContentsPackageObject.CONTENTS_SALES_TYPE.BILLING);
					GeneralLibrary.debugLog("有料版⇒無料版へアップデートしていない場合はプレゼントコンテンツを課金コンテンツとする");
				}
				setDispAddonContentsStatus(entry.getValue(),entry.getValue().getContentsSalesType());

				break;
			case PRE_INSTALL:
				ContentsPackageObject contentsPackage = MoeDBManager.getInstance().getContentsPackage(entry.getValue().getContentsId());
				if(contentsPackage != null && contentsPackage.getContentsStatus() == ContentsPackageObject.CONTENTS_STATUS.WAIT_UPDATE){
					setDispAddonContentsStatus(entry.getValue(),entry.getValue().getContentsSalesType());
				}else{
					continue;
				}
				break;
			default:
				continue;
			}

			//テストのためステータスを強制設定
			if(GeneralManager.DOWNLOAD_TEST_FLAG == true){

				if(entry.getValue().getContentsStatus() == ContentsPackageObject.CONTENTS_STATUS.NOT_PURCHASED){
					entry.getValue().setContentsStatus(ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
				}

			}


			//フィルターに従いコンテンツが存在するか判定
			switch(mFilter){
			case FILTER_PRE_INSTALLED:
				//プレインストールコンテンツに関しては、チェックする必要なし
				break;
			case FILTER_NOT_DONWLOAD:	//未ダウンロードはステータスが未ダウンロードではない場合表示しない
				if(entry.getValue().getContentsStatus() != ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD){
					GeneralLibrary.debugLog("FILTER_NOT_DONWLOAD contents_id:" + entry.getValue().getContentsId() + " status:" + entry.getValue().getContentsStatus());
					continue;
				}
				break;
			case FILTER_NOT_PURCHASED:	//未購入/追加インストールが必須のコンテンツに関しては以下の場合は表示しない
				if(entry.getValue().getContentsStatus() != ContentsPackageObject.CONTENTS_STATUS.NOT_PURCHASED &&
						entry.getValue().getContentsStatus() != ContentsPackageObject.CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP){
					continue;
				}
				break;
			case FILTER_PURCHASED:	//購入済みフラグに関しては以下の場合は表示しない
				if(entry.getValue().getContentsStatus() == ContentsPackageObject.CONTENTS_STATUS.NOT_PURCHASED ||
						entry.getValue().getContentsStatus() == ContentsPackageObject.CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP){
					continue;
				}
				break;
			case FILTER_ALL:	//全表示の場合は、すべて表示
				break;
			}

			// Keyed by contents id, so a repeated id replaces the earlier value but keeps the
			// earlier position in the order.
			mAddonDispContentsPackageObjectArray.put(entry.getValue().getContentsId(), entry.getValue());

			//登録済みのダウンロードコンテンツコールバックの宛先更新
			String contentsId = entry.getValue().getContentsId();
			// A download already registered for this id's zip is pointed at this activity, so its
			// result callbacks reach the current instance.
			if(MoeContentsManager.getInstance().isDownloadResultCallbackExist(contentsId + ".zip")){
				MoeContentsManager.getInstance().updateDownloadResultCallback((contentsId + ".zip"), this);
			}

		}
	}

	/**
	 * 表示用のコンテンツステータスを設定する
	 */
	private void setDispAddonContentsStatus(ContentsPackageObject entry,ContentsPackageObject.CONTENTS_SALES_TYPE sales_type){

		// Sets an entry's display status, preferring the status of the locally held package; a
		// null entry is ignored.
		if(entry == null){
			return;
		}

		ContentsPackageObject selectedContents = null;

		//コンテンツの種類に合わせて存在するはずのコンテンツを取得する
		if(entry.getContentsType() == ContentsPackageObject.CONTENTS_TYPE.COSTUME){
			// Costume entries are looked up among the costume packages; every other content type
			// is looked up among the voice packages.
			selectedContents = MoeContentsManager.getInstance().getCostumeContentsPackage(entry.getContentsId());
		}else{	//VoiceもしくはAddon
			selectedContents = MoeContentsManager.getInstance().getVoiceContentsPackage(entry.getContentsId());
		}

		// Without a local copy, the status follows the sales type: BILLING becomes NOT_PURCHASED,
		// COLLABO becomes NOT_INSTALL_COLLABO_APP (or NOT_DOWNLOAD when its collabo app is
		// installed), and presents become NOT_DOWNLOAD. Other sales types keep their existing
		// status.
		if(selectedContents != null){
			entry.setContentsStatus(selectedContents.getContentsStatus());
		}else{	//未ダウンロードcontents_statusを設定
			switch(sales_type){
			case BILLING:
				entry.setContentsStatus(ContentsPackageObject.CONTENTS_STATUS.NOT_PURCHASED);
				break;
			case COLLABO:
				entry.setContentsStatus(ContentsPackageObject.CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP);
				if(CollaboAppManager.getInstance().isInstalledCollaboApp(this, entry.getContentsId())){
					entry.setContentsStatus(ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
				}
				break;
			case PRESENT:
			case FREE_VERSION_PRESENT:
				entry.setContentsStatus(ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
				break;
			}

			//既に購入済みの場合はステータスを未購入⇒未ダウンロードに変更する
			if(MoeDBManager.getInstance().isPurchased(entry.getContentsId())){
				entry.setContentsStatus(ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
			}
		}
	}

	/**
	 * サムネイルを取得する
	 */
	private void requestThumbnail(){

		// Starts one thumbnail request for each displayed add-on, passing the contents id, a name
		// prefix, the update time and a .png suffix as separate arguments; results arrive in
		// thumbnail1GetCallback. Nothing is requested while the map is null or empty.
		if(mAddonDispContentsPackageObjectArray == null ||
				mAddonDispContentsPackageObjectArray.size() == 0){
			return;
		}

		for(Map.Entry<String, ContentsPackageObject> entry:mAddonDispContentsPackageObjectArray.entrySet())
		{
			MoeContentsManager.getInstance().requestGetThumbnail1(entry.getValue().getItemId(),
					entry.getValue().getContentsId(),
					"thumbnail1_" +
					entry.getValue().getContentsId() +
					"_",
					entry.getValue().getUpdateAtTime(),
					".png",
					this,
					null,
					null);
		}


	}

	/**
	 * Appends the list to the adapter without clearing it first, so it relies on getData having
	 * cleared the adapter; a null or empty list adds nothing.
	 */
	private void updatePackageList(ArrayList<ContentsPackageObject> in_data){

		if(in_data == null || in_data.size() == 0){

			return;
		}

		for(int i=0;i<in_data.size();i++){

			ContentsPackageObject data = in_data.get(i);
			mAdapter.add(data);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike the list overload, this clears the adapter itself, then adds the items in the map's
	 * iteration order, which is insertion order for the LinkedHashMap passed by getData.
	 */
	private void updatePackageList(HashMap<String,ContentsPackageObject> in_data){

		mAdapter.clear();

		if(in_data == null || in_data.size() == 0){
			return;
		}

		Iterator iter = in_data.entrySet().iterator();
		while(iter.hasNext()){

			Map.Entry<String, ContentsPackageObject> entry = (Map.Entry<String, ContentsPackageObject>)iter.next();
			ContentsPackageObject data = entry.getValue();

			mAdapter.add(data);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens the detail screen for mKind and always passes the id. Add-ons also pass the matching
	 * object from the display map, which is null for an id not in the map. Nothing starts if no
	 * intent was made.
	 */
	public void sendDetailActivity(String id){

		Intent intent = null;

		switch(mKind){
		case COSTUME:
			intent = GeneralManager.getInstance().makeMoeIntent(this, DetailCostumeActivity.class);
			break;
		case VOICE:
			intent = GeneralManager.getInstance().makeMoeIntent(this, DetailVoiceListActivity.class);
			break;
		case ADDON:
			intent = GeneralManager.getInstance().makeMoeIntent(this, DetailAddonActivity.class);

			if(intent != null){
				intent.putExtra("contentsPackageObject", mAddonDispContentsPackageObjectArray.get(id));
			}

			break;
		}

		if(intent != null){
			intent.putExtra("id", id);

			startActivity(intent);
		}
	}

	/**
	 * All key events are routed through the base class's moeDispatchKeyEvent.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {

		return super.moeDispatchKeyEvent(event);
	}

	/**
	 * Rebuilds the add-on map so a newly bought item's status moves out of NOT_PURCHASED,
	 * redisplays the list, and then lets the base class handle the result.
	 */
	@Override
	public void purchaseResultCallback(String contentId) {

		GeneralLibrary.debugLog("purchaseResultCallback contentsId:" + contentId);

		makeDispAddonContentsList();
		getData();

		super.purchaseResultCallback(contentId);

	}

	/**
	 * テスト決済モードを変更する
	 */
	public void clickTestBillingTypeChange(View v){
		// Each toggle selects one of the reserved test product ids.
		switch(v.getId()){
		case R.id.purchasedToggleBtn:
			innerSetTestBillingTypeChange("android.test.purchased");
			break;
		case R.id.canceledToggleBtn:
			innerSetTestBillingTypeChange("android.test.canceled");
			break;
		case R.id.refundedToggleBtn:
			innerSetTestBillingTypeChange("android.test.refunded");
			break;
		case R.id.itemUnavailableToggleBtn:
			innerSetTestBillingTypeChange("android.test.item_unavailable");
			break;
		}
	}

	/**
	 * Clears all four toggles, then checks only the one that matches productId and stores that id
	 * in MoeContentsManager. Any other id leaves all four unchecked and the stored id unchanged.
	 */
	private void innerSetTestBillingTypeChange(String productId){

		ToggleButton purchasedToggleBtn = (ToggleButton)findViewById(R.id.purchasedToggleBtn);
		ToggleButton canceledToggleBtn = (ToggleButton)findViewById(R.id.canceledToggleBtn);
		ToggleButton refundedToggleBtn = (ToggleButton)findViewById(R.id.refundedToggleBtn);
		ToggleButton itemUnavailableToggleBtn = (ToggleButton)findViewById(R.id.itemUnavailableToggleBtn);

		purchasedToggleBtn.setChecked(false);
		canceledToggleBtn.setChecked(false);
		refundedToggleBtn.setChecked(false);
		itemUnavailableToggleBtn.setChecked(false);

		if(productId.equals("android.test.purchased")){
			purchasedToggleBtn.setChecked(true);
			MoeContentsManager.getInstance().setDebugReservProductId(productId);
		}else if(productId.equals("android.test.canceled")){
			canceledToggleBtn.setChecked(true);
			MoeContentsManager.getInstance().setDebugReservProductId(productId);
		}else if(productId.equals("android.test.refunded")){
			refundedToggleBtn.setChecked(true);
			MoeContentsManager.getInstance().setDebugReservProductId(productId);
		}else if(productId.equals("android.test.item_unavailable")){
			itemUnavailableToggleBtn.setChecked(true);
			MoeContentsManager.getInstance().setDebugReservProductId(productId);
		}
	}

	/**
	 * リロードを押した場合
	 */
	public void clickReloadBtn(View v){

		// Like requestContentsList, but it neither cancels an earlier request nor creates an empty
		// map, so the map stays null until the list callback builds it.
		mLoadingStatusTextView.setText(R.string.contents_list_downloading);
		mLoadingStatusTextView.setVisibility(View.VISIBLE);
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		mReloadBtn.setVisibility(View.GONE);

		mAdapter.clear();
		mAdapter.notifyDataSetChanged();

		if(mAddonDispContentsPackageObjectArray != null){
			mAddonDispContentsPackageObjectArray.clear();
			mAddonDispContentsPackageObjectArray = null;
		}

		mLoadingProgressBar.invalidate();
		mLoadingStatusTextView.invalidate();
		mReloadBtn.invalidate();

		if(MoeContentsManager.getInstance().requestGetContentsList(this,mLoadingProgressBar,mLoadingStatusTextView) == false){

			mAdapter.clear();
			mAdapter.notifyDataSetChanged();

			mLoadingProgressBar.setVisibility(View.GONE);
			mLoadingStatusTextView.setText(R.string.cotnents_list_download_fail);
			mLoadingStatusTextView.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.VISIBLE);

			mLoadingProgressBar.invalidate();
			mLoadingStatusTextView.invalidate();
			mReloadBtn.invalidate();
		}
	}

	//######################################################################
	//					コールバック
	//######################################################################
	@Override
	public void contentsListGetCallback(String result) {

		// The list has arrived: hide the loading views, build the add-on map, and display it.
		// Thumbnails are requested last because requestThumbnail iterates the map that
		// makeDispAddonContentsList has just built.
		mLoadingStatusTextView.setText("");
		mLoadingProgressBar.setVisibility(View.GONE);
		mLoadingStatusTextView.setVisibility(View.GONE);
		mReloadBtn.setVisibility(View.GONE);

		mLoadingProgressBar.invalidate();
		mLoadingStatusTextView.invalidate();
		mReloadBtn.invalidate();

		makeDispAddonContentsList();
		getData();

		requestThumbnail();
	}

	@Override
	public void thumbnail1GetCallback(String requestId,String contentsId,String filePath){

				// Stores the downloaded file path on the matching displayed item and redisplays
				// the list; an id that is not in the map is not stored.
				ContentsPackageObject contentsPackage = mAddonDispContentsPackageObjectArray.get(contentsId);
				if(contentsPackage != null){
					contentsPackage.setThumbnail1FileName(filePath);
				}


			getData();
	}

	@Override
	public void thumbnail2GetCallback(String requestId,String contentsId,String filePath){
	}

	/**
	 * コンテンツ取得コールバック
	 */
	@Override
	public void packageGetCallback(String requestId,String contentsId,String filePath){

		// A package download has finished, so the map is rebuilt and its statuses pick up the
		// local copy.
		makeDispAddonContentsList();
		getData();
	}

	@Override
	public void contentsGetFailCallback(String requestId,String contentsId){

		// The "contents_list" request id marks a failed list fetch, which shows the failure text
		// and the reload button; any other failure only redisplays the list.
		if(requestId == "contents_list"){
			mLoadingProgressBar.setVisibility(View.GONE);
			mLoadingProgressBar.invalidate();
			mLoadingStatusTextView.setText(R.string.cotnents_list_download_fail);
			mLoadingStatusTextView.setVisibility(View.VISIBLE);
			mLoadingStatusTextView.invalidate();
			mReloadBtn.setVisibility(View.VISIBLE);
			mReloadBtn.invalidate();
		}else{
			getData();
		}
	}


	@Override
	public void contentsGetCancell(String requestId,String contentsId){

		// A cancelled request only redisplays the current list.
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results from started activities are only logged here.
		GeneralLibrary.debugLog(new StringBuffer("onActivityResult(requestCode:")
								.append(requestCode)
								.append(" resultCode:")
								.append(resultCode)
								.append(" data:")
								.append(data)
								.toString());
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
