package jp.jalravan.moealarm;

/**
 * コンテンツ取得結果コールバックインターフェース
 */
public interface ContentsGetResultCallback {
	// コンテンツ一覧データの取得完了コールバック
	public void contentsListGetCallback(String result);
	
	// コンテンツパッケージの取得完了(またはキャンセル)コールバック
	public void packageGetCallback(String requestId, String contentsId, String filePath);
	
	// コンテンツ取得失敗コールバック
	public void contentsGetFailCallback(String requestId, String contentsId);
	
	// コンテンツ取得キャンセルコールバック
	public void contentsGetCancell(String requestId, String contentsId);

	//サムネイル１(New stamp)の取得完了コールバック
	public void thumbnail1GetCallback(String requestId, String contentsId, String filePath);

	//サムネイル２(特別スタンプ)の取得完了コールバック
	public void thumbnail2GetCallback(String requestId, String contentsId, String filePath);

}
