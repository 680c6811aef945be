/*
 * Shows one AdstirMraidView banner inside a ViewGroup that the caller supplies. Call
 * setParentAdView before startAd; without a parent, showAd returns early and no banner is added.
 * startAd creates the view once and adds it only if the parent has no children. stopAd hides the
 * parent, removes the banner and drops its reference, so the next startAd builds a new banner.
 * release runs stopAd, then empties and forgets the parent.
 */
package jp.jalravan.moealarm.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.jalreza.webview.AdstirMraidView;

import jp.jalravan.utility.GeneralLibrary;

public class BannerADManager
{
	/**
	 * Passed as the refresh argument of the AdstirMraidView constructor.
	 */
	private static final int ADSTIR_REFRESH_SEC = 30;

	//AdStirのmedia_id
	private static final  String ADSTIR_MEDIA_ID = "YOUR_ADSTIR_MEDIA_ID";

	//広告スポットID
	private static final int ADSTIR_SPOT_NO = 1;

	private int mHeight;
	private AdstirMraidView mAdstirMraidView = null;
	private ViewGroup mParentAdView = null;

	public BannerADManager(Context context)
	{
		// A 50 dp row height converted to pixels, used as the banner height so it matches the
		// 320x50 ad size.
		mHeight = (int)GeneralLibrary.convDp2Px(context, 50.0);
	}

	/**
	 * Expects a parent view to have been set, because the parent is emptied and then cleared.
	 */
	public void release(Context context)
	{
		stopAd(context);
		mParentAdView.removeAllViews();
		mParentAdView = null;
	}

	public void startAd(Activity activity)
	{
		initializeAdstir(activity);
		showAd();
	}

	public void stopAd(Context context)
	{
		unShowAd();
		terminateAdstirAd(context);
	}

	public void setParentAdView(ViewGroup parentAdView)
	{
		mParentAdView = parentAdView;
	}

	private boolean showAd()
	{
		if (mParentAdView == null)
			return false;

		mParentAdView.setVisibility(View.VISIBLE);
		// A parent that already holds a child is taken as already showing the banner, so the
		// banner is never added twice.
		if (1 <= mParentAdView.getChildCount())
			return false;

		return showAdstirAd();
	}

	private void unShowAd()
	{
		if (mParentAdView != null)
			mParentAdView.setVisibility(View.GONE);
		unShowAdstirAd();
	}

	private void initializeAdstir(Activity activity)
	{
		// Keeps an existing banner, so repeated startAd calls do not create a second view.
		if (mAdstirMraidView != null)
			return;
		mAdstirMraidView = new AdstirMraidView(activity,ADSTIR_MEDIA_ID, ADSTIR_SPOT_NO, AdstirMraidView.AdSize.Size320x50, ADSTIR_REFRESH_SEC);
	}

	private boolean showAdstirAd()
	{
		if (mAdstirMraidView == null)
			return false;
		if (mParentAdView == null)
			return false;

		mAdstirMraidView.setVisibility(View.VISIBLE);

		// Width wraps the content and height is the fixed 50 dp pixel value.
		TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, mHeight );
		mParentAdView.addView(mAdstirMraidView, layout);

		return true;
	}

	private void unShowAdstirAd()
	{
		if (mAdstirMraidView == null)
			return;
		if (mParentAdView == null)
			return;

		mAdstirMraidView.setVisibility(View.GONE);
		mParentAdView.removeView(mAdstirMraidView);
	}

	private void terminateAdstirAd(Context context)
	{
		if (mAdstirMraidView == null)
			return;

		// Only the reference is dropped, which lets the next initializeAdstir build a fresh
		// banner.
		mAdstirMraidView = null;
	}
}
