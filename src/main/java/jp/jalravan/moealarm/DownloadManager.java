package jp.jalravan.moealarm;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.jalravan.utility.GeneralLibrary;

/**
 *
 * 非同期のダウンロードと解凍の管理を行うクラス
 * 不要になったデータの削除も行う
 */
public class DownloadManager implements DownloadResultCallback,UnZipAsyncTaskCallback
{


	/**
	 * Kind of request stored per id. The completion callbacks branch on it, so it must stay
	 * registered until the id's final notification.
	 */
	public enum REQUEST_TYPE
	{
		CONTENTS_LIST,THUMBNAIL1,THUMBNAIL2,PACKAGE
	}
	//ロック用のオブジェクト
	private Object mDownloadLock = new Object();

	//ダウンロードを行うときに必要なメンバー変数たち
	private HashMap<String,REQUEST_TYPE> mContentsGetProcTypeArray;
	/**
	 * All five maps are keyed by the request id. Proc type and contents id live from the first
	 * request until the final notification, while the task and callback entries are removed and
	 * re-added between download steps. terminate() sets every map to null, and each helper below
	 * treats a null map as empty.
	 */
	private HashMap<String,String> mContentsIdArray;
	private HashMap<String,DownloadAsyncTask> mDownloadAsyncTaskArray;   //ダウンロードタスク
	private HashMap<String,ContentsGetResultCallback> mContentsGetResultCallbackArray;//コンテンツ取得結果のコールバックインターフェイス
	private HashMap<String,UnZipAsyncTask> mUnZipAsyncTaskArray;  //解凍タスク


	/**
	 * 初期化
	 */
	public DownloadManager(){
		mDownloadAsyncTaskArray = new HashMap();
		mContentsGetProcTypeArray = new HashMap();
		mContentsIdArray = new HashMap();
		mContentsGetResultCallbackArray = new HashMap();
		mUnZipAsyncTaskArray = new HashMap();
	}
	/**
	 * メンバー変数の解放を行う
	 * @param なし
	 * @return なし
	 */
	public void terminate(){
		synchronized (mDownloadLock) {
			// After the first call the maps are null, so calling terminate() again does nothing.
			if(mDownloadAsyncTaskArray != null){
				Set<Map.Entry<String, DownloadAsyncTask>> entries = mDownloadAsyncTaskArray.entrySet();
				for(final Map.Entry<String, DownloadAsyncTask> entry:entries) {
					// Detaches this manager and the views from each task before it is cancelled.
					setDownloadResultCallback(entry.getKey(), null);
					setProgressBar(entry.getKey(), null);
					setTextView(entry.getKey(), null);
					// Cancelling does not modify mDownloadAsyncTaskArray, so iterating its entry
					// set here is not disturbed.
					cancelRequestDownload(entry.getKey());
					cancelRequestUnzip(entry.getKey());
				}
				mDownloadAsyncTaskArray.clear();
				// Maps become null rather than empty, so every later add fails and every lookup
				// reports the id as absent.
				mDownloadAsyncTaskArray = null;
				mUnZipAsyncTaskArray.clear();
				mUnZipAsyncTaskArray = null;
				mContentsGetResultCallbackArray.clear();
				mContentsGetResultCallbackArray = null;
				mContentsGetProcTypeArray.clear();
				mContentsGetProcTypeArray = null;
				mContentsIdArray.clear();
				mContentsIdArray = null;
			}
		}
	}

	//*************************非同期ダウンロード基本機能***********************
	/**
	 * コンテンツのIDをもとにパッケージをダウンロードする
	 * @param id リクエストID
	 * @param contentsId コンテンツのID
	 * @param url コンテンツのURL
	 * @param downloadFilePath ダウンロードのパス
	 * @param listener パッケージ解凍完了後のコールバック
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 * @return true:ダウンロード成功,false:ダウンロード失敗
	 */
	public boolean requestDownloadPackage(String id, String contentsId, String url, String downloadFilePath, ContentsGetResultCallback listener,ProgressBar bar, TextView text){
		// Registration runs entirely under the lock. The completion callbacks take the same lock,
		// so they never see an id that is only partly registered. An id stays taken until its
		// final notification clears it.
		synchronized (mDownloadLock) {

			//すでに同じIDの要求が来ていた場合は登録されていないので失敗する
			if(isContentsGetProcTypeExist(id)){
				return false;
			}

			//配列への登録処理がエラーになった場合は処理失敗
			if(!addConntentsGetProcType(id,REQUEST_TYPE.PACKAGE)){
				return false;
			}

			if(!addContentsId(id,contentsId)){
				return false;
			}

			// PACKAGE first downloads a string, which is parsed for the zip URL. The zip itself is
			// fetched by a second requestDownload in downloadCompleteCallback under the same id.
			boolean downloadResult = requestDownload(id,url,downloadFilePath,listener,bar,text,DownloadAsyncTask.PROC_TYPE.DOWNLOAD_STRING);

			return downloadResult;
		}
	}


	/**
	 * サムネイル1をダウンロードさせる
	 * @param id リクエストID
	 * @param contentsId コンテンツのID
	 * @param url コンテンツのURL
	 * @param downloadFilePath ダウンロードのパス
	 * @param listener パッケージ解凍完了後のコールバック
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 * @return true:ダウンロード成功,false:ダウンロード失敗
	 */
	public boolean requestDowonloadThumbnail1(String id,String contentsId, String url, String downloadFilePath, ContentsGetResultCallback listener,ProgressBar bar, TextView text){

		return requestDownloadThumbnail(id,contentsId,url,downloadFilePath,listener,bar,text,REQUEST_TYPE.THUMBNAIL1);

	}

	/**
	 * サムネイル2をダウンロードさせる
	 * @param id リクエストID
	 * @param contentsId コンテンツのID
	 * @param url コンテンツのURL
	 * @param downloadFilePath ダウンロードのパス
	 * @param listener パッケージ解凍完了後のコールバック
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 * @return true:ダウンロード成功,false:ダウンロード失敗
	 */
	public boolean requestDowonloadThumbnail2(String id,String contentsId, String url, String downloadFilePath, ContentsGetResultCallback listener,ProgressBar bar, TextView text){

		return requestDownloadThumbnail(id,contentsId,url,downloadFilePath,listener,bar,text,REQUEST_TYPE.THUMBNAIL2);

	}

	/**
	 * サムネイルダウンロード
	 * @param id リクエストID
	 * @param contentsId コンテンツのID
	 * @param url コンテンツのURL
	 * @param downloadFilePath ダウンロードのパス
	 * @param listener パッケージ解凍完了後のコールバック
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 * @param procType 要求種別
	 * @return true:ダウンロード成功,false:ダウンロード失敗
	 */
	private boolean requestDownloadThumbnail(String id,String contentsId, String url, String downloadFilePath, ContentsGetResultCallback listener,ProgressBar bar, TextView text,REQUEST_TYPE procType){
		synchronized (mDownloadLock) {

			//すでに同じIDの要求が来ていた場合は登録されていないので失敗する
			if(isContentsGetProcTypeExist(id)){
				return false;
			}

			//配列への登録処理がエラーになった場合は処理失敗
			if(!addConntentsGetProcType(id,procType)){
				return false;
			}

			if(!addContentsId(id,contentsId)){
				return false;
			}

			// Thumbnails also start with a string download. The image is fetched in a second step
			// once the string has been parsed.
			boolean downloadResult = requestDownload(id,url,downloadFilePath,listener,bar,text,DownloadAsyncTask.PROC_TYPE.DOWNLOAD_STRING);

			return downloadResult;
		}
	}


	/**
	 * コンテンツのリスト一覧をダウンロードする
	 * @param id リクエストID
	 * @param contentsId コンテンツのID
	 * @param url コンテンツのURL
	 * @param listener ダウンロード完了後のコールバック
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 * @return true:ダウンロード成功,false:ダウンロード失敗
	 */
	public boolean requestDownloadContentsList(String id,String contentsId, String url, ContentsGetResultCallback listener, ProgressBar bar, TextView text){
		synchronized (mDownloadLock) {

			//すでに同じIDの要求が来ていた場合は登録されていないので失敗する
			if(isContentsGetProcTypeExist(id)){
				return false;
			}

			//配列への登録処理がエラーになった場合は処理失敗
			if(!addConntentsGetProcType(id,REQUEST_TYPE.CONTENTS_LIST)){
				return false;
			}

			if(!addContentsId(id,contentsId)){
				return false;
			}

			// The contents list is only a string download, so no file path is given.
			boolean downloadResult = requestDownload(id,url,"",listener,bar,text,DownloadAsyncTask.PROC_TYPE.DOWNLOAD_STRING);

			return downloadResult;
		}
	}

	/**
	 * 非同期ダウンロードを実行する
	 * @param id リクエストID
	 * @param url コンテンツのURL
	 * @param downloadFilePath ダウンロードのパス
	 * @param listener ダウンロード完了後のコールバック
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 * @param procType ダウンロードタスクの要求種別
	 * @return true:ダウンロード処理に成功,false:ダウンロード処理に失敗
	 */
	private boolean requestDownload(String id, String url, String downloadFilePath, ContentsGetResultCallback listener,ProgressBar bar, TextView text,DownloadAsyncTask.PROC_TYPE procType){

		//IDのチェック
		//IDが重複した場合リクエストに応答しない
		if(isDownloadAsyncTaskExist(id)){
			// An id that still has a task is refused. The two-step flows remove the previous task
			// entry before calling this again.
			return false;
		}
		//コンテンツ取得完了時のコールバック登録
		if(!addDownloadResultCallback(id,listener)){
			// The listener is stored per id so the completion callbacks can find it. The task
			// itself only knows this manager.
			return false;
		}

		GeneralLibrary.debugLog("download:ダウンロードタスクを起動");
		GeneralLibrary.debugLog("download:id:"+id);
		GeneralLibrary.debugLog("download:url:"+url);
		GeneralLibrary.debugLog("download:downloadFilePath:"+downloadFilePath);
		GeneralLibrary.debugLog("download:procType:"+procType);

		//非同期ダウンロードを起動
		DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask();
		downloadAsyncTask.setDownloadResultCallback(this);
		downloadAsyncTask.setProgressBar(bar);
		downloadAsyncTask.setTextView(text);
		// THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queueing on the
		// default serial executor. The proc type is passed as its enum name, e.g.
		// "DOWNLOAD_STRING".
		downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,id,url,downloadFilePath,procType.toString());

		// The task is registered after it starts. Every caller holds mDownloadLock and the
		// callbacks synchronize on it too, so no callback can look up this id before the put.
		return addDownloadAsyncTask(id,downloadAsyncTask);
	}

	/**
	 * ダウンロードタスクが存在するかチェック
	 * @param id リクエストID。キーになる
	 * @return true:既に存在する,false:存在しない
	 */
	private boolean isDownloadAsyncTaskExist(String id){
		if(mDownloadAsyncTaskArray == null){
			return false;
		}

		return mDownloadAsyncTaskArray.containsKey(id);
	}

	/**
	 * 非同期解凍タスクが存在するかチェック
	 * @param id リクエストID。キーになる
	 * @return true:既に存在する,false:存在しない
	 */
	private boolean isUnZipAsyncTaskExist(String id){
		if(mUnZipAsyncTaskArray == null){
			return false;
		}

		return mUnZipAsyncTaskArray.containsKey(id);
	}

	/**
	 * コンテンツ取得の要求種別が存在するかチェック
	 * @param id リクエストID。キーになる
	 * @return true:既に存在する,false:存在しない
	 */
	private boolean isContentsGetProcTypeExist(String id){
		if(mContentsGetProcTypeArray == null){
			return false;
		}

		return mContentsGetProcTypeArray.containsKey(id);
	}

	/**
	 * コンテンツのIDが存在するかチェック
	 * @param id リクエストID。キーになる
	 * @return true:既に存在する,false:存在しない
	 */
	private boolean isContentsIdExist(String id){
		if(mContentsIdArray == null){
			return false;
		}

		return mContentsIdArray.containsKey(id);
	}

	/**
	 * コンテンツ取得完了時のコールバックが存在するかチェック
	 * @param id リクエストID。キーになる
	 * @return true:既に存在する,false:存在しない
	 */
	private boolean isDownloadResultCallbackExist(String id){
		if(mContentsGetResultCallbackArray == null){
			return false;
		}

		return mContentsGetResultCallbackArray.containsKey(id);
	}

	/**
	 * 非同期ダウンロードリストにアイテムを追加
	 * @param id リクエストID。キーになる
	 * @param downloadAsyncTask DownloadAsyncTaskオブジェクト
	 * @return true:成功,false:失敗
	 */
	private boolean addDownloadAsyncTask(String id, DownloadAsyncTask downloadAsyncTask){
		//リストが初期化されていないので失敗
		if(mDownloadAsyncTaskArray == null){
			return false;
		}
		//すでにそのIDがレジストリに存在した場合は失敗
		if(mDownloadAsyncTaskArray.containsKey(id)){
			return false;
		}
		mDownloadAsyncTaskArray.put(id,downloadAsyncTask);
		return true;
	}

	/**
	 * 解凍タスク挿入
	 * @param id リクエストID。キーになる
	 * @param unzipAsyncTask UnZipAsyncTaskオブジェクト
	 * @return true:成功,false:失敗
	 */
	private boolean addUnZipAsyncTask(String id,UnZipAsyncTask unzipAsyncTask){
		//リストが初期化されていないので失敗
		if(mUnZipAsyncTaskArray == null){
			return false;
		}
		//すでにそのIDがレジストリに存在した場合は失敗
		if(mUnZipAsyncTaskArray.containsKey(id)){
			return false;
		}
		mUnZipAsyncTaskArray.put(id,unzipAsyncTask);
		return true;
	}

	/**
	 * コンテンツ取得の処理種別を追加
	 * @param id リクエストID。キーになる
	 * @param procType 処理種別
	 * @return true:成功,false:失敗
	 */
	private boolean addConntentsGetProcType(String id,REQUEST_TYPE procType){
		//リストが初期化されていないので失敗
		if(mContentsGetProcTypeArray == null){
			return false;
		}
		//すでにそのIDがレジストリに存在した場合は失敗
		if(mContentsGetProcTypeArray.containsKey(id)){
			return false;
		}
		mContentsGetProcTypeArray.put(id,procType);
		return true;
	}

	/**
	 * コンテンツのIDを追加
	 * @param id リクエストID。キーになる
	 * @param contentsId コンテンツのID
	 * @return true:成功,false:失敗
	 */
	private boolean addContentsId(String id,String contentsId){
		//リストが初期化されていないので失敗
		if(mContentsIdArray == null){
			return false;
		}
		//すでにそのIDがレジストリに存在した場合は失敗
		if(mContentsIdArray.containsKey(id)){
			return false;
		}
		mContentsIdArray.put(id,contentsId);
		return true;
	}

	/**
	 * リクエストに対応したコンテンツ取得完了時のコールバックを追加
	 * @param id リクエストID。キーになる
	 * @param listener コンテンツ取得処理が完了した時のコールバックインターフェイス。キャンセルした場合もコールされる。
	 * @return true:成功,false:失敗
	 */
	private boolean addDownloadResultCallback(String id, ContentsGetResultCallback listener){
		//リストが初期化されていないので失敗
		if(mContentsGetResultCallbackArray == null){
			return false;
		}
		//すでにそのIDがレジストリに存在した場合は失敗
		if(mContentsGetResultCallbackArray.containsKey(id)){
			return false;
		}
		mContentsGetResultCallbackArray.put(id,listener);

		return true;
	}

	/**
	 * 非同期ダウンロード処理をキャンセル
	 * @param id リクエストID。キーになる
	 * @return true:成功,false:失敗
	 */
	public boolean cancelRequestDownload(String id){

		GeneralLibrary.debugLog("DownloadManager:cancelRequestDownload");
		GeneralLibrary.debugLog("id:" + id);

		//スレッドセーフ
		synchronized (mDownloadLock) {
			//リストが初期化されていないので失敗
			if(mDownloadAsyncTaskArray == null){
				return false;
			}
			//すでにそのIDがレジストリに存在しない場合は失敗
			if(!isDownloadAsyncTaskExist(id)){
				return false;
			}

			DownloadAsyncTask task  = mDownloadAsyncTaskArray.get(id);
			//タスクがnullでない場合のみキャンセル
			if(task != null) {
				// cancel(true) may interrupt the worker thread. The map entry stays;
				// initializeProcStatus removes it when the cancel notification arrives.
				task.cancel(true);
			}
		}

		return true;
	}

	/**
	 * 非同期解凍処理をキャンセル
	 * @param id リクエストID。キーになる
	 * @return true:成功,false:失敗
	 */
	public boolean cancelRequestUnzip(String id){

		GeneralLibrary.debugLog("DownloadManager:cancelRequestUnzip");
		GeneralLibrary.debugLog("id:" + id);

		//スレッドセーフ
		synchronized (mDownloadLock) {
			//リストが初期化されていないので失敗
			if(mUnZipAsyncTaskArray == null){
				return false;
			}
			//すでにそのIDがレジストリに存在しない場合は失敗
			if(!isUnZipAsyncTaskExist(id)){
				return false;
			}

			UnZipAsyncTask task  = mUnZipAsyncTaskArray.get(id);
			//タスクがnullでない場合のみキャンセル
			if(task != null) {
				// The unzip entry also stays here and is removed by initializeProcStatus in
				// onUnZipCanceled.
				task.cancel(true);
			}
		}

		return true;
	}

	/**
	 * 非同期ダウンロードリストから要素を削除
	 * @param id リクエストID。キーになる
	 * @return true:成功,false:失敗
	 */
	private boolean deleteDownloadAsyncTaskArray(String id){
		//リストが初期化されていないので失敗
		if(mDownloadAsyncTaskArray == null){
			return false;
		}
		//キーが存在しない場合は失敗
		if(!isDownloadAsyncTaskExist(id)){
			return false;
		}
		mDownloadAsyncTaskArray.remove(id);
		return true;
	}

	/**
	 * 非同期解凍リストから要素を削除
	 * @param id リクエストID。キーになる
	 * @return true:成功,false:失敗
	 */
	private boolean deleteUnzipAsyncTaskArray(String id){
		//リストが初期化されていないので失敗
		if(mUnZipAsyncTaskArray == null){
			return false;
		}
		//キーが存在しない場合は失敗
		if(!isUnZipAsyncTaskExist(id)){
			return false;
		}
		mUnZipAsyncTaskArray.remove(id);
		return true;
	}

	/**
	 * コンテンツ取得の処理種別リストから要素を削除
	 * @param id リクエストID。キーになる
	 * @return true:成功,false:失敗
	 */
	private boolean deleteContentsGetProcTypeArray(String id){
		//リストが初期化されていないので失敗
		if(mContentsGetProcTypeArray == null){
			return false;
		}
		//キーが存在しない場合は失敗
		if(!isContentsGetProcTypeExist(id)){
			return false;
		}
		mContentsGetProcTypeArray.remove(id);
		return true;
	}

	/**
	 * コンテンツのIDを削除
	 * @param id リクエストID。キーになる
	 * @return true:成功,false:失敗
	 */
	private boolean deleteContentsId(String id){
		//リストが初期化されていないので失敗
		if(mContentsGetProcTypeArray == null){
			return false;
		}
		//キーが存在しない場合は失敗
		if(!isContentsIdExist(id)){
			return false;
		}
		mContentsIdArray.remove(id);
		return true;
	}

	/**
	 * コンテンツ取得完了コールバックの要素を削除
	 * @param id リクエストID。キーになる
	 * @return 常にfalse
	 */
	private boolean deleteDownloadResultCallback(String id){
		//リストが初期化されていないので失敗
		if(mContentsGetResultCallbackArray == null){
			return false;
		}
		//キーが存在しない場合は失敗
		if(!isDownloadResultCallbackExist(id)){
			return false;
		}
		mContentsGetResultCallbackArray.remove(id);
		return false;
	}

	/**
	 * 非同期ダウンロードオブジェクトの取得完了コールバックを設定
	 * @param id リクエストID
	 * @param callback ダウンロード結果のコールバック
	 * @return true:成功,false:失敗
	 */
	public boolean setDownloadResultCallback(String id,DownloadResultCallback callback){
		synchronized (mDownloadLock) {
			DownloadAsyncTask downloadAsyncTask = getDownloadAsyncTask(id);
			if(downloadAsyncTask != null){
				// Passing null detaches the task from its result callback.
				downloadAsyncTask.setDownloadResultCallback(callback);
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * 非同期ダウンロードオブジェクトのプログレスバーを設定
	 * @param id リクエストID
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @return true:成功,false:失敗
	 */
	public boolean setProgressBar(String id,ProgressBar bar){
		synchronized (mDownloadLock) {
			DownloadAsyncTask downloadAsyncTask = getDownloadAsyncTask(id);
			if(downloadAsyncTask != null){
				downloadAsyncTask.setProgressBar(bar);
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * 非同期ダウンロードオブジェクトのテキストを設定
	 * @param id リクエストID
	 * @param text 文字列内容を表示するためのオブジェクト
	 * @return true:成功,false:失敗
	 */
	public boolean setTextView(String id,TextView text){
		synchronized (mDownloadLock) {
			DownloadAsyncTask downloadAsyncTask = getDownloadAsyncTask(id);
			if(downloadAsyncTask != null){
				downloadAsyncTask.setTextView(text);
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * 非同期ダウンロードタスクの取得
	 * @param id リクエストID。キーになる
	 * @return ダウンロードタスクオブジェクト。失敗時にnull
	 */
	private DownloadAsyncTask getDownloadAsyncTask(String id){
		if(!isDownloadAsyncTaskExist(id)){
			return null;
		}

		return mDownloadAsyncTaskArray.get(id);
	}
	/**
	 * リクエストに対応したコンテンツ取得処理の処理種別を取得
	 * @param id リクエストID。キーになる
	 * @return 処理種別。存在しない場合はnull
	 */
	private REQUEST_TYPE getContentsGetProcType(String id){
		if(!isContentsGetProcTypeExist(id)){
			return null;
		}

		return mContentsGetProcTypeArray.get(id);
	}

	/**
	 * リクエストに対応したコンテンツのIDを取得
	 * @param id リクエストID。キーになる
	 * @return コンテンツのID
	 */
	private String getContentsId(String id){
		if(!isContentsIdExist(id)){
			return null;
		}

		return mContentsIdArray.get(id);
	}

	/**
	 * リクエストに対応したコンテンツ取得完了時のコールバックを取得
	 * @param id リクエストID。キーになる
	 * @return ContentsGetResultCallbackインターフェイス
	 */
	private ContentsGetResultCallback getDownloadResultCallback(String id){
		if(!isDownloadResultCallbackExist(id)){
			return null;
		}

		return mContentsGetResultCallbackArray.get(id);
	}


	//***********************非同期ダウンロード終了時のコールバック********************
	/**
	 * ダウンロード完了通知（ファイル受信）
	 * @param id リクエストID
	 * @param downloadFile ダウンロードしたファイル
	 * @param procType 処理要求種別
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 */
	@Override
	public void downloadCompleteCallback(String id, File downloadFile,DownloadAsyncTask.PROC_TYPE procType, ProgressBar bar, TextView text) {
		synchronized (mDownloadLock) {
			GeneralLibrary.debugLog("download:ダウンロード成功");
			GeneralLibrary.debugLog("download:id:"+id);
			GeneralLibrary.debugLog("download:downloadFile:"+downloadFile);
			GeneralLibrary.debugLog("download:procType:"+procType);

			//要求種別の取得
			REQUEST_TYPE requestType = getContentsGetProcType(id);

			//リクエストタイプで場合分け
			switch(requestType){

				case CONTENTS_LIST:
					break;
				case PACKAGE:
					//コンテンツIDの取得
					String contentsId = getContentsId(id);
					// Unzip goes into a temporary "<contentsId>_work" directory that
					// onUnZipCompleted renames. With save dir "/data/save/" and contents id "42"
					// this is "/data/save/42_work". The save dir must end with a separator.
					String zipWorkDir = MoeContentsManager.getInstance().getLocalSaveDir() + contentsId + "_work";
					// Task and callback entries are kept while unzipping, because onUnZipCompleted
					// reads the callback before clearing the id.
					GeneralLibrary.debugLog("download:パッケージの解凍を開始");
					GeneralLibrary.debugLog("download:id:"+id);
					GeneralLibrary.debugLog("download:downloadFile.getPath():"+downloadFile.getPath());
					GeneralLibrary.debugLog("download:zipWorkDir:"+zipWorkDir);
					//パッケージ解凍タスク
					UnZipAsyncTask unZipAsyncTask = new UnZipAsyncTask(id,downloadFile.getPath(),zipWorkDir,bar,this);
					//解凍タスク実行
					unZipAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					//解凍タスク登録
					addUnZipAsyncTask(id,unZipAsyncTask);

					break;
				case THUMBNAIL1:
				{
					// Read before initializeProcStatus removes the id's entries. Clearing before
					// notifying lets the listener reuse the same id.
					String thumbnalId = getContentsId(id);
					ContentsGetResultCallback packageCallback = getDownloadResultCallback(id);
					//ダウンロード・ユーザー選択リクエストの終了処理
					initializeProcStatus(id);

					//サムネイル1の取得結果を通知
					packageCallback.thumbnail1GetCallback(id, thumbnalId, downloadFile.getPath());

					break;
				}
				case THUMBNAIL2:
				{
					// Same order as THUMBNAIL1: read, clear, then notify.
					String thumbnalId = getContentsId(id);
					ContentsGetResultCallback packageCallback = getDownloadResultCallback(id);
					//ダウンロード・ユーザー選択リクエストの終了処理
					initializeProcStatus(id);

					//サムネイル2の取得結果を通知
					packageCallback.thumbnail2GetCallback(id, thumbnalId, downloadFile.getPath());

					break;
				}
			}

		}
	}

	/**
	 * メンバ変数削除系関数
	 * @param id リクエストID。削除キーになる。
	 */
	private void initializeProcStatus(String id){
		//ダウンロード・ユーザー選択リクエストの終了処理
		setDownloadResultCallback(id,null);
		setProgressBar(id, null);
		setTextView(id, null);

		//非同期タスクに関するデータの削除
		deleteDownloadAsyncTaskArray(id);
		//コンテンツ取得完了コールバックに関するデータの削除
		deleteDownloadResultCallback(id);
		//コンテンツ取得要求に関するデータの削除
		deleteContentsGetProcTypeArray(id);
		//コンテンツIDに関するデータの削除
		deleteContentsId(id);

		//パッケージ解凍に関するデータの削除
		deleteUnzipAsyncTaskArray(id);
	}

	/**
	 * ダウンロード完了通知
	 * @param id リクエストID
	 * @param downloadFilePath ダウンロードしたファイルのパス
	 * @param downloadString ダウンロードした文字列
	 * @param procType 処理要求種別
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 */
	@Override
	public void downloadCompleteCallback(String id, String downloadFilePath,String downloadString,DownloadAsyncTask.PROC_TYPE procType, ProgressBar bar, TextView text) {
		synchronized (mDownloadLock) {
			GeneralLibrary.debugLog("download:ダウンロード成功");
			GeneralLibrary.debugLog("download:id:"+id);
			GeneralLibrary.debugLog("download:downloadFilePath:"+downloadFilePath);
			GeneralLibrary.debugLog("download:procType:"+procType);

			//要求種別・コールバック・コンテンツIDの取得
			REQUEST_TYPE requestType = getContentsGetProcType(id);
			// All three are read up front because every branch below deletes entries before
			// notifying.
			ContentsGetResultCallback callback = getDownloadResultCallback(id);
			String contentsId = getContentsId(id);

			//リクエストタイプで場合分け
			switch(requestType){
				// The state is cleared first, then the downloaded string is handed to the
				// listener.
				case CONTENTS_LIST://コンテンツ一覧を取得の場合
				{
					//ダウンロード・ユーザー選択リクエストの終了処理
					initializeProcStatus(id);

					//コンテンツ一覧の取得結果を通知
					callback.contentsListGetCallback(downloadString);
					break;
				}
				case PACKAGE://パッケージ取得の場合
				{
					GeneralLibrary.debugLog("download:downloadCompleteCallback");
					GeneralLibrary.debugLog("download:id:"+id);
					GeneralLibrary.debugLog("download:downloadFilePath:"+downloadFilePath);
					// Only the task and callback entries are removed, since requestDownload
					// refuses an id that still has them. Proc type and contents id must stay so
					// the zip completion still resolves to PACKAGE.
					GeneralLibrary.debugLog("download:downloadString:"+downloadString);
					//非同期タスクに関するデータの削除
					deleteDownloadAsyncTaskArray(id);
					//コンテンツ取得完了コールバックに関するデータの削除
					deleteDownloadResultCallback(id);

					//zipファイルダウンロードURL取得のために解析
					ServerPropertyObject spo = MoeCommunicationXmlParser.GetXmlResultPropertyData(downloadString);

					//パースの成功・失敗により処理を変える
					if(spo != null) {
						GeneralLibrary.debugLog("download:パッケージのダウンロードを開始");
						//値をチェックして正常であればzipファイルのダウンロードを行う
						//URLを元にファイルをダウンロードする
						//次のダウンロードに備え、コールバックのデータ登録
						GeneralLibrary.debugLog("download:spo.getValue():"+spo.getValue());
						// The second step reuses the same id, callback and views, so progress
						// keeps showing on the same bar. The zip arrives in the File overload.
						requestDownload(id,spo.getValue(), downloadFilePath, callback, bar, text, DownloadAsyncTask.PROC_TYPE.DOWNLOAD_ZIP_FILE);
					}else{
						//ダウンロード・ユーザー選択リクエストの終了処理
						setDownloadResultCallback(id,null);
						// The task and callback entries are already gone, so removing proc type
						// and contents id here frees the id completely before the failure is
						// reported.
						setProgressBar(id,null);
						setTextView(id,null);

						deleteContentsGetProcTypeArray(id);
						deleteContentsId(id);

						//コンテンツ取得失敗のコールバック通知
						callback.contentsGetFailCallback(id, contentsId);
					}
					break;
				}
				//サムネイルの場合
				case THUMBNAIL1:
				{
					//非同期タスクに関するデータの削除
					deleteDownloadAsyncTaskArray(id);
					//コンテンツ取得完了コールバックに関するデータの削除
					deleteDownloadResultCallback(id);

					//画像ファイルダウンロードURL取得のために解析
					ServerPropertyObject spo = MoeCommunicationXmlParser.GetXmlResultPropertyData(downloadString);

					//値をチェックして正常であれば画像ファイルのダウンロードを行う
					//URLを元にファイルをダウンロードする
					if(spo != null) {
						// The image is fetched with the same id and arrives in the File overload's
						// THUMBNAIL1 case.
						requestDownload(id,spo.getValue(), downloadFilePath, callback, bar, text, DownloadAsyncTask.PROC_TYPE.DOWNLOAD_IMAGE_FILE);

					}else{
						//ダウンロード・ユーザー選択リクエストの終了処理
						setDownloadResultCallback(id,null);
						// A null path in the thumbnail callback below signals that no image was
						// obtained.
						setProgressBar(id,null);
						setTextView(id,null);

						deleteContentsGetProcTypeArray(id);
						deleteContentsId(id);

						//コンテンツ取得失敗のコールバック通知
						callback.thumbnail1GetCallback(id, contentsId, null);
					}
					break;
				}
				//サムネイルの場合
				case THUMBNAIL2:
				{
					//非同期タスクに関するデータの削除
					deleteDownloadAsyncTaskArray(id);
					//コンテンツ取得完了コールバックに関するデータの削除
					deleteDownloadResultCallback(id);

					//画像ファイルダウンロードURL取得のために解析
					ServerPropertyObject spo = MoeCommunicationXmlParser.GetXmlResultPropertyData(downloadString);

					//値をチェックして正常であれば画像ファイルのダウンロードを行う
					//URLを元にファイルをダウンロードする
					if(spo != null) {
						// The image arrives in the File overload's THUMBNAIL2 case.
						requestDownload(id,spo.getValue(), downloadFilePath, callback, bar, text, DownloadAsyncTask.PROC_TYPE.DOWNLOAD_IMAGE_FILE);

					}else{
						//ダウンロード・ユーザー選択リクエストの終了処理
						setDownloadResultCallback(id,null);
						setProgressBar(id,null);
						setTextView(id,null);

						deleteContentsGetProcTypeArray(id);
						deleteContentsId(id);

						//コンテンツ取得失敗のコールバック通知
						callback.thumbnail2GetCallback(id, contentsId, null);
					}
					break;
				}
				default:break;
			}
		}
	}

	/**
	 * ダウンロード失敗通知
	 * @param id リクエストID
	 * @param bar フルバーの進行状況を表示するためのオブジェクト
	 * @param text テキストの進行状況を表示するためのオブジェクト
	 */
	@Override
	public void downloadFailedCallback(String id,ProgressBar bar,TextView text) {
		// Contents id and callback are read before initializeProcStatus, which deletes them.
		synchronized (mDownloadLock) {
			GeneralLibrary.debugLog("download:ダウンロード失敗");
			GeneralLibrary.debugLog("download:id:"+id);

			//コンテンツID取得
			String contentId = getContentsId(id);
			//コールバックのインターフェイス取得
			ContentsGetResultCallback callback = getDownloadResultCallback(id);
			//コンテンツ取得依頼中のステータス初期化
			initializeProcStatus(id);

			//コンテンツ取得失敗時のコールバック呼び出し
			callback.contentsGetFailCallback(id, contentId);

		}
	}

	/**
	 * ダウンロードキャンセル通知
	 * @param id リクエストID
	 * @param procType 処理要求種別(ファイルを返す要求かダウンロードのみかの判断)
	 */
	@Override
	public void downloadCancelCallback(String id, DownloadAsyncTask.PROC_TYPE procType) {
		synchronized (mDownloadLock) {
			GeneralLibrary.debugLog("download:ダウンロードキャンセル");
			GeneralLibrary.debugLog("download:id:"+id);
			GeneralLibrary.debugLog("download:procType:"+procType);

			//コンテンツID取得
			String contentId = getContentsId(id);
			//コールバック取得
			ContentsGetResultCallback callback = getDownloadResultCallback(id);

			//ダウンロード・ユーザー選択リクエストの終了処理
			initializeProcStatus(id);

			// The callback may already be gone, e.g. after terminate() nulled the maps. In that
			// case only the cleanup runs.
			if(callback != null) {
				//コンテンツ要求キャンセル時のコールバック呼び出し
				callback.contentsGetCancell(id, contentId);
			}
		}
	}


	//********************************解凍処理完了コールバック**********************************
	/**
	 * 解凍処理成功の通知
	 * @param id リクエストID
	 */
	@Override
	public void onUnZipCompleted(String id){
		synchronized (mDownloadLock) {
			GeneralLibrary.debugLog("download:解凍に成功");
			GeneralLibrary.debugLog("download:id:"+id);

			// Callback and contents id must be read before initializeProcStatus removes them.
			ContentsGetResultCallback callback = getDownloadResultCallback(id);
			String contentId = getContentsId(id);
			// With save dir "/data/save/" and contents id "42" the expected file is
			// "/data/save/42/42.xml".
			String filePath = MoeContentsManager.getInstance().getLocalSaveDir() + contentId + "/" + contentId + ".xml";

			//解凍ファイルのリネーム(一時フォルダXXXXX_workからXXXXXにリネーム)
			String workDir = MoeContentsManager.getInstance().getLocalSaveDir() + contentId + "_work/";
			String dataDir = MoeContentsManager.getInstance().getLocalSaveDir() + contentId + "/";
			// The rename runs before the state is cleared and its result is not checked. A failed
			// rename surfaces as the missing-xml check below.
			renameDir(workDir, dataDir);

			//ダウンロード・ユーザー選択リクエストの終了処理
			initializeProcStatus(id);

			// Without a contents id there is no registered request, so nothing is notified.
			if(contentId == null){
				return;
			}

			//解凍成功かつファイルが存在しない場合も失敗とみなす。
			if(!new File(filePath).exists()){
				//コンテンツ取得失敗のコールバック通知
				callback.contentsGetFailCallback(id,contentId);
			}else {
				//コンテンツ取得成功のコールバック通知
				callback.packageGetCallback(id, contentId, filePath);
			}
		}
	}

	/**
	 * ディレクトリリネーム
	 * @param fromDir 元のディレクトリ
	 * @param toDir 変更後のディレクトリ名
	 */
	private boolean renameDir(String fromDir, String toDir){
		boolean result = false;

		//新しい方のフォルダの削除
		result = deleteDir(toDir);
		if(!result){
			return false;
		}
		//フォルダの移動
		File fromFileDir = new File(fromDir);
		File toFileDir = new File(toDir);

		result = fromFileDir.renameTo(toFileDir);

		if(!result){
			return false;
		}

		return true;//リネーム成功
	}

	/**
	 * ディレクトリ削除
	 * 引数に指定されたディレクトリとその中のファイル・サブフォルダを削除する
	 * @param path ディレクトリ名
	 * @return 常にtrue
	 */
	private boolean deleteDir (String path){
		File dir = new File(path);

		if (dir.exists()){
			// Subfolders are emptied first, since File.delete returns false for a directory that
			// still has content; that result is ignored.
			String[] file_name = dir.list();

			//ファイルがある場合削除する
			for(int i=0; i<file_name.length; i++){
				if(new File(dir,file_name[i]).isDirectory()) deleteDir(new File(dir,file_name[i]).getPath());
				new File(dir,file_name[i]).delete();
			}

			dir.delete();
		}
		return true;
	}


	/**
	 * 解凍処理失敗の通知
	 * @param id リクエストID
	 * @param errString エラー文字列
	 */
	@Override
	public void onUnZipFailed(String id, String errString){
		synchronized (mDownloadLock) {
			GeneralLibrary.debugLog("download:解凍に失敗");
			GeneralLibrary.debugLog("download:id:"+id);
			GeneralLibrary.debugLog("download:err:"+errString);

			//コンテンツ取得依頼中のステータス初期化
			ContentsGetResultCallback callback = getDownloadResultCallback(id);
			// Read before initializeProcStatus, which deletes the id's entries.
			String contentId = getContentsId(id);
			initializeProcStatus(id);

			// Without a contents id there is no registered request, so nothing is notified.
			if(contentId == null){
				return;
			}

			//コンテンツ取得失敗時のコールバック呼び出し
			callback.contentsGetFailCallback(id, contentId);
		}
	}

	/**
	 * 解凍処理キャンセルの通知
	 * @param id リクエストID
	 */
	@Override
	public void onUnZipCanceled(String id){
		synchronized (mDownloadLock) {
			GeneralLibrary.debugLog("download:解凍キャンセル");
			GeneralLibrary.debugLog("download:id:"+id);

			//コンテンツ取得依頼中のステータス初期化
			ContentsGetResultCallback callback = getDownloadResultCallback(id);
			// Read before initializeProcStatus clears them. A null contents id means no cancel
			// notification is sent.
			String contentId = getContentsId(id);
			initializeProcStatus(id);

			if(contentId == null){
				return;
			}

			//コンテンツ取得キャンセル時のコールバック呼び出し
			callback.contentsGetCancell(id, contentId);
		}
	}
}
