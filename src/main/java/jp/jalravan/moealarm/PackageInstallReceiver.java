/*
 * Handles a package-install broadcast. If the installed package is in the collaboration list, its
 * costume purchase status is recorded as installed and the character draw position is updated.
 * When getAppStartingFlag is false, the list, settings, database and contents are initialized
 * first.
 */
package jp.jalravan.moealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.jalravan.utility.GeneralLibrary;

/**
 * インストール完了のブロードキャストを受け取るレシーバー
 *
 */
public class PackageInstallReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
    	GeneralLibrary.debugLog("PackageInstallReceiver context:" + context + " intent:" + intent );
    	
    	// インストールしたアプリのパッケージ名を取得
        Uri uri = intent.getData();
        if(uri == null){
        	return;
        }
        // Stripping the prefix gives the bare name, e.g. package:com.example.app becomes
        // com.example.app.
        String thisPackageName = uri.toString().replace("package:", "");
        GeneralLibrary.debugLog("packageName:" + thisPackageName);
        
        
        // The list is initialized before isCollaboApp so the lookup has data; the heavier loading
        // waits until the package is known to match.
        if(GeneralManager.getInstance().getAppStartingFlag() == false){
        	// パッケージリストの初期化
            CollaboAppManager.getInstance().initialize(context);
        }
        
        //コラボアプリのリストにあるか調べる。
        //なければ処理しない。
        if(CollaboAppManager.getInstance().isCollaboApp(thisPackageName) == false ){
        	GeneralLibrary.debugLog("\u30b3\u30e9\u30dc\u30a2\u30d7\u30ea\u3067\u306f\u306a\u3044\u3002" + thisPackageName);
        	return;
        }
        
        // 起動しているアプリの場合、処理の必要なし
        if(GeneralManager.getInstance().getAppStartingFlag() == false){
        	// 設定データの読み込み
        	SettingManager.getInstance().readSettingData(context);
        	// DBの初期化
            MoeDBManager.getInstance().initialize(context);
            // コンテンツの初期化
            MoeContentsManager.getInstance().initialize(context, false);
        }
        
        // コラボコスチュームパーツの購入状況管理に登録
        CollaboAppManager.getInstance().registerCollaboCostumePurchaseStatus(
        		context, 
        		CollaboAppManager.INSTALL_STATUS_CHECK_KIND.INSTALL, 
        		thisPackageName);
        
        // This runs after registration, so the position reflects the new purchase status.
        GeneralManager.getInstance().changeCharaDrawPosByPurchaseStatus(context);
        
        return;
    }
}
