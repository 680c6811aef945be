/*
 * Callback contract for a banner ad that has failed to load.
 */
package jp.jalravan.moealarm.ad.banner;

public interface BannerADInterface
{
	public void onADLoadFailed();
}
