/*
 * Loads collaboration-app details from an XML resource into a map keyed by package name, then
 * builds a reverse map from each collaboration costume content ID to its package name. initialize
 * must run first: until then, and again after terminate, both maps are null, and the lookup
 * methods return false or "". When a package is installed or uninstalled,
 * registerCollaboCostumePurchaseStatus updates that costume's status in MoeContentsManager and the
 * purchased flag in SettingManager, and saves the settings. On uninstall it also swaps a worn
 * collaboration costume back to the uniform, and then notifies the package-status callback.
 * updateCollaboCostumePurchasedStatus and isPaidCollaboAppInstalled walk the costume map and check
 * which packages are actually on the device.
 */
package jp.jalravan.moealarm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jp.jalravan.moealarm.InAppBilling.PurchaseCallback;
import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.XmlDataCreate;

public class CollaboAppManager {
	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private final static CollaboAppManager instance = new CollaboAppManager();
	
	/**
	 * Package name to app details, filled by readCollaboAppinfo; null before initialize and after
	 * terminate.
	 */
	private HashMap<String, CollaboAppInfoObject> mCollaboAppInfoMap = null;
	/**
	 * Costume content ID to package name, the reverse of mCollaboAppInfoMap. If two packages name
	 * the same costume ID, whichever HashMap iteration reaches last overwrites the other.
	 */
	private HashMap<String, String> mCollaboCostumeMap = null;
	
	/**
	 * The package name is appended directly after this prefix, with no separator or encoding.
	 */
	public final static String GOOGLE_PLAY_URL_PREFIX = "market://details?id=";
	
	public enum INSTALL_STATUS_CHECK_KIND {
		INSTALL,
		UNINSTALL,
	}
	
	public static synchronized CollaboAppManager getInstance() {
		return instance;
	}
	
	/**
	 * The order matters: makeCostumeAppPackageCorrelateMap returns early while the info map is
	 * null, so the XML must be read first. Calling this again rebuilds both maps from scratch.
	 */
	public void initialize(Context context) {
		if (context == null) { return; }
		
		// コラボアプリ情報を取得
		readCollaboAppinfo(context);
		
		//コラボコスチューム→パッケージ名の関連付けマップの作成
		makeCostumeAppPackageCorrelateMap();
	}
	
	public void terminate() {
		terminateCollaboAppInfoMap();
		terminateCollaboCostumeMap();
	}
	
	private void initializeCollaboCostumeMap() {
		if (mCollaboCostumeMap == null) {
			mCollaboCostumeMap = new HashMap<>();
		} else {
			mCollaboCostumeMap.clear();
			mCollaboCostumeMap = null;
			mCollaboCostumeMap = new HashMap<>();
		}
	}
	
	private void terminateCollaboCostumeMap() {
		if (mCollaboCostumeMap == null) { return; }
		
		mCollaboCostumeMap.clear();
		mCollaboCostumeMap = null;
	}
	
	private void initializeCollaboAppInfoMap() {
		if (mCollaboAppInfoMap == null) {
			mCollaboAppInfoMap = new HashMap<>();
		} else {
			mCollaboAppInfoMap.clear();
			mCollaboAppInfoMap = null;
			mCollaboAppInfoMap = new HashMap<>();
		}
	}
	
	private void terminateCollaboAppInfoMap() {
		if (mCollaboAppInfoMap == null) { return; }
		
		mCollaboAppInfoMap.clear();
		mCollaboAppInfoMap = null;
	}
	
	// コスチュームコンテンツID→パッケージ名のマップ作成
	private void makeCostumeAppPackageCorrelateMap() {
		if (mCollaboAppInfoMap == null) { return; }
		
		initializeCollaboCostumeMap();
		
		// Iterates the package keys of the info map; each entry contributes exactly one costume ID
		// mapping.
		Set<String> packageSet = mCollaboAppInfoMap.keySet();
		for (String packageId : packageSet) {
			CollaboAppInfoObject collaboAppInfo = mCollaboAppInfoMap.get(packageId);
			
			mCollaboCostumeMap.put(collaboAppInfo.getCollaboCostumeId(), packageId);
		} 
	}
	
	// コラボアプリ情報を取得
	private void readCollaboAppinfo(Context context) {
		if (context == null) { return; }
		
		// コラボアプリ情報XMLファイルを読み込む
		XmlDataCreate.getInstance().setXmlResourcesId(R.xml.collabo_app_info);
		
		// コラボアプリ情報XMLファイルからルート直下のDictをすべて取得
		ArrayList<String> appPackageList = XmlDataCreate.getInstance().getDictToArrayString(context, "", "");
		
		// The map is reset only after the package list is read, so a rerun drops packages that are
		// no longer in the XML.
		initializeCollaboAppInfoMap();
		
		// パッケージごとに各情報を取得
		for (String appPackage : appPackageList) {
			// パッケージ名からコラボアプリの情報を含むDictを取得
			String collaboAppInfo = XmlDataCreate.getInstance().getDict(context, "", appPackage);
			
			// コラボアプリの情報を含むDictからコラボアプリの情報を取得
			// 日本語圏のアプリ名を取得
			String appNameJa = XmlDataCreate.getInstance().getDictToString(context, collaboAppInfo, "app_name_ja");
			// 英語圏のアプリ名を取得
			String appNameEn = XmlDataCreate.getInstance().getDictToString(context, collaboAppInfo, "app_name_en");
			// 日本語圏のアプリ説明文を取得
			String appDescJa = XmlDataCreate.getInstance().getDictToString(context, collaboAppInfo, "app_desc_ja");
			// 英語圏のアプリ説明文を取得
			String appDescEn = XmlDataCreate.getInstance().getDictToString(context, collaboAppInfo, "app_desc_en");
			// 解除対象コスチュームIDを取得
			String releaseCostumeId = XmlDataCreate.getInstance().getDictToString(context, collaboAppInfo, "release_costume_id");
			// コラボアプリが無料かどうかを取得
			boolean freeApp = Boolean.parseBoolean(XmlDataCreate.getInstance().getDictToString(context, collaboAppInfo, "free_app"));
			
			CollaboAppInfoObject collaboObj = new CollaboAppInfoObject(
					appNameJa, appNameEn,
					appDescJa, appDescEn,
					releaseCostumeId,
					freeApp);
			
			mCollaboAppInfoMap.put(appPackage, collaboObj);
		}
	}
	
	// コラボアプリかどうかのチェック
	public boolean isCollaboApp(String packageId) {
		// Returns false before initialize and after terminate.
		if (mCollaboAppInfoMap == null) { return false; }
		
		if (mCollaboAppInfoMap.containsKey(packageId)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Null arguments and packages not in the info map are ignored. INSTALL moves the costume to
	 * NOT_DOWNLOAD and, for a paid app, sets the purchased flag; it never clears the flag.
	 * UNINSTALL moves it to NOT_INSTALL_COLLABO_APP and recomputes the flag from
	 * checkAddonContentsPurchased. Both kinds end by firing the callback with the costume ID.
	 */
	public void registerCollaboCostumePurchaseStatus(Context context, INSTALL_STATUS_CHECK_KIND checkKind, String packageId) {
		// 必要な情報が渡されていることを確認
		if (context == null || checkKind == null || packageId == null) { return; }
		// コラボアプリかどうかを確認
		if (!isCollaboApp(packageId)) { return; }
		
		// 該当コラボアプリの情報を取得
		CollaboAppInfoObject collaboAppInfo = mCollaboAppInfoMap.get(packageId);
		
		switch(checkKind) {
		case INSTALL:					// Installed
			// 該当コラボコスチュームのステータスを更新
			MoeContentsManager.getInstance().updateCostumeContentsStatus(collaboAppInfo.getCollaboCostumeId(), ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
			// 有料フラグ更新
			if(!collaboAppInfo.isFreeApp()) {
				SettingManager.getInstance().setPurchasedStatusFlag(true);
			}
			
			// Saves the purchased flag change.
			SettingManager.getInstance().writeSetting(context);
			break;
			
		case UNINSTALL:					// Uninstalled
			// 該当コラボコスチュームのステータスを更新
			MoeContentsManager.getInstance().updateCostumeContentsStatus(collaboAppInfo.getCollaboCostumeId(), ContentsPackageObject.CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP);
			// 有料フラグ更新
			if(MoeContentsManager.getInstance().checkAddonContentsPurchased()) {
				SettingManager.getInstance().setPurchasedStatusFlag(true);
			}else{
				SettingManager.getInstance().setPurchasedStatusFlag(false);
			}
			// 該当コラボコスチュームを着用中の場合、制服に変更
			SettingManager.getInstance().writeSetting(context);
			changeCollaboCostume2UniformCostume(context, collaboAppInfo.getCollaboCostumeId());
			break;
		default:
			break;
		}
		
		// 購入状況が変更されたことをコールバック経由で通知
		PurchaseCallback purchaseCallback = GeneralManager.getInstance().getPackageInstallStatusChangeCallback();
		if (purchaseCallback != null) {
			purchaseCallback.purchaseResultCallback(collaboAppInfo.getCollaboCostumeId());
		}
	}

	private boolean isDressedCostume(String costmeId) {
		String curCosId = SettingManager.getInstance().getCostumeKind();
		// With no current costume set, nothing counts as worn.
		if (curCosId == null) { return false; }
		
		// 対象のコスチュームが着用中かどうか判定
		if (curCosId.equals(costmeId)) {
			return true;
		}

		return false;
	}
	
	// 該当コラボコスチュームを着用中の場合、制服に変更
	private void changeCollaboCostume2UniformCostume(Context context, String costumeId) {
		if (!isDressedCostume(costumeId)) { return; }
		
		// 着用コスチュームを制服に変更
		SettingManager.getInstance().setCostumeKind(MoeContentsManager.PRE_INSTALL_CONTENTES_ID[SettingManager.COSTUME_KIND.UNIFORM.ordinal()]);
		SettingManager.getInstance().writeSetting(context);

		// Runs after setCostumeKind because it reads the new kind back; the pose is then reset to
		// "NORMAL" for the current situation and the view redrawn.
		MoeContentsManager.getInstance().readLinkByContentsId(SettingManager.getInstance().getCostumeKind());
		
		// しぐさを変更
		SituationManager.SITUATION_KIND situation = SituationManager.getInstance().getSituation();
		GeneralManager.POSE_KIND poseKind = CharacterManager.getInstance().getCharaPose();
		CharacterManager.getInstance().setCharaStatus(context, situation, poseKind, "NORMAL");

		GeneralManager.getInstance().startDrawMoeView();
	}
	
	public String getCollaboAppPackageId(String costumeContentsId) {
		// Returns "" rather than null, both when not initialized and when the ID is unknown, so
		// callers can compare against "".
		if (mCollaboCostumeMap == null) { return ""; }
		
		// 引数のコラボアプリに対応するパッケージ名が含まれているか判定
		if (!mCollaboCostumeMap.containsKey(costumeContentsId)) { return ""; }
		
		return mCollaboCostumeMap.get(costumeContentsId);
	}
	
	/**
	 * An unknown ID gives ""; a known one gives the prefix followed by its package name.
	 */
	public String getCollaboAppGooglePlayUrl(String costumeContentsId) {
		String packageName = getCollaboAppPackageId(costumeContentsId);
		if (packageName.equals("")) { return ""; }
		
		return GOOGLE_PLAY_URL_PREFIX + packageName;
	}
	
	/**
	 * An installed app only lifts NOT_INSTALL_COLLABO_APP to NOT_DOWNLOAD, so a DOWNLOADED costume
	 * keeps its status; a missing app always forces NOT_INSTALL_COLLABO_APP.
	 */
	public void updateCollaboCostumePurchasedStatus(Context context) {
		if (context == null || mCollaboCostumeMap == null) { return; }
		
		// すべてのコラボコスチュームコンテンツIDに対してアプリがインストール済みかどうかをチェック
		Set<String> costumeSet = mCollaboCostumeMap.keySet();
		for (String costumeContentsId : costumeSet) {
			// アプリがインストールされているかチェック
			String collaboAppPackageId = mCollaboCostumeMap.get(costumeContentsId);
			
			// アプリがインストールされている場合、「コンテンツが未ダウンロード」状態に変更
			if (GeneralLibrary.checkInstallPackage(context, collaboAppPackageId)) {
				ContentsPackageObject contentsPackage = MoeContentsManager.getInstance().getAddonContentsPackage(costumeContentsId);
				// A costume the content manager doesn't know is skipped.
				if (contentsPackage == null) { continue; }
				
				if (contentsPackage.getContentsStatus() == ContentsPackageObject.CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP) {
					MoeContentsManager.getInstance().updateCostumeContentsStatus(costumeContentsId, ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD);
				}
			} else {
				// アプリがインストールされていない場合、「コラボアプリ未インストール」状態に変更
				MoeContentsManager.getInstance().updateCostumeContentsStatus(costumeContentsId, ContentsPackageObject.CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP);
			}
		}
	}
		
	//該当コラボアプリがインストールされているかチェックする
	public boolean isInstalledCollaboApp(Context context,String contentsId){
		// Looks up the package by costume content ID, not by package name.
		String packageName = mCollaboCostumeMap.get(contentsId);
		
		if(GeneralLibrary.checkInstallPackage(context, packageName)){
			return true;
		}else{
			return false;
		}
		
	}
	
	// インストールされている有料コラボアプリがあるかどうかチェックする
	public boolean isPaidCollaboAppInstalled(Context context) {
		if (context == null || mCollaboCostumeMap == null) { return false; }
		
		// すべてのコラボコスチュームコンテンツIDに対してアプリがインストール済みかどうかをチェック
		Set<String> costumeSet = mCollaboCostumeMap.keySet();
		for (String costumeContentsId : costumeSet) {
			// コラボアプリの情報を取得
			String collaboAppPackageId = mCollaboCostumeMap.get(costumeContentsId);
			CollaboAppInfoObject collaboAppInfo = mCollaboAppInfoMap.get(collaboAppPackageId);
			if (collaboAppInfo == null) { continue; }
			
			// アプリがインストールされていて有料の場合
			if (!collaboAppInfo.isFreeApp()) {
				if (isInstalledCollaboApp(context, costumeContentsId)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
