/*
 * Coordinates the talking character's touch and tap reactions through one shared singleton. A
 * caller starts a situation kind with startSituation, calls procSituation to dispatch to the
 * handler for that kind, and ends it with stopSituation, which records the elapsed time. Handlers
 * choose a voice key from random draws, the time of day, birthdays, weather data or elapsed time,
 * then pass it to CharacterManager, usually only when no talk is playing. Wake-up stroking adds up
 * drag distance in patDistance until a scaled threshold ends the situation. initialize must run
 * first so the vibrator is present, since several handlers return silently without it.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;

//--------------------------------------------------
// シチュエーションマネージャー
//--------------------------------------------------
public class SituationManager
{
	//シングルトンインスタンス
	private static final SituationManager instance = new SituationManager();

	/**
	 * Time-of-day buckets produced by getTimeCategoryKind; the tap and wake-up handlers map each
	 * bucket to a voice key, and TIME_CATEGORY_NONE covers the gaps between the windows.
	 */
	public enum TIME_CATEGORY_KIND
	{
		TIME_CATEGORY_NONE,
		TIME_MORNING,
		TIME_LUNCH,
		TIME_AFTERNOON,
		TIME_SNACK,
		TIME_NIGHT,
		TIME_LATE_NIGHT,
	}

	/**
	 * Coarser buckets from getWeatherTimeCategoryKind, passed to talk along with a weather key;
	 * NON makes procWeatherSituation say nothing.
	 */
	public enum WEATHER_TIME_CATEGORY_KIND
	{
		MORNING,
		NOON,
		NIGHT,
		NON,
	}

	/**
	 * Kinds dispatched by procSituation; NON_SITUATION and any kind without a case do nothing
	 * there. Both thigh kinds end up requesting the same PAT_THIGHS_GENERAL key.
	 */
	public enum SITUATION_KIND
	{
		NON_SITUATION,
		PAT_CHEST_SITUATION,
		PAT_THIGHS_GENERAL,
		WEATHER_PAT_THIGHS_GENERAL,
		WAKE_UP_SITUATION,
		WEATHER_SITUATION,
	}

	//バイブレーター
	private Vibrator vibe = null;
	/**
	 * Current kind; stopSituation resets it to NON_SITUATION, including when procWakeupPat passes
	 * its distance threshold.
	 */
	private SITUATION_KIND situationKind = SITUATION_KIND.NON_SITUATION;
	/**
	 * Created on the first startSituation and restarted, not replaced, on later starts; the chest
	 * and wake-up handlers read its elapsed value.
	 */
	private ElapsedTimer situationTimer;
	/**
	 * Elapsed value captured by stopSituation, kept until the next stop and exposed by
	 * getLastSituationTime.
	 */
	private float lastSituationTime;
	/**
	 * Weather kind used to build the weather talk key; changeWeatherKind advances it and
	 * shuffleWeatherKind replaces it, and it keeps its value across situations.
	 */
	private GeneralManager.WEATHER_KIND weatherKind  = GeneralManager.WEATHER_KIND.TEMP;							//天気シーン

	/**
	 * Passed to Vibrator.vibrate(long), so each reaction gives a 50 ms pulse.
	 */
	private static final int PAT_CHEST_VIBE_TIME = 50;		//撫でる際の振動時間

	//起床時間のしきい値
	private static float WAKEUP_LOW_TIME = 60.0f;
	/**
	 * These bounds, with WAKEUP_LOW_TIME above, are checked in this order with <= in
	 * procWakeUpSituation for the LOW, MIDDLE, HIGH and ANGRY keys; they must stay increasing or
	 * later tiers become unreachable.
	 */
	private static float WAKEUP_MIDDLE_TIME = 180.0f;
	private static float WAKEUP_HIGH_TIME = 300.0f;
	private static float WAKEUP_SUPER_HIGH_TIME = 600.0f;

	/**
	 * Base stroke distance that ends wake-up; procWakeupPat multiplies it by the character scaling
	 * rate before comparing.
	 */
	private static float END_WAKEUP_PAT_DISTANCE = 10000.0f;
	/**
	 * Running sum of drag distance for the current wake-up; it is zeroed only when a
	 * WAKE_UP_SITUATION is started.
	 */
	private float patDistance;

	//コンストラクタ
	private SituationManager()
	{

	}

	//シングルトンインスタンスの取得
	synchronized static public SituationManager getInstance()
	{
		// The instance is created eagerly when the class loads, so every caller shares one set of
		// situation state.
		return instance;
	}

	/**
	 * シチュエーションマネージャーの初期設定を行う
	 * @param context
	 */
	public void initialize(Context context)
	{
		// Without a context the vibrator stays null, which makes the thigh handlers return early
		// and the chest handler skip all its work.
		if(context == null)
		{
			return;
		}

		vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Fires the short pulse on a new thread each call so the caller does not wait on the vibrator;
	 * the task does nothing if initialize never set one.
	 */
	private void vibe()
	{
		final Runnable task = new Runnable() 
		{
			@Override
			public void run() 
			{
				//バイブレーション
				if (vibe != null)
				{
					vibe.vibrate(PAT_CHEST_VIBE_TIME);
				}
			}
		};

		Thread thread = new Thread(task);
		thread.start();
	}

	//シチュエーションタイマー開始
	synchronized public void startSituation(SITUATION_KIND situationKind)
	{
		// A null kind leaves the previous kind and timer untouched.
		if(situationKind == null)
		{
			return;
		}

		this.situationKind = situationKind;

		if(situationTimer == null)
		{
			situationTimer = new ElapsedTimer();
		}

		// Restarting means elapsed values count from the latest start, even when the same kind is
		// started again.
		situationTimer.startTimer();

		switch(this.situationKind)
		{
		// Only wake-up keeps accumulated per-situation state, so only it needs a reset here.
		case WAKE_UP_SITUATION:
			//起床なで距離をリセット
			patDistance = 0.0f;

			break;
		default:
			break;
		}
	}

	//シチュエーション処理を行う
	synchronized public SITUATION_KIND procSituation(Context context)
	{
		// Returns NON_SITUATION without dispatching or touching any state.
		if(context == null)
		{
			return SITUATION_KIND.NON_SITUATION;
		}

		if(situationKind == null)
		{
			return SITUATION_KIND.NON_SITUATION;
		}

		switch(situationKind)
		{
			
		//胸なで
		case PAT_CHEST_SITUATION:
			procPatChestSituation(context);
			break;

			//おしりなで
		case PAT_THIGHS_GENERAL:
			procPatThighsSituation(context);
			break;

			//天気中のおしりなで
		case WEATHER_PAT_THIGHS_GENERAL:
			procWeatherPatThighsSituation(context);
			break;

			//天気シチュエーション
		case WEATHER_SITUATION:
			procWeatherSituation(context, true);
			break;

			//起床時シチュエーション
		case WAKE_UP_SITUATION:
			procWakeUpSituation(context);
			break;

		default:
			break;
		}

		// Returns the current kind, which is NON_SITUATION once a stop has happened.
		return situationKind;
	}

	//シチュエーションタイマー終了
	synchronized public void stopSituation()
	{
		// 現在のシチュエーションを終了
		situationKind = SITUATION_KIND.NON_SITUATION;
		// The guard covers a stop before any start; lastSituationTime then keeps its old value.
		if (situationTimer != null)
		{
			lastSituationTime = situationTimer.elapsed();
		}
	}

	//現在のシチュエーションの取得
	synchronized public SITUATION_KIND getSituation()
	{
		return situationKind;
	}

	/**
	 * お尻なで処理
	 * @param context
	 */
	public void procPatThighsSituation(Context context)
	{
		if (context == null)
		{
			return;
		}

		// Needs both initialize and no talk in progress, since the vibration and the voice are
		// triggered together.
		if(vibe == null)
		{
			return;
		}

		//バイブレーション
		if (CharacterManager.getInstance().isTalking() == false)
		{
			vibe();

			ArrayList<String> talkKeyList = new ArrayList<String>();

			talkKeyList.add("PAT_THIGHS_GENERAL");

			CharacterManager.getInstance().talk(context, talkKeyList);
		}
	}

	/**
	 * お尻なで処理
	 * @param context
	 */
	public void procWeatherPatThighsSituation(Context context)
	{
		if (context == null)
		{
			return;
		}

		if(vibe == null)
		{
			return;
		}

		//バイブレーション
		if (CharacterManager.getInstance().isTalking() == false)
		{
			vibe();

			ArrayList<String> talkKeyList = new ArrayList<String>();

			talkKeyList.add("PAT_THIGHS_GENERAL");

			CharacterManager.getInstance().talk(context, talkKeyList);
		}
	}

	/**
	 * 胸なで処理
	 * @param context
	 */
	public void procPatChestSituation(Context context)
	{
		if (context == null)
		{
			return;
		}

		// Needs startSituation for the timer and initialize for the vibrator; otherwise nothing
		// happens.
		if ((situationTimer != null) && (vibe != null))
		{
			// An elapsed value of 0.5 selects PAT_CHEST_START and 1.2 selects PAT_CHEST_GENERAL;
			// because a voice starts only when none is playing, a long start voice can mean the
			// start key is heard only once.
			if(situationTimer.elapsed() <= 1)
			{
				//1秒以下の場合は開始時のボイス
				//バイブレーション
				if (CharacterManager.getInstance().isTalking() == false)
				{
					vibe();

					CharacterManager.getInstance().talk(context, "PAT_CHEST_START");
				}
			}
			else
			{
				//1秒を超えた場合は通常のボイス
				//バイブレーション
				if (CharacterManager.getInstance().isTalking() == false)
				{
					vibe();

					CharacterManager.getInstance().talk(context, "PAT_CHEST_GENERAL");
				}
			}
		}
	}

	/**
	 * タップ時のシチュエーション
	 */
	public void procTapSituation(Context context)
	{
		if (context == null)
		{
			return;
		}

		//会話中は受け付けない
		if (CharacterManager.getInstance().isTalking())
		{
			return;
		}

		// Stays null when no birthday matches; otherwise it collects birthday keys, which sit
		// ahead of the general or time key appended below.
		ArrayList<String> talkKeyList = null;

		//誕生日の判定
		switch(GeneralManager.judgBirthDay())
		{
			case CHARA:
			{
				talkKeyList = new ArrayList<String>();

				talkKeyList.add("TAP_CHARA_BIRTH_DAY");

				break;
			}

			case USER:
			{
				talkKeyList = new ArrayList<String>();

				talkKeyList.add("TAP_USER_BIRTH_DAY");

				break;
			}

			case BOTH:
			{
				talkKeyList = new ArrayList<String>();

				talkKeyList.add("TAP_CHARA_BIRTH_DAY");
				talkKeyList.add("TAP_USER_BIRTH_DAY");

				break;
			}

			default:
			{
				break;
			}
		}

		// Draws 0 to 65534; the 32768 even values choose TAP_GENERAL and the 32767 odd ones choose
		// a time-of-day key.
		int num = GeneralLibrary.makeRandomInstance().nextInt(65535);

		if((num % 2) == 0)
		{
			if(talkKeyList == null)
			{
				CharacterManager.getInstance().talk(context, "TAP_GENERAL");
			}
			else
			{
				talkKeyList.add("TAP_GENERAL");
				CharacterManager.getInstance().talk(context, talkKeyList);
			}
		}
		else
		{
			// Each bucket adds its own key, while TIME_AFTERNOON and TIME_CATEGORY_NONE fall back
			// to TAP_GENERAL.
			TIME_CATEGORY_KIND categoryKind = getTimeCategoryKind();

			switch(categoryKind)
			{
				case TIME_LATE_NIGHT:
				{
					if(talkKeyList == null)
					{
						CharacterManager.getInstance().talk(context, "TAP_LATE_NIGHT");
					}
					else
					{
						talkKeyList.add("TAP_LATE_NIGHT");
						CharacterManager.getInstance().talk(context, talkKeyList);
					}
					break;
				}

				case TIME_NIGHT:
				{
					if(talkKeyList == null)
					{
						CharacterManager.getInstance().talk(context, "TAP_NIGHT");
					}
					else
					{
						talkKeyList.add("TAP_NIGHT");
						CharacterManager.getInstance().talk(context, talkKeyList);
					}

					break;
				}

				case TIME_SNACK:
				{
					if(talkKeyList == null)
					{
						CharacterManager.getInstance().talk(context, "TAP_SNACK");
					}
					else
					{
						talkKeyList.add("TAP_SNACK");
						CharacterManager.getInstance().talk(context, talkKeyList);
					}
					break;
				}

				case TIME_AFTERNOON:
				{
					if(talkKeyList == null)
					{
						CharacterManager.getInstance().talk(context, "TAP_GENERAL");
					}
					else
					{
						talkKeyList.add("TAP_GENERAL");
						CharacterManager.getInstance().talk(context, talkKeyList);
					}
					break;
				}

				case TIME_LUNCH:
				{
					if(talkKeyList == null)
					{
						CharacterManager.getInstance().talk(context, "TAP_LUNCH");
					}
					else
					{
						talkKeyList.add("TAP_LUNCH");
						CharacterManager.getInstance().talk(context, talkKeyList);
					}
					break;
				}

				case TIME_MORNING:
				{
					if(talkKeyList == null)
					{
						CharacterManager.getInstance().talk(context, "TAP_MORNING");
					}
					else
					{
						talkKeyList.add("TAP_MORNING");
						CharacterManager.getInstance().talk(context, talkKeyList);
					}
					break;
				}

				case TIME_CATEGORY_NONE:
				default:
				{
					if(talkKeyList == null)
					{
						CharacterManager.getInstance().talk(context, "TAP_GENERAL");
					}
					else
					{
						talkKeyList.add("TAP_GENERAL");
						CharacterManager.getInstance().talk(context, talkKeyList);
					}
					break;
				}

			}
		}
	}

	/**
	 * 変更天気を切り替える
	 */
	private void changeWeatherKind()
	{
		// Wraps to TEMP once the current ordinal reaches the one just below KIND_MAX_CNT, so
		// KIND_MAX_CNT itself is never chosen. If KIND_MAX_CNT had ordinal 4, kinds at ordinals 0,
		// 1 and 2 step to the next one and the kind at ordinal 3 wraps to TEMP.
		if (weatherKind.ordinal() >= (GeneralManager.WEATHER_KIND.KIND_MAX_CNT.ordinal() - 1))
		{
			weatherKind = GeneralManager.WEATHER_KIND.TEMP;
		}
		else
		{
			weatherKind = GeneralManager.WEATHER_KIND.values()[weatherKind.ordinal() + 1];
		}
	}

	/**
	 * 天気のシャッフル
	 */
	public void shuffleWeatherKind()
	{
		// Draws ordinals 0 to KIND_MAX_CNT.ordinal()-1. KIND_MAX_CNT must have ordinal 1 or more,
		// or nextInt throws on a non-positive bound.
		int num = GeneralLibrary.makeRandomInstance().nextInt(GeneralManager.WEATHER_KIND.KIND_MAX_CNT.ordinal());

		weatherKind = GeneralManager.WEATHER_KIND.values()[num];
	}

	/**
	 * Compares the current time as a six-digit HHmmss integer against window bounds: 13:05:09
	 * becomes 130509 and falls in the noon window 120000-175959. As written, the four windows
	 * cover the whole day, with 00:00:00-04:59:59 folded into NIGHT.
	 */
	private WEATHER_TIME_CATEGORY_KIND getWeatherTimeCategoryKind()
	{
		Date date = DateUtil.getToday();

		// A 24-hour HHmmss string parsed as an integer keeps clock order; leading zeros drop, as
		// in 04:30:00 becoming 43000, which still sorts correctly.
		String currentTime = new SimpleDateFormat("HHmmss").format(date);
		int currentNum = Integer.parseInt(currentTime);

		//朝の時間
		Date morningStartDate = DateUtil.str2date("050000", DateUtil.KIND_SIMPLE_TIME);
		Date morningEndDate = DateUtil.str2date("115959", DateUtil.KIND_SIMPLE_TIME);

		// Bounds go through DateUtil in KIND_SIMPLE_TIME so they are compared in the same integer
		// form as the current time.
		int startNum = Integer.parseInt(DateUtil.date2str(morningStartDate, DateUtil.KIND_SIMPLE_TIME));
		int endNum = Integer.parseInt(DateUtil.date2str(morningEndDate, DateUtil.KIND_SIMPLE_TIME));

		//朝の時間
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return WEATHER_TIME_CATEGORY_KIND.MORNING;
		}

		//昼の時間
		Date noonStartDate = DateUtil.str2date("120000", DateUtil.KIND_SIMPLE_TIME);
		Date noonEndDate = DateUtil.str2date("175959", DateUtil.KIND_SIMPLE_TIME);

		startNum = Integer.parseInt(DateUtil.date2str(noonStartDate, DateUtil.KIND_SIMPLE_TIME));
		endNum = Integer.parseInt(DateUtil.date2str(noonEndDate, DateUtil.KIND_SIMPLE_TIME));

		//昼の時間
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return WEATHER_TIME_CATEGORY_KIND.NOON;
		}

		//夜の時間
		Date nightStartDate = DateUtil.str2date("180000", DateUtil.KIND_SIMPLE_TIME);
		Date nightEndDate = DateUtil.str2date("235959", DateUtil.KIND_SIMPLE_TIME);

		startNum = Integer.parseInt(DateUtil.date2str(nightStartDate, DateUtil.KIND_SIMPLE_TIME));
		endNum = Integer.parseInt(DateUtil.date2str(nightEndDate, DateUtil.KIND_SIMPLE_TIME));

		//夜の時間
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return WEATHER_TIME_CATEGORY_KIND.NIGHT;
		}

		//深夜の時間(0:00から04:59の間)
		Date lateStartDate = DateUtil.str2date("000000", DateUtil.KIND_SIMPLE_TIME);
		Date lateEndDate = DateUtil.str2date("045959", DateUtil.KIND_SIMPLE_TIME);

		startNum = Integer.parseInt(DateUtil.date2str(lateStartDate, DateUtil.KIND_SIMPLE_TIME));
		endNum = Integer.parseInt(DateUtil.date2str(lateEndDate, DateUtil.KIND_SIMPLE_TIME));

		//夜の時間
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return WEATHER_TIME_CATEGORY_KIND.NIGHT;
		}

		return WEATHER_TIME_CATEGORY_KIND.NON;
	}

	/**
	 * Checks windows in order and returns the first match, so overlaps go to the earlier check:
	 * 11:00:00 exactly is morning, 13:00:00 is lunch, and 14:30-16:00 is snack even though it lies
	 * inside the afternoon window. Times from 16:00:01 to 17:59:59 and from 02:00:01 to 04:59:59
	 * match no window and give TIME_CATEGORY_NONE.
	 */
	private TIME_CATEGORY_KIND getTimeCategoryKind()
	{
		Date date = DateUtil.getToday();

		String currentTime = new SimpleDateFormat("HHmmss").format(date);
		int currentNum = Integer.parseInt(currentTime);

		//早朝の時間
		Date morningStartDate = DateUtil.str2date("050000", DateUtil.KIND_SIMPLE_TIME);
		Date morningEndDate = DateUtil.str2date("110000", DateUtil.KIND_SIMPLE_TIME);

		int startNum = Integer.parseInt(DateUtil.date2str(morningStartDate, DateUtil.KIND_SIMPLE_TIME));
		int endNum = Integer.parseInt(DateUtil.date2str(morningEndDate, DateUtil.KIND_SIMPLE_TIME));

		//早朝の時間の範囲内
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return TIME_CATEGORY_KIND.TIME_MORNING;
		}

		//昼の時間
		Date lunchStartDate = DateUtil.str2date("110000", DateUtil.KIND_SIMPLE_TIME);
		Date lunchEndDate = DateUtil.str2date("130000", DateUtil.KIND_SIMPLE_TIME);

		startNum = Integer.parseInt(DateUtil.date2str(lunchStartDate, DateUtil.KIND_SIMPLE_TIME));
		endNum = Integer.parseInt(DateUtil.date2str(lunchEndDate, DateUtil.KIND_SIMPLE_TIME));

		//昼の時間
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return TIME_CATEGORY_KIND.TIME_LUNCH;
		}

		//おやつの時間
		Date snackStartDate = DateUtil.str2date("143000", DateUtil.KIND_SIMPLE_TIME);
		Date snackEndDate = DateUtil.str2date("160000", DateUtil.KIND_SIMPLE_TIME);

		startNum = Integer.parseInt(DateUtil.date2str(snackStartDate, DateUtil.KIND_SIMPLE_TIME));
		endNum = Integer.parseInt(DateUtil.date2str(snackEndDate, DateUtil.KIND_SIMPLE_TIME));

		//おやつの時間
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return TIME_CATEGORY_KIND.TIME_SNACK;
		}


		//午後の時間
		Date afternoonStartDate = DateUtil.str2date("130000", DateUtil.KIND_SIMPLE_TIME);
		Date afternoonEndDate = DateUtil.str2date("160000", DateUtil.KIND_SIMPLE_TIME);

		startNum = Integer.parseInt(DateUtil.date2str(afternoonStartDate, DateUtil.KIND_SIMPLE_TIME));
		endNum = Integer.parseInt(DateUtil.date2str(afternoonEndDate, DateUtil.KIND_SIMPLE_TIME));

		//午後の時間
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return TIME_CATEGORY_KIND.TIME_AFTERNOON;
		}

		//夜の時間
		Date nightStartDate = DateUtil.str2date("180000", DateUtil.KIND_SIMPLE_TIME);
		Date nightEndDate = DateUtil.str2date("220000", DateUtil.KIND_SIMPLE_TIME);

		startNum = Integer.parseInt(DateUtil.date2str(nightStartDate, DateUtil.KIND_SIMPLE_TIME));
		endNum = Integer.parseInt(DateUtil.date2str(nightEndDate, DateUtil.KIND_SIMPLE_TIME));

		//夜の時間
		if((startNum <= currentNum) && (endNum >= currentNum))
		{
			return TIME_CATEGORY_KIND.TIME_NIGHT;
		}

		//遅夜の時間(22時から朝の2時)
		Date lateNightStartDate = DateUtil.str2date("220000", DateUtil.KIND_SIMPLE_TIME);
		Date lateNightEndDate = DateUtil.str2date("020000", DateUtil.KIND_SIMPLE_TIME);

		startNum = Integer.parseInt(DateUtil.date2str(lateNightStartDate, DateUtil.KIND_SIMPLE_TIME));
		// The window crosses midnight, so its end moves to the next day: 020000 + 240000 = 260000.
		endNum = Integer.parseInt(DateUtil.date2str(lateNightEndDate, DateUtil.KIND_SIMPLE_TIME)) + 240000;

		//日付をまたいだ時間は翌日分として比較する
		int lateNightNum = (currentNum < startNum) ? (currentNum + 240000) : currentNum;

		//遅夜の時間
		if((startNum <= lateNightNum) && (endNum >= lateNightNum))
		{
			// 01:30:00 is 13000, which is below 220000, so it becomes 253000 and falls within
			// 220000-260000; 03:00:00 becomes 270000 and falls outside.
			return TIME_CATEGORY_KIND.TIME_LATE_NIGHT;
		}

		return TIME_CATEGORY_KIND.TIME_CATEGORY_NONE;
	}

	/**
	 * 天気やり取りのシチュエーション
	 */
	public void procWeatherSituation(Context context, boolean changeWeather)
	{
		if (context == null)
		{
			return;
		}

		//会話中は受け付けない
		if (CharacterManager.getInstance().isTalking())
		{
			return;
		}

		// Without weather data the method returns before the weather kind is advanced.
		WeatherDataInfo currentWeatherDataInfo = GeneralManager.getInstance().getWeatherDataInfo();
		
		if(currentWeatherDataInfo == null)
		{
			return;
		}

		//天気の天候が変更可能な場合のみ天候を変更する
		if(changeWeather == true)
		{
			//天気の種類を次に進める
			changeWeatherKind();
		}
		
		//現在の天気に関するシーンの取得
		GeneralManager.WEATHER_VOICE_LEVEL weatherVoiceLevel = currentWeatherDataInfo.getWeatherVoiceLevel(weatherKind);

		// A null level stops here after the weather kind has already advanced when changeWeather
		// is true, so the next call moves on again.
		if(weatherVoiceLevel == null)
		{
			return;
		}

		// The key is built from enum names: TEMP with a level named L gives WEATHER_TEMP_L.
		String weatherName = weatherKind.name();

		//「WEATHER_天気種別_ボイスレベル」のようなキーワードとして渡す
		String talkKey = "WEATHER_" + weatherName + "_" + weatherVoiceLevel.name();

		//時間システムによって変更
		WEATHER_TIME_CATEGORY_KIND weatherTimeCategoryKind = getWeatherTimeCategoryKind();

		// NON reaches the default case and nothing is said.
		switch(weatherTimeCategoryKind)
		{
			//朝のトーク
			case MORNING:
				CharacterManager.getInstance().talk(context, talkKey, WEATHER_TIME_CATEGORY_KIND.MORNING);
				break;

			//昼のトーク
			case NOON:
				CharacterManager.getInstance().talk(context, talkKey, WEATHER_TIME_CATEGORY_KIND.NOON);
				break;

			//夜のトーク
			case NIGHT:
				CharacterManager.getInstance().talk(context, talkKey, WEATHER_TIME_CATEGORY_KIND.NIGHT);
				break;

			default:
				break;
		}
	}

	/**
	 * ダブルタップ時のシチュエーション
	 * @param context
	 */
	public void procDoubleTapSituation(Context context)
	{
		if (context == null)
		{
			return;
		}

		// Unlike the other handlers, this one talks even while another talk is playing.
		CharacterManager.getInstance().talk(context, "DIG");
	}

	/**
	 * 起床時シチュエーション処理
	 * @param context
	 */
	public void procWakeUpSituation(Context context)
	{
		if (context == null)
		{
			return;
		}

		//話し中は流れない
		if (CharacterManager.getInstance().isTalking() == true)
		{
			return;
		}

		//特定ボイスか？
		int rand = GeneralLibrary.makeRandomInstance().nextInt(65535);

		// An even draw (about half the time) tries a time-of-day key first; lunch and
		// TIME_CATEGORY_NONE fall through to the elapsed-time tiers, as do odd draws.
		if((rand % 2) == 0)
		{
			//精度を上げるために時間で振り分ける
			TIME_CATEGORY_KIND timeCategoryKind = getTimeCategoryKind();

			switch(timeCategoryKind)
			{
			case TIME_MORNING:
				wakeupTalk(context, "WAKEUP_MORNING");
				return;

			case TIME_SNACK:
			case TIME_AFTERNOON:
				wakeupTalk(context, "WAKEUP_AFTERNOON");
				return;

			case TIME_NIGHT:
			case TIME_LATE_NIGHT:
				wakeupTalk(context, "WAKEUP_NIGHT");
				return;

			default:
				break;
			}
		}

		//掛けられた時間で状態を判断
		if(situationTimer.elapsed() <= WAKEUP_LOW_TIME)
		{
			// The timer is used directly, so startSituation must have run. An elapsed value of 200
			// passes 60 and 180 but not 300, so WAKEUP_HIGH is chosen; anything over 600 gives
			// WAKEUP_CRY.
			wakeupTalk(context, "WAKEUP_LOW");
		}
		else if(situationTimer.elapsed() <= WAKEUP_MIDDLE_TIME)
		{
			wakeupTalk(context, "WAKEUP_MIDDLE");
		}
		else if(situationTimer.elapsed() <= WAKEUP_HIGH_TIME)
		{
			wakeupTalk(context, "WAKEUP_HIGH");
		}
		else if(situationTimer.elapsed() <= WAKEUP_SUPER_HIGH_TIME)
		{
			wakeupTalk(context, "WAKEUP_ANGRY");
		}
		else
		{
			wakeupTalk(context, "WAKEUP_CRY");
		}
	}

	/**
	 * In manner mode the voice plays at the volume of the alarm in progress, so an alarm queue
	 * entry and its setting must exist; otherwise the plain talk overload is used.
	 */
	private void wakeupTalk(Context context, String talkKey)
	{
		GeneralLibrary.debugLog("wakeupTalk:situation:" + talkKey);

		//マナーモードか？
		if(GeneralManager.getInstance().getMannerModeFlag() == true)
		{
			AlarmQueueObject alarmQueueObject = GeneralManager.getInstance().getDuringAlarmQueue();
			AlarmSettingObject alarmSetting = MoeDBManager.getInstance().getAlarmSetting(alarmQueueObject.getAlarmTimerId());

			//アラームボリュームで代用する
			CharacterManager.getInstance().talk(context, talkKey, alarmSetting.getAlarmVolume());
		}
		else
		{
			CharacterManager.getInstance().talk(context, talkKey);
		}
	}

	/**
	 * 起床なで処理
	 * @param currentTouch
	 * @param lastTouch
	 */
	public float procWakeupPat(final PointF currentTouch, final PointF lastTouch)
	{
		// Euclidean length of one drag step; both points must be non-null. A move from (0,0) to
		// (3,4) adds 5.
		double distance = Math.sqrt((currentTouch.x - lastTouch.x) * (currentTouch.x - lastTouch.x)
										+ (currentTouch.y - lastTouch.y) * (currentTouch.y - lastTouch.y));

		//距離を加算
		patDistance = (float)(patDistance + distance);

		//補正を加える
		double correctDistance = END_WAKEUP_PAT_DISTANCE * GeneralManager.getInstance().getCharaScallingRate();

		//起床中のシチュエーションの終了チェック
		if(patDistance > correctDistance)
		{
			//起床なでが終了した(他ルートに遷移)
			stopSituation();

			// Past the threshold the situation stops and the rate is held at 1.0; later calls keep
			// adding distance and keep returning 1.0 until a new wake-up start resets patDistance,
			// as long as the scaling rate is unchanged.
			return 1.0f;
		}

		//0-1に変換して返す
		float resultRate = (float)(patDistance / correctDistance);

		// The fraction of the scaled threshold covered so far: a rate of 0.5 gives a threshold of
		// 5000, so a total of 2500 returns 0.5.
		return resultRate;
	}

	/**
	 * 最後のシチュエーション持続時間の取得
	 * @return
	 */
	public float getLastSituationTime()
	{
		// Value saved by the most recent stopSituation, or 0 before any stop.
		return lastSituationTime;
	}
}
