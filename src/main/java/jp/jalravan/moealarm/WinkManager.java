/*
 * Drives random eye blinks through a synchronized singleton. proceed starts a run of one or two
 * blink cycles, with odds of 1 in 199 per call, unless the character sleeps. getEyeIndex advances
 * the eye frame once per WINK_INTERVAL of the timer and ends the run after winkNum cycles.
 */
package jp.jalravan.moealarm;

import java.util.Random;

import jp.jalravan.utility.GeneralLibrary;

public class WinkManager {
	// 定数
	private final float WINK_INTERVAL = 0.1f;
	
	// 変数
	private static final WinkManager instance = new WinkManager();
	private float prevWinkTime = 0.0f;
	private int prevEyeIndex = 0;
	private ElapsedTimer winkTimer = null;
	private boolean winkFlag = false;
	private int winkNum = 0;
	private int winkCnt = 0;
	
	private WinkManager(){
	}
	public static synchronized WinkManager getInstance() {
		return( instance );
	}
	
	/* 目インデックス取得 */
	public synchronized int getEyeIndex( int maxCnt ){
		/*
		 *  瞬きによる目Index取得
		 */
		if( winkFlag == false ){
			return( 0 );	// ウィンクしていない
		}
		
		if(prevWinkTime == 0.0f){
			prevWinkTime = winkTimer.elapsed();
			prevEyeIndex = 0;
			return( prevEyeIndex );
		}
		
		// For example, with maxCnt 3 and winkNum 1 the frames go 0, 1, 2, then wrap to 0; winkCnt
		// becomes 1 and the run stops, clearing the timer.
		if( (winkTimer.elapsed() - prevWinkTime) >= WINK_INTERVAL){
			prevEyeIndex++;
			prevWinkTime = winkTimer.elapsed();
			if( prevEyeIndex > maxCnt - 1 ){
				prevEyeIndex = 0;
				this.winkCnt++;
			}
			if( this.winkCnt >= this.winkNum ){
				// 規定回数のウィンクが終わったらタイマー停止
				winkFlag = false;
				prevWinkTime = 0.0f;
				this.winkCnt = 0;
				winkTimer = null;
			}
		}
		
		return( prevEyeIndex );
	}

	/* ウィンク実行 */
	public synchronized void proceed(){
		if( CharacterManager.getInstance().getCharaPose() == GeneralManager.POSE_KIND.SLEEP ){
			return;	// 寝ているときはウィンクしない
		}

		if( winkFlag == false ){
			Random rnd = GeneralLibrary.makeRandomInstance();	// 乱数
			int winkModulo = 199;	// 0-198
			int winkJudg = rnd.nextInt( winkModulo );
			if( winkJudg == 0 ){
				// 抽選に当たるとウィンク
				winkFlag = true;
				winkTimer = new ElapsedTimer();
				winkTimer.startTimer();
				this.winkNum = rnd.nextInt(2) + 1;	// ウィンク回数 (1-2回)
			}
		}
	}
	
	/* ウィンク判定 */
	public synchronized boolean isWink(){
		return( winkFlag );
	}
}
