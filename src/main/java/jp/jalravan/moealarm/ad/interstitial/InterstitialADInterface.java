/*
 * Receives the network and the timing when an interstitial closes.
 */
package jp.jalravan.moealarm.ad.interstitial;

public interface InterstitialADInterface
{
	public void onAdClosed(InterstitialADDef.AD_KIND adKind, InterstitialADDef.EXPOSURE_TIMING_KIND kind, boolean isClosed);
}
