/*
 * Draws the weather-forecast screen on MyView's draw cycle: calcProcess advances character and
 * situation state, and drawProcess paints the frame. The frame holds the background, the pose,
 * costume parts, the weather board, the credit texts and the hand. Drawing stops once
 * judgThreadStop reports RUN_LIMIT, which needs drawTimer to reach THREAD_RUN_LIMIT while no wink
 * runs and no voice plays. Voice playback restarts the timer. drawProcess opens with
 * CharacterManager.waitCharaPoseSync, and each of its return paths calls notifyCharaPoseSync, so
 * every wait is paired.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyView;

/*----------------------------------------*/
/* WeatherView							  */
/*----------------------------------------*/

public class WeatherView extends MyView {
	
	// 定数
	private static final int THREAD_RUN_LIMIT = 60;					// スレッド処理停止までの経過時間上限
	/**
	 * Only RUN_LIMIT stops drawing and DURING_TALKING restarts the timer; DURING_WINK and
	 * NOT_RUN_LIMIT change nothing.
	 */
	private enum RESULT_JUDG_THREAD_STOP{							// スレッド停止判定結果
		DURING_WINK,
		DURING_TALKING,
		NOT_RUN_LIMIT,
		RUN_LIMIT,
	};
	
	// 変数
	private ElapsedTimer drawTimer;			// 天気描画タイマ
	private Rect weatherHeadAreaRect;		// 天気予報顔領域
	private Rect weatherThighsRect; 		// 天気予報太もも領域
	/**
	 * Applied to every scaled draw of the background, the character, the parts and the texts.
	 */
	private double posScalling;				// 座標スケーリング
	private Bitmap handBitmap;				// 手ビットマップ
	
	public WeatherView( Context context ){
		super( context );
	}
	
	/**
	 * In this class the two rects are only drawn as the debug overlay.
	 */
	public WeatherView( Context context, Rect headRect, Rect thighsRect ) {
		super( context );
		this.weatherHeadAreaRect = headRect;
		this.weatherThighsRect = thighsRect;
	}
	
	/* キャラクタ関連の初期化 */
	@Override
	protected void initialize( Context context ){
		super.initialize(context);
		
		this.drawTimer = new ElapsedTimer();
		
		double charaScallingRate = GeneralManager.getInstance().getCharaScallingRate();		// キャラ倍率取得
		double posRate = GeneralManager.getInstance().getPosRate();				// 座標倍率取得
		// For example, a character rate of 0.5 and a position rate of 2.0 give 1.0, so drawing
		// happens at source coordinates.
		this.posScalling = charaScallingRate * posRate;
		
		// 手読み込み
		double handScale = GeneralManager.getInstance().getResImageDrawScale();		// 画像配置用スケーリング
		// The hand uses the resource-image scale rather than posScalling, and it is later drawn
		// unscaled.
		this.handBitmap = GeneralLibrary.scallingBitmap(this.getResources(), R.drawable.hand, handScale);
	}
	
	/* 描画開始処理 */
	@Override
	public void startDraw(){
		super.startDraw();

		// タイマスタート
		drawTimer.startTimer();
	}
	
	/* 描画停止処理 */
	@Override
	public void stopDraw(){
		super.stopDraw();
	}
	
	
	/*************************************/
	/* 計算処理							 */
	/*************************************/
	@Override
	protected void calcProcess(){
		super.calcProcess();

		GeneralLibrary.debugLog( "WeatherView:calcProcess" );
		
		// スレッド終了判定
		RESULT_JUDG_THREAD_STOP judgResult = this.judgThreadStop();
		switch(judgResult) {
		case RUN_LIMIT:
			GeneralLibrary.debugLog("描画スレッド：停止");
			// stopDrawFlag is inherited from MyView; setting it here requests the stop, but the
			// rest of this pass still runs.
			stopDrawFlag = true;	// スレッド停止
			break;
		case DURING_TALKING:
			// Restarting on every pass while a voice plays means the countdown only begins after
			// playback ends.
			drawTimer.startTimer();

			break;
		default:
			break;
		}
		
		
		// データ未ロードなら処理しない
		if( GeneralManager.getInstance().getDataLoadFlag() == false ){
			return;
		}
		// キャラクタ処理
		CharacterManager.getInstance().proceed(context);
		
		// 状態管理処理
		SituationManager.getInstance().procSituation(context);
	}
	
	/********************************/
	/* 描画 						*/
	/********************************/
	@Override
	protected void drawProcess( Canvas canvas ) {
		super.drawProcess(canvas);

		GeneralLibrary.debugLog( "WeatherView:drawProcess" );
		
		CharacterManager.getInstance().waitCharaPoseSync();
		
		
		// 体の位置取得
		Point charaCanvasPos = GeneralManager.getInstance().getCharaOriginPos();
		// Without a character origin nothing is drawn at all, not even the background.
		if( charaCanvasPos == null ){
			CharacterManager.getInstance().notifyCharaPoseSync();
			return;	// キャンバス位置未取得では何も表示しない
		}
		
		/*背景描画*/
		if( GeneralManager.getInstance().getBgBitmap() != null ){
			int bg_x = 0;
			int bg_y = 0;
			Point bgCanvasPos = GeneralManager.getInstance().getBgOriginPos();	// BG原点座標
			if(bgCanvasPos != null ){
				bg_x = bgCanvasPos.x;
				bg_y = bgCanvasPos.y;
			}
			
			drawCanvasScaling( canvas, GeneralManager.getInstance().getBgBitmap(), bg_x, bg_y, posScalling );
		}

		
		// 天気予報表示中以外は何も表示しない
		if( CharacterManager.getInstance().getCharaPose() != GeneralManager.POSE_KIND.WEATHER ){
			if( this.viewCapture != null ){
				drawCanvas( canvas, viewCapture, 0, 0, 0, 0 );
			}
			CharacterManager.getInstance().notifyCharaPoseSync();
			return;
		}
		
		
		if( GeneralManager.getInstance().getDataLoadFlag() == true ){
			
			/* キャラ描画 */
			// アルファ値取得
			int drawAlpha = CharacterManager.getInstance().getCharaAlpha();
			
			Bitmap charaPoseBitmap = CharacterManager.getInstance().getCharaPoseBitmap();							// キャラポーズビットマップ
			ArrayList<CostumePartsObject> charaCostumeParts = CharacterManager.getInstance().getCharaCostumeParts();// キャラ服パーツ情報
			
			// The pose, the parts and the weather board need both values; the credit texts below
			// are drawn even when they are missing.
			if( charaPoseBitmap != null && charaCostumeParts != null ){
				// キャラのポーズ描画
				drawCanvasScaling( canvas, charaPoseBitmap, charaCanvasPos.x, charaCanvasPos.y, 0, 0, drawAlpha, posScalling);
			
				// キャラの服描画
				for( CostumePartsObject costumePartsObject : charaCostumeParts ){
					
					GeneralManager.COSTUME_PARTS_KIND partsKind = costumePartsObject.getCostumePartsKind();
					ArrayList<Bitmap> partsBitmaps = costumePartsObject.getCostumePartsMaterialBitmaps();
					Point partsPos = costumePartsObject.getDrawPos();
					
					if( partsBitmaps == null || partsPos == null ){
						continue;	// パーツ未ロード
					}
					
					int partsIndex = 0;
					// OPTION parts always use frame 0, eyes take WinkManager's frame, and mouths
					// take LipSyncManager's frame. Any other kind hits continue, which skips that
					// part in the loop.
					switch ( partsKind ) {
					case OPTION:
						partsIndex = 0;		// 口、目以外は常に0固定
						break;
					case EYE:
						partsIndex = WinkManager.getInstance().getEyeIndex( partsBitmaps.size() );
						break;
					case MOUTH:
						partsIndex = LipSyncManager.getInstance().getMouthIndex( partsBitmaps.size() );
						break;
					default:
						continue;	// その他のパーツは描画しない
					}

					Bitmap partsBitmap;
					try{
						partsBitmap = partsBitmaps.get( partsIndex );
					}
					catch( IndexOutOfBoundsException ge ){
						partsBitmap = partsBitmaps.get( 0 );
					}
					
					/* 服描画 */
					drawCanvasScaling( canvas, partsBitmap, charaCanvasPos.x, charaCanvasPos.y, partsPos.x, partsPos.y, drawAlpha, posScalling );
				}
				

				// 天気ボード描画
				WeatherBoardManager.getInstance().drawWeatherBoard(context, canvas, WeatherView.this, charaCanvasPos.x, charaCanvasPos.y, drawAlpha );
			}

			// The credit texts sit at fixed offsets from the character origin and are scaled with
			// the character.
			drawTextScaling(canvas, context.getString(R.string.weather_term), 8.0f, charaCanvasPos.x, charaCanvasPos.y, 145, 455, Color.BLACK, drawAlpha, posScalling);
			drawTextScaling(canvas, context.getString(R.string.weather_powered_by), 10.0f, charaCanvasPos.x, charaCanvasPos.y, 110, 465, Color.BLACK, drawAlpha, posScalling);
			
			/* 手描画 */
			if( GeneralManager.getInstance().getHandVisible() ){	// 撫でフラグ
				Rect handRect = GeneralManager.getInstance().getHandRect();
				if( handRect != null && handBitmap != null ){
					// Drawn at handRect's top-left in plain canvas coordinates, without
					// posScalling.
					this.drawCanvas( canvas, handBitmap, 0, 0, handRect.left, handRect.top );
				}

			}
		} else {
			// データロード中ならキャプチャ画像だけ表示
			if( this.viewCapture != null ){
				drawCanvas( canvas, viewCapture, 0, 0, 0, 0 );
			}
	
		}
		
		// デバッグ
		if( GeneralManager.DEBUG_FLAG ){
			this.drawRect(canvas, this.weatherHeadAreaRect, Color.YELLOW, 100);	// 顔領域
			this.drawRect(canvas, this.weatherThighsRect, Color.RED, 100);	// 太もも領域
		}


		CharacterManager.getInstance().notifyCharaPoseSync();
	}

	/* スレッド終了判定 */
	private RESULT_JUDG_THREAD_STOP judgThreadStop(){
		// ウィンク中は停止しない
		if(WinkManager.getInstance().isWink() == true ){
			return( RESULT_JUDG_THREAD_STOP.DURING_WINK );
		}
		// 音声再生中は停止しない
		if( VoiceManager.getInstance().isPlayingVoiceAndEndTime() == true ){
			return( RESULT_JUDG_THREAD_STOP.DURING_TALKING );
		}
		// 経過時間が上限未満なら止めない
		if( drawTimer.elapsed() < THREAD_RUN_LIMIT ) {
			return( RESULT_JUDG_THREAD_STOP.NOT_RUN_LIMIT );
		}

		return( RESULT_JUDG_THREAD_STOP.RUN_LIMIT );
	}

}
