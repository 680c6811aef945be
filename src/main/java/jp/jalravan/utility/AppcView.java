/*
 * A fixed-size, optionally image-backed View that shows an App-C cut-in when tapped. The
 * four-argument constructor sizes the view from dp, sets the background, starts an AppCCloud
 * session, prepares the cut-in and installs a click listener that calls it. terminate() finishes
 * the session and clears it, after which taps do nothing; the other constructors never start a
 * session.
 */
package jp.jalravan.utility;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableRow;

import net.dravivan.cloud.sdk.AppCCloud;

/**
 * App-C のカットインのViewです。
 * XMLからの利用を想定していません。
 * App-Cの規約に従って使用して下さい。
 */
public class AppcView extends View {

	/**
	 * Null until the four-argument constructor runs and again after terminate(); onClick and
	 * terminate both check it.
	 */
	private AppCCloud mAppCCloud		= null;	// appC のインスタンス
	
	public AppcView(Context context){
		super(context);
	}
	
	/**
	 * App-C のカットインを表示する為のViewを返します。
	 * @param activity
	 * @param set
	 */
	public AppcView(Activity activity, AttributeSet set){
		super(activity.getApplicationContext(), set);
	}
	/**
	 * App-C のカットインを表示する為のViewを返します。
	 * @param activity
	 * @param set
	 * @param defStyle
	 */
	public AppcView(Activity activity, AttributeSet set, int defStyle){
		super(activity.getApplicationContext(), set, defStyle);
	}
	
	/**
	 * App-C のカットインを表示する為のViewを返します。
	 * @param activity
	 * @param resId R.drawable.xxxx 表示したいイメージリソースのID 0を設定すると何も表示しない透過のViewになります。
	 * @param width  dpサイズを指定します。
	 * @param height dpサイズを指定します。
	 */
	public AppcView(Activity activity, int resId, int width, int height){
		super(activity.getApplicationContext());
		initialize(activity, resId, width, height);
	}
	
	private void initialize(Activity activity, int resId, int width, int height){
		// アイコンのviewの設定
		setViewSize(activity.getApplicationContext(), width, height);
		// A resId of 0 skips the background, giving a transparent view.
		setViewImage(resId);
		
		// App-C の開始
		mAppCCloud = new AppCCloud(activity);
		// The session is started and the cut-in prepared once, here, so each click only has to
		// call it.
		mAppCCloud.start();
		mAppCCloud.Ad.initCutin();
		
        // カットイン開始処理
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mAppCCloud==null){
					// AppC が終了済みなら何もしない
					return;
				}
				
				mAppCCloud.Ad.callCutin();
			}
		});
		
	}

	private void setViewSize(Context context, int width, int height){
		// レイアウトのサイズ設定
		TableRow.LayoutParams layoutParams;
		layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// dp are converted to pixels; the int cast drops any fraction, e.g. 10.5 becomes 10.
		layoutParams.height = (int) GeneralLibrary.convDp2Px(context, height);
		layoutParams.width  = (int) GeneralLibrary.convDp2Px(context, width);
		setLayoutParams(layoutParams);
	}
	
	private void setViewImage(int resid){
		// 背景のセット
		if (resid == 0) {
			return;
		}

		// Any exception, e.g. from an unknown resource ID, is ignored and the view stays without
		// an image.
		try {
			// アイコンを背景とする
			setBackgroundResource(resid);
		} catch (Exception e) {
		}		
	}

	/**
	 * 終わる時は必ずコールして下さい。appCの終了処理をコールします。
	 */
	public void terminate(){
		if(mAppCCloud==null){
			return;
		}
		mAppCCloud.finish();
		// Clearing the field makes later calls and clicks return early, so terminate() can safely
		// run twice.
		mAppCCloud=null;
	}
}
