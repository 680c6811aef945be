package jp.jalravan.moealarm;

import android.os.SystemClock;

/**
 * Seconds since the last startTimer(). A timer that was never started reports an elapsed time
 * longer than any the callers wait for. Used from the UI thread and from worker threads.
 */
public class ElapsedTimer {
	private long startTime = -1;	// 開始時刻(ms)、未開始は-1

	public synchronized void startTimer() {
		startTime = SystemClock.elapsedRealtime();
	}

	public synchronized float elapsed() {
		if (startTime < 0) {
			return Float.MAX_VALUE;
		}
		return (SystemClock.elapsedRealtime() - startTime) / 1000.0f;
	}
}
