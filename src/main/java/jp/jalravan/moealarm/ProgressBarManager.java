/*
 * Single shared holder for the download gauge: two scaled gauge images, their fixed draw
 * positions, a progress value and an update flag. initialize must run before getGaugeInrBitmap,
 * which reads the inner image. Each call returns a new inner bitmap whose width is scaled by
 * progressValue/100 and whose height is unchanged. All accessors are synchronized on the instance,
 * so values written on one thread are seen on another.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

import jp.jalravan.utility.GeneralLibrary;

public class ProgressBarManager {

	static public int PROGRESS_MAX = 100;
	static private final ProgressBarManager instance = new ProgressBarManager();

	private int progressValue;  //各値は 0 - 100
	private boolean updateProgress;

	private Bitmap gaugeBitmap;
	private Bitmap gaugeInrBitmap;
	private Point gaugePoint;
	private Point gaugeInrPoint;

	/**
	 * コンストラクタ
	 */
	private ProgressBarManager() {

		this.progressValue = 0;
		this.updateProgress = false;

		this.gaugeBitmap = null;
		this.gaugeInrBitmap = null;

		// Fixed coordinates, not scaled by the draw scale in this class.
		this.gaugePoint = new Point(13, 440);
		this.gaugeInrPoint = new Point(32, 453);
	}


	/**
	 * インスタンス取得
	 * @return
	 */
	static synchronized public ProgressBarManager getInstance() {
		return instance;
	}

	/**
	 * プログレスバー初期化
	 * @param ctx
	 */
	public void initialize(Context ctx){

    	if(ctx == null) { return; }

    	// Both gauge images are scaled by the same draw scale, so they stay matched in size.
    	double scale = GeneralManager.getInstance().getResImageDrawScale();
		//画像スケーリング
		this.gaugeBitmap = GeneralLibrary.scallingBitmap(
			ctx.getResources(),
			R.drawable.gauge,
			scale
		);
		this.gaugeInrBitmap = GeneralLibrary.scallingBitmap(
				ctx.getResources(),
				R.drawable.gauge_inr,
				scale
		);
	}

	synchronized public Bitmap getGaugeBitmap() {
		return this.gaugeBitmap;
	}

	/**
	 * Returns a new bitmap on each call, so callers get a fresh image every time. For example,
	 * progressValue 25 with a 200 px wide inner image gives a 50 px wide result.
	 */
	synchronized public Bitmap getGaugeInrBitmap() {

		//姿勢オブジェクトを生成
		Matrix matrix = new Matrix();

		//拡大縮小倍率設定
		matrix.setScale(
				this.progressValue / 100.0f,
				1
		);

		//ビットマップに対して、姿勢オブジェクトを適用
		Bitmap bitmapTrans = Bitmap.createBitmap(
				this.gaugeInrBitmap,
				0,
				0,
				gaugeInrBitmap.getWidth(),
				gaugeInrBitmap.getHeight(),
				matrix,
				true
		);

		return bitmapTrans;
	}

	synchronized public Point getGaugePoint() {
		return this.gaugePoint;
	}

	synchronized public Point getGaugeInrPoint() {
		return this.gaugeInrPoint;
	}

	/**
	 * Stored unchanged, so keeping the 0 to 100 range is up to the caller.
	 */
	synchronized public void setProgressValue(int value) {
		this.progressValue = value;
	}

	synchronized public int getProgressValue() {
		return this.progressValue;
	}

	/**
	 * Only stored and returned here; any meaning comes from the code that reads it.
	 */
	synchronized public void setUpdateProgress(boolean flg) {
		this.updateProgress = flg;
	}

	synchronized public boolean getUpdateProgress() {
		return this.updateProgress;
	}


}
