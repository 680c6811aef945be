/*
 * Pairs a banner image URL with the URL to use on click, both fixed at construction.
 */
package jp.jalravan.moealarm;

public class BannerInfo {

	String mImageUrl;
	String mClickUrl;
	
	public BannerInfo(String imageUrl, String clickUrl) {
		mImageUrl = imageUrl;
		mClickUrl = clickUrl;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public String getClickUrl() {
		return mClickUrl;
	}
	
}
