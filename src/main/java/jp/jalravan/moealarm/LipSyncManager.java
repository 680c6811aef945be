/*
 * Process-wide singleton that picks which mouth frame to draw while lip sync is active.
 * startLipSync arms an ElapsedTimer, and getMouthIndex advances the index by one each time at
 * least LIP_SYNC_INTERVAL seconds have passed, wrapping back to 0. endLipSync stops it. All
 * methods are synchronized on the instance.
 */
package jp.jalravan.moealarm;

public class LipSyncManager
{
	private final float			LIP_SYNC_INTERVAL					= 0.10f; // 口パク間隔(sec)
	private float 				prevLipSyncTime 					= 0.0f;	 // 最後に口パクした時間
	private int         		prevMouthIndex 						= 0;	 // 最後の口パクのインデックス
	private ElapsedTimer 		lipSyncTimer 						= null;	 // 口パクを見るタイマー
	
	private boolean 			lipSyncFlag							= false; // 口パクON・OFF
    private static final LipSyncManager instance = new LipSyncManager();
    private LipSyncManager() {};
    
    // インスタンスを返す
    public static synchronized LipSyncManager getInstance()
    {
		return instance;
    }
	
	// 口パク開始
	public synchronized void startLipSync()
	{
		lipSyncFlag = true;
		
		prevLipSyncTime = 0.0f;
		
		lipSyncTimer = new ElapsedTimer();
		lipSyncTimer.startTimer();
	}
	
	// 口パク終了
	public synchronized void endLipSync()
	{
		lipSyncFlag = false;
		
		prevLipSyncTime = 0.0f;
		
		lipSyncTimer = null;
	}
	
	// 口パクかどうか
	public synchronized boolean isLipSync()
	{
		return lipSyncFlag;
	}
	
	// 口パクのインデックスを返す
	public synchronized int getMouthIndex(int mouthCount)
	{
		// 口パク中じゃない場合は0
		if (lipSyncFlag == false)
		{
			return 0;
		}
		
		// 口パクが0秒目の場合は0
		if (prevLipSyncTime == 0.0f)
		{
			// A stored time of 0.0 marks the first call after startLipSync. That call records the
			// current elapsed time and shows frame 0.
			prevLipSyncTime = lipSyncTimer.elapsed();
			prevMouthIndex = 0;
			return 0;
		}
		
		// 口パクのタイミングに達した場合
		if (lipSyncTimer.elapsed() - prevLipSyncTime >= LIP_SYNC_INTERVAL)
		{
			prevMouthIndex++;
			prevLipSyncTime = lipSyncTimer.elapsed();
			
			// With a mouthCount of 1 or less, the index always falls back to 0.
			if (prevMouthIndex > mouthCount - 1)
			{
				prevMouthIndex = 0;
			}
		}
		
		return prevMouthIndex;
	}
}
