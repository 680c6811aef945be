/*
 * Names when an interstitial is shown and which network serves it.
 */
package jp.jalravan.moealarm.ad.interstitial;

public class InterstitialADDef
{
	public enum EXPOSURE_TIMING_KIND
	{
		STARTUP, // アプリ起動時
		BACK_KEY_IS_PRESSED // 戻るボタンが押された時
	}

	public enum AD_KIND
	{
		I_MOBILE
	}
}
