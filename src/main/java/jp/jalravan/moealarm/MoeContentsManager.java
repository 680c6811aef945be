/*
 * Singleton that installs, registers and downloads costume and voice content packages, keeping
 * their metadata and parts in the database through MoeDBManager. On first initialize it copies the
 * preinstalled asset folders into the app's files directory. It then parses the bundled XML
 * resources into content, parts and voice-link records. Download requests take mDownloadLock,
 * reserve a per-id slot in a callback map and pass the job to DownloadManager, with this class as
 * that manager's callback. When a result comes back, local state (the server list, thumbnail
 * paths, DB status) is updated first; then the slot is freed and the result is forwarded to the
 * caller's callback. Package parsing runs on a worker thread, and its results are posted back
 * through a Handler.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_CATEGORY_TYPE;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_SALES_TYPE;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_STATUS;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_TYPE;
import jp.jalravan.moealarm.DownloadManager.REQUEST_TYPE;
import jp.jalravan.moealarm.GeneralManager.COSTUME_PARTS_KIND;
import jp.jalravan.moealarm.GeneralManager.POSE_KIND;
import jp.jalravan.moealarm.SettingManager.USER_GENDER;
import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.XmlDataCreate;

/*! コンテンツマネージャークラス */
public class MoeContentsManager implements ContentsGetResultCallback
{
	// プリインストールコンテンツＩＤ
	public static final String PRE_INSTALL_VOICE_ID = "voice_0001";
	/**
	 * Costume ids copied from assets; copyPreInstallFiles adds PRE_INSTALL_VOICE_ID to this list,
	 * and each id must match an asset folder name.
	 */
	public static final String[] PRE_INSTALL_CONTENTES_ID = {"costume_0001", "costume_0002"};
	/**
	 * Created eagerly when the class loads, but every field stays empty or null until initialize
	 * is given a Context.
	 */
	private static final MoeContentsManager instance = new MoeContentsManager();
	
	/**
	 * Passed to registCostumeContents and registVoiceContents, which only check that it is
	 * non-null; the chosen constant does not change how either method registers.
	 */
	private enum CONTENTS_TYPE_KIND
	{
		PREINSTALL,			/*! プリインストール */
		ADDON				/*! アドオン */
	}

	/**
	 * The files directory with a trailing slash, set in initialize. It is the base for installed
	 * package files, part image paths, voice paths and link.xml. It stays empty before initialize,
	 * so any path built earlier is relative.
	 */
	private String FILES_DIR_PATH = "";
	/**
	 * The cache directory with a trailing slash; thumbnails are stored under
	 * CACHE_DIR_PATH/<contentsId>/.
	 */
	private String CACHE_DIR_PATH = "";
	
	public static final String MAYU_COSTUME_ID  = "costume_0003";
	
	/**
	 * Null until initialize. The early return there keeps the first context, and terminate resets
	 * it to null so initialize can run again.
	 */
	private Context context = null;
	
	private String debugPurchaseContentsId = "";
	private String debugReservProductId = "android.test.purchased";
	
	//ダウンロードマネージャー
	private DownloadManager mDonwloadManager = null;
	
	//現在ダウンロード結果コールバック
	private HashMap<String, ContentsGetResultCallback> mContentsGetResultCallbackArray = null;
	
	//ダウンロードロック
	private Object mDownloadLock = new Object();
	
	//サーバーコンテンツ情報
	private LinkedHashMap<String, ContentsPackageObject> mServerContentsPackageObjectArray = null;
	
	//リンクオブジェクト
	private ArrayList<LinkObject> mLinkObjectArray = null;
	
	/**
	 * MoeContentsManagerオブジェクトを取得する。
	 * @return MoeContentsManagerオブジェクト
	 */
	public static MoeContentsManager getInstance(){
		// The eagerly built instance is returned as is, so no creation or locking happens here.
		return instance;
	}

	/**
	 * コンストラクタ
	 */
	private MoeContentsManager(){
	}
	
	/**
	 * MoeContentsManagerインスタンスの初期化を行う。
	 * @param context コンテキスト
	 */
	public void initialize(Context context, boolean dbCreate){
		// A second call is ignored, so the character info and preinstall registration below run at
		// most once between initialize and terminate.
		if(this.context != null) return;
		
		this.context = context;
		
		FILES_DIR_PATH = context.getFilesDir() + "/";
		CACHE_DIR_PATH = context.getCacheDir() + "/";
		
		// Until these are created, request returns false and callback lookups report no entry.
		mDonwloadManager = new DownloadManager();
		mContentsGetResultCallbackArray = new HashMap<String, ContentsGetResultCallback>();
		mServerContentsPackageObjectArray = new LinkedHashMap<String, ContentsPackageObject>();
		
		mLinkObjectArray = new ArrayList<LinkObject>();
		
		// dbCreate loads the character name and birthday from the chara_data resource into
		// SettingManager.
		if(dbCreate == true){
			registCharaInfo();
		}
		
		// Runs only when the DB manager reports it has just made the database. Files are copied
		// before registration because part image paths are checked on disk while parsing, and
		// missing files are redirected to the costume_0001 folder. Costumes are registered before
		// voices.
		if(MoeDBManager.getInstance().getMakedDbFlag() == true){
			GeneralLibrary.debugLog("DBにプレインストールコンテンツ情報を登録");
			copyPreInstallFiles();
			GeneralLibrary.debugLog("コスチュームを登録");
			// The same pre_install_list resource holds both a "costume" array and a "voice" array;
			// each register call reads its own array.
			registCostumeContents(R.xml.pre_install_list, CONTENTS_TYPE_KIND.PREINSTALL);
			GeneralLibrary.debugLog("ボイスを登録");
			registVoiceContents(R.xml.pre_install_list, CONTENTS_TYPE_KIND.PREINSTALL);
			
			return;
		}
	}
	
	/**
	 * プレインストールコンテンツのファイルをassets/<コンテンツＩＤ>/からfiles/<コンテンツＩＤ>/へコピーする。
	 */
	private void copyPreInstallFiles()
	{
		// Arrays.asList returns a fixed-size list, so it is wrapped in an ArrayList so that the
		// voice id can be appended.
		ArrayList<String> contentsIds = new ArrayList<String>(Arrays.asList(PRE_INSTALL_CONTENTES_ID));
		contentsIds.add(PRE_INSTALL_VOICE_ID);
		for(String contentsId : contentsIds)
		{
			try
			{
				// Creates files/<contentsId>/ if needed; an existing directory is left as it is
				// and the result is not checked.
				new File(FILES_DIR_PATH + contentsId).mkdirs();
				// AssetManager.list gives the entry names directly under the asset folder. An
				// IOException from any file ends copying for this content id only, and the outer
				// loop moves on to the next id.
				for(String fileName : context.getAssets().list(contentsId))
				{
					InputStream in = context.getAssets().open(contentsId + "/" + fileName);
					OutputStream out = new FileOutputStream(FILES_DIR_PATH + contentsId + "/" + fileName);
					MoeDBHelper.copy(in, out);
					out.close();
					in.close();
				}
			}
			catch(IOException e)
			{
				// Failures are only logged. initialize still registers the DB records, so costume
				// part paths whose files are missing are redirected to the costume_0001 folder.
				GeneralLibrary.debugLog(e.toString());
			}
		}
	}
	
	/**
	 * コンテンツ保存ディレクトリを取得する。
	 * @return コンテンツ保存ディレクトリ
	 */
	public String getLocalSaveDir()
	{
		// Includes the trailing slash; it is empty before initialize.
		return FILES_DIR_PATH;
	}
	
	/**
	 * サーバーコンテンツ情報配列を取得する。
	 * @return サーバーコンテンツ情報配列
	 */
	public LinkedHashMap<String, ContentsPackageObject> getServerContentsPackageList()
	{
		// Returns the live map, not a copy. Each contents-list response replaces the field with a
		// new map, so a reference held from an earlier call does not see later data. The field is
		// null after terminate or after a failed parse.
		return mServerContentsPackageObjectArray;
	}
	
	/**
	 * 指定した追加コンテンツのパッケージを取得する。
	 * @return コンテンツパッケージオブジェクト
	 */
	public ContentsPackageObject getAddContentsPackage(String contentsId)
	{
		// Covers the map being null before initialize, after terminate or after a list response
		// that did not parse.
		if(mServerContentsPackageObjectArray == null) return null;
		
		return mServerContentsPackageObjectArray.get(contentsId);
	}
	
	/**
	 * デバッグ用購入コンテンツＩＤを設定する。
	 * @param contentsId コンテンツＩＤ
	 */
	public void setDebugPurchaseContentsId(String contentsId)
	{
		debugPurchaseContentsId = contentsId;
	}
	
	/**
	 * デバッグ用購入コンテンツＩＤを取得する。
	 * @return コンテンツＩＤ
	 */
	public String getDebugPurchaseContentsId()
	{
		return debugPurchaseContentsId;
	}
	
	public void setDebugReservProductId(String reservProductId){
		this.debugReservProductId = reservProductId;
	}
	
	public String getDebugReservProductId(){
		return this.debugReservProductId;
	}
	
	/**
	 * ダウンロード結果コールバックが存在するかを取得する。
	 * @param id コンテンツＩＤ
	 * @return 成否
	 */
	public boolean isDownloadResultCallbackExist(String id)
	{
		// Reports false while the map does not exist, so lookups before initialize or after
		// terminate find nothing.
		if(mContentsGetResultCallbackArray == null) return false;
		
		return mContentsGetResultCallbackArray.containsKey(id);
	}
	
	/**
	 * ダウンロード結果コールバックを登録する。
	 * @param id コンテンツＩＤ
	 * @param ContentsGetResultCallback
	 * @return 成否
	 */
	private boolean addDownloadResultCallback(String id, ContentsGetResultCallback callback)
	{
		// Refuses an id that is already registered, which allows one in-flight request per id;
		// request treats false as a rejection. Every caller reaches this while holding
		// mDownloadLock.
		if(mContentsGetResultCallbackArray == null) return false;
		if(isDownloadResultCallbackExist(id) == true) return false;
		
		// A null callback is stored as a null value; containsKey still finds the id, so the slot
		// stays reserved until the result arrives.
		mContentsGetResultCallbackArray.put(id, callback);
		
		return true;
	}
	
	/**
	 * ダウンロード結果コールバックを更新する
	 * @param id コンテンツＩＤ
	 * @param ContentsGetResultCallback
	 * @return 成否
	 */
	public boolean updateDownloadResultCallback(String id, ContentsGetResultCallback callback)
	{
		synchronized (mDownloadLock)
		{
			// Only replaces an existing entry. A new listener can take over a pending request's
			// result this way without a second request.
			if(isDownloadResultCallbackExist(id) == false) return false;
			
			mContentsGetResultCallbackArray.put(id, callback);
		}
		
		return true;
	}
	
	/**
	 * ダウンロード結果コールバックを取得する
	 * @param id コンテンツＩＤ
	 * @return ContentsGetResultCallback
	 */
	private ContentsGetResultCallback getContentsGetResultCallback(String id)
	{
		// Returns null both when the id is absent and when the stored callback was null.
		if(isDownloadResultCallbackExist(id) == false) return null;
		
		return mContentsGetResultCallbackArray.get(id);
	}
	
	/**
	 * ダウンロード結果コールバックを削除する。
	 * @param id コンテンツＩＤ
	 */
	private boolean deleteDownloadResultCallback(String id)
	{
		if(mContentsGetResultCallbackArray == null) return false;
		if(isDownloadResultCallbackExist(id) == false) return false;
		
		// Freeing the id lets a later request with the same id register again.
		mContentsGetResultCallbackArray.remove(id);
		
		return false;
	}
	
	/**
	 * 全ての状況カテゴリを取得する。
	 * @return 状況カテゴリリスト
	 */
	public ArrayList<SituationCategoryObject> getAllSituationCategory()
	{
		return MoeDBManager.getInstance().getAllSituationCategory();
	}
	
	/**
	 * 指定したコスチュームで使える音声リストを取得する。
	 * @param costumeId コスチュームＩＤ
	 * param partsKind 部品種別
	 */
	public ArrayList<VoicePartsObject> getVoiceParts(String costumeId, int partsKind)
	{
		return MoeDBManager.getInstance().getVoiceParts(costumeId, partsKind);
	}
	
	//リクエスト
	private boolean request(String id, String contentsId, String url, String fileName, ContentsGetResultCallback callback
			, ProgressBar baProgress, TextView txtProgress, REQUEST_TYPE requestType)
	{
		// Validates the input, reserves the id's callback slot, dispatches by request type, and
		// releases the slot if DownloadManager does not accept the job.
		GeneralLibrary.debugLog("download:ダウンロードマネージャへリクエスト");
		GeneralLibrary.debugLog("id:" + id);
		GeneralLibrary.debugLog("contentsId:" + contentsId);
		GeneralLibrary.debugLog("url:" + url);
		GeneralLibrary.debugLog("fileName:" + fileName);
		GeneralLibrary.debugLog("requestType:" + requestType);
		
		// Null before initialize and after terminate.
		if(mDonwloadManager == null) return false;
		
		// contentsId and fileName are not checked; a null value would be concatenated as the text
		// "null" into the cache or files path.
		if(id == null) return false;
		if(url == null) return false;
		if(requestType == null) return false;
		
		// The slot is reserved before dispatch so that a result arriving from DownloadManager
		// finds its entry. A duplicate id returns false without disturbing the request already
		// pending.
		boolean result = addDownloadResultCallback(id, callback);
		if(result == false) return false;
		
		// リクエストタイプで振り分け
		switch(requestType)
		{
		case CONTENTS_LIST:
			// コンテンツリスト
			result = mDonwloadManager.requestDownloadContentsList(id, contentsId, url, this, baProgress, txtProgress);
			break;
			
		case THUMBNAIL1:
			// サムネイル１
			result = mDonwloadManager.requestDowonloadThumbnail1(id, contentsId, url, CACHE_DIR_PATH + contentsId + "/" +  fileName, this, baProgress, txtProgress);
			break;
			
		case THUMBNAIL2:
			// サムネイル２
			result = mDonwloadManager.requestDowonloadThumbnail2(id, contentsId, url, CACHE_DIR_PATH + contentsId + "/" + fileName, this, baProgress, txtProgress);
			break;
			
		case PACKAGE:
			// パッケージ
			result = mDonwloadManager.requestDownloadPackage(id, contentsId, url, FILES_DIR_PATH + fileName, this, baProgress, txtProgress);
			break;
		}
		
		// A rejected dispatch frees the id so the caller can try again.
		if(result == false) deleteDownloadResultCallback(id);
		
		return result;
	}
	
	/**
	 * コンテンツリストの取得要求をマネージャーに行う。
	 * ＠param callback コンテンツリストコールバック
	 * @return 成否
	 */
	public boolean requestGetContentsList(ContentsGetResultCallback callback, ProgressBar baProgress, TextView txtProgress)
	{
		synchronized (mDownloadLock)
		{
			// The fixed id "contents_list" allows one list request at a time; a second call
			// returns false while the first is pending. The empty contentsId and fileName are not
			// used for this type.
			return request("contents_list", ""
					, GeneralManager.makeMoeServerItemUrl("item_id", "desc"), ""
					, callback, baProgress, txtProgress, REQUEST_TYPE.CONTENTS_LIST);
		}
	}
	
	/**
	 * コンテンツリストコールバックを変更する。
	 */
	public void setContentsListCallback(ContentsGetResultCallback callback)
	{
		// Has no effect unless a list request is pending; updateDownloadResultCallback takes the
		// lock itself.
		updateDownloadResultCallback("contents_list", callback);
	}
	
	/**
	 * コンテンツリスト取得要求をキャンセルする。
	 */
	public void cancelRequestContentsList()
	{
		synchronized (mDownloadLock)
		{
			// The callback is removed before cancelling. A list result that still arrives then
			// rebuilds the server map but reaches no caller, and a cancel notice finds no callback
			// to forward to.
			deleteDownloadResultCallback("contents_list");
			if(mDonwloadManager != null) mDonwloadManager.cancelRequestDownload("contents_list");
		}
	}
	
	/**
	 * 指定したコンテンツのサムネイル１の取得要求をマネージャーに行う。
	 * @param contentsId コンテンツＩＤ
	 * @param callback サムネイル１コード
	 * @return 成否
	 */
	public boolean requestGetThumbnail1(int itemId, String contentsId, String thumbnailNamePrefix
			, long updateAt, String thumbnailNamePostfix
			, ContentsGetResultCallback callback, ProgressBar baProgress, TextView txtProgress)
	{
		synchronized (mDownloadLock)
		{
			// The name embeds the update time. For example, prefix "thumb1_", updateAt 1500 and
			// postfix ".png" give "thumb1_1500.png". A server update changes the name, so the
			// cache misses and a fresh copy is fetched.
			String thumbnail1FileName = thumbnailNamePrefix + updateAt + thumbnailNamePostfix;
			File contentsFile = makeCacheContentsFile(contentsId, thumbnail1FileName);
			// On a cache hit the callback runs synchronously on the calling thread inside the
			// lock, no id is reserved, and the method returns true.
			if(contentsFile.exists() == true)
			{
				procThumbnail1GetCallback(thumbnail1FileName, contentsId, contentsFile.getPath(), callback);
				
				return true;
			}
			
			// On a miss, every file in this content's cache folder whose name contains the prefix
			// is deleted, which removes copies with older timestamps. The match can fall anywhere
			// in the name.
			removeDirFile(contentsFile.getParent(), thumbnailNamePrefix);
			// The built file name doubles as the request id, so a second request for the same name
			// while one is pending returns false.
			return request(thumbnail1FileName, contentsId
					, GeneralManager.makeMoeServerPropertyUrl(String.valueOf(itemId), CONTENTS_CATEGORY_TYPE.THUMBNAIL_1)
					, thumbnail1FileName, callback, baProgress, txtProgress, REQUEST_TYPE.THUMBNAIL1); 
		}
	}

	/**
	 * 指定したコンテンツのサムネイル２の取得要求をマネージャーに行う。
	 * @param contentsId コンテンツＩＤ
	 * @param callback サムネイル２コード
	 * @return 成否
	 */
	public boolean requestGetThumbnail2(int itemId, String contentsId, String thumbnailNamePrefix
			, long updateAt, String thumbnailNamePostfix
			, ContentsGetResultCallback callback, ProgressBar baProgress, TextView txtProgress)
	{
		synchronized (mDownloadLock)
		{
			// Same naming and caching scheme as thumbnail 1, using the THUMBNAIL_2 category.
			String thumbnail2FileName = thumbnailNamePrefix + updateAt + thumbnailNamePostfix;
			File contentsFile = makeCacheContentsFile(contentsId, thumbnail2FileName);
			if(contentsFile.exists() == true)
			{
				procThumbnail2GetCallback(thumbnail2FileName, contentsId, contentsFile.getPath(), callback);
				
				return true;
			}
			
			// Both thumbnails share the content's cache folder, so each prefix must not occur
			// inside the other thumbnail's names, or this cleanup would delete them.
			removeDirFile(contentsFile.getParent(), thumbnailNamePrefix);
			
			return request(thumbnail2FileName, contentsId
					, GeneralManager.makeMoeServerPropertyUrl(String.valueOf(itemId), CONTENTS_CATEGORY_TYPE.THUMBNAIL_2)
					, thumbnail2FileName, callback, baProgress, txtProgress, REQUEST_TYPE.THUMBNAIL2); 
		}
	}

	/**
	 * キャッシュコンテンツファイルを作成する。
	 * @param contentsId コンテンツＩＤ
	 * @param fileName ファイル名
	 */
	private File makeCacheContentsFile(String contentsId, String fileName)
	{
		// Only builds a File handle for CACHE_DIR_PATH/<contentsId>/<fileName>; no directory is
		// created here.
		File file = null;
		StringBuilder filePath = new StringBuilder(CACHE_DIR_PATH);
		
		filePath.append(contentsId);
		filePath.append("/");
		filePath.append(fileName);
		
		file = new File(filePath.toString());
		
		return file;
	}
	
	/**
	 * 指定したディレクトリから指定した文字列とマッチするファイルを削除する。
	 * @param dirPath ディレクトリパス
	 * @param prefix ファイル名に含まれる文字列
	 */
	private void removeDirFile(String dirPath, String prefix)
	{
		String[] fileNameArray;
		File file = new File(dirPath);
		
		// A folder that does not exist yet, as before the first thumbnail download, is simply
		// skipped.
		if(file.exists() == false) return;
		if(file.isDirectory() == false) return;
		
		fileNameArray = file.list();
		for(int i=0; i<fileNameArray.length; i++)
		{
			// This is a substring test, so an empty prefix matches every name (indexOf("") is 0)
			// and empties the folder.
			if(fileNameArray[i].indexOf(prefix) >= 0)
			{
				// The delete result is not checked; a file that cannot be deleted stays in place.
				new File(file, fileNameArray[i]).delete();
			}
		}
		
	}
	
	/**
	 * 指定したコンテンツのパッケージファイルの取得要求をマネージャーに行う。
	 * @param contentsId コンテンツＩＤ
	 * @param fileName 保存ファイルパス
	 * @param callback パッケージファイルコード
	 * @return 成否
	 */
	public boolean requestGetPackageFile(int itemId, String contentsId, String fileName
			, ContentsGetResultCallback callback, ProgressBar baProgress, TextView txtProgress)
	{
		synchronized (mDownloadLock)
		{
			// The file name is also the id. contentsGetFailCallback treats ids containing ".zip"
			// as package requests and resets the DB status only for those.
			return request(fileName, contentsId
					, GeneralManager.makeMoeServerPropertyUrl(String.valueOf(itemId), CONTENTS_CATEGORY_TYPE.PACKAGE_FILE)
					, fileName, callback, baProgress, txtProgress, REQUEST_TYPE.PACKAGE);
		}
	}
	
	public ContentsPackageObject getAddonContentsPackage(String contentsId)
	{
		// Reads the DB record, whereas getAddContentsPackage reads the in-memory server list.
		return MoeDBManager.getInstance().getContentsPackage(contentsId);
	}
	/**
	 * 有料コンテンツを購入会しているかを調べる。
	 * @return 成否
	 */
	public boolean checkAddonContentsPurchased()
	{
		// All three sources are evaluated before the OR: an installed paid collaboration app, any
		// purchased package in the DB, or the paid-to-free setting. Any one of them is enough for
		// true.
		boolean bCollaboResult = CollaboAppManager.getInstance().isPaidCollaboAppInstalled(context);
		
		boolean bBillingResult = MoeDBManager.getInstance().checkPurchasedContentsPackage();
		
		//無料化フラグを確認する
		boolean bPaid2Free = SettingManager.getInstance().getPaid2Free();
		
		return bCollaboResult || bBillingResult || bPaid2Free;
	}
	
	/*! 
	 * 追加コンテンツがダウンロードされているかを取得する
	 * @param contentsId 
	 * @return 追加コンテンツがダウンロードされているか
	*/
	public boolean checkAddonContentsDownload(String contentsId)
	{
		ContentsPackageObject contentsPackageObject;
		
		// The costume table is checked first, then the voice table. An unknown id gives false, and
		// WAIT_UPDATE also counts as not downloaded.
		contentsPackageObject = MoeDBManager.getInstance().getCostumeContentsPackage(contentsId);
		if(contentsPackageObject == null){
			contentsPackageObject = MoeDBManager.getInstance().getVoiceContentsPackage(contentsId);
			if(contentsPackageObject == null) return false;
		}
		
		return (contentsPackageObject.getContentsStatus() == CONTENTS_STATUS.DOWNLOADED);
	}
	
	/**
	 * コスチュームコンテンツリストを取得する。
	 * @param status コンテンツステータス
	 * @return コスチュームコンテンツリスト
	 */
	public ArrayList<ContentsPackageObject> getCostumeContentsPackage(ArrayList<CONTENTS_STATUS> statusArray, ArrayList<CONTENTS_SALES_TYPE> salesArray)
	{
		ArrayList<ContentsPackageObject> contentsPackageArray = MoeDBManager.getInstance().getCostumeContentsPackage(statusArray, salesArray);
		if(contentsPackageArray == null) return null;
		
		return contentsPackageArray;
	}
	
	/**
	 * 指定したコスチュームコンテンツＩＤのコンテンツパッケージを取得する。
	 * @param contentsId コンテンツＩＤ
	 * @return コンテンツパッケージ
	 */
	public ContentsPackageObject getCostumeContentsPackage(String contentsId)
	{
		return MoeDBManager.getInstance().getCostumeContentsPackage(contentsId);
	}
	
	/**
	 * 指定したコンテンツＩＤのコンテンツパッケージを取得する。
	 * @param contentsId コンテンツＩＤ
	 * @return コンテンツパッケージ
	 */
	public ContentsPackageObject getContentsPackage(String contentsId)
	{
		// When an id exists in both tables, the costume record is returned.
		ContentsPackageObject contentsPackage = MoeDBManager.getInstance().getCostumeContentsPackage(contentsId);
		if(contentsPackage == null){
			contentsPackage = MoeDBManager.getInstance().getVoiceContentsPackage(contentsId);
		}
		return contentsPackage;
	}

	
	/**
	 * コスチュームのステータスを更新する。
	 * @param contentsId コンテンツＩＤ
	 * @param status コンテンツのステータス
	 * @return 成否
	 */
	public boolean updateCostumeContentsStatus(String contentsId, CONTENTS_STATUS status)
	{
		return MoeDBManager.getInstance().updateCostumeContentsStatus(contentsId, status);
	}

	/**
	 * 音声コンテンツリストを取得する。
	 * @param status コンテンツステータス
	 * @return 音声コンテンツリスト
	 */
	public ArrayList<ContentsPackageObject> getVoiceContentsPackage(ArrayList<CONTENTS_STATUS> status, ArrayList<CONTENTS_SALES_TYPE> salesType)
	{
		ArrayList<ContentsPackageObject> contentsPackageArray = MoeDBManager.getInstance().getVoiceContentsPackage(status, salesType);
		if(contentsPackageArray == null) return null;
		
		return contentsPackageArray;
	}
	
	/**
	 * 指定した音声コンテンツＩＤのコンテンツパッケージを取得する。
	 * @param contentsId コンテンツＩＤ
	 * @return コンテンツパッケージ
	 */
	public ContentsPackageObject getVoiceContentsPackage(String contentsId)
	{
		return MoeDBManager.getInstance().getVoiceContentsPackage(contentsId);
	}
	
	/**
	 * ボイスコンテンツのステータスを更新する。
	 * @param contentsId コンテンツＩＤ
	 * @param status コンテンツのステータス
	 * @return 成否
	 */
	public boolean updateVoiceContentsStatus(String contentsId, CONTENTS_STATUS status)
	{
		return MoeDBManager.getInstance().updateVoiceContentsStatus(contentsId, status);
	}
	
	/**
	 * ボイスコンテンツを登録する。
	 */
	public void registVoiceContents(int resourceId, CONTENTS_TYPE_KIND installKind)
	{
		// installKind is only null-checked; both install kinds register the same way.
		if(installKind == null) return;
		
		// This sets the resource on the shared XmlDataCreate.getInstance() object, which the loop
		// keeps reading after each readVoiceContentsXmlRes call. That works only while
		// getInstanceObject, used by the parts reader, hands out a different object.
		XmlDataCreate.getInstance().setXmlResourcesId(resourceId);
		
		// Each element of the "voice" array is a dictionary string, and the fields below are read
		// from it by key.
		ArrayList<String> voiceAry = XmlDataCreate.getInstance().getAry(this.context, "", "voice");
		for(String dictValue : voiceAry)
		{
			GeneralLibrary.debugLog("dictValue:" + dictValue);
			String contentsId = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_id");
			// A missing or non-numeric item_id becomes -1, and so does price below.
			int iteamId = convStr2Int(XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "item_id"), -1);
			String contentsName = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_name");
			String contentsDesc = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_desc");
			int price = convStr2Int(XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "price"), -1);
			String thumbnailFileName = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "thumbnail_filename");
			// ".png" is appended only when it appears nowhere in the name; the stored path is
			// files/<contentsId>/<name>.
			thumbnailFileName = checkSuffix(thumbnailFileName, ".png");
			String thumbnailFilePath = FILES_DIR_PATH + contentsId + "/" + thumbnailFileName;
			
			String salesTypeStr = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_sales_type");
			// Integer.valueOf is not guarded here. A missing or non-numeric sales type throws,
			// which stops registration of this and every later entry.
			int salesTypeIndex = (Integer.valueOf(salesTypeStr)).intValue();
			CONTENTS_SALES_TYPE salesType = CONTENTS_SALES_TYPE.valueOf(salesTypeIndex);
			
			String statusStr = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_status");
			int statusIndex = (Integer.valueOf(statusStr)).intValue();
			// The status is chosen by ordinal position, so an index outside
			// CONTENTS_STATUS.values() throws ArrayIndexOutOfBoundsException.
			CONTENTS_STATUS status = CONTENTS_STATUS.values()[statusIndex];
			
			// voice_rate defaults to 1 when it is missing or not numeric.
			int rate = convStr2Int(XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "voice_rate"), 1);
			String updateAt = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "update_at");
			// Every "_" becomes ":" before parsing, so "10_15_00" becomes "10:15:00" in the DB
			// date-time format.
			updateAt = updateAt.replace("_", ":");
			long updateAtTime = DateUtil.str2date(updateAt, DateUtil.KIND_DB_DATE_TIME).getTime();
			String packageDataUpdateAt = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "package_update_at");
			packageDataUpdateAt = packageDataUpdateAt.replace("_", ":");
			long packageUpdateAtTime = DateUtil.str2date(packageDataUpdateAt, DateUtil.KIND_DB_DATE_TIME).getTime();
			
			// Preinstalled voices are inserted with the use flag true.
			long insertResult = MoeDBManager.getInstance().insertVoiceContents(contentsId, iteamId, contentsName, contentsDesc
					, price, thumbnailFilePath, salesType, status, rate, true, updateAtTime, packageUpdateAtTime);
			GeneralLibrary.debugLog("insertResult:" + insertResult);
			
			//パーツ登録処理
			int xmlResId = context.getResources().getIdentifier(contentsId, "xml", context.getPackageName());
			// Each voice part is stamped with updateAtTime, the same stamp later used to tell
			// current rows from old ones.
			readVoiceContentsXmlRes(xmlResId, contentsId, updateAtTime);
		}
		
	}
	
	private boolean readVoiceContentsXmlRes(int resourceId, String contentsId, long updateAt)
	{
		// Uses the same key list as the file variant and the costume readers; the two entry points
		// differ only in where the XML comes from.
		XmlDataCreate xmlManager = XmlDataCreate.getInstanceObject();
		String[] targetKeys = {"IMAGES", "SNOOZE", "WAKEUP_EARLY"
				, "WAKEUP_LATE", "WAKEUP_LATE_ANGRY", "WAKEUP_LATE_CRY"
				, "WAKEUP_NORMAL", "SLEEPING", "POSE_IMAGE", "WAKEUP_ANGRY"
				, "FILES", "NORMAL_IMAGES", "MAYU_IMAGES"};
		
		xmlManager.setTargetKeys(targetKeys);
		xmlManager.setXmlResourcesId(resourceId);
		return readVoiceContents(contentsId, xmlManager, updateAt);
	}
	
	/**
	 * Used by packageGetCallback to parse the XML file inside a downloaded package.
	 */
	public boolean readVoiceContentsXmlFile(String filePath, String contentsId, long updateAt)
	{
		XmlDataCreate xmlManager = XmlDataCreate.getInstanceObject();
		String[] targetKeys = {"IMAGES", "SNOOZE", "WAKEUP_EARLY"
				, "WAKEUP_LATE", "WAKEUP_LATE_ANGRY", "WAKEUP_LATE_CRY"
				, "WAKEUP_NORMAL", "SLEEPING", "POSE_IMAGE", "WAKEUP_ANGRY"
				, "FILES", "NORMAL_IMAGES", "MAYU_IMAGES"};
		
		xmlManager.setTargetKeys(targetKeys);
		xmlManager.setXmlFilePath(filePath);

		return readVoiceContents(contentsId, xmlManager, updateAt);
	}
	
	/**
	 * リンクオブジェクト配列を取得する
	 * @return リンクオブジェクト配列
	 */
	public ArrayList<LinkObject> getLinkObject(){
		// Returns the live list. It is null when the last readLinkByContentsId found no link.xml,
		// and after terminate.
		return mLinkObjectArray;
	}
	
	/**
	 * 指定したコンテンツＩＤのlink.xmlを読み込む
	 * @return 成否
	 */
	public boolean readLinkByContentsId(String contentsId){
		//まずはリンクデータオブジェクトを解放する
		clearLinkData();
		
		// Old links are cleared first, so a missing file leaves getLinkObject returning null
		// rather than links from another content. The path is files/<contentsId>/link.xml.
		String linkFilePath = FILES_DIR_PATH + contentsId + "/"  +  "link.xml";
		
		return readLinkFile(linkFilePath, contentsId);
	}
	
	private void clearLinkData(){
		// The field is set to null rather than left empty, and saveLinkObject refuses adds until
		// readLinkData creates a new list.
		if(mLinkObjectArray == null) return;
		mLinkObjectArray.clear();
		mLinkObjectArray = null;
	}
	
	private boolean readLinkFile(String strXmlFilePath, String contentsId){
		if(strXmlFilePath == null) return false;
		
		File file = new File(strXmlFilePath);
		// A missing file returns false while mLinkObjectArray is still null from clearLinkData.
		if(file.exists() == false) return false;
		
		XmlDataCreate xmlManager = XmlDataCreate.getInstanceObject();
		String[] targetKeys = {"LINKS"};
		xmlManager.setTargetKeys(targetKeys);
		xmlManager.setXmlFilePath(strXmlFilePath);
		return readLinkData(xmlManager, contentsId);
	}
	
	private boolean readLinkData(XmlDataCreate xmlManager, String contentsId){
		// A fresh list is created before reading so that saveLinkObject has somewhere to append.
		mLinkObjectArray = new ArrayList<LinkObject>();
		// The top-level keys are link group names, and each one is expanded as an array by
		// readLinkDict.
		ArrayList<String> linkNameArray = xmlManager.getDictToArrayString(this.context, "", "");
		int dictNum = linkNameArray.size();
		for(int ii=0; ii<dictNum; ii++){
			String linkName = linkNameArray.get(ii);
			readLinkDict(xmlManager, linkName, contentsId);
		}
		// Returns true whatever readLinkDict reports for each group.
		return true;
	}
	
	private boolean readLinkDict(XmlDataCreate xmlManager, String linkName, String contentsId){
		// After terminate the context is null, and this group adds no links.
		if(this.context == null) return false;
		
		ArrayList<String> linkAry = xmlManager.getAry(context, "", linkName);
		for(int ii=0; ii<linkAry.size(); ii++){
			LinkObject linkObject = new LinkObject();
			String linkKey = linkAry.get(ii).toString();
			
			String buttonName = xmlManager.getDictToString(context, linkKey, "BUTTON_NAME");
			linkObject.setBtnName(buttonName);
			
			String imageFileName = xmlManager.getDictToString(context, linkKey, "IMAGE_NAME");
			// The image name is joined to the content folder with no ".png" check, unlike the part
			// images.
			imageFileName = FILES_DIR_PATH + contentsId + "/" + imageFileName;
			linkObject.setImageName(imageFileName);
			
			String url = xmlManager.getDictToString(context, linkKey, "URL");
			linkObject.setUrl(url);
			
			Point point = new Point();
			// POS_X and POS_Y are read as ints into an android Point.
			point.x = xmlManager.getDictToInt(context, linkKey, "POS_X");
			point.y = xmlManager.getDictToInt(context, linkKey, "POS_Y");
			linkObject.setPosition(point);
			
			// Links are appended in XML order within the group.
			saveLinkObject(linkObject);
		}
		return true;
	}
	
	private boolean saveLinkObject(LinkObject linkObject){
		if(mLinkObjectArray == null) return false;
		mLinkObjectArray.add(linkObject);
		return true;
	}
	
	private boolean readVoiceContents(String contentsId, XmlDataCreate xmlManager, long updateAt)
	{
		if(this.context == null) return false;
		
		// Each top-level key is stored as the voice parts key, and its array entries are numbered
		// from 1 in XML order.
		ArrayList<String> expKeys = xmlManager.getDictToArrayString(this.context, "", "");
		for(int ii=0; ii<expKeys.size(); ++ii)
		{
			String workKey1 = expKeys.get(ii).toString();

			ArrayList<String> voicePartsKeys = xmlManager.getAry(this.context, "", workKey1);
			for(int jj=0; jj<voicePartsKeys.size(); ++jj)
			{
				String workKey2 = voicePartsKeys.get(jj).toString();
				
				// Tabs and newlines are removed before the entry is used as a lookup key.
				workKey2 = workKey2.replaceAll("\t", "");
				workKey2 = workKey2.replaceAll("\n", "");
				GeneralLibrary.debugLog("workKey2:" + workKey2);
				
				String title = xmlManager.getDictToString(this.context, workKey2, "TITLE");
				GeneralLibrary.debugLog("title:" + title);
				
				String expresssionKindStr = xmlManager.getDictToString(this.context, workKey2, "EXPRESSION");
				GeneralLibrary.debugLog("expresssionKindStr:" + expresssionKindStr);
				
				// Keeps exactly one XML header at the front. All spaces are then removed from the
				// whole string before FILES is read, while TITLE and EXPRESSION above were read
				// before this step.
				String header = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>";
				workKey2 = header + workKey2.replace(header, "");
				
				workKey2 = workKey2.replaceAll(" ", "");
				
				ArrayList<String> bsVoiceFilesArray = xmlManager.getDictToArrayString(this.context, workKey2, "FILES");
				GeneralLibrary.debugLog("bsVoices:" + bsVoiceFilesArray);
				String bVoiceFileName = "";
				String wVoiceFileName = "";
				// In the FILES array form, the MAN-ordinal entry becomes the male voice and the
				// WOMAN-ordinal entry the female voice. Both get the content folder and ".m4a" if
				// missing. An array too short for either ordinal throws IndexOutOfBoundsException.
				if(bsVoiceFilesArray.isEmpty() == false)
				{
					bVoiceFileName = (bsVoiceFilesArray.get(USER_GENDER.MAN.ordinal()));
					bVoiceFileName = checkSuffix(FILES_DIR_PATH + contentsId + "/" + bVoiceFileName, ".m4a");
					
					wVoiceFileName = bsVoiceFilesArray.get(USER_GENDER.WOMAN.ordinal());
					wVoiceFileName = checkSuffix(FILES_DIR_PATH + contentsId + "/" + wVoiceFileName, ".m4a");
				}
				else
				{
					// In the single FILE form only the male path is set, and wVoiceFileName stays
					// "".
					bVoiceFileName = xmlManager.getDictToString(this.context, workKey2, "FILE");
					bVoiceFileName = FILES_DIR_PATH + contentsId + "/" + bVoiceFileName;
					
					GeneralLibrary.debugLog("bVoiceFileName:" + bVoiceFileName);
					bVoiceFileName = checkSuffix(bVoiceFileName, ".m4a");
				}
				
				// voiceNumber is jj+1, so the first voice is 1. The first failure returns false
				// and leaves earlier entries already registered.
				boolean registResult = registVoiceMaterial(contentsId, workKey1, expresssionKindStr, (jj+1), bVoiceFileName, wVoiceFileName, title, updateAt);
				if(registResult == false)
				{
					GeneralLibrary.debugLog("registVoiceMaterial is fail");
					return false;
				}
			}
		}
		
		return true;
	}
	
	//音声素材登録
	public boolean registVoiceMaterial(String contentsId, String voicePartsKey, String expressionKindStr, int voiceNumber
			, String bVoiceFileName, String wVoiceFileName, String title, long updateAt)
	{
		boolean isExites = false;
		
		// Acts as an upsert keyed on content id, parts key, expression and number: an existing row
		// is updated, otherwise a new one is inserted.
		isExites = MoeDBManager.getInstance().isExistsVoicePartsRecord(contentsId, voicePartsKey, expressionKindStr, voiceNumber);
		if(isExites == true)
		{
			return MoeDBManager.getInstance().updateVoicePartsRecord(contentsId, voicePartsKey, expressionKindStr, voiceNumber, bVoiceFileName, wVoiceFileName, title, updateAt);
		}
		
		return MoeDBManager.getInstance().insertVoiceParts(contentsId, voicePartsKey, expressionKindStr, voiceNumber, bVoiceFileName, wVoiceFileName, title, updateAt);
	}
	
	//キャラ情報登録
	private void registCharaInfo()
	{
		String dictValue;
		int month = 0;
		int day = 0;
		
		// Uses the shared XmlDataCreate instance; initialize sets it to another resource right
		// afterwards.
		XmlDataCreate.getInstance().setXmlResourcesId(R.xml.chara_data);
		
		dictValue = XmlDataCreate.getInstance().getDictToString(this.context, "", "CHARA_NAME");
		SettingManager.getInstance().setCharaName(dictValue);
		
		try
		{
			dictValue = XmlDataCreate.getInstance().getDictToString(this.context, "", "CHARA_BIRTH_MONTH");
			// The month is stored zero-based, so "4" becomes 3.
			month = (Integer.valueOf(dictValue)).intValue();
			month = month - 1;
			
			dictValue = XmlDataCreate.getInstance().getDictToString(this.context, "", "CHARA_BIRTH_DATE");
			day = (Integer.valueOf(dictValue)).intValue();
		}
		catch(Exception e)
		{
		}
		
		// A parse failure is swallowed. If the month fails, both values stay 0; if only the day
		// fails, the month is already set and the day stays 0.
		SettingManager.getInstance().setCharaBirthMonth(month);
		SettingManager.getInstance().setCharaBirthDay(day);
		// Persists the character settings immediately.
		SettingManager.getInstance().writeSetting(this.context);
	}
	
	//コスチュームコンテンツを登録
	public void registCostumeContents(int resourceId, CONTENTS_TYPE_KIND installKind)
	{
		// Follows the same steps as registVoiceContents, with two thumbnails and extra costume
		// fields.
		if(installKind == null) return;
		
		XmlDataCreate.getInstance().setXmlResourcesId(resourceId);
		
		ArrayList<String> costumeAry = XmlDataCreate.getInstance().getAry(this.context, "", "costume");
		for(String dictValue : costumeAry)
		{
			GeneralLibrary.debugLog("dictValue:" + dictValue);
			
			//コスチュームデータ登録・更新
			String contentsId = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_id");
			int iteamId = convStr2Int(XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "item_id"), -1);
			String contentsName = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_name");
			String contentsDesc = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_desc");
			int price = convStr2Int(XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "price"), -1);
			String thumbnail1FileName = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "thumbnail1_filename");
			// Each thumbnail gets ".png" if it is missing and is placed in files/<contentsId>/.
			thumbnail1FileName = checkSuffix(thumbnail1FileName, ".png");
			String thumbnail1FilePath = FILES_DIR_PATH + contentsId + "/" + thumbnail1FileName;
			
			String thumbnail2FileName = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "thumbnail2_filename");
			thumbnail2FileName = checkSuffix(thumbnail2FileName, ".png");
			String thumbnail2FilePath = FILES_DIR_PATH + contentsId + "/" + thumbnail2FileName;
			String useExpContentsId = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "use_exp_contents_id");
			
			String salesTypeStr = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_sales_type");
			// Unguarded parsing here, as in the voice loop: a bad sales type or status throws and
			// stops the remaining costumes.
			int salesTypeIndex = (Integer.valueOf(salesTypeStr)).intValue();
			CONTENTS_SALES_TYPE salesType = CONTENTS_SALES_TYPE.valueOf(salesTypeIndex);
			
			String statusStr = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "contents_status");
			int statusIndex = (Integer.valueOf(statusStr)).intValue();
			CONTENTS_STATUS status = CONTENTS_STATUS.values()[statusIndex];
			String collaboPackageName = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "collabo_app_package_name");
			String stampContentsVaildPeriod = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "stamp_valid_period");
			String updateAt = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "update_at");
			updateAt = updateAt.replace("_", ":");
			// Underscores become colons before parsing, as with voices, and the parsed times are
			// stored with the record.
			long updateAtTime = DateUtil.str2date(updateAt, DateUtil.KIND_DB_DATE_TIME).getTime();
			String packageDataUpdateAt = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "package_update_at");
			packageDataUpdateAt = packageDataUpdateAt.replace("_", ":");
			long packageUpdateAtTime = DateUtil.str2date(packageDataUpdateAt, DateUtil.KIND_DB_DATE_TIME).getTime();
			
			long registResult = MoeDBManager.getInstance().insertCostumeContents(contentsId, iteamId, contentsName, contentsDesc
					, price, thumbnail1FilePath, thumbnail2FilePath, useExpContentsId
					, salesType, status, collaboPackageName, stampContentsVaildPeriod, updateAtTime, packageUpdateAtTime);
			GeneralLibrary.debugLog("insertResult:" + registResult);
			
			//コスチュームパーツ登録・更新
			int xmlResId = this.context.getResources().getIdentifier(contentsId, "xml", this.context.getPackageName());
			readCostumeContentsXmlRes(this.context, xmlResId, contentsId, updateAtTime);
			
			//ボイス連係登録・更新
			String voiceIds = XmlDataCreate.getInstance().getDictToString(this.context, dictValue, "voice_ids");
			ContentsPackageObject contentsPackageObject = new ContentsPackageObject();
			contentsPackageObject.setLinkingVoiceIds(voiceIds);
			MoeDBManager.getInstance().insertCostumeVoiceLinking(contentsId, contentsPackageObject.getLinkingVoiceIds());
		}
	}
	
	/**
	 * 文字列の末尾に指定した文字列があるかをチェックする
	 * @param text 文字列
	 * @param suffix 付加する文字列
	 * @return 文字列
	 */
	private String checkSuffix(String text, String suffix){
		int num;
		String result;
		
		// A null input is returned as null.
		if(text == null) return null;
		
		// Looks for the suffix anywhere, not only at the end: "face" becomes "face.png", while
		// "a.png.bak" is returned unchanged.
		num = text.lastIndexOf(suffix);
		
		if(num != -1){
			result = text;
		}else{
			result = text + suffix;
		}
		
		return result;
	}
	
	/**
	 * 文字列を数値に変換する。文字列が数値化出来ない場合には exception error を回避する。
	 * @param text 文字列
	 * @param nDefaultNum 変換できなかった場合に返す数値
	 * @return 数値化された文字列
	 */
	private int convStr2Int(String text, int nDefaultNum)
	{
		int nResult;
		
		try
		{
			// Any failure, including null, "" or "12a", returns nDefaultNum instead of throwing.
			nResult = Integer.valueOf(text);
		}
		catch(Exception e)
		{
			nResult = nDefaultNum;
		}
		
		return nResult;
	}
	
	// コスチュームコンテンツのXMLリソースを解析
	private boolean readCostumeContentsXmlRes(Context context, int resourceId, String contentsId, long updateAt)
	{
		XmlDataCreate xmlManager = XmlDataCreate.getInstanceObject();
		String[] targetKeys = {"IMAGES", "SNOOZE", "WAKEUP_EARLY"
				, "WAKEUP_LATE", "WAKEUP_LATE_ANGRY", "WAKEUP_LATE_CRY"
				, "WAKEUP_NORMAL", "SLEEPING", "POSE_IMAGE", "WAKEUP_ANGRY"
				, "FILES", "NORMAL_IMAGES", "MAYU_IMAGES"};
		
		xmlManager.setTargetKeys(targetKeys);
		xmlManager.setXmlResourcesId(resourceId);
		
		return readCostumeContentsXml(context, contentsId, xmlManager, updateAt);
	}
	
	private boolean readCostumeContentsXmlFile(Context context, String filePath, String contentsId, long updateAt)
	{
		XmlDataCreate xmlManager = XmlDataCreate.getInstanceObject();
		String[] targetKeys = {"IMAGES", "SNOOZE", "WAKEUP_EARLY"
				, "WAKEUP_LATE", "WAKEUP_LATE_ANGRY", "WAKEUP_LATE_CRY"
				, "WAKEUP_NORMAL", "SLEEPING", "POSE_IMAGE", "WAKEUP_ANGRY"
				, "FILES", "NORMAL_IMAGES", "MAYU_IMAGES"};
		
		xmlManager.setTargetKeys(targetKeys);
		xmlManager.setXmlFilePath(filePath);
		
		return readCostumeContentsXml(context, contentsId, xmlManager, updateAt);
	}
	
	// コスチュームコンテンツのXMLを解析
	private boolean readCostumeContentsXml(Context context, String contentsId, XmlDataCreate xmlManager, long updateAt)
	{
		// Missing context or an empty id returns false before any XML is read.
		if(context == null) return false;
		if(contentsId == null) return false;
		if(contentsId.equals("") == true) return false;
		
		//ポーズごとに表情パーツとボディーパーツを登録
		for(int ii=0; ii<POSE_KIND.NONE.ordinal(); ++ii)
		{
			// The pose's dictionary is looked up by the pose name; "" means this costume lacks the
			// pose, and it is skipped.
			String expStr = xmlManager.getDict(context, "", POSE_KIND.values()[ii].toString());
			GeneralLibrary.debugLog("poseXml:" + expStr);
			if(expStr.equals("") == true) continue;
			
			//表情解析
			readExpPartsXml(context, contentsId, expStr, POSE_KIND.values()[ii], xmlManager, updateAt);
			
			//ポーズ画像の登録
			ArrayList<String> posImgAry = xmlManager.getDictToArrayString(context, expStr.replaceAll("\t", "").replaceAll("\n", ""), "POSE_IMAGE");
			int posImgNum;
			for(posImgNum=0; posImgNum<posImgAry.size(); posImgNum++)
			{
				String bodyImagePath = posImgAry.get(posImgNum);
				
				bodyImagePath = FILES_DIR_PATH + contentsId + "/" + bodyImagePath;
				
				//拡張子を補ってボディーパーツとして登録
				bodyImagePath = checkSuffix(bodyImagePath,  ".png");
				// Each pose image is registered as a BODY part with animation "NORMAL", numbers
				// from 1, and layer and position 0; getCharaBodyObject reads the first one.
				registCostumeMaterial(contentsId, (POSE_KIND.values()[ii]), "NORMAL", COSTUME_PARTS_KIND.BODY, (posImgNum+1), 0, bodyImagePath, 0, 0, updateAt);
			}
		}
		
		return true;
	}

	public boolean registCostumeMaterial(String contentsId, POSE_KIND charaPoseKind, String animationName, COSTUME_PARTS_KIND costumePartsKind
			, int number, int layerNum, String imageFileName, int posXNum, int posYNum, long updateAt)
	{
		// The match compares every field, including the file name and updateAt. An identical row
		// makes this return true without writing. A new updateAt inserts new rows while older ones
		// remain until deleteCostumePartsRecordUnmatchUpdateAt removes them.
		boolean isExist = MoeDBManager.getInstance().isExistsCostumePartsRecord(contentsId, charaPoseKind, animationName, costumePartsKind, number, layerNum, imageFileName, posXNum, posYNum, updateAt);
		
		if(isExist == false)
		{
			return MoeDBManager.getInstance().insertCostumeParts(contentsId, charaPoseKind, animationName, costumePartsKind, number, layerNum, imageFileName, posXNum, posYNum, updateAt);
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * If files/costume_0005/eye1.png is missing, for example, files/costume_0001/eye1.png is
	 * returned without checking that it exists.
	 */
	private String makeCostumePartsFilePath(String costumeId, String fileName)
	{
		String partsFilePath = makeContentsPartsFilePath(costumeId, fileName);
		
		File file = new File(partsFilePath);
		if(file.exists() == false)
		{
			GeneralLibrary.debugLog(partsFilePath + " is not found.");
			partsFilePath = makeContentsPartsFilePath("costume_0001", fileName);
			GeneralLibrary.debugLog("chenage filepath is " + partsFilePath);
		}
		
		return partsFilePath;
	}
	
	/**
	 * Builds FILES_DIR_PATH/<contentsId>/<fileName>, adding ".png" only when it is absent from the
	 * whole path.
	 */
	private String makeContentsPartsFilePath(String contentsId, String fileName)
	{
		// ファイルパス作成
		StringBuilder filePathBuilder = new StringBuilder(FILES_DIR_PATH);
		filePathBuilder.append(contentsId);
		filePathBuilder.append("/");
		filePathBuilder.append(fileName);
		
		//拡張子のチェック
		String imageFileName = checkSuffix(filePathBuilder.toString(), ".png");
		
		return imageFileName;
	}
	
	//表情パーツ登録
	private void readExpPartsXml(Context context, String costumeId, String xmlDataStr, POSE_KIND charaPoseKind, XmlDataCreate manager, long updateAt)
	{
		if(context == null) return;
		if(xmlDataStr == null) return;
		if(charaPoseKind == null) return;
		
		String workKey;
		// The keys of a pose dictionary are motion names; an empty result registers nothing.
		ArrayList<String> xmlKeys = manager.getDictToArrayString(context, xmlDataStr, "");
		if(xmlKeys.isEmpty() == true) return;
		
		for(int ii=0; ii<xmlKeys.size(); ++ii)
		{
			workKey = xmlKeys.get(ii).toString();
			// POSE_IMAGE is the body image list, which readCostumeContentsXml registers itself.
			if(workKey.equals("POSE_IMAGE") == true) continue;
			
			// The motion key becomes the animation name of every part under it.
			String workKeyValue = manager.getDict(context, xmlDataStr, workKey);
			registExpContents(context, costumeId, workKeyValue, charaPoseKind, workKey, manager, updateAt);
		}
	}
	
	//表情コンテンツ登録
	private void registExpContents(Context context, String costumeId, String expDict, POSE_KIND charaPoseKind
			, String motionKey, XmlDataCreate manager, long updateAt)
	{
		// EYE and MOUTH are single dictionaries and are skipped when "". OPTION is an array
		// holding any number of dictionaries. Failures from registExpParts are not checked here.
		String eyeDict = manager.getDict(context, expDict, COSTUME_PARTS_KIND.EYE.toString());
		GeneralLibrary.debugLog("eyeDic:" + eyeDict);
		if(eyeDict.equals("") == false)
		{
			registExpParts(context, costumeId, eyeDict, charaPoseKind, motionKey, COSTUME_PARTS_KIND.EYE, manager, updateAt);
		}
		
		String mouthDict = manager.getDict(context, expDict, COSTUME_PARTS_KIND.MOUTH.toString());
		GeneralLibrary.debugLog("mouthDic:" + mouthDict);
		if(mouthDict.equals("") == false)
		{
			registExpParts(context, costumeId, mouthDict, charaPoseKind, motionKey, COSTUME_PARTS_KIND.MOUTH, manager, updateAt);
		}
		
		ArrayList<String> optionDictAry = manager.getAry(context, expDict, COSTUME_PARTS_KIND.OPTION.toString());
		for(String dictValue : optionDictAry)
		{
			GeneralLibrary.debugLog("dictValue:" + dictValue);
			registExpParts(context, costumeId, dictValue, charaPoseKind, motionKey, COSTUME_PARTS_KIND.OPTION, manager, updateAt);
		}
	}
	
	//表情パーツ登録
	private boolean registExpParts(Context context, String costumeId, String expDict, POSE_KIND charaPoseKind, String motionKey
			, COSTUME_PARTS_KIND costumePartsKind, XmlDataCreate manager, long updateAt)
	{
		// 座標など取得
		int posXNum = manager.getDictToInt(context, expDict, "POS_X");
		int posYNum = manager.getDictToInt(context, expDict, "POS_Y");
		int layerNum = manager.getDictToInt(context, expDict, "LAYER");

		GeneralLibrary.debugLog("posXNum:" + posXNum + " posYNum:" + posYNum + " layerNum:" + layerNum);
		
		//ファイル名を取得
		ArrayList<String> imageNameAry = manager.getDictToArrayString(context, expDict, "IMAGES");
		GeneralLibrary.debugLog("imageNames:" + imageNameAry);
		// The number advances only for non-empty names, so ["a", "", "b"] registers a as 1 and b
		// as 2.
		int number = 1;
		for(String imageName : imageNameAry)
		{
			imageName = imageName.replaceAll("\t", "");
			imageName = imageName.replaceAll("\n", "");
			// 空白の場合は処理しない
			if(imageName.equals("") == true){
				GeneralLibrary.debugLog("imageName is kara");
				continue;
			}
			
			//ファイルパスの作成
			String imageFilePath = makeCostumePartsFilePath(costumeId, imageName);
			
			GeneralLibrary.debugLog("costumeId:" + costumeId + " charaPoseKind:" + charaPoseKind + " number:" + number + " layerNum:"
					 + layerNum + " filePath:" + imageFilePath);
			
			// 登録
			boolean registResult = registCostumeMaterial(costumeId, charaPoseKind, motionKey, costumePartsKind, number, layerNum, imageFilePath, posXNum, posYNum, updateAt);
			// The first failed write stops the remaining images of this dictionary.
			if(registResult == false)
			{
				GeneralLibrary.debugLog("registCostumeMaterial is fail");
				return false;
			}
			++number;
		}
		return true;
	}
	
	
	/**
	 * 終了＆解放
	 */
	public void terminate()
	{
		// Clearing the context lets initialize run again, and it makes readLinkDict and
		// readVoiceContents return false from now on.
		context = null;
		
		MoeDBManager.getInstance().terminate();
		
		// The download state is torn down under the lock, so a result handler cannot be midway
		// through a lookup while the maps are cleared; later lookups report no entry.
		synchronized (mDownloadLock) 
		{
			mDonwloadManager.terminate();
			mDonwloadManager = null;
			
			//ダウンロードコールバックの解放
			if(mContentsGetResultCallbackArray != null)
			{
				mContentsGetResultCallbackArray.clear();
				mContentsGetResultCallbackArray = null;
			}
			
			//サーバーコンテンツリストの解放
			if(mServerContentsPackageObjectArray != null)
			{
				mServerContentsPackageObjectArray.clear();
				mServerContentsPackageObjectArray = null;
			}
			
			//リンクオブジェクトの解放
			clearLinkData();
		}
	}
	
	/**
	 * コンテンツＩＤと表情モーションよりキャラボディを取得する
	 */
	public String getCharaBodyObject(String contentsId, POSE_KIND charaPoseKind)
	{
		CostumePartsObject bodyParts = null;
		
		//スリープ状態は起立のボディを使う
		if(charaPoseKind == POSE_KIND.SLEEP) charaPoseKind = POSE_KIND.STANDUP;
		
		bodyParts = MoeDBManager.getInstance().getCostumeBody(contentsId, charaPoseKind);
		if(bodyParts == null) return null;
		// A body record with no materials gives null; otherwise the first material's file name is
		// returned.
		if(bodyParts.getCostumePartsMaterialNum() == 0) return null;
		
		return bodyParts.getCostumePartsMaterialFileName(0);
	}
	
	/**
	 * コンテンツＩＤ、表情モーション、パーツの種類名でキャラパーツ情報一覧を取得する
	 */
	public ArrayList<CostumePartsObject> getCharaPartsObject(String contentsId, POSE_KIND charaPoseKind, String parteKind)
	{
		// For SLEEP the standing pose is used, and the requested part kind is replaced by
		// "SLEEPY".
		if(charaPoseKind == POSE_KIND.SLEEP)
		{
			charaPoseKind = POSE_KIND.STANDUP;
			parteKind = "SLEEPY";
		}
		
		return MoeDBManager.getInstance().getCostumeParts(contentsId, charaPoseKind, parteKind);
	}
	
	/**
	 * 複数のボイスコンテンツＩＤ、パーツ種別を指定してボイスパーツ情報を取得する
	 */
	public ArrayList<VoicePartsObject> getCharaVoice(ArrayList<String> contentsIdArray, ArrayList<String> voiceKindArray)
	{
		return MoeDBManager.getInstance().getVoiceParts(contentsIdArray, voiceKindArray);
	}
	
	/**
	 * ボイスコンテンツの使用フラグを更新する
	 */
	public boolean setVoiceContentsUseFlag(String voiceContentsId, boolean useFlag)
	{
		return MoeDBManager.getInstance().updateVoiceContentsUseFlag(voiceContentsId, useFlag);
	}
	
	/**
	 * サーバーコンテンツ情報をデータベースに登録する
	 */
	public void registServerContentsInfo(String contentsId)
	{
		// src comes from the server list and dst from the DB; whether a DB record exists decides
		// between insert and update.
		ContentsPackageObject src = mServerContentsPackageObjectArray.get(contentsId);
		ContentsPackageObject dst = MoeDBManager.getInstance().getContentsPackage(contentsId);
		
		if(src == null) return;
		
		if(src.getContentsType() == CONTENTS_TYPE.COSTUME)
		{
			if(dst == null)
			{
				MoeDBManager.getInstance().insertCostumeContents(contentsId, src.getItemId(), src.getContentsName(), src.getContentsDesc()
						, src.getPrice(), src.getThumbnail1FileName(), src.getThumbnail2FileName(), src.getUseExpCostumeId(), src.getContentsSalesType()
						, src.getContentsStatus(), src.getColaboPackageName(), src.getStampContentsValidPeriod(), src.getUpdateAtTime(), src.getPackageDataUpdatedAtTime());
				// For a new costume, voice links are written only if none exist yet.
				registCostumeVoiceLinking(contentsId, src.getLinkingVoiceIds(), false);
			}
			else
			{
				// For an existing record, a server status of DOWNLOADED becomes WAIT_UPDATE and
				// the use flag is cleared. src is the server-list object, so the list shown to
				// callers changes too.
				CONTENTS_STATUS setStatus = src.getContentsStatus();
				if(src.getContentsStatus() == CONTENTS_STATUS.DOWNLOADED)
				{
					setStatus = CONTENTS_STATUS.WAIT_UPDATE;
				}
				src.setContentsStatus(setStatus);
				
				src.setUseFlag(false);
				MoeDBManager.getInstance().updateCostumeRecord(src);
				
				// For an existing costume, any stored voice links are replaced.
				registCostumeVoiceLinking(contentsId, src.getLinkingVoiceIds(), true);
			}
		}
		else if(src.getContentsType() == CONTENTS_TYPE.VOICE)
		{
			if(dst == null)
			{
				// A new voice is inserted with the use flag false.
				MoeDBManager.getInstance().insertVoiceContents(contentsId, src.getItemId(), src.getContentsName(), src.getContentsDesc()
						, src.getPrice(), src.getThumbnail1FileName(), src.getContentsSalesType(), src.getContentsStatus(), src.getVoiceRate()
						, false, src.getUpdateAtTime(), src.getPackageDataUpdatedAtTime());
			}
			else
			{
				CONTENTS_STATUS setStatus = src.getContentsStatus();
				if(src.getContentsStatus() == CONTENTS_STATUS.DOWNLOADED)
				{
					setStatus = CONTENTS_STATUS.WAIT_UPDATE;
				}
				src.setContentsStatus(setStatus);
				
				src.setUseFlag(false);
				// A preinstalled voice keeps its use flag set, so a server refresh does not
				// disable it.
				if(src.getContentsSalesType() == CONTENTS_SALES_TYPE.PRE_INSTALL)
				{
					//プリインストールの場合使用フラグは無条件に「使用」にする
					src.setUseFlag(true);
				}
				MoeDBManager.getInstance().updateVoiceRecord(src);
			}
		}
	}
	
	//コスチュームコンテンツとボイスコンテンツの連係情報を登録する
	private void registCostumeVoiceLinking(String costumeId, ArrayList<String> voiceContentsId, boolean overrideFlag)
	{
		// When overrideFlag is true, existing links are deleted and rewritten. When it is false,
		// existing links are kept and nothing is inserted.
		if(overrideFlag == true)
		{
			boolean isExist = MoeDBManager.getInstance().isExistsCostumeVoiceLinking(costumeId);
			//既存の連係情報を削除してから登録し直す
			if(isExist == true)
			{
				MoeDBManager.getInstance().deleteCostumeVoiceLinking(costumeId);
			}
		}
		else 
		{
			boolean isExist = MoeDBManager.getInstance().isExistsCostumeVoiceLinking(costumeId);
			//既に連係情報が有れば無視
			if(isExist == true) return;
		}
		
		MoeDBManager.getInstance().insertCostumeVoiceLinking(costumeId, voiceContentsId);
	}
	
	//-----------------------------------------------------------------------------
	// ContentsGetResultCallback 実装
	//-----------------------------------------------------------------------------
	/**
	 * コンテンツリスト取得コールバック
	 * @param contentsListXml コンテンツ情報XML
	 */
	public void contentsListGetCallback(String contentsListXml)
	{
		ContentsGetResultCallback callback;
		
		synchronized (mDownloadLock)
		{
			// The server map is rebuilt before the caller's callback is looked up, so it is
			// refreshed even when the request was cancelled.
			boolean result = makeServerContentsPackageObjectArray(contentsListXml);
			callback = getContentsGetResultCallback("contents_list");
			deleteDownloadResultCallback("contents_list");
			
			// The caller's callback runs while mDownloadLock is held. Java monitors are reentrant,
			// so that callback may call request methods on the same thread.
			if(callback == null) return;
			
			if(result == true)
			{
				callback.contentsListGetCallback(contentsListXml);
			}
			else
			{
				// A parse failure reaches the caller as a failure with id "contents_list" and a
				// null contents id.
				callback.contentsGetFailCallback("contents_list", null);
			}
		}
	}
	
	//サーバーコンテンツ情報を作成する
	private boolean makeServerContentsPackageObjectArray(String contentsListXml)
	{
		GeneralLibrary.debugLog("download:コンテンツリスト取得成功");
		GeneralLibrary.debugLog("download:contentsList:" + contentsListXml);
		
		//コンテンツ情報を解析
		LinkedHashMap<String, ContentsPackageObject> resultDatas = MoeCommunicationXmlParser.GetXmlResultItemData(contentsListXml);
		// The field is replaced even when parsing gave null, so the previous list is lost and
		// later map reads see null.
		mServerContentsPackageObjectArray = resultDatas;
		
		boolean result = (mServerContentsPackageObjectArray != null);
		
		//サーバーコンテンツ情報の更新確認
		if(result == true) checkUpdateServerContentsList(resultDatas);
		
		return result;
	}
	
	//サーバーコンテンツリストの更新確認
	private void checkUpdateServerContentsList(LinkedHashMap<String, ContentsPackageObject> list)
	{
		for(Map.Entry<String, ContentsPackageObject> e : list.entrySet())
		{
			checkUpdateServerContents(e.getValue());
		}
	}
	
	//サーバーコンテンツ情報の更新確認をする
	private void checkUpdateServerContents(ContentsPackageObject src)
	{
		// Only content already recorded in the DB is compared.
		ContentsPackageObject dst = MoeDBManager.getInstance().getContentsPackage(src.getContentsId());
		if(dst == null) return;
		
		checkUpdateContents(src, dst);
	}
	
	//コンテンツの更新確認をする
	private void checkUpdateContents(ContentsPackageObject src, ContentsPackageObject dst)
	{
		if(src == null) return;
		if(dst == null) return;
		
		// Any difference in the update date counts, whether newer or older.
		if(src.getUpdatedAtDate().compareTo(dst.getUpdatedAtDate()) != 0)
		{
			GeneralLibrary.debugLog("contentsPackageObjectSrc:name:" + src.getContentsName() + " update" + src.getUpdatedAtDate() + " " + src.getUpdateAtTime());
			GeneralLibrary.debugLog("contentsPackageObjectDst:name:" + dst.getContentsName() + " update" + dst.getUpdatedAtDate() + " " + dst.getUpdateAtTime());
			//コンテンツが更新されていた
			
			// ダウンロードされている場合には更新待ちにする
			if(dst.getContentsStatus() == CONTENTS_STATUS.DOWNLOADED)
			{
				//コンテンツ状態を更新
				src.setContentsStatus(CONTENTS_STATUS.WAIT_UPDATE);
				// DBを更新
				if(src.getContentsType() == CONTENTS_TYPE.COSTUME)
				{
					MoeDBManager.getInstance().updateCostumeContentsStatus(src.getContentsId(), CONTENTS_STATUS.WAIT_UPDATE);
				}
				else
				{
					MoeDBManager.getInstance().updateVoiceContentsStatus(src.getContentsId(), CONTENTS_STATUS.WAIT_UPDATE);
				}
				return;
			}
		}
	}
	
	/**
	 * サムネイル１取得コールバック
	 * @param id コンテンツＩＤ
	 * @param fileName ファイルパス名
	 */
	public void thumbnail1GetCallback(String id, String contentsId, String filePath)
	{
		synchronized (mDownloadLock)
		{
			GeneralLibrary.debugLog("download:サムネ１取得成功");
			GeneralLibrary.debugLog("download:id:" + id);
			GeneralLibrary.debugLog("download:contentsId:" + contentsId);
			GeneralLibrary.debugLog("download:filePath:" + filePath);
			// The callback is taken and the id freed before forwarding, so the forwarded callback
			// can start a new request for the same id.
			ContentsGetResultCallback callback = getContentsGetResultCallback(id);
			deleteDownloadResultCallback(id);
			
			procThumbnail1GetCallback(id, contentsId, filePath, callback);
		}
	}
	
	private void procThumbnail1GetCallback(String id, String contentsId, String filePath, ContentsGetResultCallback callback)
	{
		//サーバーコンテンツオブジェクト配列にサムネイルパスを通知
		ContentsPackageObject po = mServerContentsPackageObjectArray.get(contentsId);
		if(po != null)
		{
			po.setThumbnail1FileName(filePath);
		}
		
		if(callback != null) callback.thumbnail1GetCallback(id, contentsId, filePath);
	}
	
	/**
	 * サムネイル２取得コールバック
	 * @param id コンテンツＩＤ
	 * @param fileName ファイルパス名
	 */
	public void thumbnail2GetCallback(String id, String contentsId, String filePath)
	{
		// Logging happens outside the lock here; the lookup and forwarding below follow the same
		// order as thumbnail1GetCallback.
		GeneralLibrary.debugLog("download:サムネ２取得成功");
		GeneralLibrary.debugLog("download:id:" + id);
		GeneralLibrary.debugLog("download:contentsId:" + contentsId);
		GeneralLibrary.debugLog("download:filePath:" + filePath);
		ContentsGetResultCallback callback;
		
		synchronized (mDownloadLock)
		{
			callback = getContentsGetResultCallback(id);
			deleteDownloadResultCallback(id);
			
			procThumbnail2GetCallback(id, contentsId, filePath, callback);
		}
	}
	
	private void procThumbnail2GetCallback(String id, String contentsId, String filePath, ContentsGetResultCallback callback)
	{
		//サーバーコンテンツオブジェクト配列にサムネイルパスを通知
		ContentsPackageObject po = mServerContentsPackageObjectArray.get(contentsId);
		if(po != null)
		{
			po.setThumbnail2FileName(filePath);
		}
		
		if(callback != null) callback.thumbnail2GetCallback(id, contentsId, filePath);
	}
	
	/**
	 * パッケージ取得コールバック
	 * @param id コンテンツＩＤ
	 * @param fileName ファイルパス名
	 */
	public void packageGetCallback(final String buffId, final String buffContentsId, final String buffFilePath)
	{
		GeneralLibrary.debugLog("download:パッケージ取得成功");
		GeneralLibrary.debugLog("download:id:" + buffId);
		GeneralLibrary.debugLog("download:contentsId:" + buffContentsId);
		GeneralLibrary.debugLog("download:filePath:" + buffFilePath);
		
		// new Handler() binds to the calling thread's Looper, so this callback must arrive on a
		// thread that has one, and results are posted back to it.
		final Handler handler = new Handler();
		// Parsing and DB writes run on a new thread, so the delivering thread does not wait for
		// them.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The table is chosen by "costume" or "voice" appearing in the content id. An id
				// with neither skips the DB work but is still reported as complete.
				if(buffContentsId.indexOf("costume") != -1){
					//コスチュームデータの更新処理開始
					ContentsPackageObject contentsPackageObject = MoeDBManager.getInstance().getCostumeContentsPackage(buffContentsId);
					
					//データの解析
					if(readCostumeContentsXmlFile(context, buffFilePath, buffContentsId, contentsPackageObject.getUpdateAtTime()) == false){
						// Failure path: the slot is freed and the update-failed notice plus the
						// caller's failure callback are posted.
						noticeUpdateFailHandler(handler, buffId, buffContentsId);
						return;
					}
					
					// サムネイルの登録
					MoeDBManager.getInstance().updateCostumeThumbnail(buffContentsId, FILES_DIR_PATH + buffContentsId + "/thumbnail1_" + buffContentsId + ".png"
							, FILES_DIR_PATH + buffContentsId + "/thumbnail2_" + buffContentsId + ".png");
					
					//更新時間が一致しない古いパーツデータを削除する
					MoeDBManager.getInstance().deleteCostumePartsRecordUnmatchUpdateAt(buffContentsId ,contentsPackageObject.getUpdateAtTime());
					
					//ダウンロード完了に変更
					MoeDBManager.getInstance().updateCostumeContentsStatus(buffContentsId, CONTENTS_STATUS.DOWNLOADED);
					
				}else if(buffContentsId.indexOf("voice") != -1){
					// The voice branch mirrors the costume steps: parse, set the thumbnail, drop
					// older parts rows, then mark the package DOWNLOADED.
					ContentsPackageObject contentsPackageObject = MoeDBManager.getInstance().getVoiceContentsPackage(buffContentsId);
					if(readVoiceContentsXmlFile(buffFilePath, buffContentsId, contentsPackageObject.getUpdateAtTime()) == false){
						noticeUpdateFailHandler(handler, buffId, buffContentsId);
						return;
					}
					// サムネイルの登録
					MoeDBManager.getInstance().updateVoiceThumbnail(buffContentsId, FILES_DIR_PATH + buffContentsId + "/thumbnail1_" + buffContentsId + ".png");
					
					//古いデータを削除する
					MoeDBManager.getInstance().deleteVoicePartsRecordUnmatchUpdateAt(buffContentsId ,contentsPackageObject.getUpdateAtTime());
					
					//ダウンロードコンプリート
					MoeDBManager.getInstance().updateVoiceContentsStatus(buffContentsId, CONTENTS_STATUS.DOWNLOADED);
				}
				
				// The callback is taken and the id freed under the lock; the toast and the
				// forwarding run later on the handler's thread.
				synchronized (mDownloadLock) {
					final ContentsGetResultCallback callback = getContentsGetResultCallback(buffId);
					
					deleteDownloadResultCallback(buffId);
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							noticeDownloadComplete(context, buffContentsId);
							if(callback != null) callback.packageGetCallback(buffId, buffContentsId, buffFilePath);
						}
					});
				}
			}
		});
		// The method returns immediately, and the completion is delivered asynchronously.
		thread.start();
	}
	
	private void noticeUpdateFailHandler(Handler handler, final String id, final String contentsId){
		// The posted runnable takes mDownloadLock again, so the toast and the failure callback run
		// while other download calls are held off.
		synchronized (mDownloadLock) {
			final ContentsGetResultCallback callback = getContentsGetResultCallback(id);
			deleteDownloadResultCallback(id);
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mDownloadLock) {
						//更新失敗を通知
						noticeUpdateFail(context, contentsId);
						if(callback != null) callback.contentsGetFailCallback(id, contentsId);
					}
				}
			});
		}
	}

	/**
	 * The name comes from the server list, so no toast is shown for content that is absent from it
	 * or when the list is null.
	 */
	private void noticeDownloadComplete(Context context, String contentsId){
		ContentsPackageObject contentsPackageObject = getAddContentsPackage(contentsId);
		if(contentsPackageObject != null){
			// The message is the content name followed by the localized completion text.
			String comment = contentsPackageObject.getContentsName() + " " + context.getString(R.string.notice_package_download_complete);
			Toast.makeText(context, comment, Toast.LENGTH_LONG).show();
		}
	}

	
	private void noticeDownloadFail(Context context, String contentsId){
		// Same lookup rule as noticeDownloadComplete: no toast without a server list entry.
		ContentsPackageObject contentsPackageObject = getAddContentsPackage(contentsId);
			if(contentsPackageObject != null){
			String comment = contentsPackageObject.getContentsName() + " " + context.getString(R.string.notice_package_donwload_fail);
			Toast.makeText(context, comment, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shown when parsing a downloaded package fails; this too needs a server list entry to find
	 * the name.
	 */
	private void noticeUpdateFail(Context context, String contentsId){
		ContentsPackageObject contentsPackageObject = getAddContentsPackage(contentsId);
		if(contentsPackageObject != null){
			String comment = contentsPackageObject.getContentsName() + " " + context.getString(R.string.notice_package_update_fail);
			Toast.makeText(context, comment, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * コンテンツ取得失敗コールバック
	 * @param id コンテンツＩＤ
	 * @param contentsId コンテンツＩＤ
	 */
	public void contentsGetFailCallback(String id, String contentsId)
	{
		GeneralLibrary.debugLog("download:コンテンツ取得失敗");
		GeneralLibrary.debugLog("download:id:" + id);
		GeneralLibrary.debugLog("download:contentsId:" + contentsId);
		
		synchronized (mDownloadLock) {
			// The slot is freed before any status change, so a retry can register the same id.
			ContentsGetResultCallback callback = getContentsGetResultCallback(id);
			deleteDownloadResultCallback(id);
			
			// A ".zip" in the id marks a package request, since package ids are file names. The
			// status is reset to NOT_DOWNLOAD unless it is WAIT_UPDATE, so an installed older
			// version stays marked as awaiting update.
			if(id.lastIndexOf(".zip") != -1){
				
				//コンテンツ状態を解除
				ContentsPackageObject contentsPackageObject = MoeContentsManager.getInstance().getContentsPackage(contentsId);
				if(contentsPackageObject != null){
					if(contentsPackageObject.getContentsStatus() != CONTENTS_STATUS.WAIT_UPDATE){
						// The id is passed as the package path; updateContentsStatus checks ".zip"
						// again and chooses the table by "costume" or "voice" in the content id.
						updateContentsStatus(id, contentsId, CONTENTS_STATUS.NOT_DOWNLOAD);
					}
				}
				noticeDownloadFail(context, contentsId);
			}
			
			// Failures of other request types are only forwarded.
			if(callback != null) callback.contentsGetFailCallback(id, contentsId);
		}
	}
	
	private void updateContentsStatus(String packageFilePath, String contentsId, CONTENTS_STATUS status){
		// An id without ".zip", or a content id with neither "costume" nor "voice", changes
		// nothing.
		if(packageFilePath.contains(".zip") == true){
			if(contentsId.contains("costume") == true){
				MoeDBManager.getInstance().updateCostumeContentsStatus(contentsId, status);
			}
			else if(contentsId.contains("voice") == true){
				MoeDBManager.getInstance().updateVoiceContentsStatus(contentsId, status);
			}
		}
	}
	
	/**
	 * コンテンツ取得キャンセルコールバック
	 * @param id コンテンツＩＤ
	 * @param contentsId コンテンツＩＤ
	 */
	public void contentsGetCancell(String id, String contentsId)
	{
		GeneralLibrary.debugLog("download:コンテンツ取得キャンセル");
		GeneralLibrary.debugLog("download:id:" + id);
		GeneralLibrary.debugLog("download:contentsId:" + contentsId);
		ContentsGetResultCallback callback = null;
		
		synchronized (mDownloadLock)
		{
			// Only a contents-list cancellation is forwarded, and it reaches the caller as a
			// failure; other ids get no callback from this method.
			if(id.equals("contents_list") == true)
			{
				callback = getContentsGetResultCallback("contents_list");
				deleteDownloadResultCallback("contents_list");
			}
			
			if(callback != null) callback.contentsGetFailCallback(id, contentsId);
		}
	}
	
	/*! 
	* 壁紙をローカルに保存する。
	*
	* @param context コンテキスト
	*/
	public void saveLocalWallpaper(Context context){
		/*	ファイルの保存をする	*/
		XmlDataCreate xmlDataCreate = XmlDataCreate.getInstanceObject();
		// wallpaper.xml maps keys to file names. Each file is copied from drawable resources into
		// files/wallpaper/ only when it is not already there, so existing copies are never
		// overwritten.
		xmlDataCreate.setXmlResourcesId(R.xml.wallpaper);
		ArrayList<String> pathList = xmlDataCreate.getDictToArrayString(context, "", "");
		int pathNum = pathList.size();
		for(int ii=0; ii<pathNum; ii++){
			String filePath = xmlDataCreate.getDictToString(context, "", pathList.get(ii));
			String wallpaperFolderPath = context.getFilesDir() + "/wallpaper/";
			
			File file = new File(wallpaperFolderPath + filePath);
			if(file.exists() == true) continue;
			
			//ファイルコピーを行う
			String dirName = "drawable";
			// copyRes2Files takes the file name, the target File and the "drawable" resource
			// folder to copy from.
			GeneralManager.copyRes2Files(context, filePath, file, dirName);
		}
	}
	
	/*! 
	 * ローカルフォルダーより取得した壁紙の中からランダムにファイルを１つヒットしてファイルパスを呼び出し元に返す
	 * @param context コンテキスト
	 * @return 壁紙ファイルパス
	 */
	public String getRandamWallpaperFilePath(Context context){
		/*	抽選を行う	*/
		XmlDataCreate xmlDataCreate = XmlDataCreate.getInstanceObject();
		xmlDataCreate.setXmlResourcesId(R.xml.wallpaper);
		
		ArrayList<String> pathList = xmlDataCreate.getDictToArrayString(context, "", "");
		// nextInt throws IllegalArgumentException when the list is empty. A key is picked
		// uniformly, and the returned path is not checked for existence, so saveLocalWallpaper
		// should have run first.
		String selectKey = pathList.get(GeneralLibrary.makeRandomInstance().nextInt(pathList.size()));
		String selectValue = xmlDataCreate.getDictToString(context, "", selectKey);
		
		//ローカルの壁紙ファイルパス
		String filePath =  context.getFilesDir() + "/wallpaper/" + selectValue;
		
		return filePath;
	}
}
