/*
 * Reacts to a package broadcast by taking the package name from the intent data with the
 * "package:" prefix removed, so "package:com.example.app" becomes "com.example.app". When the app
 * is not running, the managers are initialized here. Only collabo app packages go on to have their
 * uninstall purchase status recorded and the chara draw position rechecked.
 */
package jp.jalravan.moealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.jalravan.utility.GeneralLibrary;

/**
 * コラボアプリアンインストール検出レシーバー
 *
 */
public class PackageUnInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		GeneralLibrary.debugLog("PackageUnInstallReceiver context:" + context + " intent:" + intent);

		//パッケージ名取得
		Uri uri = intent.getData();
		// A broadcast without data names no package, so nothing is done.
		if(uri == null) {
			return;
		}
		String packageAlldName = uri.toString();
		String packageName = packageAlldName.replace("package:", "");
		GeneralLibrary.debugLog("packageName:" + packageName);

		// When the app is not running, only CollaboAppManager is initialized first, because
		// isCollaboApp needs it. The heavier setting, DB and contents setup waits until the
		// package is known to be a collabo app.
		if(!GeneralManager.getInstance().getAppStartingFlag()) {
			CollaboAppManager.getInstance().initialize(context);
		}
		if(!CollaboAppManager.getInstance().isCollaboApp(packageName)) {
			GeneralLibrary.debugLog("コラボアプリではない。" + packageName);
			return;
		}

		if(!GeneralManager.getInstance().getAppStartingFlag()) {
			//設定読み出し
			SettingManager.getInstance().readSettingData(context);
			//DB初期化
			MoeDBManager.getInstance().initialize(context);
			//コンテンツ初期化
			MoeContentsManager.getInstance().initialize(context, false);
		}

		//購入フラグ処理
		CollaboAppManager.getInstance().registerCollaboCostumePurchaseStatus(
				context,
				CollaboAppManager.INSTALL_STATUS_CHECK_KIND.UNINSTALL,
				packageName
		);

		//キャラ位置変更チェック
		GeneralManager.getInstance().changeCharaDrawPosByPurchaseStatus(context);
	}
}
