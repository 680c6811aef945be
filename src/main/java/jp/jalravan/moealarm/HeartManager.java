/*
 * Drives three timer-based heart animations as state machines, each advanced one step by repeated
 * proceed calls. The first flies a heart in a straight line from a given start point to the gauge.
 * The second pulses the gauge heart by swelling and shrinking it, and the third grows a heart
 * about the display centre while it fades. Positions, scale rates and alpha live in the shared
 * singleton and are read back through getters that return scaled bitmaps and top-left draw
 * positions. initialize must run first, and the end of a flight starts the gauge pulse and asks
 * ProgressBarManager to update; public getters, setters and proceed methods synchronize on the
 * instance.
 */
package jp.jalravan.moealarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import jp.jalravan.utility.GeneralLibrary;

/**
 * 思い入れのハートを管理
 */
public class HeartManager {
    //シングルトン
    private static final HeartManager instance = new HeartManager();

    //思い入れビーム
    private boolean isFlyingHeart = false;          //思い入れハート発生中か否かのフラグ
    /**
     * Current step of the flight state machine. It starts at NOT_FLYING and only
     * flyingHeartProceed changes it.
     */
    private FLYING_HEART_STATUS heartFlyingStatus = FLYING_HEART_STATUS.NOT_FLYING;   //思い入れのハート発生状況
    private Bitmap flyingHeartBitmap = null;        //思い入れハート画像
    private Bitmap finishHeartBitmap = null;        //言葉完了時のハート画像
    private Bitmap progressHeartBitmap = null;      //思い入れゲージへのハート画像
    private int flyingHeartDuration = 0;        //ハートビームの飛ぶ際の時間
    private int finishHeartDuration = 0;        //完了時ハートの持続時間
    private int progressHeartDuration = 0;      //思い入れゲージのハート拡大/縮小時の持続時間

    private Point flyingHeartStartPos = null;        //ハートビーム開始位置
    private Point flyingHeartEndPos = null;          //ハートビーム終点位置
    /**
     * Direction from start to end with length 1, recomputed at each launch; start (0,0) and end
     * (30,40) give (0.6, 0.8).
     */
    private PointF unitVec = null;                   //ハートビームの単位ベクトル
    private Point flyingHeartPos = null;                  //ハートの現在位置

    /**
     * A new timer is created at each launch, so elapsed time is measured from that launch.
     */
    private ElapsedTimer flyingHeartTimer = null; //ハートビームの移動タイマー
    private double flyingHeartDist = 0.0;               //ハートビームの移動距離
    private boolean isFlyingHeartVisible = false;   //ハートビームを表示するか否かのフラグ

    //思い入れゲージのハート
    private boolean isProgressHeartBeating = false;             //ゲージのハートを点滅するか否かのフラグ
    private PROGRESS_HEART_STATUS progressHeartStatus = PROGRESS_HEART_STATUS.NOT_BEATING; //ゲージに表示するハートの現在状況
    private ElapsedTimer progressHeartTimer = null;       //表示ハート点滅時のタイマー
    /**
     * Scale applied to the gauge heart bitmap. During a pulse it stays between 1.0 and 1.5, and it
     * is set to 1.0 at the pulse's end.
     */
    private double progressHeartRate = 1.0;                         //表示ハートの拡大率
    private PointF progressHeartPos = null;                    //ゲージに表示するハートの現在位置

    private final double PROGRESS_HEART_SWELL_RATE = 1.5;     //思い入れゲージのハート拡大率

    //言葉入力完了時の画像
    private FINISH_HEART_STATUS finishHeartStatus = FINISH_HEART_STATUS.NOT_SWELL;   //言葉入力完了時のハート状況
    /**
     * Scale of the finish heart. It grows from near 0 toward 20 during SWELL and stays at 20
     * afterwards until the next start resets it to 1.0.
     */
    private double finishHeartRate = 1.0;       //完了時ハートの拡大率
    private boolean isFinishHeartVisible = false;  //完了時ハートの表示が必要か否かのフラグ
    private ElapsedTimer finishHeartTimer = null;      //完了時ハートの拡大/縮小時のタイマー
    /**
     * Opacity of the finish heart, reset to full at each start and then taken from
     * GeneralManager.calculationAlpha.
     */
    private int finishHeartAlpha = 255;                 //完了時ハートの透明度
    /**
     * The finish heart grows to 20 times the bitmap size, and reaching this value ends the swell.
     */
    private final double FINISH_HEART_MAX_SWELL_RATE = 20.0;  //完了時ハートの最大拡大率
    private final int FINISH_HEART_ALPHA_MAX = 255;           //完了時ハートの透明度

    /**
     * Display centre in pixels, set in initialize; the finish heart is drawn centred on it.
     */
    private Point displayCenterPos = null;      //画面中心位置



    private HeartManager() {
    }

    /**
     * Returns the eagerly created singleton, so every caller shares one animation state.
     */
    public static synchronized HeartManager getInstance() {
        return instance;
    }

    //初期化
    public void initialize(Context context, int flyingHeartDuration, int finishHeartDuration, int progressHeartDuration) {
        // With a null context all state is left unchanged, so before any successful call the
        // getters return null bitmaps and positions.
        if (context == null) {
            return;
        }

        this.flyingHeartDuration = flyingHeartDuration;  //飛んでいくハート持続時間
        this.progressHeartDuration = progressHeartDuration; //表示ハート持続時間
        this.finishHeartDuration = finishHeartDuration;     //完成時ハート持続時間は別個

        double img_scalling = GeneralManager.getInstance().getResImageDrawScale();
        double chara_scalling = GeneralManager.getInstance().getCharaScallingRate();

        // The three hearts share one scaled bitmap. Scaling for the gauge and finish hearts is
        // applied per call through createBitmap rather than stored.
        flyingHeartBitmap = GeneralLibrary.scallingBitmap(context.getResources(), R.drawable.heart_l, img_scalling);
        progressHeartBitmap = flyingHeartBitmap;
        finishHeartBitmap = flyingHeartBitmap;
        //下部の思い入れゲージの座標
        Point tmp_gauge_pos = ProgressBarManager.getInstance().getGaugePoint();
        int pos_rate = GeneralManager.getInstance().getPosRate();
        // The gauge point is offset by (1,4) and multiplied by the character scale and the
        // position rate. Gauge (10,20) with scale 2.0 and rate 3 gives (66,144), which is both the
        // gauge heart position and the flight end point.
        float x_gauge_pos = (float) ((tmp_gauge_pos.x + 1) * chara_scalling * pos_rate);
        float y_gauge_pos = (float) ((tmp_gauge_pos.y + 4) * chara_scalling * pos_rate);

        progressHeartPos = new PointF(x_gauge_pos, y_gauge_pos);
        // Truncated to int because the flight is computed with integer Points.
        flyingHeartEndPos = new Point((int)x_gauge_pos, (int)y_gauge_pos);

        // context must be an Activity, because it is cast to reach the window manager; any other
        // Context throws ClassCastException.
        int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Integer halves, so a width of 1081 gives a centre x of 540.
        this.displayCenterPos = new Point(w / 2, h / 2);
    }

    @Override
    public void finalize() {
        finishHeartBitmap = null;
        flyingHeartBitmap = null;
        progressHeartBitmap = null;
    }

    //思い入れ
    public synchronized void setIsFlyingHeart(boolean is_flying_heart) {
        // Setting true only requests a flight. The flight starts on the next flyingHeartProceed
        // call, and the state machine clears the flag when the flight ends.
        isFlyingHeart = is_flying_heart;
    }
    public synchronized boolean getIsFlyingHeart() {
        return isFlyingHeart;
    }
    public synchronized FLYING_HEART_STATUS getFlyingHeartStatus() {
        return heartFlyingStatus;
    }
    public synchronized void setFlyingHeartStartPos(Point start_pos) {
        // A null start is ignored and the previous start point is kept.
        if (start_pos == null) {
            return;
        }
        flyingHeartStartPos = start_pos;
    }
    //飛んでいくハートの位置
    public synchronized Point getFlyingHeartPos() {
        // Null until the first flight starts; once a flight has finished it holds the end point.
        return flyingHeartPos;
    }
    public synchronized Bitmap getFlyingHeartBitmap() {
        return flyingHeartBitmap;
    }

    /**
     * Advances the flight by one step per call. initialize and setFlyingHeartStartPos must come
     * before setIsFlyingHeart(true), since both endpoints feed the direction and distance computed
     * at launch.
     */
    public synchronized void flyingHeartProceed() {

        switch (heartFlyingStatus) {
            //飛んでいるハートなし
            case NOT_FLYING:
                //飛んでいるハートなし
                if (isFlyingHeart == true) {
                    heartFlyingStatus = FLYING_HEART_STATUS.FLYING;
                    isFlyingHeartVisible = true; //ハートビーム表示必要

                    flyingHeartTimer = new ElapsedTimer();
                    flyingHeartTimer.startTimer();  //timer開始

                    //開始座標と終点座標より単位ベクトル・距離を求める
                    unitVec = calculationUnitVector(flyingHeartStartPos,flyingHeartEndPos);
                    flyingHeartDist = GeneralManager.getInstance().calculationDist(flyingHeartStartPos, flyingHeartEndPos);
                    // The first position reported is the start point itself, the same object that
                    // was passed in.
                    flyingHeartPos = flyingHeartStartPos;
                }
                break;
            //ハートが飛んでいる状態
            case FLYING:
                //ハートビームの現在座標を計算
                Point tmp_pos = calculationFlyingHeartNowPos(flyingHeartStartPos, unitVec, flyingHeartDist, flyingHeartDuration, flyingHeartTimer);
                //ハートビームが終点に到着した否かを判断
                if (judgMoveComplete(tmp_pos, flyingHeartEndPos, unitVec) == true) {
                    //ハートビーム終点に到達したのでflowの終了処理へ
                    heartFlyingStatus = FLYING_HEART_STATUS.FLYING_END;
                    // Snapping to the exact end point hides any overshoot, since the computed
                    // point can pass the end between steps.
                    flyingHeartPos = flyingHeartEndPos;
                } else {
                    flyingHeartPos = tmp_pos;
                }
                break;
            //ハートビームの飛行が終了したので状態確認を終了に変更
            case FLYING_END:
                // This extra state gives one more call in which the heart is still visible at the
                // end point before visibility is cleared.
                heartFlyingStatus = FLYING_HEART_STATUS.NOT_FLYING;
                isFlyingHeart = false;
                isFlyingHeartVisible = false;
                //思い入れゲージのハートアニメーションを開始
                isProgressHeartBeating = true;
                // Chains the flight into the gauge animation. progressHeartProceed picks up the
                // beating flag on its next call.
                ProgressBarManager.getInstance().setUpdateProgress(true);
                break;
            default:
                break;
        }
    }


    public synchronized boolean getIsFlyingHeartVisible() {
        return isFlyingHeartVisible;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    ///
    ///   PrivateMethod
    ///
    ///////////////////////////////////////////////////////////////////////////////////
    //ハートの移動完了判定
    protected boolean judgMoveComplete(Point now_pos, Point end_pos, PointF unitVec) {
        // An axis counts as done once the point reaches or passes the end in the direction of
        // travel, and a zero component counts as positive. With unit (0.6,-0.8) and end (30,-40),
        // point (31,-41) is complete but (31,-39) is not; null inputs count as not complete.
        boolean ret = false;
        if (now_pos == null || end_pos == null || unitVec == null) {
            return ret;
        }
        boolean x_complete;
        boolean y_complete;

        if (unitVec.x >= 0.0f) {
            x_complete = (now_pos.x >= end_pos.x)? true: false;
        } else {
            x_complete = (now_pos.x <= end_pos.x)? true: false;
        }

        if (unitVec.y >= 0.0f) {
            y_complete = (now_pos.y >= end_pos.y)? true: false;
        } else {
            y_complete = (now_pos.y <= end_pos.y)? true: false;
        }

        if (x_complete == true && y_complete == true) {
            ret = true;
        }

        return ret;
    }

    //ハートの現在位置を計算
    private Point calculationFlyingHeartNowPos(Point start_pos, PointF unit_vec, double dist, int duration, ElapsedTimer timer) {
        if (start_pos == null || unit_vec == null || timer == null) {
            // Null inputs yield the origin rather than null.
            return new Point(0,0);
        }
        double moving_dist = 0.0;       //移動距離
        // elapsed() is scaled by 1000 and truncated so that it is in the same units as duration.
        // The point is the start plus the elapsed fraction of dist along the unit vector: dist 50,
        // duration 1000 and elapsed 500 move 25 along (0.6,0.8), so start (0,0) becomes (15,20).
        int elapsed_time = (int)(timer.elapsed() * 1000.0f);

        moving_dist = dist * ((double)elapsed_time / (double)duration);

        // Each axis is truncated separately, so the heart moves in whole pixels.
        int now_x_pos = start_pos.x + (int)(moving_dist * unit_vec.x);
        int now_y_pos = start_pos.y + (int)(moving_dist * unit_vec.y);

        Point ret_pos = new Point(now_x_pos, now_y_pos);
        return ret_pos;
    }


    //単位ベクトルを計算
    private PointF calculationUnitVector(Point start_pos, Point end_pos) {
        if (start_pos == null || end_pos == null) {
            // Null endpoints give a zero vector.
            return new PointF(0.0f, 0.0f);
        }

        PointF unit_vec = new PointF();
        // Multiplying the difference by the reciprocal of its length normalizes it: (0,0) to
        // (30,40) has length 50, rate 0.02 and vector (0.6,0.8).
        double rate = calculationUnitVectorRate(start_pos, end_pos);


        float x = (float)(rate * (end_pos.x - start_pos.x));
        float y = (float)(rate * (end_pos.y - start_pos.y));

        unit_vec.set(x, y);
        return unit_vec;
    }

    //単位ベクトルの比率を計算
    private double calculationUnitVectorRate(Point start_pos, Point end_pos) {
        if (start_pos == null || end_pos == null) {
            return 0.0;
        }
        double rate = 0.0;  //ベクトル

        double a = end_pos.x - start_pos.x;
        double b = end_pos.y - start_pos.y;

        rate = 1.0 / Math.sqrt(a*a + b*b);
        return rate;
    }


    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    ///
    /// Progressのハート
    ///
    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    public synchronized void setIsProgressHeartBeating(boolean is_beating) {
        isProgressHeartBeating = is_beating;
    }

    //ハートを制御
    public synchronized Bitmap getProgressHeartBitmap() {
        // Builds a filtered, scaled bitmap from the shared source on every call, using the current
        // rate; it returns null before initialize.
        if (progressHeartBitmap == null) {
            return null; //エラー
        }

        Matrix matrix = new Matrix();
        matrix.setScale((float)progressHeartRate, (float)progressHeartRate);
        Bitmap scalled_bitmap = Bitmap.createBitmap(progressHeartBitmap, 0,0,progressHeartBitmap.getWidth(), progressHeartBitmap.getHeight(), matrix, true);

        return scalled_bitmap;
    }

    //実際の描画座標へ変換
    public synchronized PointF getProgressHeartPos() {
        if (progressHeartPos == null || progressHeartBitmap == null) {
            return null;
        }
        PointF draw_pos = new PointF();
        // Finds the centre of the unscaled heart, then backs off half the scaled size so the pulse
        // grows about that centre. Width 40 at x 100 with rate 1.5 gives centre 120 and draw x 90;
        // getWidth()/2 is integer division.
        float g_x = progressHeartPos.x + progressHeartBitmap.getWidth() / 2;
        float g_y = progressHeartPos.y + progressHeartBitmap.getHeight() / 2;

        float d_x = (float)(g_x - progressHeartBitmap.getWidth() * progressHeartRate / 2.0);
        float d_y = (float)(g_y - progressHeartBitmap.getHeight() * progressHeartRate / 2.0);
        draw_pos.set(d_x, d_y);
        return draw_pos;
    }

    //表示するハートの処理
    public synchronized void progressHeartProceed() {
        // Each call checks one transition. Each half of the pulse, swelling and then shrinking,
        // spans progressHeartDuration/2 in the same units as elapsed()*1000.
        switch (progressHeartStatus) {
            case NOT_BEATING:
                //点滅指示が自動更新からきたら
                if (isProgressHeartBeating == true) {
                    progressHeartTimer = new ElapsedTimer();
                    progressHeartTimer.startTimer();  //timer開始

                    progressHeartStatus = PROGRESS_HEART_STATUS.BEATING_SWELL;
                    progressHeartRate = 1.0;
                }
                break;
            case BEATING_SWELL:
                //拡大率計算
                double tmp_rate = calculationProgressHeartExpansionRate(progressHeartTimer);
                progressHeartRate = tmp_rate;
                //拡大収縮を判断
                if (judgProgressHeartExpansionRate(tmp_rate) == true) {
                    //1.5倍サイズに拡大したら縮小へ
                    progressHeartStatus = PROGRESS_HEART_STATUS.BEATING_SHRINK;
                    // A new timer makes the shrink half measure from zero. Pinning the rate to 1.5
                    // keeps the overshoot of the last step from being drawn.
                    progressHeartTimer = new ElapsedTimer();
                    progressHeartTimer.startTimer();
                    progressHeartRate = PROGRESS_HEART_SWELL_RATE;
                }
                break;
            case BEATING_SHRINK:
                //拡大率計算
                double tmp_rate2 = calculationProgressHeartExpansionRate(progressHeartTimer);
                progressHeartRate = tmp_rate2;
                //拡大収縮を判断
                if (judgProgressHeartExpansionRate(tmp_rate2) == true) {
                    //元のサイズに戻ったら終了へ
                    progressHeartStatus = PROGRESS_HEART_STATUS.BEATING_END;
                    // Pinned back to exactly 1.0 before the machine returns to idle.
                    progressHeartRate = 1.0;
                }
                break;
            case BEATING_END:
                progressHeartStatus = PROGRESS_HEART_STATUS.NOT_BEATING;
                // Clearing the flag keeps the pulse from restarting until the next flight ends or
                // setIsProgressHeartBeating(true) is called.
                isProgressHeartBeating = false;
                break;
        }
    }

    //思い入れゲージに表示するハートの拡大率を計算
    private double calculationProgressHeartExpansionRate(ElapsedTimer timer) {
        // A null timer yields 0.0.
        if (timer == null) {
            return 0.0;
        }

        double rate = 1.0;
        //経過時間を計算
        double elapsed_time = timer.elapsed() * 1000.0f;

        switch (progressHeartStatus) {
            //拡大
            case BEATING_SWELL:
                // Linear growth from 1.0 to 1.5 over half the duration. progressHeartDuration / 2
                // is integer division, so duration 600 gives 300, and elapsed 150 gives a rate of
                // 1.25.
                rate = 1.0 + elapsed_time / (progressHeartDuration / 2) * (PROGRESS_HEART_SWELL_RATE - 1.0);
                break;
            //縮小
            case BEATING_SHRINK:
                // Linear fall from 1.5 back to 1.0 over the same half. With a half of 300, elapsed
                // 150 gives 1.25, and any elapsed of 300 or more gives exactly 1.0.
                double tmp_time = progressHeartDuration / 2 - elapsed_time;
                rate = 1.0;
                if (tmp_time > 0.0) {
                    tmp_time = tmp_time / (progressHeartDuration / 2);
                    rate += tmp_time * (PROGRESS_HEART_SWELL_RATE - 1.0);
                }
                break;
            default:
                break;

        }
        return rate;
    }

    //思い入れゲージに表示するハートの拡大率の終了判定
    private boolean judgProgressHeartExpansionRate(double rate) {
        switch (progressHeartStatus) {
            case BEATING_SWELL:
                // Swelling ends once the rate reaches 1.5 and shrinking once it falls to 1.0; in
                // every other state this returns false.
                if (rate >= PROGRESS_HEART_SWELL_RATE) {
                    return true;
                }
                break;
            case BEATING_SHRINK:
                if (rate <= 1.0) {
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    ///////////////////////////////////////////////////
    ///
    /// 感情入力完了時のハートアニメーション
    ///
    ///////////////////////////////////////////////////
    //感情入力完了時の画像
    public synchronized void setIsFinishHeartVisible(boolean is_visible) {
        // Setting true starts the finish animation on the next finishHeartProceed call; the state
        // machine clears it when the swell ends.
        this.isFinishHeartVisible = is_visible;
    }
    public synchronized boolean getIsFinishHeartVisible() {
        return  isFinishHeartVisible;
    }


    //表示するハートの処理
    public synchronized Bitmap getFinishHeartBitmap() {
        if (finishHeartBitmap == null) {
            return null; //エラー
        }

        Matrix matrix = new Matrix();
        matrix.setScale((float)finishHeartRate, (float)finishHeartRate);
        Bitmap scalled_bitmap = null;
        try {
            scalled_bitmap = Bitmap.createBitmap(finishHeartBitmap, 0, 0, finishHeartBitmap.getWidth(), finishHeartBitmap.getHeight(), matrix, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return scalled_bitmap;
    }

    //実際の描画座標へ変換
    public synchronized PointF getFinishHeartPos() {
        if (displayCenterPos == null || finishHeartBitmap == null) {
            return null;
        }
        PointF draw_pos = new PointF();

        // Centres the scaled heart on the display. Width 40 at rate 20 is 800 wide, so with a
        // centre x of 540 the draw x is 140.
        float d_x = (float)(displayCenterPos.x - finishHeartBitmap.getWidth() * finishHeartRate / 2.0);
        float d_y = (float)(displayCenterPos.y - finishHeartBitmap.getHeight() * finishHeartRate / 2.0);
        draw_pos.set(d_x, d_y);
        return draw_pos;
    }

    //透明度
    public synchronized int getFinishHeartAlpha() {
        return finishHeartAlpha;
    }

    //表示するハートの処理
    public synchronized void finishHeartProceed() {
        // Scale and alpha both follow one timer over finishHeartDuration, and the animation runs
        // once for each time the visible flag is set.
        switch (finishHeartStatus) {
            case NOT_SWELL:
                //点滅指示が自動更新からきたら
                if (isFinishHeartVisible == true) {
                    finishHeartTimer = new ElapsedTimer();
                    finishHeartTimer.startTimer();  //timer開始

                    finishHeartStatus = FINISH_HEART_STATUS.SWELL;
                    finishHeartRate = 1.0;
                    // Alpha returns to full opacity at the start of each new swell.
                    finishHeartAlpha = FINISH_HEART_ALPHA_MAX;
                }
                break;
            case SWELL:
                //拡大率
                double tmp_rate = calculationFinishHeartSwellRate(finishHeartTimer);
                // Once the rate reaches 20 it is pinned there, so the last size drawn never
                // exceeds the maximum.
                if (judgFinishHeartSwellRate(tmp_rate) == true) {
                    finishHeartStatus = FINISH_HEART_STATUS.SWELL_END;
                    finishHeartRate = FINISH_HEART_MAX_SWELL_RATE;
                } else {
                    finishHeartRate = tmp_rate;
                }
                // Alpha is recomputed on every SWELL step, including the final one, from the same
                // timer and duration.
                finishHeartAlpha = GeneralManager.getInstance().calculationAlpha(finishHeartTimer, finishHeartDuration, FINISH_HEART_ALPHA_MAX, false);

                break;
            case SWELL_END:
                finishHeartStatus = FINISH_HEART_STATUS.NOT_SWELL;
                // Visibility is cleared on the step after the swell ends, and the rate is left at
                // 20.
                isFinishHeartVisible = false;
                break;
        }
    }

    //完成時ハートの拡大率を計算
    private double calculationFinishHeartSwellRate(ElapsedTimer timer) {
        //経過時間を計算
        double elapsed_time = timer.elapsed() * 1000.0f;

        // Linear from 0 to 20 over finishHeartDuration: duration 1000 with elapsed 250 gives 5.0,
        // and the maximum is reached at 1000. The timer must be non-null, and finishHeartProceed
        // creates it before entering SWELL.
        double rate = elapsed_time / finishHeartDuration * FINISH_HEART_MAX_SWELL_RATE;
        return rate;
    }

    //完成時ハートの拡大率の終了判定
    private boolean judgFinishHeartSwellRate(double rate) {
          return (rate >= FINISH_HEART_MAX_SWELL_RATE)? true: false;
    }


    ////////////////////////////////////////////////////
    /// enum
    ////////////////////////////////////////////////////
    //思い出ハートの飛行状況
    enum FLYING_HEART_STATUS {
        /**
         * Flight cycle is NOT_FLYING, then FLYING, then FLYING_END, then NOT_FLYING again.
         */
        FLYING,
        FLYING_END,
        NOT_FLYING,
    }

    //Progressハート状況
    enum PROGRESS_HEART_STATUS {
        /**
         * Pulse cycle is NOT_BEATING, BEATING_SWELL, BEATING_SHRINK, BEATING_END, then
         * NOT_BEATING, with BEATING_END lasting a single proceed call.
         */
        BEATING_SWELL,
        BEATING_SHRINK,
        BEATING_END,
        NOT_BEATING,
    }

    /**
     * Finish cycle is NOT_SWELL, SWELL, SWELL_END, then NOT_SWELL, with SWELL_END lasting a single
     * proceed call.
     */
    enum FINISH_HEART_STATUS {
        SWELL,
        SWELL_END,
        NOT_SWELL,
    }
}
