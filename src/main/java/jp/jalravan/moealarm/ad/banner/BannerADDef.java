/*
 * Declares the enum constants that name the banner ad network.
 */
package jp.jalravan.moealarm.ad.banner;

public class BannerADDef
{
	public enum AD_KIND
	{
		ADSTIR
	}

	public enum EXPOSURE_AD_KIND
	{
		ADSTIR
	}
}
