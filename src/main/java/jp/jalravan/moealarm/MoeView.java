/*
 * Runs the alarm screen's animation through two MyView hooks: calcProcess advances state on each
 * pass, and drawProcess paints the frame. Most shared state lives in singleton managers such as
 * GeneralManager, CharacterManager, HeartManager and ProgressBarManager. calcProcess decides
 * whether the loop may stop after an idle period, drives the wake-up gauge, and moves charaState
 * between waking, switching and sleeping from the manner-mode flag. drawProcess then layers the
 * background, pose, costume parts, gauge, hearts and finally the hand or the manner-mode label,
 * chosen by charaState. drawTimer is created in initialize, so startDraw and calcProcess need
 * initialize to have run first.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Date;

import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyView;

/**
 *
 * アニメの描画制御を行うビューです。
 */
public class MoeView extends MyView{

	// スレッドを停止要求するまでの実行時間リミット（秒）
	private static final int THREAD_RUN_LIMIT = 60;
	
	// 停止判別結果
	private enum RESULT_JUDG_THREAD_STOP {
		/**
		 * Only RUN_LIMIT makes calcProcess request a stop. DURING_STARTUP, DURING_ALARM and
		 * DURING_TALKING restart drawTimer, while DURING_WINK and NOT_RUN_LIMIT leave it counting.
		 */
		DURING_STARTUP,		// 起動処理途中である
		DURING_ALARM,		// アラーム実行中
		DURING_WINK,		// wink実行中
		DURING_TALKING,		// talking中である
		NOT_RUN_LIMIT,		// リミット時間前である
		RUN_LIMIT			// リミット時間切れ
	}
	
	/**
	 * WAKING moves to SWITCHING when manner mode turns on, and SLEEPING moves to SWITCHING when it
	 * turns off. SWITCHING lasts one pass before settling on SLEEPING or WAKING according to the
	 * flag at that moment.
	 */
	public enum CHARA_STATE{
		WAKING,		// 起き上がり中、起きた状態
		SWITCHING,	// 寝て⇔起きの状態変化中
		SLEEPING,	// 寝てる状態
	}
	
	
	// 手
	private Bitmap handBitmap;
	
	// キャラ座標の拡大率
	private double mPosScalling;
	
	// 起き上がり状態
	private CHARA_STATE  charaState = CHARA_STATE.WAKING;
	
	// 描画スレッドの実行時間計測タイマー
	private ElapsedTimer drawTimer;
	
	/**
	 * コンストラクタ
	 * @param context	ビューがアタッチされるContext。
	 */
	public MoeView(Context context) {
		super(context);
	}
	
	/**
	 * 初期化処理を行う
	 * @param context	View を含む Context
	 */
    @Override
    protected void initialize(Context context) {
    	
		super.initialize(context);
		
		setFps(120);
		
		// キャラ座標の拡大率を算出。　【 リソース画像の拡大率 * 端末サイズの拡大率 】
		// Character coordinate scale is resource image scale times device scale, e.g. 0.5 * 2.0 =
		// 1.0, and every scaled draw in drawProcess uses it.
		mPosScalling = GeneralManager.getInstance().getCharaScallingRate() * GeneralManager.getInstance().getPosRate();
		
		// 手画像ロード
		handBitmap = GeneralLibrary.scallingBitmap(getResources(), R.drawable.hand, GeneralManager.getInstance().getResImageDrawScale());
		
		drawTimer = new ElapsedTimer();
		
    }
    
    
    
    /**
     * Restarting drawTimer here makes the idle window checked by judgThreadStop count from the
     * latest start.
     */
    public void startDraw(){
    	super.startDraw();
    	
    	drawTimer.startTimer();
    }
    
    public void stopDraw(){
    	super.stopDraw();
    }
    
    
    @Override
    protected void calcProcess(){
    	super.calcProcess();
    	
    	// スレッド停止判別
    	RESULT_JUDG_THREAD_STOP jtsResult = judgThreadStop();
    	// DURING_WINK and NOT_RUN_LIMIT have no case, so the timer keeps counting and a wink does
    	// not extend the idle window. RUN_LIMIT only raises the inherited stop flag; the rest of
    	// this pass still runs. This check comes before the data-load wait, so the limit applies
    	// while loading too.
    	switch(jtsResult){
    	case DURING_STARTUP:
    	case DURING_ALARM:
    	case DURING_TALKING:
    		// 起動中、アラーム中、トーク中はスレッドを止めない
    		drawTimer.startTimer();	// 実行時間リミット用のタイマーを設定しなおす
    		break;
    		
    	case RUN_LIMIT:
    		GeneralLibrary.debugLog("\u63cf\u753b\u30b9\u30ec\u30c3\u30c9\uff1a\u505c\u6b62");	// DEBUG:
    		stopDrawFlag = true;
    		break;
    	}
    	// データロード完了まで待つ
    	if( !GeneralManager.getInstance().getDataLoadFlag() )	return;
    	
    	
    	// 起床モードに応じた処理
    	switch( GeneralManager.getInstance().getWakeupMode() ){
    	// This is a one-shot setup pass. It sets the wake-up pose, resets the gauge to 0 with
    	// updating on, stops the flying heart and shows the alarm time, then switches to WAKEUPING
    	// so later passes take the next case.
    	case WAKEUP_MODE_SETTING:
    		// 起床時のキャラ状態を設定
    		CharacterManager.getInstance().setCharaStatus(
    				context, 
    				SituationManager.SITUATION_KIND.WAKE_UP_SITUATION, 
    				GeneralManager.POSE_KIND.WAKEUP, 
    				"NORMAL");
    		
    		// プログレスモード変更
    		ProgressBarManager.getInstance().setProgressValue(0);
    		ProgressBarManager.getInstance().setUpdateProgress(true);
    		
    		// 飛ぶハートを停止
    		HeartManager.getInstance().setIsFlyingHeart(false);
    		
    		// The casts expect context to be a MoeAlarmActivity. If anything here throws, the mode
    		// change is skipped and this case runs again on the next pass.
    		try{
	    		// アラーム時間を表示
	    		((MoeAlarmActivity) context).showAlarmSnoozeTime();
	    		((MoeAlarmActivity) context).showHiddenLinkButton();
	    		
	    		GeneralLibrary.debugLog("WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING");
	    		GeneralManager.getInstance().setWakeupMode(GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		break;
    		
    	// Progress rises by one per pass while updating is on, capped at GeneralManager's target.
    	// For example, value 4 with target 5 gives 5, which hits the cap, so updating turns off.
    	case WAKEUP_MODE_WAKEUPING:
    		// プログレス更新処理
    		if( ProgressBarManager.getInstance().getUpdateProgress() == true ){
    			int progressValue = ProgressBarManager.getInstance().getProgressValue();
    			progressValue++;
    			ProgressBarManager.getInstance().setProgressValue(progressValue);
    			
    			if( ProgressBarManager.getInstance().getProgressValue() >= GeneralManager.getInstance().getProgressValue() ){
    				ProgressBarManager.getInstance().setProgressValue( GeneralManager.getInstance().getProgressValue() );
    				ProgressBarManager.getInstance().setUpdateProgress(false);
    			}
    			// This is tested after the clamp. If the target is below PROGRESS_MAX, wakupProc
    			// is never reached from here.
    			if( ProgressBarManager.getInstance().getProgressValue() >= ProgressBarManager.PROGRESS_MAX ){
    				GeneralManager.getInstance().wakupProc(context, false, false);
    			}
    		}
    		break;
    	}
    	
    	// Both wake-up modes force WAKING. The appearance motion starts only when coming from
    	// SWITCHING or SLEEPING, so it does not restart every pass.
    	if(     GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_SETTING
    	     || GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING ){
    		// 起床中は起きている状態にする
    		if(charaState != CHARA_STATE.WAKING ){
    			// 登場モーション
                CharacterManager.getInstance().startAppearance(1000);
            }
    		charaState = CHARA_STATE.WAKING;
    	}else{
    		switch(charaState){
    		case WAKING:
    			// マナーモードになったら寝る状態へ切り替える
    			if(GeneralManager.getInstance().getMannerModeFlag() ){
        			CharacterManager.getInstance().setCharaStatus(
            				context, 
            				SituationManager.SITUATION_KIND.NON_SITUATION, 
            				GeneralManager.POSE_KIND.STANDUP, 
            				"NORMAL");
        			
        			// 寝てる状態に切り替わる
        			charaState = CHARA_STATE.SWITCHING;
        		}
        		break;
        		
    		case SWITCHING:
    			// The flag read in this one pass picks the next state, so manner mode turned off
    			// meanwhile goes straight back to WAKING. Clearing the hand rectangle leaves
    			// drawProcess no hand to draw until it is set again.
    			if( GeneralManager.getInstance().getMannerModeFlag() ){
    					charaState = CHARA_STATE.SLEEPING;	// 寝てる状態に
    					
    					// 手 消去
    					GeneralManager.getInstance().setHandRect(null);
    			}else{
    					charaState = CHARA_STATE.WAKING;	// 起きている状態に
    			}
        		break;
        		
    		case SLEEPING:
        		// マナーモードが解除されたら起きる状態へ切り替える
        		if( GeneralManager.getInstance().getMannerModeFlag() == false ){
        			CharacterManager.getInstance().setCharaStatus(
            				context, 
            				SituationManager.SITUATION_KIND.NON_SITUATION, 
            				GeneralManager.POSE_KIND.STANDUP, 
            				"NORMAL");
            		
        			// 起き上がり状態に変更
            		charaState = CHARA_STATE.SWITCHING;
        		}
        		break;
        		
    		}
    	}
    	
		// These run after charaState and the pose are settled, so the animations advance with this
		// pass's state.
		CharacterManager.getInstance().proceed(context);

		// 指定された状況を管理する
		SituationManager.getInstance().procSituation(context);
		
		HeartManager.getInstance().flyingHeartProceed();
		HeartManager.getInstance().progressHeartProceed();
		HeartManager.getInstance().finishHeartProceed();
		
		// 15分間隔でスヌーズ以降をTweetする。
		if( SettingManager.getInstance().getTwitterFlg() &&
				GeneralManager.getInstance().getTweetFlag() == false &&
				GeneralManager.getInstance().getSnoozeTimer() != null) {
			
			// A tweet needs Twitter on, the tweet flag clear and a snooze timer. Restarting the
			// timer after each tweet spaces tweets one interval apart.
			int limit = GeneralManager.NOT_WAKE_UP_TIME_INTERVAL;
			if(GeneralManager.DEBUG_FLAG)	limit = GeneralManager.NOT_WAKE_UP_TIME_INTERVAL_DEBUG;		// DEBUG: テスト時は60秒おき
			
			if( GeneralManager.getInstance().getSnoozeTimer().elapsed() >= limit ){
				// For example, a stored 0 gives 1 on the first tweet; the count is saved before
				// the tweet uses it.
				int sleepCnt = GeneralManager.getInstance().getSleepCnt() + 1;
				GeneralLibrary.debugLog("15\u5206\u9593\u9694\u30c4\u30a4\u30fc\u30c8 " + sleepCnt + "\u56de\u76ee");
				GeneralManager.getInstance().setSleepCnt(sleepCnt);
				
				// This builds today's date with the alarm's hour and minute and zero seconds, e.g.
				// alarm 7:30 gives 7:30:00 today; milliseconds keep the current value.
				Date alarmSnoozeDate = new Date();
				AlarmQueueObject alarmQueueObject = GeneralManager.getInstance().getDuringAlarmQueue();
				alarmSnoozeDate.setHours(alarmQueueObject.getAlarmDate().getHours());
				alarmSnoozeDate.setMinutes(alarmQueueObject.getAlarmDate().getMinutes());
				alarmSnoozeDate.setSeconds(0);
				
				TweetManager.getInstance().procTweetDate("SLEEPING", new Date(), alarmSnoozeDate, sleepCnt);
				
				GeneralManager.getInstance().getSnoozeTimer().startTimer();
			}
		}

		return;
		
    }
    
    
    /**
     * 計算処理を続行するか（スレッドを停止するか)判別する。
     * @return 処理続行判別の結果
     */
    private RESULT_JUDG_THREAD_STOP judgThreadStop(){
    	
    	// 起動処理の途中である。　計算処理を続ける
    	if( GeneralManager.getInstance().getAppStartedFlag() == false ) return RESULT_JUDG_THREAD_STOP.DURING_STARTUP;
    	
    	// wink処理中　処理を続ける
    	if( WinkManager.getInstance().isWink() ) return RESULT_JUDG_THREAD_STOP.DURING_WINK;
    	// アラーム実行中　処理を続ける
    	if( GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING ) return RESULT_JUDG_THREAD_STOP.DURING_ALARM;
    	// トーク処理中　処理を続ける
    	if( CharacterManager.getInstance().isTalking() ) return RESULT_JUDG_THREAD_STOP.DURING_TALKING;
    	
    	// 条件に合致するものがなければ、リミット判別
    	// リミット未満であれば NOT_RUN_LIMIT   リミット以上（タイマー時間切れ）ならRUN_LIMIT
    	if( drawTimer.elapsed() < THREAD_RUN_LIMIT ) return RESULT_JUDG_THREAD_STOP.NOT_RUN_LIMIT;
    	
    	// Reached only when no activity check matched and drawTimer has reached THREAD_RUN_LIMIT.
    	// The checks run in order and the first match wins, so a wink during the alarm reports
    	// DURING_WINK, which does not restart the timer.
    	return RESULT_JUDG_THREAD_STOP.RUN_LIMIT;
    }
    
    
    /**
     * Layers are painted back to front, so draw order is stacking order. Each exit must call
     * notifyCharaPoseSync to pair with the wait at the top, which is why the WEATHER branch
     * notifies before returning.
     */
    protected void drawProcess( Canvas canvas ){
    	super.drawProcess(canvas);
    	
        // 描画同期待ち
    	CharacterManager.getInstance().waitCharaPoseSync();
    	
    	if( GeneralManager.getInstance().getBgBitmap() == null ){
    		// 画像がない場合何もしない
    	}else{
    		// 背景画像を描画
    		Point bgpoint = GeneralManager.getInstance().getBgOriginPos();
    		int posX=0, posY=0;
    		if(bgpoint != null){
    			posX = bgpoint.x;
    			posY = bgpoint.y;
    		}
    		
    		drawCanvasScaling( canvas, GeneralManager.getInstance().getBgBitmap(), posX, posY, mPosScalling );
    	}
    	
        // In the WEATHER pose only the captured view, if any, is painted over the background.
        if( CharacterManager.getInstance().getCharaPose() == GeneralManager.POSE_KIND.WEATHER ){
        	// 天気評へ移動する時の画面
        	if( viewCapture != null ){
        		drawCanvas( canvas, viewCapture, 0, 0, 0, 0 );
        	}
            //描画同期通知(次の描画同期処理へ)
            CharacterManager.getInstance().notifyCharaPoseSync();
            //描画処理を抜ける
            return;
        	
        }
        
        // 以下通常の描画処理
        if( GeneralManager.getInstance().getDataLoadFlag() == false ){
        	if( viewCapture != null ){
        		drawCanvas( canvas, viewCapture, 0, 0, 0, 0 );
        	}
        }else{
    		
    		Point charaOriginPos = GeneralManager.getInstance().getCharaOriginPos();
    		
    		Bitmap poseBitmap = CharacterManager.getInstance().getCharaPoseBitmap();
    		ArrayList<CostumePartsObject> allCostumeParts = CharacterManager.getInstance().getCharaCostumeParts();
    		int autoSetAlpha = CharacterManager.getInstance().getCharaAlpha();
    		
    		
    		// The pose is drawn first, then each costume part over it with the same origin, alpha
    		// and scale, offset by the part's position; later parts cover earlier ones.
    		if( poseBitmap!=null && allCostumeParts != null ){
    			
        		drawCanvasScaling( canvas, poseBitmap, charaOriginPos.x, charaOriginPos.y , 0 , 0 , autoSetAlpha, mPosScalling );
        		
        		
        		for(CostumePartsObject costumeParts : allCostumeParts){
        			
        			GeneralManager.COSTUME_PARTS_KIND partsKind = costumeParts.getCostumePartsKind();
        			ArrayList<Bitmap> partsMaterialBitmap = costumeParts.getCostumePartsMaterialBitmaps();
        			Point partsPos = costumeParts.getDrawPos();
        			if( partsMaterialBitmap == null || partsPos == null ) continue;
        			
        			int idx = 0;
        			// Eyes take the frame chosen by WinkManager and mouths the frame chosen by
        			// LipSyncManager, both from the frame count; option parts always use frame 0.
        			switch( partsKind ){
        			case EYE:	// 目パーツ
        				idx = WinkManager.getInstance().getEyeIndex( partsMaterialBitmap.size() );
        				break;
        			case MOUTH:	// 口パーツ
        				idx = LipSyncManager.getInstance().getMouthIndex( partsMaterialBitmap.size() );
        				break;
        			case OPTION: // オプションパーツ
        				idx = 0;
        				break;
        			default:	// その他のパーツは重ね描きしない
        				continue;
        			}
        			Bitmap partsBitmap;
        			// An index outside the list falls back to frame 0, e.g. index 3 with 2 frames
        			// draws frame 0.
        			try{
        				partsBitmap = partsMaterialBitmap.get(idx);
        			}catch(IndexOutOfBoundsException e){
        				partsBitmap = partsMaterialBitmap.get(0);
        			}
        			drawCanvasScaling( canvas, partsBitmap, charaOriginPos.x, charaOriginPos.y , partsPos.x , partsPos.y , autoSetAlpha, mPosScalling );
        		}
    		}
    		
    		
            Point point;
            Bitmap bitmap;
            
            // 起こすモードの処理。
            // 現状態が起床時のモードの場合のみ描画
            if( GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING ) {
            	
            	// The gauge appears only in WAKEUPING. The frame is drawn before the fill, and the
            	// fill is skipped at progress 0.
            	bitmap = ProgressBarManager.getInstance().getGaugeBitmap();	// ゲージフレーム
            	point  = ProgressBarManager.getInstance().getGaugePoint();
            	if( bitmap != null && point != null ){
            		drawCanvasScaling(canvas, bitmap, charaOriginPos.x, charaOriginPos.y, point.x, point.y, autoSetAlpha, mPosScalling);
            	}
            	
            	if( ProgressBarManager.getInstance().getProgressValue() != 0 ){	// 進行度が0でないときのみ表示
	            	bitmap = ProgressBarManager.getInstance().getGaugeInrBitmap();	// ゲージ進行部分
	            	point  = ProgressBarManager.getInstance().getGaugeInrPoint();
	            	if( bitmap != null && point != null ){
	            		drawCanvasScaling(canvas, bitmap, charaOriginPos.x, charaOriginPos.y, point.x, point.y, autoSetAlpha, mPosScalling);
	            	}
            	}
            	
            	// 移動するハートを優先的に表示するために、ハートを先に描画
            	// 進行度ハート
            	bitmap = HeartManager.getInstance().getProgressHeartBitmap();
            	// Heart positions are floats truncated to int, e.g. 12.7 becomes 12. Hearts are
            	// drawn unscaled, unlike the pose and gauge.
            	PointF progressPointF = HeartManager.getInstance().getProgressHeartPos();
            	if( bitmap != null && progressPointF != null ){
            		drawCanvas(canvas, bitmap, charaOriginPos.x, charaOriginPos.y, (int)progressPointF.x, (int)progressPointF.y, autoSetAlpha);
            	}
            	
            	if(HeartManager.getInstance().getIsFlyingHeartVisible()){
            		// 飛んでいくハート
	            	bitmap = HeartManager.getInstance().getFlyingHeartBitmap();
	            	Point flyingPoint = HeartManager.getInstance().getFlyingHeartPos();
	            	if( bitmap != null && flyingPoint != null ){
	            		drawCanvas(canvas, bitmap, charaOriginPos.x, charaOriginPos.y, flyingPoint.x, flyingPoint.y, autoSetAlpha);
	            	}
            	}
            }
            
            
            // マナーモードの処理。
            if( charaState == CHARA_STATE.WAKING ){	// 起きている時のみ表示
            	// The hand is placed at its rectangle's top-left with no origin offset and no
            	// further scaling, since handBitmap was scaled when loaded.
            	if( GeneralManager.getInstance().getHandVisible() == true ){
                	Rect rPos = GeneralManager.getInstance().getHandRect();
                	if( rPos != null && handBitmap != null ){
                		drawCanvas( canvas, handBitmap, 0, 0, rPos.left, rPos.top );
                	}
                }
                if( HeartManager.getInstance().getIsFinishHeartVisible() ){
                	bitmap = HeartManager.getInstance().getFinishHeartBitmap();
                	PointF finishPointF = HeartManager.getInstance().getFinishHeartPos();
            		if( bitmap != null && finishPointF != null ){
            			drawCanvas(canvas, bitmap, 0, 0, (int)finishPointF.x, (int)finishPointF.y, HeartManager.getInstance().getFinishHeartAlpha());
            		}
            	}
            }else{
            	bitmap = GeneralManager.getInstance().getMannerModeTextLabel();
            	PointF pf = GeneralManager.getInstance().getMannerModeTextLabelPos();
            	drawCanvas(canvas, bitmap, 0, 0, (int)pf.x, (int)pf.y, autoSetAlpha);
            }
        }
        
        //当たり判定描画用
        if( GeneralManager.PAT_AREA_VIEW_FLAG ){
			Rect normalHeadRect = GeneralManager.getInstance().getNormalHeadAreaRect();
			Rect wakeupHeadRect = GeneralManager.getInstance().getWakeupHeadAreaRect();
			Rect chestRect = GeneralManager.getInstance().getChestAreaRect();
        	Rect thighsRect = GeneralManager.getInstance().getThighsAreaRect();
        	drawRect( canvas, normalHeadRect, Color.YELLOW, 100 );
        	drawRect( canvas, wakeupHeadRect, Color.BLUE, 100);
        	drawRect( canvas, chestRect, Color.GREEN, 100 );
        	drawRect( canvas, thighsRect, Color.RED, 100 );
        }
        
        //描画同期通知(次の描画同期処理へ)
        CharacterManager.getInstance().notifyCharaPoseSync();
    }
    

	/**
	 * This sets the state directly, and the next calcProcess pass continues the cycle from it.
	 * Leaving WAKING during a wake-up mode makes the appearance motion run again.
	 */
	public void setCharaState(CHARA_STATE charaState) {
		this.charaState = charaState;
	}
    
}
