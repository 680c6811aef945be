/*
 * Plays a character's voice clip for a situation through one shared MediaPlayer, and can override
 * the music stream volume while the clip plays. Every situationVoicePlay overload wraps its single
 * situation or character into a list and ends in innerSituationVoicePlay. That method looks up
 * candidate voices through MoeContentsManager, picks one by index or at random, and passes the
 * file name to voiePlay, which prepares and starts playback on a new thread. The calling thread,
 * the worker thread and the MediaPlayer listeners all share the playing flag, the saved volume,
 * the current player and the stop timer. initialize must run first, because playback and the
 * volume methods use the AudioManager it fetches.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.VoiceCallback;

public class VoiceManager {
	/**
	 * Created eagerly, so getInstance only returns it; initialize still has to be called with a
	 * Context before anything is played.
	 */
	private static final VoiceManager instance = new VoiceManager();
	private MediaPlayer playingMediaPlayer;			// 再生中のオブジェクト
	private String playingVoiceName = "";			// 再生中のボイス
	/**
	 * Restarted whenever a player is stopped or released, so that isPlayingVoiceAndEndTime can
	 * count the short time after a stop as still playing.
	 */
	private ElapsedTimer lastStopVoiceTimer;		// ボイス終了時間
	private AudioManager audioManager = null;		// ボリューム調整オブジェクト
	/**
	 * saveCurrentVolume records a value only while this is -1, so repeated saves keep the first
	 * captured volume until rtnCurrentVolume restores it and resets this to -1.
	 */
	private int currentVolume = -1;                 // 復元用に保存したボリューム(-1は未保存)
	/**
	 * Set true as soon as a voice is chosen, before the worker thread has prepared the file;
	 * cleared on completion, error, failed prepare or start, and stopPlayingVoice.
	 */
	private boolean playingFlag; 					// ボイス再生中フラグ

	/**
	 * コンストラクタ
	 */
	private VoiceManager() {
	}

	/**
	 * インスタンスの取得
	 */
	public synchronized static VoiceManager getInstance() {
		return instance;
	}

	/**
	 * 初期化
	 *
	 * @param context
	 * @return
	 */
	public boolean initialize(Context context) {
		// A null context returns false and leaves all earlier state as it was.
		if(context == null){
    		return false;
    	}

		// オーディオマネージャの取得
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	// Discards any saved volume, so a later rtnCurrentVolume cannot restore a value captured
    	// before re-initialization.
    	currentVolume = -1;

		// 再生オブジェクトとタイマーの初期化
		playingMediaPlayer = null;
		lastStopVoiceTimer = new ElapsedTimer();

		playingFlag = false;


		return true;
	}

	/**
	 * 全ボイスの種類を取得(デバッグ)
	 */
	public synchronized ArrayList<String> debugGetAllVoiceKeys(){
		return MoeDBManager.getInstance().getAllSituation();
	}


	/**
	 * 指定のボイスを再生(デバッグ)
	 *
	 * @param context
	 * @param charaIdList
	 * @param situation
	 * @param selectedIdx -1の時はランダム
	 */
	public synchronized String debugSituationVoicePlay(Context context, ArrayList<String> charaIdList, String situation, int selectedIdx, SettingManager.USER_GENDER userGender) {

		// シチュエーションリストの作成
		ArrayList<String> situationList = new ArrayList<String>();
		situationList.add(situation);

		// selectedIdx is used directly as the list index, so it must be -1 or lie within the
		// number of voices found for the situation.
		return innerSituationVoicePlay(context, charaIdList, null, situationList, selectedIdx, -1, userGender);
	}

	/**
	 * ボイス再生
	 *
	 * @param context
	 * @param situation
	 */
	public synchronized void situationVoicePlay(Context context, String situation) {
		ArrayList<String> situationList = new ArrayList<String>();
		situationList.add(situation);

		// With no character list, no fallback list and no gender, index -1 picks at random, and
		// volume -1 leaves the stream volume alone apart from restoring a saved one.
		innerSituationVoicePlay(context, null, null, situationList, -1, -1, null);
	}

	/**
	 * ボイス再生
	 *
	 * @param context
	 * @param charaIdList
	 * @param situation
	 * @param timeCategory
	 * @return 再生するボイスの表情種別
	 */
	public synchronized String situationVoicePlay(Context context, ArrayList<String> charaIdList, String situation, SituationManager.WEATHER_TIME_CATEGORY_KIND timeCategory) {
		return situationVoicePlay(context, charaIdList, situation, timeCategory, -1);
	}

	/**
	 * ボイス再生(音を鳴らす)
	 *
	 * @param context
	 * @param charaIdList
	 * @param situation
	 * @param timeCategory
	 * @return 再生するボイスの表情種別
	 */
	public synchronized String situationVoicePlay(Context context, ArrayList<String> charaIdList, String situation, SituationManager.WEATHER_TIME_CATEGORY_KIND timeCategory, int volume) {

		// シチュエーションリストの作成
		ArrayList<String> situationList = new ArrayList<String>();
		situationList.add(situation);

		// The time category's ordinal becomes the voice index, so the enum order must match the
		// order of the voices returned for this situation; for example, the constant with ordinal
		// 2 plays the third voice.
		return innerSituationVoicePlay(context, charaIdList, null, situationList, timeCategory.ordinal(), volume, null);
	}

	/**
	 * ボイス再生
	 *
	 * @param context
	 * @param situation
	 */
	public synchronized String situationVoicePlay(Context context, String situation, int volume) {
		// The null literal resolves to the ArrayList overload, because the remaining four-argument
		// overload takes an enum and not an int.
		return situationVoicePlay(context, null, situation, volume);
	}

	/**
	 * ボイス再生
	 *
	 * @param context
	 * @param charaIdList
	 * @param situation
	 * @param volume
	 * @return 再生したボイスの表情種別
	 */
	public synchronized String situationVoicePlay(Context context, ArrayList<String> charaIdList, String situation, int volume) {

		// シチュエーションリストの作成
		ArrayList<String> situationList = new ArrayList<String>();
		situationList.add(situation);

		return innerSituationVoicePlay(context, charaIdList, null, situationList, -1, volume, null);
	}

	/**
	 * ボイス再生
	 *
	 * @param context
	 * @param charaId
	 * @param charaVersionList charaIdが指定のものでボイスが1つも無かった場合に使用
	 * @param situation
	 * @return 再生したボイスの表情種別
	 */
	public synchronized String situationVoicePlay(Context context, String charaId, ArrayList<String> charaVersionList, String situation, int volume) {

		// シチュエーションリストの作成
		ArrayList<String> situationList = new ArrayList<String>();
		situationList.add(situation);

		return situationVoicePlay(context, charaId, charaVersionList, situationList, volume);
	}

	/**
	 * ボイス再生
	 *
	 * @param context
	 * @param charaId
	 * @param charaVersionList charaIdが指定のものでボイスが1つも無かった場合に使用
	 * @param situationList
	 * @return 再生したボイスの表情種別
	 */
	public synchronized String situationVoicePlay(Context context, String charaId, ArrayList<String> charaVersionList, ArrayList<String> situationList, int volume) {

		// キャラクタリストIDの作成
		ArrayList<String> charaIdList = new ArrayList<String>();
		charaIdList.add(charaId);

		// charaVersionList is consulted only when the lookup for this single character finds no
		// voice.
		return innerSituationVoicePlay(context, charaIdList, charaVersionList, situationList, -1, volume, null);
	}

	/**
	 * ボイス再生
	 *
	 * @param context
	 * @param charaIdList
	 * @param charaVersionList charaIdListが指定のものでボイスが1つも無かった場合に使用
	 * @param situationList
	 * @param selectedIdx -1の場合はランダム再生
	 * @return 再生したボイスの表情種別
	 */
	private synchronized String innerSituationVoicePlay(Context context, ArrayList<String> charaIdList, ArrayList<String> charaVersionList, ArrayList<String> situationList,
			int selectedIdx, int volume, SettingManager.USER_GENDER userGender) {
		// "NORMAL" is the expression kind returned whenever nothing plays: a null context, no
		// situations, or no voices from either lookup.
		if(context == null){
    		return "NORMAL";
    	}

		if(situationList == null || situationList.isEmpty()){
    		return "NORMAL";
		}

		ArrayList<VoicePartsObject> voiceList = MoeContentsManager.getInstance().getCharaVoice(charaIdList, situationList);

		// ボイスが無い場合はバージョンリストで取得
		if(voiceList == null || voiceList.size() == 0){
			voiceList = MoeContentsManager.getInstance().getCharaVoice(charaVersionList, situationList);
		}
		if(voiceList == null || voiceList.size() == 0){
			return "NORMAL";
		}

		// ボイス再生中フラグの登録
		playingFlag = true;

		// ランダム再生
		Random rand = GeneralLibrary.makeRandomInstance();
		if(selectedIdx == -1){
			// For 4 candidates, nextInt(4) yields 0 to 3, so each voice can be chosen.
			selectedIdx = rand.nextInt(voiceList.size());
		}

		// ボイス再生
		String voiceName;
		if(userGender == null) {
		    // Without an explicit gender, the stored user setting chooses between the male and
		    // female file names.
		    voiceName = voiceList.get(selectedIdx).getVoiceFileName(SettingManager.getInstance().getUserGender());
		} else {
		    voiceName = voiceList.get(selectedIdx).getVoiceFileName(userGender);
		}
		// Playback is asynchronous, so the expression kind is returned before the clip has even
		// been prepared.
		voiePlay(context, voiceName, volume, null);

		return voiceList.get(selectedIdx).getExpressionKind();
	}

	/**
	 * 音声ファイルの再生
	 *
	 * @param context
	 * @param voiceFileName 再生ファイル名
	 */
	public void voiePlay(final Context context, final String voiceFileName, final int volume, final VoiceCallback callback){


		// Preparing blocks on file I/O, so it runs on its own thread, and the synchronized caller
		// returns without waiting for the clip to load.
		new Thread(new Runnable() {
			@Override
			public void run() {

				//mediaObject作る
				MediaPlayer mp = null;

				// メディアプレイヤーの準備
				try (FileInputStream fis = new FileInputStream(voiceFileName)) {
					mp = new MediaPlayer();
					// The stream is closed once prepare returns; setDataSource leaves closing the
					// descriptor to the caller.
					mp.setDataSource(fis.getFD());
					mp.prepare();
                }catch (FileNotFoundException e) {
                	// Each failure path does the same cleanup: it notifies the callback, restores
                	// any saved volume, and clears the flag and the name so the manager no longer
                	// reports a voice as playing.
                	voiceFinishedCallback(callback);
					rtnCurrentVolume();
					playingFlag = false;
					playingVoiceName = "";
                    GeneralLibrary.debugLog(e.toString());
                    return;
                }catch (IOException e) {
                	mp.release();
                	voiceFinishedCallback(callback);
					rtnCurrentVolume();
					playingFlag = false;
					playingVoiceName = "";
                    GeneralLibrary.debugLog(e.toString());
                    return;
                }catch(Resources.NotFoundException e){
                	voiceFinishedCallback(callback);
					rtnCurrentVolume();
					playingFlag = false;
					playingVoiceName = "";
					GeneralLibrary.debugLog(e.toString());
                    return;
                }
				// The name is recorded only after prepare has succeeded.
				playingVoiceName = voiceFileName;

				// スタート
				try{
					// A non-negative volume saves the user's stream volume once and forces the
					// music stream to the given value, which must lie within 0..getMaxVolume.
					// Otherwise any saved volume is restored, and in manner mode only this player
					// is muted, while the stream volume stays unchanged.
					if(volume >= 0){
						saveCurrentVolume();
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume , 0);
					}else{
				        // マナーモード時はミュート
				        if(GeneralManager.getInstance().getMannerModeFlag()) {
							rtnCurrentVolume();
				            mp.setVolume(0.0f, 0.0f);
				        }else{
							// 保存したボリュームを復元
							rtnCurrentVolume();
						}
					}
				    mp.start();
				}catch(IllegalStateException e){
					// 開始失敗時の後処理
					voiceFinishedCallback(callback);
					rtnCurrentVolume();
					mp.release();
					playingFlag = false;
					playingVoiceName = "";
                    GeneralLibrary.debugLog(e.toString());
                    return;
				}

				// Listeners are attached after start; on completion, mediaPlayerTerminate releases
				// the stored player and restarts the stop timer.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer arg0) {
						voiceFinishedCallback(callback);
						rtnCurrentVolume();
						mediaPlayerTerminate();
						playingFlag = false;
					}
				});

				// Returning false tells MediaPlayer to call the completion listener as well, so
				// the callback can still fire through onCompletion.
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						rtnCurrentVolume();
						mediaPlayerTerminate();
						playingFlag = false;
						return false;
					}
				});

				// Under the manager's lock, the previously stored player is stopped and released
				// before this one replaces it, so a new clip cuts off the previous one.
				synchronized(VoiceManager.this) {
				    mediaPlayerTerminate();
				    playingMediaPlayer = mp;
				}
			}
		}).start();
	}

	/**
	 * ボリュームを保存
	 */
	public synchronized void saveCurrentVolume(){
		// Keeps the first saved value; for example, forcing volume 3 and then 5 still leaves the
		// user's original volume recorded.
		if(currentVolume == -1){
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * 保存したボリュームを復元
	 */
	public synchronized void rtnCurrentVolume(){
		// Does nothing if no volume was saved, so calling it on every cleanup path has no effect
		// after the first restore.
		if(currentVolume != -1){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			currentVolume = -1;
		}
	}

	/**
	 * MediaPlayerを初期化
	 */
	private synchronized void mediaPlayerTerminate(){
		if(playingMediaPlayer != null){
			try{
				// stop is called only while playing, and release runs in both states; an
				// IllegalStateException from a player in a bad state is swallowed so the reference
				// is still cleared.
				if(playingMediaPlayer.isPlaying()){
					playingMediaPlayer.stop();
				}
				playingMediaPlayer.release();
			}catch(IllegalStateException e){
				// 落ちるのに対応
			}
			playingMediaPlayer = null;
		}
		// The timer is null after finalizeVoice, and only then is this step skipped.
		if(lastStopVoiceTimer != null){
			lastStopVoiceTimer.startTimer();
		}
		playingVoiceName = "";
	}

	/**
	 * MediaPlayerをfinalize
	 */
	public void finalizeVoice(){
		// Drops the references without releasing the player; with the timer null,
		// isPlayingVoiceAndEndTime no longer reports the time after a stop.
		lastStopVoiceTimer = null;
		playingMediaPlayer = null;
		playingFlag = false;
	}

	/**
	 * 再生終了時間から1秒以内 または 再生中
	 * @return
	 */
	public synchronized boolean isPlayingVoiceAndEndTime(){
		try{
			if(playingFlag){
				return true;
			}
			// A voice counts as playing while the flag is set or while elapsed() on the stop timer
			// is at most 1.
			if(lastStopVoiceTimer != null && lastStopVoiceTimer.elapsed() <= 1){
				return true;
			}
		}catch(IllegalStateException e){
			if(lastStopVoiceTimer != null && lastStopVoiceTimer.elapsed() <= 1){
				return true;
			}
		}
        return false;

	}
	/**
	 * ボイス再生中か取得
	 * @return
	 */
	public synchronized boolean isPlayingVoice(){
		return playingFlag;
	}

	/**
	 * 再生中ボイスを停止
	 */
	public synchronized void stopPlayingVoice(){
		// 再生中でなければnull
		if(playingMediaPlayer == null){
			return;
		}
		// The flag is cleared before stop, so isPlayingVoice reports false even if stop throws.
		playingFlag = false;
		try{
			playingMediaPlayer.stop();
			playingMediaPlayer.release();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
		playingMediaPlayer = null;

		if(lastStopVoiceTimer != null){
			lastStopVoiceTimer.startTimer();
		}
	}

	/**
	 * 現在再生中のボイス名を取得
	 *
	 * @return 無ければ空
	 */
	public synchronized String getPlayingVoiceName(){
		return playingVoiceName;
	}

	/**
	 * ストリームの最大ボリュームを取得
	 * @return
	 */
	public synchronized int getMaxVolume(){
		// Needs the AudioManager set by initialize; before that, audioManager is null.
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 現在のボリュームを取得
	 *
	 * @return
	 */
	public synchronized int getCurrentVolume(){
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

	/**
	 * 再生終了後のコールバック
	 */
	private synchronized void voiceFinishedCallback(VoiceCallback callback){
		if(callback != null){
			callback.voiceFinishCallback();
		}
	}
}
