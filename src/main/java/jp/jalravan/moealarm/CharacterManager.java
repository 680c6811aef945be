/*
 * Singleton holding the on-screen character's state: pose, expression name, body bitmap, costume
 * part bitmaps and a fade-in timer. setCharaStatus switches the situation, pose and expression and
 * then restarts the fade, guarded by a flag-and-wait handshake so that only one call runs at a
 * time. The talk methods pick voices linked to the costume, have VoiceManager play them, apply the
 * returned expression when expression sync is on and start lip sync. proceed resets the expression
 * to NORMAL after speech, ends lip sync and advances winking, while getCharaAlpha ramps opacity
 * from the fade timer.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;

import jp.jalravan.utility.GeneralLibrary;

public class CharacterManager
{
	private enum VOICE_KIND
	{
		COSTUME_COMMON_VOICE, // 衣装共通ボイス
		COSTUME_ONLY_VOICE, // 衣装専用ボイス
	};

	private enum CHARA_SYNK_MODE_KIND
	{
		CHARA_SYNK_EXPRESSION, // 表情同期ON
		CHARA_NO_SYNK_EXPRESSION, // 表情同期OFF
	}

	// ボイス種別抽選の母数
	private static final int VOICE_WEIGHT_LIMIT = 2;

	// この値以下の抽選結果ならコスチューム共通ボイスとする
	private static final int COSTUME_COMMON_VOICE_WEIGHT = 0;

	/**
	 * Created eagerly at class load, so getInstance never returns null and every caller shares
	 * this one state.
	 */
	private static final CharacterManager instance = new CharacterManager();

	private GeneralManager.POSE_KIND mPoseKind;

	private String mExpressionKind;

	/**
	 * Only the constructor, initialize and terminate assign this field, and each sets
	 * CHARA_SYNK_EXPRESSION, so the null checks below pass and the sync branches always apply the
	 * expression.
	 */
	private CHARA_SYNK_MODE_KIND mCharaSynkMode;

	private Bitmap mBodyBitmap;

	private ArrayList<CostumePartsObject> mCostumeParts;

	/**
	 * True while one setCharaStatus call is running; waitCharaPoseSync claims it and
	 * notifyCharaPoseSync releases it.
	 */
	private boolean mSyncCharaPoseFlag;

	/**
	 * Zero, like a null mAppearanceTimer, means no fade is running.
	 */
	private int mAppearanceDuration;

	private ElapsedTimer mAppearanceTimer;

	// --------------------------------
	// プライベートコンストラクタ
	// --------------------------------
	private CharacterManager()
	{
		mPoseKind = GeneralManager.POSE_KIND.STANDUP;
		mExpressionKind = "NORMAL";
		mCharaSynkMode = CHARA_SYNK_MODE_KIND.CHARA_SYNK_EXPRESSION;
		mBodyBitmap = null;
		mCostumeParts = null;
		mSyncCharaPoseFlag = false;
		mAppearanceDuration = 0;
		mAppearanceTimer = null;
	}

	// --------------------------------
	// インスタンスの取得
	// --------------------------------
	public static synchronized CharacterManager getInstance()
	{
		return instance;
	}

	// --------------------------------
	// 初期化
	// --------------------------------
	public synchronized void initialize()
	{
		// Restores the constructor defaults for pose, expression, sync mode and bitmaps. It leaves
		// the sync flag and the fade fields as they are, so a caller waiting on the flag is not
		// released here.
		mPoseKind = GeneralManager.POSE_KIND.STANDUP;
		mExpressionKind = "NORMAL";
		mCharaSynkMode = CHARA_SYNK_MODE_KIND.CHARA_SYNK_EXPRESSION;
		mBodyBitmap = null;
		mCostumeParts = null;
	}

	// --------------------------------
	// 終了処理
	// --------------------------------
	public void terminate()
	{
		mPoseKind = GeneralManager.POSE_KIND.STANDUP;
		mExpressionKind = "NORMAL";
		mCharaSynkMode = CHARA_SYNK_MODE_KIND.CHARA_SYNK_EXPRESSION;
		mBodyBitmap = null;
		mCostumeParts = null;
	}

	// --------------------------------
	// キャラ同期待ち
	// --------------------------------
	public synchronized void waitCharaPoseSync()
	{
		// getInstance() is this same object, so wait releases this monitor and lets
		// notifyCharaPoseSync in. An interrupt is swallowed and the loop checks the flag again,
		// and the caller claims the flag once it is free.
		while (getInstance().mSyncCharaPoseFlag)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e) {}
		}
		getInstance().mSyncCharaPoseFlag = true;
	}

	// --------------------------------
	// キャラ同期通知
	// --------------------------------
	public synchronized void notifyCharaPoseSync()
	{
		// Wakes all waiters, but each one rechecks the loop condition, so only the first to get
		// the monitor claims the flag.
		getInstance().mSyncCharaPoseFlag = false;
		notifyAll();
	}

	// --------------------------------
	// キャラステータスを設定する
	// --------------------------------
	public void setCharaStatus(final Context context, final SituationManager.SITUATION_KIND situationKind, final GeneralManager.POSE_KIND poseKind, final String expressionKind)
	{
		GeneralLibrary.debugLog("setCharaStatus:situationKind:" + situationKind + " poseKind:" + poseKind + " expressionKind:" + expressionKind);

		// setCharaStatus itself is not synchronized. This handshake keeps whole calls from
		// overlapping, while the synchronized setters below each lock only for their own step.
		waitCharaPoseSync();

		// Exceptions from the steps are logged and dropped so that the flag is still released
		// below; otherwise every later caller would wait forever.
		try
		{
			if (situationKind == SituationManager.SITUATION_KIND.NON_SITUATION)
			{ // ストップ時
				SituationManager.getInstance().stopSituation();
			}
			else
			{
				SituationManager.getInstance().startSituation(situationKind);
			}

			// ポーズ設定
			setCharaPose(context, poseKind);

			// 表情設定
			setCharaExpression(context, expressionKind);

			// フェードイン表示を開始する
			startAppearance(1000);
		}
		catch (Exception e)
		{
			GeneralLibrary.debugLog(e.toString());
		}

		notifyCharaPoseSync();
	}

	// --------------------------------
	// キャラクター名を取得する
	// --------------------------------
	public synchronized String getCharaceterName()
	{
		return SettingManager.getInstance().getCharaName();
	}

	// --------------------------------
	// キャラクター誕生月を取得する
	// --------------------------------
	public synchronized int getCharacterBirthMonth()
	{
		return SettingManager.getInstance().getCharaBirthMonth();
	}

	// --------------------------------
	// キャラクター誕生日付を取得する
	// --------------------------------
	public synchronized int getCharacterBirthDate()
	{
		return SettingManager.getInstance().getCharaBirthDay();
	}

	// --------------------------------
	// キャラクターポーズを設定する
	// --------------------------------
	public synchronized void setCharaPose(final Context context, final GeneralManager.POSE_KIND poseKind)
	{
		if (context == null || poseKind == null)
		{
			return;
		}

		// 未購入時はポジションを変更する
		if (!SettingManager.getInstance().getPurchasedStatusFlag())
		{
			// Compares the previous mPoseKind with the requested pose, so it must run before
			// mPoseKind is overwritten. Moving from STANDUP or SLEEP to WAKEUP or WEATHER shifts
			// the draw position UP, and the reverse move shifts it back to NORMAL.
			if (mPoseKind.equals(GeneralManager.POSE_KIND.STANDUP) || mPoseKind.equals(GeneralManager.POSE_KIND.SLEEP))
			{
				if (poseKind.equals(GeneralManager.POSE_KIND.WAKEUP) || poseKind.equals(GeneralManager.POSE_KIND.WEATHER))
				{
					GeneralManager.getInstance().changeCharaDrawPos(context, GeneralManager.CHARA_POS_STATUS.UP);
				}
			}
			else if (mPoseKind.equals(GeneralManager.POSE_KIND.WAKEUP) || mPoseKind.equals(GeneralManager.POSE_KIND.WEATHER))
			{
				if (poseKind.equals(GeneralManager.POSE_KIND.STANDUP) || poseKind.equals(GeneralManager.POSE_KIND.SLEEP))
				{
					GeneralManager.getInstance().changeCharaDrawPos(context, GeneralManager.CHARA_POS_STATUS.NORMAL);
				}
			}
		}

		// A WEATHER pose always uses the UNIFORM pre-installed costume and is kept whatever the
		// manner mode; every other pose uses the costume in settings.
		String costumeKindId;
		// ポーズが天気の場合
		if (poseKind == GeneralManager.POSE_KIND.WEATHER)
		{ // 天気モードは制服に固定する
			// 衣装を設定する
			costumeKindId = MoeContentsManager.PRE_INSTALL_CONTENTES_ID[SettingManager.COSTUME_KIND.UNIFORM.ordinal()];
			mPoseKind = poseKind;
		}
		else
		{
			// 設定されている服装を使用する
			costumeKindId = SettingManager.getInstance().getCostumeKind();

			// The requested pose is kept when manner mode is off or the wakeup mode is SETTING or
			// WAKEUPING, and otherwise becomes SLEEP. For example, with manner mode on and any
			// other wakeup mode, a requested WAKEUP is stored as SLEEP.
			if (!GeneralManager.getInstance().getMannerModeFlag() || GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_SETTING || GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING)
			{
				mPoseKind = poseKind;
			}
			else
			{
				mPoseKind = GeneralManager.POSE_KIND.SLEEP;
			}
		}

		// The body bitmap is built from the stored mPoseKind, which may have been forced to SLEEP,
		// not from the requested pose.
		final double localImageDrawScale = GeneralManager.getInstance().getLocalImageDrawScale();

		// キャラ全体のビットマップを作成する
		mBodyBitmap = GeneralLibrary.scallingLocalImageBitmap(context, MoeContentsManager.getInstance().getCharaBodyObject(costumeKindId, mPoseKind), localImageDrawScale);
	}

	// --------------------------------
	// キャラクターポーズを取得する
	// --------------------------------
	public synchronized GeneralManager.POSE_KIND getCharaPose()
	{
		return mPoseKind;
	}

	// --------------------------------
	// キャラクターポーズのBitmapを取得する
	// --------------------------------
	public synchronized Bitmap getCharaPoseBitmap()
	{
		return mBodyBitmap;
	}

	// --------------------------------
	// キャラクター表情を設定する
	// --------------------------------
	public synchronized void setCharaExpression(final Context context, final String expressionKind)
	{
		if (context == null || expressionKind == null)
		{
			return;
		}

		if (mPoseKind == null)
		{
			return;
		}

		// 表情情報を保持する
		mExpressionKind = expressionKind;

		final double localImageDrawScale = GeneralManager.getInstance().getLocalImageDrawScale();
		final String costumeKindId = SettingManager.getInstance().getCostumeKind();

		final ArrayList<CostumePartsObject> costumeParts = MoeContentsManager.getInstance().getCharaPartsObject(costumeKindId, mPoseKind, expressionKind);

		// Returning here leaves mExpressionKind already updated but the previous parts still in
		// place.
		if (costumeParts == null)
		{
			return;
		}

		int materialNum;

		for (final CostumePartsObject cpo : costumeParts)
		{
			// A SLEEP pose loads only the last material: with materialNum 3, only index 2 is
			// loaded. Other poses load indices 0 to materialNum-1 in order.
			materialNum = cpo.getCostumePartsMaterialNum();

			// 睡眠ポーズの場合は最後の素材のみ取得する
			if (mPoseKind == GeneralManager.POSE_KIND.SLEEP)
			{
				materialNum--;
				cpo.addCostumePartsMaterialBitmap(GeneralLibrary.scallingLocalImageBitmap(context, cpo.getCostumePartsMaterialFileName(materialNum), localImageDrawScale));
			}
			else
			{
				for (int i = 0; i < materialNum; i++)
				{
					cpo.addCostumePartsMaterialBitmap(GeneralLibrary.scallingLocalImageBitmap(context, cpo.getCostumePartsMaterialFileName(i), localImageDrawScale));
				}
			}

		}

		// 設定パーツ情報を差し替える
		mCostumeParts = costumeParts;
	}

	// --------------------------------
	// キャラクターの表情パーツを取得する
	// --------------------------------
	public ArrayList<CostumePartsObject> getCharaCostumeParts()
	{
		return mCostumeParts;
	}

	// --------------------------------
	// デバック用のトーク
	// --------------------------------
	public synchronized void debugTalk(final Context context, final String text, final int id, final SettingManager.USER_GENDER userGender)
	{
		if (context == null || text == null)
		{
			return;
		}

		if (mCharaSynkMode == null)
		{ // 同期モード未設定時は何もしない
			return;
		}

		// Passes the costume's linked voice ids to VoiceManager without the usability filtering
		// that the talk overloads apply.
		final ArrayList<String> voiceIds = MoeDBManager.getInstance().readCostumeVoiceLinking(SettingManager.getInstance().getCostumeKind());

		// ボイスを再生する
		final String expressionKind = VoiceManager.getInstance().debugSituationVoicePlay(context, voiceIds, text, id, userGender);
		if (mCharaSynkMode == CHARA_SYNK_MODE_KIND.CHARA_SYNK_EXPRESSION)
		{
			// 表情を設定する
			setCharaExpression(context, expressionKind);
		}

		// リップシンクを開始する
		if (!LipSyncManager.getInstance().isLipSync())
		{
			LipSyncManager.getInstance().startLipSync();
		}
	}

	// --------------------------------
	// ボイス種別を決定する
	// --------------------------------
	public synchronized VOICE_KIND randomSelectVoiceKind()
	{
		// With VOICE_WEIGHT_LIMIT at 2 the draw is 0 or 1. A 1 exceeds COSTUME_COMMON_VOICE_WEIGHT
		// 0 and picks the costume-only voice, while a 0 picks the common voice.
		if (GeneralLibrary.makeRandomInstance().nextInt(VOICE_WEIGHT_LIMIT) > COSTUME_COMMON_VOICE_WEIGHT)
		{
			GeneralLibrary.debugLog("randomSelectVoiceKind:コスチューム専用ボイス");
			return VOICE_KIND.COSTUME_ONLY_VOICE;
		}
		else
		{
			GeneralLibrary.debugLog("randomSelectVoiceKind:コスチューム共通ボイス");
			return VOICE_KIND.COSTUME_COMMON_VOICE;
		}
	}

	// --------------------------------
	// 時報
	// --------------------------------
	public synchronized void talk(final Context context, final String text, final SituationManager.WEATHER_TIME_CATEGORY_KIND category)
	{
		if (context == null || text == null)
		{
			return;
		}

		if (mCharaSynkMode == null)
		{ // 同期モード未設定時は何もしない
			return;
		}

		// Uses a fixed single-entry voice list instead of the voices linked to the costume.
		final ArrayList<String> voiceIds = new ArrayList<String>();
		voiceIds.add("voice_0001");

		// ボイスを再生する
		final String expressionKind = VoiceManager.getInstance().situationVoicePlay(context, voiceIds, text, category);
		if (mCharaSynkMode == CHARA_SYNK_MODE_KIND.CHARA_SYNK_EXPRESSION)
		{
			setCharaExpression(context, expressionKind);
		}

		// リップシンクを開始する
		if (!LipSyncManager.getInstance().isLipSync())
		{
			LipSyncManager.getInstance().startLipSync();
		}
	}

	// --------------------------------
	// 喋る
	// --------------------------------
	public synchronized void talk(final Context context, final String voiceId)
	{
		// Passes -1 as situationBalancer, the same value the list overload uses.
		talk(context, voiceId, -1);
	}

	// --------------------------------
	// 喋る(指定のボイスを再生する場合)
	// --------------------------------
	public synchronized void talk(final Context context, final String voiceId, final int situationBalancer)
	{
		if (context == null || voiceId == null)
		{
			return;
		}

		if (mCharaSynkMode == null)
		{ // 同期モード未設定時は何もしない
			return;
		}
		// Calls made before GeneralManager reports the data as loaded are dropped, not queued.
		if(GeneralManager.getInstance().getDataLoadFlag() == false)
		{
			// データ読み込みが済んでいない間は喋らせない
			return;
		}

		// 衣装に紐づいたボイス一覧から使用可能なボイスを抽出する
		// アンインストールされている可能性に対応する
		final ArrayList<String> useableVoiceIds = decideUseableVoice(MoeDBManager.getInstance().readCostumeVoiceLinking(SettingManager.getInstance().getCostumeKind()));
		// With no usable voice, nothing plays and lip sync is not started. Otherwise the primary
		// is removed so the remaining ids go to VoiceManager as secondaries. If
		// decidePrimaryVoiceId returns the empty string, remove finds nothing and the whole list
		// stays.
		if (useableVoiceIds.size() == 0)
		{
			// 使用可能なボイスがない
			return;
		}

		// プライマリボイスIDを決定する
		final String primaryVoiceId = decidePrimaryVoiceId(useableVoiceIds);

		// セカンダリボイスIDを決定する
		useableVoiceIds.remove(primaryVoiceId);

		// ボイスを再生する
		final String expressionKind = VoiceManager.getInstance().situationVoicePlay(context, primaryVoiceId, useableVoiceIds, voiceId, situationBalancer);
		if (mCharaSynkMode == CHARA_SYNK_MODE_KIND.CHARA_SYNK_EXPRESSION)
		{
			setCharaExpression(context, expressionKind);
		}

		// リップシンクを開始する
		if (!LipSyncManager.getInstance().isLipSync())
		{
			LipSyncManager.getInstance().startLipSync();
		}
	}

	/**
	 * Keeps, in input order, the contents id of each voice whose package still exists and has its
	 * use flag set. Null or empty input gives an empty list, never null.
	 */
	private ArrayList<String> decideUseableVoice(final ArrayList<String> voiceIds)
	{

		GeneralLibrary.debugLog("decideUseableVoice:voiceIds:" + voiceIds);

		// 使用可能ボイス一覧
		final ArrayList<String> result = new ArrayList<String>();

		ContentsPackageObject cpo = null;

		if (voiceIds != null && voiceIds.size() != 0)
		{
			// 使用可能コンテンツをすべて調べる
			for (final String voiceId : voiceIds)
			{
				// voiceIdのVCPを取得する
				cpo = MoeDBManager.getInstance().getVoiceContentsPackage(voiceId);

				if (cpo == null)
				{ // コンテンツが消えている可能性に対応する
					continue;
				}

				// 使用可能なコンテンツを使用リストに格納する
				if (cpo.getUseFlag())
				{
					result.add(cpo.getContentsId());
				}

			}
			GeneralLibrary.debugLog(result.toString());
		}

		return result;
	}

	/**
	 * レートに応じたプライマリボイスを抽出する
	 * 
	 * @param voiceIds
	 */
	private String decidePrimaryVoiceId(final ArrayList<String> voiceIds)
	{
		GeneralLibrary.debugLog("decidePrimaryVoiceId:cpoMap:" + voiceIds.toString());

		String primaryVoiceId = "";
		ContentsPackageObject cpo = null;

		// レートを作成する
		final ArrayList<String> voiceRates = new ArrayList<String>();

		// Builds a weighted pool in which each id appears getVoiceRate times, so rates 3 and 1
		// give four entries, three of them the first id. A rate of zero or less adds nothing.
		for (final String voiceId : voiceIds)
		{

			cpo = MoeDBManager.getInstance().getVoiceContentsPackage(voiceId);
			if (cpo == null)
			{ // コンテンツが消えている可能性に対応する
				continue;
			}

			// 抽選数分だけ抽選リストに格納する
			for (int i = 0; i < cpo.getVoiceRate(); i++)
			{
				voiceRates.add(cpo.getContentsId());
			}
		}

		// 抽選リストの作成結果を表示する(デバック用)
		GeneralLibrary.debugLog("voiceRates:" + voiceRates.toString());

		final int size = voiceRates.size();
		// An empty pool, for example when every rate is zero, returns the empty string.
		if (size == 0)
		{ // 処理継続不可能
			return primaryVoiceId;
		}
		else
		{
			// ボイスを抽選する
			int index = 0;
			// The index is drawn from 0 to size-2 before the list is shuffled, so the pick follows
			// the shuffled order. With rates 3 and 1, the first id comes out three times in four.
			if (size > 1)
			{
				index = GeneralLibrary.makeRandomInstance().nextInt(size - 1);
			}

			// リストをシャッフルする
			Collections.shuffle(voiceRates);

			primaryVoiceId = voiceRates.get(index);
			GeneralLibrary.debugLog("primaryVoiceId;" + primaryVoiceId);
			return primaryVoiceId;
		}
	}

	// --------------------------------
	// 複数のボイスをまとめて再生する
	// --------------------------------
	public synchronized void talk(final Context context, final ArrayList<String> voiceIds)
	{
		if (context == null || voiceIds == null)
		{
			return;
		}

		if (mCharaSynkMode == null)
		{ // 同期モード未設定時は何もしない
			return;
		}

		// 天気ポーズの場合はプリインストール衣装のボイスを使用する
		String costumeKindId = null;

		// In the WEATHER pose the voices come from the first pre-installed content id instead of
		// the costume in settings.
		if (getInstance().getCharaPose().equals(GeneralManager.POSE_KIND.WEATHER))
		{
			costumeKindId = MoeContentsManager.PRE_INSTALL_CONTENTES_ID[0];
		}
		else
		{
			costumeKindId = SettingManager.getInstance().getCostumeKind();
		}

		// 衣装に紐づいたボイス一覧から使用可能なボイスを抽出する
		final ArrayList<String> useableVoiceIds = decideUseableVoice(MoeDBManager.getInstance().readCostumeVoiceLinking(costumeKindId));

		if (useableVoiceIds.size() == 0)
		{
			// 使用可能なボイスがない
			return;
		}

		// プライマリボイスIDを決定する
		final String primaryVoiceId = decidePrimaryVoiceId(useableVoiceIds);
		// The remaining ids become the secondary list, as in the single-voice overload.
		useableVoiceIds.remove(primaryVoiceId);

		// ボイスを再生する
		final String expressionKind = VoiceManager.getInstance().situationVoicePlay(context, primaryVoiceId, useableVoiceIds, voiceIds, -1);
		if (mCharaSynkMode == CHARA_SYNK_MODE_KIND.CHARA_SYNK_EXPRESSION)
		{
			setCharaExpression(context, expressionKind);
		}

		// リップシンクを開始する
		if (!LipSyncManager.getInstance().isLipSync())
		{
			LipSyncManager.getInstance().startLipSync();
		}
	}

	// --------------------------------
	// ボイス再生中かどうかを返す
	// --------------------------------
	public synchronized boolean isTalking()
	{
		return VoiceManager.getInstance().isPlayingVoiceAndEndTime();
	}

	// --------------------------------
	// 処理を進める
	// --------------------------------
	public synchronized void proceed(final Context context)
	{
		if (context == null)
		{
			return;
		}

		if (mCharaSynkMode == null)
		{ // 同期モード未設定時は何もしない
			return;
		}
		if (mExpressionKind == null)
		{
			return;
		}

		// 表情のタイミングをセリフにあわせる
		if (mCharaSynkMode == CHARA_SYNK_MODE_KIND.CHARA_SYNK_EXPRESSION)
		{
			// With sync on, the expression returns to NORMAL once VoiceManager reports the voice
			// has ended. This happens only once, because mExpressionKind then equals NORMAL.
			if (!VoiceManager.getInstance().isPlayingVoiceAndEndTime())
			{
				if (!mExpressionKind.equals("NORMAL"))
				{
					setCharaExpression(context, "NORMAL");
				}
			}
		}

		// リップシンクを終了する
		if (!VoiceManager.getInstance().isPlayingVoice())
		{
			// Uses isPlayingVoice rather than the end-time check above to decide when lip sync
			// stops.
			if (LipSyncManager.getInstance().isLipSync())
			{
				LipSyncManager.getInstance().endLipSync();
			}
		}

		WinkManager.getInstance().proceed();
	}

	// フェードイン表示を開始する
	public synchronized void startAppearance(final int duration)
	{
		// Each call restarts the fade from a new timer.
		mAppearanceTimer = new ElapsedTimer();
		mAppearanceTimer.startTimer();
		// A duration of 0 makes getCharaAlpha return full opacity at once.
		mAppearanceDuration = duration;
	}

	// キャラのAlphaを取得する
	private static final int CHARA_ALPHA_MAX = 0xFF;

	public synchronized int getCharaAlpha()
	{
		if (mAppearanceTimer == null || mAppearanceDuration == 0)
		{ // フェードイン中でなければ不透明
			return CHARA_ALPHA_MAX;
		}
		else
		{
			// Once calculationAlpha reaches 0xFF the fade fields are cleared, so later calls skip
			// the calculation and return full opacity.
			final int alpha = GeneralManager.getInstance().calculationAlpha(mAppearanceTimer, mAppearanceDuration, CHARA_ALPHA_MAX, true);
			if (alpha == CHARA_ALPHA_MAX)
			{
				mAppearanceDuration = 0;
				mAppearanceTimer = null;
			}
			return alpha;
		}
	}
}
