/*
 * Base view that runs a timed frame loop on a Handler and offers drawing helpers for bitmaps,
 * rectangles and text, with offsets scaled by a factor. startDraw clears stopDrawFlag and posts a
 * message. Each message calls calcProcess, invalidates so that onDraw calls drawProcess, and
 * reposts itself after handlerDelayTime, until stopDraw sets the flag and the next message ends
 * the chain. Subclasses override calcProcess and drawProcess; terminate drops the handler, so
 * startDraw must not follow it.
 */
package jp.jalravan.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;

public class MyView extends View {
	private static final boolean DEBUG_FPS = false;
	
	protected Context context = null;
	/**
	 * Milliseconds between frames; 16 gives about 60 frames a second.
	 */
	protected int handlerDelayTime = 16;				// Handler実行スレッドの遅延時間
	protected Handler handler = null;
	protected boolean stopDrawFlag = true;			// 描画停止
	/**
	 * Read from the display metrics in initialize.
	 */
	protected float scaledDensity = 0.0f;							// FONTスケーリング率
	/**
	 * Holds the drawing cache from the last getViewCapture, or null.
	 */
	protected Bitmap viewCapture = null;	
	private long mFpsCountStartTime = System.currentTimeMillis();
	private int mFramesInSecond = 0;
	private int mFps = 0;
	
	public MyView(Context context) {
		super(context);
		initialize(context);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * 初期化
	 * @param context
	 */
	protected void initialize(Context context){
		
		// DisplayMetrics
		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		// The context is cast to Activity here, so the view must be built with an Activity context
		// or construction throws ClassCastException.
		this.scaledDensity = displayMetrics.scaledDensity;
		
		setFocusable(true);
		setWillNotDraw(false);
		this.context = context;
		// The no-argument Handler binds to the constructing thread's looper, so the frame loop
		// runs on that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The flag is checked when each message arrives, so stopDraw takes effect at the
				// next frame without removing the pending message.
				if(stopDrawFlag == false){
					calcProcess();
					invalidate();

					// 次の描画を指定
					sendEmptyMessageDelayed(0, handlerDelayTime);
				}

			}
		};
	}
	
	public void terminate(){
		
		context = null;
		handler = null;
		
		// 描画停止
		stopDrawFlag = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawProcess(canvas);
	}
	
	/**
	 * 描画 計算処理 オーバライドせなやれ
	 */
	protected void calcProcess(){};
	
	/**
	 * 描画 実処理 オーバライドせなやれ
	 * @param canvas
	 */
	protected void drawProcess(Canvas canvas){};	
	
	/**
	 * fps設定
	 * @param fps
	 */
	public void setFps(int fps){
		// Uses integer division, so 60 gives 16 ms, 30 gives 33 ms, and fps 0 throws
		// ArithmeticException.
		handlerDelayTime = 1000/fps;
	}
	
	/**
	 * 描画開始
	 */
	public void startDraw(){
		GeneralLibrary.debugLog("描画開始");
		stopDrawFlag = false;
		// Each call starts its own self-reposting message chain, which lasts until the flag is
		// set.
		handler.sendEmptyMessageDelayed(0, handlerDelayTime);
	}
	
	/**
	 * 描画停止
	 */
	public void stopDraw(){
		GeneralLibrary.debugLog("描画停止");
		stopDrawFlag = true;
	}	
	
	public boolean getStopDrawFlag(){
		return stopDrawFlag;
	}	
	
	/**
	 * 描画処理
	 * @param canvas
	 * @param bitmap
	 * @param x
	 * @param y
	 * @param dx
	 * @param dy
	 */
	protected void drawCanvas(	Canvas canvas, 
													Bitmap bitmap, 
													int x, int y, 
													int dx, int dy){
		innerDrawCanvas(canvas, bitmap, x, y, dx, dy, new Paint());
	}
	
	protected void drawCanvas(	Canvas canvas, 
												Bitmap bitmap, 
												int x, int y,  
												int dx, int dy,
												int alpha){
		final Paint paint =  new Paint();
		paint.setAlpha(alpha);
		innerDrawCanvas(canvas, bitmap, x, y, dx, dy, paint);
	}
	
	protected void innerDrawCanvas(	Canvas canvas, 
													Bitmap bitmap, 
													int x, int y, 
													int dx, int dy,
													Paint paint){
		// The offset dx, dy is added to x, y without scaling.
		canvas.drawBitmap(bitmap, x + dx,  y + dy, paint);
	}		
	
	protected void drawCanvasScaling(Canvas canvas, 
														Bitmap bitmap, 
														int x, int y, 
														double scaling){
		drawCanvasScaling(canvas, bitmap, x, y, 0, 0, scaling);
	}

	protected void drawCanvasScaling(Canvas canvas,
													Bitmap bitmap,
													int x, int y,
													int dx, int dy,
													double scaling){
		innerDrawCanvasScaling(canvas, bitmap, x, y, dx, dy, new Paint(), scaling);		
	}
	
	protected void drawCanvasScaling(Canvas canvas,
													Bitmap bitmap,
													int x, int y, 
													int dx, int dy,
													int alpha,
													double scaling){
		final Paint paint = new Paint();
		paint.setAlpha(alpha);
		innerDrawCanvasScaling(canvas, bitmap, x, y, dx, dy, paint, scaling);
	}
	
	public HashMap<String, Float> drawCanvasScalingRtnSize(Canvas canvas,
			Bitmap bitmap,
			int x, int y, 
			int dx, int dy,
			int alpha,
			double scaling){
		final Paint paint = new Paint();
		paint.setAlpha(alpha);
		innerDrawCanvasScaling(canvas, bitmap, x, y, dx, dy, paint, scaling);
		HashMap<String, Float> rtnVal = new HashMap<String, Float>();
		// Returns the bitmap size divided by scaling under keys "x" and "y", so 300 by 150 at 1.5
		// gives 200 and 100; the bitmap itself is drawn unscaled.
		rtnVal.put("x", (float) (bitmap.getWidth() / scaling));
		rtnVal.put("y", (float) (bitmap.getHeight() / scaling));
		return rtnVal;
	}	
	
	/**
	 * bitmap描画 innner
	 * @param canvas
	 * @param bitmap
	 * @param x
	 * @param y
	 * @param dx
	 * @param dy
	 */
	private void innerDrawCanvasScaling(Canvas canvas, 
														Bitmap bitmap, 
														int x, int y, 
														int dx, int dy, 
														Paint paint,
														double scaling){
		// Only the offset is scaled, not the base point or the bitmap: x 10, dx 20 and scaling 1.5
		// draw at 40.
		final float tempX = (float)(x + dx * scaling);
		final float tempY = (float)(y + dy * scaling);
		
		try {
			canvas.drawBitmap(bitmap, tempX, tempY, paint);
		} catch (NullPointerException e) {
			// A NullPointerException from drawing is only logged, and only while debug logging is
			// on.
			GeneralLibrary.debugLog(e.getLocalizedMessage());
			GeneralLibrary.debugLog(e.getMessage());
			GeneralLibrary.debugLog(e.toString());
		} 
	}
	
	/**
	 * 
	 * @param canvas
	 * @param rect
	 * @param color
	 */
	protected void drawRect(Canvas canvas, Rect rect, int color, int alpha){
		
		if(canvas == null || rect == null) return;
		
		// ペイントを指定
		final Paint p = new Paint();
		// Calling setAlpha after setColor replaces the color's own alpha.
		p.setColor(color);
		p.setAlpha(alpha);
		
		// 描画
		canvas.drawRect(rect, p);		
	}
	
	public void drawTextScaling(Canvas canvas, 
										String text, 
										float fontSize,
										int x, int y, 
										int dx, int dy,
										int color,
										int alpha,
										double scaling){
		// 改行コードで分解
		String[] sepText1 = text.split("\r\n");
		String[] sepText2 = text.split("\n");
		String[] sepText3 = text.split("\r");
		
		// "\r\n" is tried first so that CRLF text splits cleanly; splitting on "\n" first would
		// leave a trailing "\r" on each line.
		if(sepText1.length > 1){				// 改行が合った場合
			drawMultiLineTextScaling(canvas, sepText1, fontSize, x, y, dx, dy, color,alpha, scaling);
		}else if(sepText2.length > 1){			// 改行が合った場合
			drawMultiLineTextScaling(canvas, sepText2, fontSize, x, y, dx, dy, color,alpha, scaling);	
		}else if(sepText3.length > 1){			// 改行が合った場合
			drawMultiLineTextScaling(canvas, sepText3, fontSize, x, y, dx, dy, color,alpha, scaling);	
		}else{
			// 通常の描画
			drawSingleLineTextScaling(canvas, text, fontSize, x, y, dx, dy, color,alpha, scaling);
		}	
	}
	
	
	protected void drawMultiLineTextScaling(Canvas canvas, 
														String[] sepText, 
														float fontSize,
														int x, int y, 
														int dx, int dy,
														int color, 
														int alpha,
														double scaling){
		
		int renewDy = dy;
		
		for(String singleLineText : sepText){
			
			// Empty lines are skipped without moving down, so blank lines between text collapse.
			if(singleLineText.equals("")) continue;
			
			drawSingleLineTextScaling(canvas, singleLineText, fontSize, x, y, dx, renewDy, color,alpha, scaling);
			// The int offset grows by the unscaled font size, truncated at each step: a size of
			// 12.5 gives offsets 0, 12 and 24 for the first three lines.
			renewDy += fontSize;
		}
	}
	
	protected void drawSingleLineTextScaling(Canvas canvas, 
															String text, 
															float fontSize,
															int x, int y, 
															int dx, int dy,
															int color,
															int alpha,
															double scaling){

		// テキストを描画
		final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);	
		p.setAlpha(alpha);
		p.setTextSize((float)(fontSize * scaling));
		p.setColor(color);
		final double tempX = x + dx * scaling;
		// The baseline sits at dy plus fontSize, so dy marks the line's top; y 100, dy 0, fontSize
		// 20 and scaling 1.5 give size 30 and baseline 130.
		final double tempY = y + (dy + fontSize) * scaling;

		canvas.drawText(text,(float)tempX, (float)tempY, p); 
	}	
	
	
	// viewのcapture画像を取得
	public void getViewCapture(){
		viewCapture = null;
		// Turning the cache off discards the old one, so getDrawingCache builds a fresh capture of
		// the current content.
		setDrawingCacheEnabled(false);
		setDrawingCacheEnabled(true);
		viewCapture = getDrawingCache();		
	}
	
	/**
	 * view capture画像クリア
	 */
	public void clearViewCapture(){
		viewCapture = null;
	}
	
	//// デバグ ////
	// fps算出
	private int getFps() {
		long now = System.currentTimeMillis();
		long elapsedTime = now - mFpsCountStartTime;
		if (elapsedTime >= 1000) {
			mFps = mFramesInSecond;
			mFramesInSecond = 0;
			mFpsCountStartTime = now;
		}
		mFramesInSecond++;

		return mFps;
	}		
}
