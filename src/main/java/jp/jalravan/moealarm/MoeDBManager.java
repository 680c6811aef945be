/*
 * Keeps one SQLite database behind a single process-wide instance and holds every query the app's
 * alarm and content features use: alarm timers, their queued firings, voice and costume content
 * packages, their part rows, costume-to-voice links, purchased content ids, and the situation,
 * category and pose master data. initialize must run before the instance methods; it opens one
 * writable handle that serves as both the read and write connection. terminate closes it, after
 * which most instance methods return null, false or -1 until initialize runs again. Writes run in
 * short transactions that commit only when setTransactionSuccessful is reached, and reads map
 * Cursor rows to objects by column position. Enum values are stored as ordinals or indexes, so the
 * constant order of those enums and the tables' column order must stay fixed.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_SALES_TYPE;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_STATUS;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_TYPE;
import jp.jalravan.utility.GeneralLibrary;

/**
 * DBマネージャクラス.
 */
public class MoeDBManager
{
	/** シングルトン. */
	private static final MoeDBManager instance = new MoeDBManager();

	/** コンテキスト. */
	Context context;

	/** データベースヘルパー. */
	MoeDBHelper moeDbHelper;

	/** 書き込み用データベース. */
	SQLiteDatabase moeDbWrite;

	/** 読み取り用データベース. */
	SQLiteDatabase moeDbRead;

	//------------------------------------------------------
	// 曜日.
	//------------------------------------------------------
	public enum ALARM_WEEK
	{
		/**
		 * Declared Sunday first; searchActiveAlarmSetting maps each constant to its timer_week
		 * column by name in a switch, so the constant order is never stored.
		 */
		SUN,	// 日曜日.
		MON,	// 月曜日.
		TUE,	// 火曜日.
		WED,	// 水曜日.
		THU,	// 木曜日.
		FRI,	// 金曜日.
		SAT,	// 土曜日.
	}

	//------------------------------------------------------
	// アラーム種別.
	//------------------------------------------------------
	public enum ALARM_TYPE
	{
		/** アラーム. */
		ALARM,

		/** スヌーズ. */
		SNOOZE,
	}

	//------------------------------------------------------
	// 昇順降順.
	//------------------------------------------------------
	public enum SORT_TYPE
	{
		/** 昇順. */
		ASC,

		/** 降順. */
		DESC,
	}

	/**
	 * Private so the eagerly created static field stays the only instance.
	 */
	private MoeDBManager()
	{
	}

	/**
	 * The instance already exists once the class is loaded, so this only returns it; no setup
	 * happens here.
	 */
	public static synchronized MoeDBManager getInstance()
	{
		return instance;
	}

	public synchronized void initialize(Context context)
	{
		// Only the first call opens the database and keeps its Context; later calls do nothing
		// until terminate clears moeDbHelper, after which a new call opens it again.
		if (moeDbHelper != null)
			return;

		this.context = context;
		// setDatabase must follow the helper's creation, since it fills the read and write fields
		// from this helper.
		moeDbHelper = new MoeDBHelper(context, MoeDBHelper.ASSETS_DB_NAME);
		setDatabase();
	}

	private void setDatabase()
	{
		// Both fields point at the one handle from getWritableDatabase, so every read and write in
		// this class goes through a single connection.
		moeDbRead = moeDbWrite = moeDbHelper.getWritableDatabase();
	}

	public synchronized void terminate()
	{
		// Each field is set to null after closing so the null checks in the read and write helpers
		// report failure instead of using a closed handle; moeDbHelper is cleared last, and it is
		// the field initialize tests.
		if (moeDbWrite != null)
		{
			moeDbWrite.close();
			moeDbWrite = null;
		}
		if (moeDbRead != null)
		{
			moeDbRead.close();
			moeDbRead = null;
		}
		if (moeDbHelper != null)
		{
			moeDbHelper.close();
			moeDbHelper = null;
		}
	}

	//-----------------------------------------------------------
	// DB操作系.
	//-----------------------------------------------------------

	/**
	 * Select文以外のSQL実行
	 * @param database データ分離用.
	 * @param sql　SQL文
	 * @return 成功可否
	 */
	public static boolean writeDb(SQLiteDatabase database, String sql)
	{
		SQLiteStatement statement;
		// The SQL is compiled as given with nothing bound, so it must be complete text. A null
		// database returns false without touching anything.
		if (database == null)
			return false;

		try
		{
			// sql実行
			database.beginTransaction();
			// An exception while compiling or executing skips setTransactionSuccessful, so
			// endTransaction in the finally block rolls the change back, and the method returns
			// false.
			statement = database.compileStatement(sql);
			statement.execute();
			database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			GeneralLibrary.debugLog(e.toString());
			return false;
		}
		finally
		{
			// 後始末
			database.endTransaction();
		}

		return true;
	}

	/**
	 * Select文以外のSQL実行
	 * @param sql　SQL文
	 * @return 成功可否
	 */
	private synchronized boolean writeDb(String sql)
	{
		// Passes an empty argument array, so bindArgs binds nothing and the statement must contain
		// no placeholders.
		return writeDb(sql, new Object[0]);
	}

	/**
	 * Select文以外のSQL実行
	 * @param sql　SQL文
	 * @param args バインド値
	 * @return 成功可否
	 */
	private synchronized boolean writeDb(String sql, Object[] args)
	{
		// Returns false before initialize or after terminate. Each element of args fills one ? in
		// order, and any exception, such as a constraint failure, rolls back and returns false.
		if (moeDbWrite == null)
			return false;

		try
		{
			// sql実行
			moeDbWrite.beginTransaction();
			SQLiteStatement statement = moeDbWrite.compileStatement(sql);
			// Binding happens inside the transaction, so a binding failure also leads to a
			// rollback.
			bindArgs(statement, args);
			statement.execute();
			moeDbWrite.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			GeneralLibrary.debugLog(e.toString());
			return false;
		}
		finally
		{
			// 後始末
			moeDbWrite.endTransaction();
		}

		return true;
	}

	/**
	 * Select文以外のSQL実行
	 * @param sql　SQL文
	 * @return executeInsertの結果（失敗時は-1）
	 */
	private synchronized long writeDbRtnId(String sql)
	{
		// Passes an empty argument array, so the statement must contain no placeholders.
		return writeDbRtnId(sql, new Object[0]);
	}

	/**
	 * Select文以外のSQL実行
	 * @param sql　SQL文
	 * @param args バインド値
	 * @return executeInsertの結果（失敗時は-1）
	 */
	private synchronized long writeDbRtnId(String sql, Object[] args)
	{
		// rtn stays -1 unless executeInsert returns, so a missing handle and an exception both
		// give -1. Callers in this class that run updates or deletes through here either ignore
		// the value or return it as it is.
		long rtn = -1;
		if (moeDbWrite == null)
			return -1;

		try
		{
			// sql実行
			moeDbWrite.beginTransaction();
			SQLiteStatement statement = moeDbWrite.compileStatement(sql);
			bindArgs(statement, args);
			rtn = statement.executeInsert();
			moeDbWrite.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			GeneralLibrary.debugLog(e.toString());
		}
		finally
		{
			// 後始末
			moeDbWrite.endTransaction();
		}

		return rtn;
	}

	/**
	 * Select文のSQL実行
	 * @param database データ分離用
	 * @param sql　SQL文
	 * @return 検索結果
	 */
	public static Cursor readDb(SQLiteDatabase database, String sql)
	{
		// The caller owns the returned Cursor and must close it. A null database gives null
		// instead of a query.
		if (database == null)
			return null;

		return database.rawQuery(sql, null);
	}

	/**
	 * Select文のSQL実行
	 * @param sql　SQL文
	 * @return 検索結果
	 */
	private Cursor readDb(String sql)
	{
		// Returns null before initialize or after terminate; otherwise the caller must close the
		// Cursor.
		if (moeDbRead == null)
			return null;

		return moeDbRead.rawQuery(sql, null);
	}

	/**
	 * Select文のSQL実行
	 * @param sql　SQL文
	 * @param args バインド値
	 * @return 検索結果
	 */
	private Cursor readDb(String sql, Object[] args)
	{
		if (moeDbRead == null)
			return null;

		// Each argument is converted with String.valueOf for rawQuery, so the Integer 5 becomes
		// "5" and a null argument becomes the text null. The array length must equal the number of
		// ? in sql.
		String[] selectionArgs = new String[args.length];
		for (int i = 0; i < args.length; i++)
			selectionArgs[i] = String.valueOf(args[i]);
		return moeDbRead.rawQuery(sql, selectionArgs);
	}

	/**
	 * ステートメントに値をバインド.
	 * @param statement ステートメント
	 * @param args バインド値
	 */
	private static void bindArgs(SQLiteStatement statement, Object[] args)
	{
		// SQLite bind positions start at 1, so args[0] fills the first ?. Every value is bound
		// with bindString, so SQLite receives the String.valueOf text of each value.
		for (int i = 0; i < args.length; i++)
			statement.bindString(i + 1, String.valueOf(args[i]));
	}

	private long getCursorNum(Cursor cursor)
	{
		// A null cursor counts as zero rows, so callers treat a failed query and an empty result
		// alike. The cursor is not closed here.
		if (cursor == null)
			return 0;
		return cursor.getCount();
	}

	//-----------------------------------------------------
	// コスチューム音声紐づけデータ操作系関数.
	//-----------------------------------------------------
	/**
	 * コスチューム音声紐づけレコード追加.
	 * @param costumeContentsId コスチュームコンテンツID
	 * @param arrVoiceContentsId 音声コンテンツIDリスト
	 */
	public synchronized void insertCostumeVoiceLinking(String costumeContentsId, ArrayList<String> arrVoiceContentsId)
	{
		// Writes one row per voice id, each in its own transaction, and ignores each result, so a
		// failure partway keeps the rows already written. An empty list writes nothing.
		for (String voiceContentsId : arrVoiceContentsId)
		{
			String sql = "insert into table_costume_voice_linking(costume_id, voice_id) values "
					+ "(?,?)";
			writeDb(sql, new Object[] { costumeContentsId, voiceContentsId });
		}
	}

	/**
	 * コスチューム音声紐づけレコード存在有無.
	 * @param costumeContentsId コスチュームコンテンツID
	 * @return 存在有無
	 */
	public synchronized boolean isExistsCostumeVoiceLinking(String costumeContentsId)
	{
		String sql;

		sql = "select * from table_costume_voice_linking where costume_id = ?";
		// Only the row count matters, and the cursor is closed before the result is returned.
		Cursor cursor = readDb(sql, new Object[] { costumeContentsId });
		long num = getCursorNum(cursor);
		if (cursor != null)
			cursor.close();
		if (num == 0)
			return false;

		return true;
	}

	/**
	 * コスチュームIDから音声コンテンツID読み込み.
	 * @param costumeContentsId コスチュームコンテンツID
	 */
	public synchronized ArrayList<String> readCostumeVoiceLinking(String costumeContentsId)
	{
		// An empty list, not null, is returned when nothing matches or the read handle is missing.
		ArrayList<String> rtnIdList = new ArrayList<String>();

		String sql = "select voice_id from table_costume_voice_linking where costume_id = ?";

		Cursor cursor = readDb(sql, new Object[] { costumeContentsId });
		if (cursor == null)
			return rtnIdList;

		long countNum = getCursorNum(cursor);

		// moveToFirst followed by countNum steps of moveToNext visits each row once. Column 0 is
		// voice_id, the only selected column.
		cursor.moveToFirst();

		for (int index = 0; index < countNum; index++)
		{
			String contentsId = cursor.getString(0);

			rtnIdList.add(contentsId);
			cursor.moveToNext();
		}

		cursor.close();
		return rtnIdList;
	}

	/**
	 * 音声コンテンツIDからコスチュームID読み込み.
	 * @param voiceContentsId 音声コンテンツID
	 */
	public synchronized ArrayList<String> readVoiceCostumeLinking(String voiceContentsId)
	{
		ArrayList<String> rtnIdList = new ArrayList<String>();

		String sql = "select costume_id from table_costume_voice_linking where voice_id = ?";

		// Reverse lookup of readCostumeVoiceLinking: matches voice_id and collects costume_id. It
		// also returns an empty list rather than null when nothing matches.
		Cursor cursor = readDb(sql, new Object[] { voiceContentsId });
		if (cursor == null)
			return rtnIdList;

		long countNum = getCursorNum(cursor);

		cursor.moveToFirst();

		for (int index = 0; index < countNum; index++)
		{
			String contentsId = cursor.getString(0);

			rtnIdList.add(contentsId);
			cursor.moveToNext();
		}

		cursor.close();
		return rtnIdList;
	}

	/**
	 * コスチューム音声紐づけレコード削除.
	 * @param costumeContentsId コスチュームコンテンツID
	 */
	public synchronized void deleteCostumeVoiceLinking(String costumeContentsId)
	{
		String sql = "delete from table_costume_voice_linking where costume_id=?";
		// Removes every link row for the costume. The outcome is only logged, so callers get no
		// failure signal.
		boolean result = writeDb(sql, new Object[] { costumeContentsId });
		GeneralLibrary.debugLog("result:" + result);
	}

	//-----------------------------------------------------
	// コスチューム側データ操作系関数.
	//-----------------------------------------------------
	/**
	 * 指定コスチュームコンテンツIDのコスチュームパーツファイル名一覧を返す.
	 * @param costumeContentsId 検索対象コンテンツID
	 * @return コスチュームパーツファイル名一覧
	 */
	public synchronized ArrayList<String> getCostumeFiles(String costumeContentsId)
	{
		ArrayList<String> rtnIdList;

		String sql = "select filename from table_costume_parts where contents_id = ?";

		// Unlike the linking readers, this returns null both when the query cannot run and when no
		// part row exists, so callers must check for null rather than for an empty list.
		Cursor cursor = readDb(sql, new Object[] { costumeContentsId });
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		rtnIdList = new ArrayList<String>();
		cursor.moveToFirst();
		for (int index = 0; index < countNum; index++)
		{
			String pathString = cursor.getString(0);

			rtnIdList.add(pathString);
			cursor.moveToNext();
		}
		cursor.close();
		return rtnIdList;
	}

	/**
	 * 指定音声コンテンツIDの音声パーツ一覧を返す.
	 * ※NORMAL・SHORTのファイルパスが1:1の順番.
	 * @param voiceContentsId 音声コンテンツID
	 * @return 音声パーツ一覧
	 */
	public synchronized ArrayList<String> getVoiceFiles(String voiceContentsId)
	{
		ArrayList<String> rtnIdList;

		String sql = "select b_voice_file_name, s_voice_file_name from table_voice_parts where contents_id = ?";

		Cursor cursor = readDb(sql, new Object[] { voiceContentsId });
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		rtnIdList = new ArrayList<String>();

		// Each row adds two entries, normal then short. For example, rows (b1, s1) and (b2, s2)
		// give [b1, s1, b2, s2], so even positions hold b_voice_file_name and odd positions
		// s_voice_file_name.
		cursor.moveToFirst();
		for (int index = 0; index < countNum; index++)
		{
			String pathString0 = cursor.getString(0);
			String pathString1 = cursor.getString(1);

			rtnIdList.add(pathString0);
			rtnIdList.add(pathString1);
			cursor.moveToNext();
		}

		cursor.close();
		return rtnIdList;
	}

	//-----------------------------------------------------
	// situationcategoryマスタ系関数.
	//-----------------------------------------------------
	/**
	 * システム個体の言語設定に合わせた、全シーンカテゴリデータを返す.
	 * @return 全シーンカテゴリデータ
	 */
	public synchronized ArrayList<SituationCategoryObject> getAllSituationCategory()
	{
		if (moeDbRead == null)
			return null;

		// Column 1 is read under Locale.JAPAN and column 2 otherwise. equals compares language and
		// country, so a default locale of plain ja with no country also takes column 2.
		int index = 1;
		if (!Locale.JAPAN.equals(Locale.getDefault()))
		{
			// 日本以外であれば、英語名を返す.
			index = 2;
		}

		String sql = "select * from master_situation_category";

		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		ArrayList<SituationCategoryObject> rtnIdList = new ArrayList<SituationCategoryObject>();
		cursor.moveToFirst();
		for (int i = 0; i < countNum; i++)
		{
			// Column 0 is taken as the category id, so this relies on the table's column order
			// under select *.
			int id = cursor.getInt(0);
			String name = cursor.getString(index);

			SituationCategoryObject obj = new SituationCategoryObject(id, name);
			rtnIdList.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return rtnIdList;
	}


	//-----------------------------------------------------
	// situationマスタ系関数.
	//-----------------------------------------------------
	/**
	 * シーンIDリストを返す.
	 * @param categoryId カテゴリID（0の場合、全カテゴリ）.
	 * @return シーンIDリスト
	 */
	private ArrayList<Integer> getSituationIds(int categoryId)
	{
		if (moeDbRead == null)
			return null;

		String sql;
		// categoryId 0 selects every situation; any other value filters by category, so 3 gives
		// where situation_category_id = 3. null is returned when nothing matches.
		if (categoryId != 0)
		{
			sql = "select * from master_situation where situation_category_id = " + categoryId;
		}
		else
		{
			sql = "select * from master_situation";
		}

		// SQL実行
		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		// 結果整形.
		ArrayList<Integer> rtnIdList = new ArrayList<Integer>();
		cursor.moveToFirst();
		for (int i = 0; i < countNum; i++)
		{
			// Position 0 of each select * row is collected as the situation id.
			rtnIdList.add(cursor.getInt(0));
			cursor.moveToNext();
		}

		cursor.close();
		return rtnIdList;
	}

	//-----------------------------------------------------
	// アラームキュー系関数.
	//-----------------------------------------------------
	/**
	 * アラームキューレコード追加.
	 * @param alarmTimerId アラームタイマID
	 * @param date アラーム日時
	 * @param type アラームタイプ
	 * @param managerFlag マネージャフラグ
	 * @return 成否
	 */
	public synchronized boolean insertAlarmQueue(long alarmTimerId, Date date, ALARM_TYPE type, boolean managerFlag)
	{
		// Uses the manager's write handle; after terminate that handle is null and the static
		// overload returns false.
		return insertAlarmQueue(moeDbWrite, alarmTimerId, date, type, managerFlag);
	}

	/**
	 * アラームキューレコード追加.
	 * @param database データ分離用
	 * @param alarmTimerId アラームタイマID
	 * @param date アラーム日時
	 * @param type アラームタイプ
	 * @param managerFlag マネージャフラグ
	 * @return 成否
	 */
	public static synchronized boolean insertAlarmQueue(SQLiteDatabase database,
		long alarmTimerId, Date date, ALARM_TYPE type, boolean managerFlag)
	{
		// static synchronized locks MoeDBManager.class, a different monitor from the instance lock
		// the wrapper holds, so calls through the wrapper hold both locks and direct static calls
		// hold only the class lock.
		boolean rtn = false;
		if (database == null)
			return false;

		database.beginTransaction();
		try
		{
			SQLiteStatement stmt = database.compileStatement(
				"insert into table_alarm_queue"
				+ "(alarm_timer_id,alarm_year,alarm_month,alarm_day,alarm_hour,alarm_minutes,alarm_type,alarm_manager_flag) "
				+ "values(?,?,?,?,?,?,?,?)");

			stmt.clearBindings();
			stmt.bindLong(1, alarmTimerId);
			// The deprecated Date getters give the year minus 1900 and a month from 0 to 11 (March
			// is 2), and those raw values are stored. getAlarmQueue rebuilds the Date with the
			// constructor that takes the same offsets, so the values round-trip. Seconds are not
			// stored.
			stmt.bindLong(2, date.getYear());
			stmt.bindLong(3, date.getMonth());
			stmt.bindLong(4, date.getDate());
			stmt.bindLong(5, date.getHours());
			stmt.bindLong(6, date.getMinutes());
			// The ALARM_TYPE ordinal is stored and read back with values()[...], so reordering or
			// inserting constants changes what stored rows mean.
			stmt.bindLong(7, type.ordinal());
			// Stored as 1 or 0; readers treat any nonzero value as true.
			if (managerFlag)
				stmt.bindLong(8, 1);
			else
				stmt.bindLong(8, 0);

			stmt.executeInsert();
			database.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}

		return rtn;
	}


	/**
	 * アラームマネージャを更新.
	 * @param alarmTimerId アラームタイマID
	 * @param managerFlag マネージャフラグ
	 * @return 成否
	 */
	public synchronized boolean updateAlarmQueue(long alarmTimerId,  boolean managerFlag)
	{
		boolean rtn = false;
		if (moeDbWrite == null)
			return false;

		moeDbWrite.beginTransaction();
		try
		{
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"update table_alarm_queue set alarm_manager_flag=? where id=? ");

			stmt.clearBindings();
			// Position 2 is the where id=? placeholder and position 1 is alarm_manager_flag, so
			// the binding order in code differs from the SQL text. The row is chosen by its id
			// column.
			stmt.bindLong(2, alarmTimerId);
			if (managerFlag)
				stmt.bindLong(1, 1);
			else
				stmt.bindLong(1, 0);

			// An update that matches no row is not an error: execute succeeds and true is
			// returned.
			stmt.execute();
			moeDbWrite.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		return rtn;
	}

	/**
	 * アラームキュー取得.
	 * @param date アラーム日時
	 * @param sortType ソートタイプ
	 * @param idSortType IDソートタイプ
	 * @return アラームキュー
	 */
	public synchronized ArrayList<AlarmQueueObject> getAlarmQueue(Date date, SORT_TYPE sortType, SORT_TYPE idSortType)
	{
		// Reads with the manager's handle. Pass a null date to list all queued entries, and null
		// sort types for no order by clause.
		return getAlarmQueue(moeDbRead, date, sortType, idSortType);
	}

	/**
	 * アラームキュー取得.
	 * @param database データ分離用
	 * @param date アラーム日時
	 * @param sortType ソートタイプ
	 * @param idSortType IDソートタイプ
	 * @return アラームキュー
	 */
	public static synchronized ArrayList<AlarmQueueObject> getAlarmQueue(SQLiteDatabase database, Date date, SORT_TYPE sortType, SORT_TYPE idSortType)
	{
		if (database == null)
			return null;

		// 日時をキーに検索
		String sql = "select * from table_alarm_queue";
		// With a date, only entries at that exact minute match, compared with the same
		// year-minus-1900 and 0-based month values insertAlarmQueue stores.
		if (date != null)
		{
			sql = "select * from table_alarm_queue where"
				+ " ( (alarm_year = " + date.getYear()
				+ ") and (alarm_month = " + date.getMonth()
				+ ") and (alarm_day = " + date.getDate()
				+ ") and (alarm_hour = " + date.getHours()
				+ ") and (alarm_minutes = " + date.getMinutes() + "))";
		}

		// 日時昇順降順ソート設定.
		if (sortType != null)
		{
			// The enum name is used directly as the SQL keyword. ASC gives order by alarm_year
			// ASC, alarm_month ASC, alarm_day ASC, alarm_hour ASC, alarm_minutes ASC, which is
			// chronological order; DESC reverses it.
			sql += " order by alarm_year " + sortType.name()
				+ ", alarm_month " + sortType.name()
				+ ", alarm_day " + sortType.name()
				+ ", alarm_hour " + sortType.name()
				+ ", alarm_minutes " + sortType.name();
		}

		// ID昇順降順ソート設定.
		if(idSortType != null)
		{
			// The id key becomes a tie-breaker after the date keys, or the only sort key when
			// sortType is null. For example, ASC with idSortType DESC ends with , id DESC.
			if (sortType == null)
			{
				sql += " order by id " + idSortType.name();
			}
			else
			{
				sql += ", id " + idSortType.name();
			}
		}

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor == null)
			return null;

		// An empty result yields null, not an empty list.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}

		ArrayList<AlarmQueueObject> rtnObj = new ArrayList<AlarmQueueObject>();
		int count = cursor.getCount();
		cursor.moveToFirst();
		for (int index = 0; index < count; index++)
		{
			// Positions 2 to 6 are the date fields in insert order, with seconds fixed at 0.
			// Position 0 is read as the row id and 1 as the timer id, so select * must keep the
			// table's column order.
			Date d = new Date(cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), 0); // sec=0;

			boolean managerFlag = cursor.getInt(8) != 0;
			AlarmQueueObject obj = new AlarmQueueObject(cursor.getLong(0), cursor.getLong(1),
				d, ALARM_TYPE.values()[cursor.getInt(7)], managerFlag);

			rtnObj.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return rtnObj;
	}

	/**
	 * アラームキュー取得.
	 * @param alarmTimerId アラームタイマID
	 * @return アラームキュー
	 */
	public synchronized AlarmQueueObject getAlarmQueueByAlarmTimerId(long alarmTimerId)
	{
		// If several rows share the timer id, only the first row the cursor returns is mapped. The
		// result is null when none match or when the handle is missing.
		if (moeDbRead == null)
			return null;

		// アラームタイマーIDをキーに検索
		String sql = "select * from table_alarm_queue where alarm_timer_id = " + alarmTimerId;
		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		Date d = new Date(cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), 0); // sec=0;

		boolean managerFlag = cursor.getInt(8) != 0;
		AlarmQueueObject obj = new AlarmQueueObject(cursor.getLong(0), cursor.getLong(1),
			d, ALARM_TYPE.values()[cursor.getInt(7)], managerFlag);

		cursor.close();

		return obj;
	}

	/**
	 * アラームキューレコード削除.
	 * @param id　削除するID
	 * @return 成否
	 */
	public synchronized boolean removeAlarmQueueById(long id)
	{
		boolean rtn = false;
		if (moeDbWrite == null)
			return false;

		moeDbWrite.beginTransaction();
		try
		{
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"delete from table_alarm_queue where id=?");

			stmt.clearBindings();
			// Deleting an id that does not exist still returns true; false comes only from a
			// missing handle or an exception.
			stmt.bindLong(1, id);
			stmt.execute();
			moeDbWrite.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		return rtn;
	}

	/**
	 * アラームキューレコード削除（アラームタイマID基準）.
	 * @param alarmTimerId　削除するID
	 * @return 成否
	 */
	public synchronized boolean removeAlarmQueueByAlarmTimerId(long alarmTimerId)
	{
		// Removes every queue row for the timer, whatever its alarm type.
		boolean rtn = false;
		if (moeDbWrite == null)
			return false;

		moeDbWrite.beginTransaction();
		try
		{
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"delete from table_alarm_queue where alarm_timer_id=?");

			stmt.clearBindings();
			stmt.bindLong(1, alarmTimerId);
			stmt.execute();
			moeDbWrite.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		return rtn;
	}

	/**
	 * アラームキューレコード全削除.
	 * @return 成否
	 */
	public synchronized boolean removeAllAlarmQueue()
	{
		boolean rtn = false;

		if (moeDbWrite == null)
			return false;

		moeDbWrite.beginTransaction();
		try
		{
			// Empties table_alarm_queue in one transaction; no bindings are needed.
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"delete from table_alarm_queue");

			stmt.execute();
			moeDbWrite.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		return rtn;
	}

	//-----------------------------------------------------------
	// 共通関数(アラーム.
	//-----------------------------------------------------------
	/**
	 * アラーム時刻・曜日が一致する"チェックが入っているアラーム設定"を取得.
	 * @param alarmHour アラーム時刻：時
	 * @param alarmMinutes アラーム時刻：分
	 * @param alarmWeek アラーム曜日
	 * @return アラーム設定
	 */
	public synchronized ArrayList<AlarmSettingObject> searchActiveAlarmSetting(int alarmHour, int alarmMinutes, ALARM_WEEK alarmWeek)
	{
		String sql;

		// Hour and minute are written into the SQL text. For 7:30 on MON the query ends where
		// timer_hour = 7 and timer_minutes = 30 and timer_week_mon = 1 and timer_flag = 1.
		sql = "select * from table_alarm_timer where timer_hour = " + alarmHour
			+ " and timer_minutes = " + alarmMinutes;

		// alarmWeek must not be null, since switching on a null enum throws NullPointerException.
		// Each of the seven constants adds exactly one weekday column test.
		switch (alarmWeek)
		{
			case MON:
				sql += " and timer_week_mon = 1";
				break;
			case TUE:
				sql += " and timer_week_tue = 1";
				break;
			case WED:
				sql += " and timer_week_wed = 1";
				break;
			case THU:
				sql += " and timer_week_thu = 1";
				break;
			case FRI:
				sql += " and timer_week_fri = 1";
				break;
			case SAT:
				sql += " and timer_week_sat = 1";
				break;
			case SUN:
				sql += " and timer_week_sun = 1";
				break;
			default:
				break;
		}
		sql += " and timer_flag = 1";

		// Requires initialize to have run, since moeDbRead is used directly. innerGetAlarmSetting
		// closes the cursor.
		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}
		return innerGetAlarmSetting(cursor);
	}

	/**
	 * アラーム設定取得.
	 * @param id DBに保存されている目覚まし時計ID
	 * @return　目覚まし時計設定
	 */
	public synchronized AlarmSettingObject getAlarmSetting(long id)
	{
		if (moeDbRead == null)
			return null;

		// innerGetAlarmSetting closes the cursor and returns null when there is no row, so an
		// unknown id gives null; otherwise the matching row is element 0.
		String sql = "select * from table_alarm_timer where id = " + id;
		Cursor cursor = moeDbRead.rawQuery(sql, null);
		ArrayList<AlarmSettingObject> rtnObject = innerGetAlarmSetting(cursor);
		if (rtnObject != null)
		{
			return rtnObject.get(0);
		}
		return null;
	}

	/**
	 * アラーム設定取得.
	 * @return　目覚まし時計設定リスト
	 */
	public synchronized ArrayList<AlarmSettingObject> getAllAlarmSetting()
	{
		// readDb gives null without a handle, which innerGetAlarmSetting turns into a null result.
		// An empty table also gives null rather than an empty list.
		Cursor cursor = readDb("select * from table_alarm_timer");
		return innerGetAlarmSetting(cursor);
	}

	/**
	 * アラーム設定取得内部処理.
	 * @param cursor カーソルオブジェクト
	 * @return　目覚まし時計設定リスト
	 */
	public static	ArrayList<AlarmSettingObject> innerGetAlarmSetting(Cursor cursor)
	{
		ArrayList<AlarmSettingObject> rtnObj = null;

		if (cursor != null)
		{
			// A null cursor returns null. Every non-null cursor is closed here, including an empty
			// one, so callers must not use it afterwards.
			cursor.moveToFirst();

			if (cursor.getCount() == 0)
			{
				cursor.close();
				return null;
			}
			rtnObj = new ArrayList<AlarmSettingObject>();

			int countNum = cursor.getCount();

			for (int index = 0; index < countNum; index++)
			{
				// Positions follow the insert column order with the row id at 0: name 1, hour 2,
				// minutes 3, Monday to Sunday 4 to 10, volume 11, enabled flag 12.
				String name = cursor.getString(1);
				int hour = cursor.getInt(2);
				int min = cursor.getInt(3);
				boolean mon = convInt2Bool(cursor.getInt(4));
				boolean tue = convInt2Bool(cursor.getInt(5));
				boolean wed = convInt2Bool(cursor.getInt(6));
				boolean thu = convInt2Bool(cursor.getInt(7));
				boolean fri = convInt2Bool(cursor.getInt(8));
				boolean sat = convInt2Bool(cursor.getInt(9));
				boolean sun = convInt2Bool(cursor.getInt(10));
				int alarmVolume = cursor.getInt(11);
				boolean flag = convInt2Bool(cursor.getInt(12));

				AlarmSettingObject obj = new AlarmSettingObject(name, hour, min,
					mon, tue, wed, thu, fri, sat, sun, alarmVolume, flag);

				// The id is set after construction because the constructor takes no id.
				obj.setId(cursor.getLong(0));

				rtnObj.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
		}

		return rtnObj;
	}

	/**
	 * アラーム設定レコード追加.
	 * @param setting　目覚まし時計設定
	 */
	public synchronized long insertAlarmSetting(AlarmSettingObject setting)
	{
		// Uses the manager's write handle; after terminate the static overload returns -1.
		return insertAlarmSetting(moeDbWrite, setting);
	}

	/**
	 * アラーム設定レコード追加.
	 * @param setting　目覚まし時計設定
	 */
	public static synchronized long insertAlarmSetting(SQLiteDatabase database, AlarmSettingObject setting)
	{
		// -1 means failure, from a missing handle or an exception. Otherwise the result is the new
		// row id from executeInsert, the id getAlarmSetting, updateAlarmSetting and
		// removeAlarmSetting take.
		long rtn = -1;
		if (database == null)
			return -1;

		database.beginTransaction();
		try
		{
			SQLiteStatement stmt = database.compileStatement(
				"insert into table_alarm_timer(timer_name, timer_hour,"
					+ " timer_minutes, timer_week_mon, timer_week_tue, timer_week_wed,"
					+ " timer_week_thu, timer_week_fri, timer_week_sat, timer_week_sun,"
					+ "alarm_volume,timer_flag)"
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?)");

			stmt.clearBindings();
			// Weekday and enabled flags go through convBool2Int so they are stored as 1 or 0, the
			// form searchActiveAlarmSetting tests with = 1.
			stmt.bindString(1, setting.getAlaramName());
			stmt.bindLong(2, setting.getAlarmHour());
			stmt.bindLong(3, setting.getAlarmMinutes());
			stmt.bindLong(4, convBool2Int(setting.getAlarmWeekMon()));
			stmt.bindLong(5, convBool2Int(setting.getAlarmWeekTue()));
			stmt.bindLong(6, convBool2Int(setting.getAlarmWeekWed()));
			stmt.bindLong(7, convBool2Int(setting.getAlarmWeekThu()));
			stmt.bindLong(8, convBool2Int(setting.getAlarmWeekFri()));
			stmt.bindLong(9, convBool2Int(setting.getAlarmWeekSat()));
			stmt.bindLong(10, convBool2Int(setting.getAlarmWeekSun()));
			stmt.bindLong(11, setting.getAlarmVolume());
			stmt.bindLong(12, convBool2Int(setting.getAlarmFlag()));
			rtn = stmt.executeInsert();

			database.setTransactionSuccessful();
			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}

		return rtn;
	}

	/**
	 * アラーム設定レコード更新.
	 * @param rowid 更新対象レコードid.
	 * @param setting　目覚まし時計設定
	 * @return 更新成否
	 */
	public synchronized boolean updateAlarmSetting(long rowid, AlarmSettingObject setting)
	{
		// Rewrites all twelve columns from setting, and position 13 binds the where id. An unknown
		// rowid changes nothing yet still returns true.
		boolean rtn = false;
		if (moeDbWrite == null)
			return false;

		moeDbWrite.beginTransaction();
		try
		{
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"update table_alarm_timer set timer_name=?, timer_hour=?,"
					+ " timer_minutes=?, timer_week_mon=?, timer_week_tue=?,"
					+  " timer_week_wed=?, timer_week_thu=?, timer_week_fri=?,"
					+  " timer_week_sat=?, timer_week_sun=?, alarm_volume=?,timer_flag=?where id=? ");

			stmt.clearBindings();
			stmt.bindString(1, setting.getAlaramName());
			stmt.bindLong(2, setting.getAlarmHour());
			stmt.bindLong(3, setting.getAlarmMinutes());
			stmt.bindLong(4, convBool2Int(setting.getAlarmWeekMon()));
			stmt.bindLong(5, convBool2Int(setting.getAlarmWeekTue()));
			stmt.bindLong(6, convBool2Int(setting.getAlarmWeekWed()));
			stmt.bindLong(7, convBool2Int(setting.getAlarmWeekThu()));
			stmt.bindLong(8, convBool2Int(setting.getAlarmWeekFri()));
			stmt.bindLong(9, convBool2Int(setting.getAlarmWeekSat()));
			stmt.bindLong(10, convBool2Int(setting.getAlarmWeekSun()));
			stmt.bindLong(11, setting.getAlarmVolume());
			stmt.bindLong(12, convBool2Int(setting.getAlarmFlag()));
			stmt.bindLong(13, rowid);
			stmt.execute();
			moeDbWrite.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		return rtn;
	}

	/**
	 * アラーム設定レコード削除.
	 * @param rowId 削除対象
	 * @return 削除成否
	 */
	public synchronized boolean removeAlarmSetting(long rowId)
	{
		// Deleting a row that does not exist still returns true; only a missing handle or an
		// exception gives false.
		boolean rtn = false;
		if (moeDbWrite == null)
			return false;

		moeDbWrite.beginTransaction();
		try
		{
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"delete from table_alarm_timer where id=?");

			stmt.clearBindings();
			stmt.bindLong(1, rowId);

			stmt.execute();
			moeDbWrite.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		return rtn;
	}

	//-----------------------------------------------------------
	// 共通関数(その他.
	//-----------------------------------------------------------
	/**
	 * SQL保存ブール値を値に変換.
	 * @param value　変換対象
	 * @return 変換結果
	 */
	public static synchronized boolean convInt2Bool(int value)
	{
		// Only 1 maps to true. 0 and any other value, such as 2 or -1, map to false.
		boolean rtnBool = false;
		if (value == 0)
			rtnBool = false;
		else if (value == 1)
			rtnBool = true;
		return rtnBool;
	}

	/**
	 * 値情報をSQL保存ブール値に変換.
	 * @param value　変換対象
	 * @return 変換結果
	 */
	public static synchronized int convBool2Int(boolean value)
	{
		// true becomes 1 and false becomes 0, the values convInt2Bool reads back.
		int rtnBool = 0;
		if (value == false)
			rtnBool = 0;
		else if (value == true)
			rtnBool = 1;
		return rtnBool;
	}

	//-----------------------------------------------------------
	// 共通関数(マスタ情報系.
	//-----------------------------------------------------------
	/**
	 * 全てのポーズ名を取得.
	 * @return　ポーズ名配列
	 */
	public synchronized ArrayList<String> getAllPose()
	{
		// Collects column 1 of each master_pose row in cursor order, or returns null when the
		// table is empty. moeDbRead must already be open.
		ArrayList<String> rtn = new ArrayList<String>();
		String sql = "select * from master_pose";

		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		for (int i = 0; i < countNum; i++)
		{
			rtn.add(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();

		return rtn;
	}

	/**
	 * 全ての状況名取得.
	 * @return　状況名配列
	 */
	public synchronized ArrayList<String> getAllSituation()
	{
		// Collects column 1 of each master_situation row in cursor order, or returns null when the
		// table is empty. moeDbRead must already be open.
		ArrayList<String> rtn = new ArrayList<String>();
		String sql = "select * from master_situation";

		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		for (int i = 0; i < countNum; i++)
		{
			rtn.add(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();

		return rtn;
	}

	//-----------------------------------------------------------
	// 共通関数(マスタ情報系.
	//-----------------------------------------------------------
	/**
	 * コンテンツパッケージ取得.
	 * コスチュームコンテンツ、音声コンテンツの順に検索する.
	 * @return コンテンツパッケージ
	 */
	public synchronized ContentsPackageObject getContentsPackage(String contentsId)
	{
		// The costume table is searched first, so an id present in both tables yields the costume
		// package. getInstance returns this same object.
		ContentsPackageObject contentsPkg = null;

		// コスチュームコンテンツから検索.
		contentsPkg = MoeDBManager.getInstance().getCostumeContentsPackage(contentsId);
		if (contentsPkg != null)
			return contentsPkg;

		// 音声コンテンツから検索.
		contentsPkg = MoeDBManager.getInstance().getVoiceContentsPackage(contentsId);

		return contentsPkg;
	}

	/**
	 * 音声コンテンツ登録処理.
	 * @param contentsId コンテンツID
	 * @param itemId アイテムID
	 * @param name コンテンツ名
	 * @param desc コンテンツ説明文
	 * @param price 価格
	 * @param thumbnail サムネイルファイル名
	 * @param contentsSalesType コンテンツ販売種別
	 * @param contentsStatus コンテンツステータス
	 * @param voiceRate 音声レート
	 * @param managerUseFlag マネージャー用使用フラグ
	 * @param updateAtTime 更新時刻
	 * @param packageUpdateAtTime パッケージ更新時刻
	 * @return 追加したレコードID（失敗時は-1）
	 */
	public synchronized long insertVoiceContents(String contentsId, int itemId, String name, String desc, int price,
			String thumbnail, ContentsPackageObject.CONTENTS_SALES_TYPE contentsSalesType, ContentsPackageObject.CONTENTS_STATUS contentsStatus,
			int voiceRate, boolean managerUseFlag, long updateAtTime, long packageUpdateAtTime)
	{
		// Returns the new row id, or -1 when the handle is missing or the insert throws.
		long result = -1;

		if (moeDbWrite == null)
			return -1;

		moeDbWrite.beginTransaction();
		try
		{
			// レコード追加.
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"insert into table_voice(contents_id, item_id, contents_name, contents_desc, price, thumbnail_filename,"
					+ " contents_sales_type, contents_status, voice_rate,use_flag,update_at,package_update_at) values(?,?,?,?,?,?,?,?,?,?,?,?)" );

			stmt.clearBindings();
			stmt.bindString(1, contentsId);
			stmt.bindLong(2, itemId);
			stmt.bindString(3, name);
			stmt.bindString(4, desc);
			stmt.bindLong(5, price);
			stmt.bindString( 6, thumbnail );
			// Sales type is stored through getIndex and read back with
			// CONTENTS_SALES_TYPE.valueOf(int), while status is stored as its ordinal and read
			// with values()[...], so the two enums are encoded differently.
			stmt.bindLong(7, contentsSalesType.getIndex());
			stmt.bindLong(8, contentsStatus.ordinal());
			stmt.bindLong(9, voiceRate);
			// use_flag is stored as the text true or false. makeVoiceContentsPackageObject reads
			// it with Boolean.valueOf, which gives true only for true in any letter case.
			stmt.bindString(10, Boolean.toString(managerUseFlag));
			stmt.bindLong(11, updateAtTime);
			stmt.bindLong(12, packageUpdateAtTime);
			result = stmt.executeInsert();
			moeDbWrite.setTransactionSuccessful();

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		return result;
	}

	/**
	 * 音声コンテンツ更新処理.
	 * @param record 更新する音声コンテンツのデータ
	 */
	public long updateVoiceRecord(ContentsPackageObject record)
	{

		// Numeric fields are written into the SQL text, and text fields bind to ? in this order:
		// name, description, thumbnail, use flag, contents id, so the array below must keep that
		// order. The use flag binds as the String.valueOf text true or false, the same form
		// insertVoiceContents writes. The return value is writeDbRtnId's, -1 on failure.
		StringBuilder buf = new StringBuilder();
		buf.append("update table_voice set item_id = ");
		buf.append(record.getItemId());
		buf.append(",contents_name = ?,contents_desc = ?,price = ");
		buf.append(record.getPrice());
		buf.append(",thumbnail_filename = ?,contents_sales_type = ");
		buf.append(record.getContentsSalesType().getIndex());
		buf.append(",contents_status = ");
		buf.append(record.getContentsStatus().ordinal());
		buf.append(",voice_rate = ");
		buf.append(record.getVoiceRate());
		buf.append(",use_flag = ?,update_at = ");
		buf.append(record.getUpdateAtTime());
		buf.append(",package_update_at = ");
		buf.append(record.getPackageDataUpdatedAtTime());
		buf.append(" where contents_id = ?");

		return writeDbRtnId(buf.toString(), new Object[] { record.getContentsName(), record.getContentsDesc(),
			record.getThumbnail1FileName(), record.getUseFlag(), record.getContentsId() });
	}

	/**
	 * 音声コンテンツ status更新処理.
	 * @param contentsId コンテンツID
	 * @param contentsStatus コンテンツステータス
	 * @return 成否
	 */
	public synchronized boolean updateVoiceContentsStatus(String contentsId,  ContentsPackageObject.CONTENTS_STATUS contentsStatus)
	{
		// Uses the manager's write handle; after terminate the static overload returns false.
		return updateVoiceContentsStatus(moeDbWrite, contentsId, contentsStatus);
	}

	/**
	 * 音声コンテンツ status更新処理.
	 * @param database データ分離用
	 * @param contentsId コンテンツID
	 * @param contentsStatus コンテンツステータス
	 * @return 成否
	 */
	public static synchronized boolean updateVoiceContentsStatus(SQLiteDatabase database, String contentsId,
		ContentsPackageObject.CONTENTS_STATUS contentsStatus)
	{
		// Errors are logged through GeneralLibrary.debugLog and return false. A contents id with
		// no row still returns true.
		boolean rtn = false;

		if (database == null)
			return false;

		database.beginTransaction();
		try
		{
			SQLiteStatement stmt = database.compileStatement(
				"update table_voice set contents_status=? where contents_id=? " );

			stmt.clearBindings();
			stmt.bindLong(1, contentsStatus.ordinal());
			stmt.bindString(2, contentsId);
			stmt.execute();
			database.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			GeneralLibrary.debugLog(e.toString());
		}
		finally
		{
			database.endTransaction();
		}

		return rtn;
	}

	/**
	 * 音声コンテンツ使用フラグ更新処理.
	 * @param contentsId コンテンツID
	 * @param useFlag 使用フラグ
	 * @return 成否
	 */
	public synchronized boolean updateVoiceContentsUseFlag(String contentsId, boolean useFlag)
	{
		// Stores the flag as the text true or false, the form getUsableVoiceContentsPackage and
		// getVoiceParts read back through getUseFlag.
		boolean rtn = false;
		if (moeDbWrite == null)
			return false;

		moeDbWrite.beginTransaction();
		try
		{
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"update table_voice set use_flag=? where contents_id=?");

			stmt.clearBindings();
			stmt.bindString(1, Boolean.toString(useFlag));
			stmt.bindString(2, contentsId);
			stmt.execute();
			moeDbWrite.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		return rtn;
	}

	/**
	 * 引数のステータスに該当した音声コンテンツパッケージ一覧を返す.
	 * @param arrContentsStatus コンテンツステータスリスト
	 * @param arrContentsSalesType コンテンツ販売種別リスト
	 * @return 音声コンテンツパッケージ一覧
	 */
	public synchronized ArrayList<ContentsPackageObject> getVoiceContentsPackage(ArrayList<ContentsPackageObject.CONTENTS_STATUS> arrContentsStatus,
		ArrayList<ContentsPackageObject.CONTENTS_SALES_TYPE> arrContentsSalesType)
	{
		if (moeDbRead == null)
			return null;

		// A null list returns null. An empty list means no filter on that field, so two empty
		// lists select every voice row.
		if ((arrContentsStatus == null) || (arrContentsSalesType == null))
			return null;

		// SQL文を動的生成.
		String sql = "select * from table_voice";
		if ((arrContentsStatus.size() != 0) && (arrContentsSalesType.size() != 0))
		{
			// Sales types are ORed together, statuses are ORed together, and the two groups are
			// ANDed. For sales indexes 1 and 2 and status ordinal 3 the text is where (
			// contents_sales_type = 1 or  contents_sales_type = 2) and ( contents_status = 3).
			sql = "select * from table_voice where (";
			int index = 0;

			// 第１条件作成.
			index = 0;
			sql = addSqlContentsSalesType(index, sql, arrContentsSalesType);
			sql += ") and (";

			// 第２条件作成.
			index = 0;
			sql = addSqlContentsStatus(index, sql, arrContentsStatus);
			sql += ")";
		}
		else if (arrContentsStatus.size() != 0)
		{
			sql = "select * from table_voice where (";
			int index = 0;

			sql = addSqlContentsStatus(index, sql, arrContentsStatus);
			sql += ")";
		}
		else if (arrContentsSalesType.size() != 0)
		{
			sql = "select * from table_voice where (";
			int index = 0;

			sql = addSqlContentsSalesType(index, sql, arrContentsSalesType);
			sql += ")";
		}

		// ソート句追加.
		sql += " order by contents_id asc";

		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		ArrayList<ContentsPackageObject> objList = new ArrayList<ContentsPackageObject>();
		cursor.moveToFirst();
		for (int i = 0; i < countNum; i++)
		{
			// Each row is mapped by position in makeVoiceContentsPackageObject, and the list keeps
			// the contents_id ascending order of the query.
			ContentsPackageObject record = makeVoiceContentsPackageObject(cursor);
			objList.add(record);
			cursor.moveToNext();
		}
		cursor.close();

		return objList;
	}

	/**
	 * 引数に該当ボイスコンテンツパッケージ返す.
	 * @param contentsId コンテンツID
	 * @return 音声コンテンツパッケージオブジェクト
	 */
	public synchronized ContentsPackageObject getVoiceContentsPackage(String contentsId)
	{
		if (moeDbRead == null)
			return null;

		String sql = "select * from table_voice where contents_id = ?";
		// Only the first matching row is mapped; null is returned when none match or the handle is
		// missing.
		Cursor cursor = moeDbRead.rawQuery(sql, new String[] { String.valueOf(contentsId) });
		if (cursor == null)
			return null;

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		ContentsPackageObject obj = makeVoiceContentsPackageObject(cursor);

		cursor.close();
		return obj;
	}

	/**
	 * DBよりコンテンツパッケージ情報を貼り付け.
	 * @param cursor カーソルオブジェクト
	 */
	private ContentsPackageObject makeVoiceContentsPackageObject(Cursor cursor)
	{
		// Reads the cursor's current row by position, from contents id at 0 to package update time
		// at 11, and marks it as VOICE content. The cursor is neither moved nor closed here.
		ContentsPackageObject obj = new ContentsPackageObject();
		obj.setContentsId(cursor.getString(0));
		obj.setItemId(cursor.getInt(1));
		obj.setContentsName(cursor.getString(2));
		obj.setContentsDesc(cursor.getString(3));
		obj.setPrice(cursor.getInt(4));
		obj.setThumbnail1FileName(cursor.getString(5));
		obj.setContentsSalesType(CONTENTS_SALES_TYPE.valueOf(cursor.getInt(6)));
		// The stored status must lie within the enum's range, since values()[n] throws
		// ArrayIndexOutOfBoundsException otherwise.
		obj.setContentsStatus(CONTENTS_STATUS.values()[cursor.getInt(7)]);
		obj.setContentsType(CONTENTS_TYPE.VOICE);
		obj.setVoiceRate(cursor.getInt(8));
		obj.setUseFlag(Boolean.valueOf(cursor.getString(9)));
		obj.setUpdateAtTime(cursor.getLong(10));
		obj.setPackageDataUpdatedAtTime(cursor.getLong(11));
		return obj;
	}

	/**
	 * 使用可能な音声コンテンツパッケージを返す.
	 * @return 音声コンテンツパッケージ一覧
	 */
	private synchronized ArrayList<ContentsPackageObject> getUsableVoiceContentsPackage()
	{
		if (moeDbRead == null)
			return null;

		// Usable means a status of DOWNLOADED or WAIT_UPDATE, checked in SQL, plus a true use
		// flag, checked below in Java. Rows that pass the status test but have the flag off are
		// dropped, so the list can be empty rather than null.
		String sql = "select * from table_voice"
				+ " where (contents_status = " + CONTENTS_STATUS.DOWNLOADED.ordinal()
				+ ") or (contents_status = " + CONTENTS_STATUS.WAIT_UPDATE.ordinal() + ")";

		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		ArrayList<ContentsPackageObject> objList = new ArrayList<ContentsPackageObject>();
		cursor.moveToFirst();
		for (int i = 0; i < countNum; i++)
		{
			ContentsPackageObject obj = makeVoiceContentsPackageObject(cursor);
			if (obj.getUseFlag() == true)
				objList.add(obj);
			cursor.moveToNext();
		}
		cursor.close();

		return objList;
	}

	/**
	 * コスチュームコンテンツ登録処理.
	 * @param costumeId コンテンツID
	 * @param itemId アイテムID
	 * @param name コンテンツ名
	 * @param desc コンテンツ説明文
	 * @param price 価格（物理値）
	 * @param thumbnail1 サムネイル１ファイル名
	 * @param thumbnail2 サムネイル２ファイル名
	 * @param expressionContentsId 表情コンテンツID
	 * @param contentsSalesType 販売フラグ
	 * @param contentsStatus コンテンツステータス
	 * @param collaboAppPackageName 連携アプリパッケージ名
	 * @param stampValidPeriod スタンプ有効期限
	 * @param updateAtTime 更新時刻
	 * @param packageUpdateAtTime パッケージDL時刻
	 * @return 追加したレコードID（失敗時は-1）
	 */
	public synchronized long insertCostumeContents(String costumeId, int itemId, String name, String desc, int price,
			String thumbnail1, String thumbnail2, String expressionContentsId,
			ContentsPackageObject.CONTENTS_SALES_TYPE contentsSalesType, ContentsPackageObject.CONTENTS_STATUS contentsStatus,
			String collaboAppPackageName,  String stampValidPeriod, long updateAtTime, long packageUpdateAtTime)
	{
		// Numeric values are written into the text, and the eight ? take, in order: id, name,
		// description, thumbnail 1, thumbnail 2, expression id, partner package name, stamp
		// period. The return value is the new row id, or -1 on failure.
		StringBuilder buf = new StringBuilder();
		buf.append("insert into table_costume");
		buf.append("(contents_id, item_id, contents_name,  contents_desc,  price, thumbnail1_filename,");
		buf.append(" thumbnail2_filename,  use_expression_contents_id, contents_sales_type, contents_status,");
		buf.append("  collabo_app_package_name,  stamp_valid_period, update_at, package_update_at) ");
		buf.append("values(");
		buf.append("?,");
		buf.append(itemId);
		buf.append(",");
		buf.append("?,?,");
		buf.append(price);
		buf.append(",");
		buf.append("?,?,?,");
		buf.append(contentsSalesType.getIndex());
		buf.append(",");
		buf.append(contentsStatus.ordinal());
		buf.append(",");
		buf.append("?,?,");
		buf.append(updateAtTime);
		buf.append(",");
		buf.append(packageUpdateAtTime);
		buf.append(")");
		return writeDbRtnId(buf.toString(), new Object[] { costumeId, name, desc,
			thumbnail1, thumbnail2, expressionContentsId, collaboAppPackageName, stampValidPeriod });
	}

	/**
	 * コスチュームコンテンツ更新処理.
	 * @param record 更新するコスチュームコンテンツのデータ
	 */
	public synchronized long updateCostumeRecord(ContentsPackageObject record)
	{
		// Numeric fields are written into the text, and the eight ? take name, description,
		// thumbnail 1, thumbnail 2, expression id, partner package name, stamp period, then the
		// contents id for the where clause. The array must keep that order.
		StringBuilder buf = new StringBuilder();
		buf.append("update table_costume set item_id = ");
		buf.append(record.getItemId());
		buf.append(",contents_name = ?,contents_desc = ?,price = ");
		buf.append(record.getPrice());
		buf.append(",thumbnail1_filename = ?,thumbnail2_filename = ?,use_expression_contents_id = ?,contents_sales_type = ");
		buf.append(record.getContentsSalesType().getIndex());
		buf.append(",contents_status = ");
		buf.append(record.getContentsStatus().ordinal());
		buf.append(",collabo_app_package_name = ?,stamp_valid_period = ?,update_at = ");
		buf.append(record.getUpdateAtTime());
		buf.append(",package_update_at = ");
		buf.append(record.getPackageDataUpdatedAtTime());
		buf.append(" where contents_id = ?");
		return writeDbRtnId(buf.toString(), new Object[] { record.getContentsName(), record.getContentsDesc(),
			record.getThumbnail1FileName(), record.getThumbnail2FileName(), record.getUseExpCostumeId(),
			record.getColaboPackageName(), record.getStampContentsValidPeriod(), record.getContentsId() });
	}

	/**
	 * コスチュームコンテンツ status更新処理.
	 * @param contentsId コンテンツID
	 * @param contentsStatus コンテンツステータス
	 */
	public synchronized boolean updateCostumeContentsStatus(String contentsId,  ContentsPackageObject.CONTENTS_STATUS contentsStatus)
	{
		// Uses the manager's write handle; after terminate the static overload returns false.
		return updateCostumeContentsStatus(moeDbWrite, contentsId, contentsStatus);
	}

	/**
	 * コスチュームコンテンツ status更新処理.
	 * @param database データ分離用
	 * @param contentsId コンテンツID
	 * @param contentsStatus コンテンツステータス
	 */
	public static synchronized boolean updateCostumeContentsStatus(SQLiteDatabase database, String contentsId,
		ContentsPackageObject.CONTENTS_STATUS contentsStatus)
	{
		boolean rtn = false;

		if (database == null)
			return false;

		database.beginTransaction();
		try
		{
			SQLiteStatement stmt = database.compileStatement(
				"update table_costume set contents_status=? where contents_id=? " );

			stmt.clearBindings();
			stmt.bindLong(1, contentsStatus.ordinal());
			stmt.bindString(2, contentsId);
			stmt.execute();
			database.setTransactionSuccessful();
			rtn = true;

			stmt.close();
		}
		catch (Exception e)
		{
			GeneralLibrary.debugLog(e.toString());
		}
		finally
		{
			database.endTransaction();
		}

		return rtn;
	}

	/**
	 * コンテンツサムネイル更新処理.
	 * @param contentsId 更新対象のコンテンツID
	 * @param thumbnail1 サムネイル１ファイル名
	 * @param thumbnail2 サムネイル２ファイル名
	 * @return 実行結果
	 */
	public synchronized boolean updateCostumeThumbnail(String contentsId, String thumbnail1, String thumbnail2)
	{
		// Returns true even when no row has the id, since writeDb reports only a missing handle or
		// an exception.
		String sql = "update table_costume set thumbnail1_filename=?,thumbnail2_filename=?"
			+ " where contents_id=?";
		return writeDb(sql, new Object[] { thumbnail1, thumbnail2, contentsId });
	}

	/**
	 * 音声コンテンツサムネイル更新処理.
	 * @param contentsId 更新対象のコンテンツID
	 * @param thumbnail ファイル名
	 * @return 実行結果
	 */
	public synchronized boolean updateVoiceThumbnail(String contentsId, String thumbnail)
	{
		// Returns true even when no voice row has the id; false means a missing handle or an
		// exception.
		String sql = "update table_voice set thumbnail_filename=? where contents_id=?";
		return writeDb(sql, new Object[] { thumbnail, contentsId });
	}

	/**
	 * 該当ステータス・販売種別のコスチュームパッケージ一覧を返す.
	 * @param arrContentsStatus コンテンツステータスリスト
	 * @param arrContentsSalesType コンテンツ販売種別リスト
	 * @return コスチュームパッケージ一覧
	 */
	public synchronized ArrayList<ContentsPackageObject> getCostumeContentsPackage(ArrayList<ContentsPackageObject.CONTENTS_STATUS> arrContentsStatus,
		ArrayList<ContentsPackageObject.CONTENTS_SALES_TYPE> arrContentsSalesType)
	{
		if (moeDbRead == null)
			return null;

		if ((arrContentsStatus == null) || (arrContentsSalesType == null))
			return null;

		// SQL文を動的生成.
		String sql = "select * from table_costume";
		// With both lists non-empty the sales types and the statuses form two ORed groups joined
		// by and; when one list is empty, only the other list filters.
		if ((arrContentsStatus.size() != 0) && (arrContentsSalesType.size() != 0))
		{
			sql = "select * from table_costume where (";
			int index = 0;

			// 第１条件作成.
			index = 0;
			sql = addSqlContentsSalesType(index, sql, arrContentsSalesType);
			sql += ") and (";

			// 第２条件作成.
			index = 0;
			sql = addSqlContentsStatus(index, sql, arrContentsStatus);
			sql += ")";
		}
		else if (arrContentsSalesType.size() != 0)
		{
			sql = "select * from table_costume where (";
			int index = 0;

			sql = addSqlContentsSalesType(index, sql, arrContentsSalesType);
			sql += ")";
		}
		else if (arrContentsStatus.size() != 0)
		{
			sql = "select * from table_costume where (";
			int index = 0;

			sql = addSqlContentsStatus(index, sql, arrContentsStatus);
			sql += ")";
		}

		// ソート句追加.
		sql += " order by contents_id asc";

		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		ArrayList<ContentsPackageObject> objList = new ArrayList<ContentsPackageObject>();

		cursor.moveToFirst();
		for (int i = 0; i < countNum; i++)
		{
			ContentsPackageObject obj = makeCostumePackageObject(cursor);
			objList.add(obj);
			cursor.moveToNext();
		}
		cursor.close();

		return objList;
	}

	/**
	 * DBよりコンテンツパッケージ情報を貼り付け.
	 * @param cursor カーソルオブジェクト
	 */
	private ContentsPackageObject makeCostumePackageObject(Cursor cursor)
	{
		// Reads the current row by position, from contents id at 0 to package update time at 13,
		// and marks it as COSTUME content. The cursor is neither moved nor closed here.
		ContentsPackageObject obj = new ContentsPackageObject();
		obj.setContentsId(cursor.getString(0));
		obj.setItemId(cursor.getInt(1));
		obj.setContentsName(cursor.getString(2));
		obj.setContentsDesc(cursor.getString(3));
		obj.setPrice(cursor.getInt(4));
		obj.setThumbnail1FileName(cursor.getString(5));
		obj.setThumbnail2FileName(cursor.getString(6));
		obj.setUseExpCostumeId(cursor.getString(7));
		obj.setContentsSalesType(CONTENTS_SALES_TYPE.valueOf(cursor.getInt(8)));
		obj.setContentsStatus(CONTENTS_STATUS.values()[cursor.getInt(9)]);
		obj.setContentsType(CONTENTS_TYPE.COSTUME);
		obj.setColaboPackageName(cursor.getString(10));
		obj.setStampContentsValidPeriod(cursor.getString(11));
		obj.setUpdateAtTime(cursor.getLong(12));
		obj.setPackageDataUpdatedAtTime(cursor.getLong(13));

		return obj;
	}

	/**
	 * 購入済みコンテンツ一覧リストにユニークIDが一つでも存在するかチェック.
	 * @return 存在可否
	 */
	public synchronized boolean checkPurchasedContentsPackage()
	{
		// Returns false before initialize; otherwise returns true when table_purchase_contents_id
		// holds at least one row, through checkPurchasedPackage.
		if (moeDbRead == null)
			return false;

		boolean rtn = false;

		// 端末内に保存されている購入済みコンテンツIDチェック.
		rtn = checkPurchasedPackage();
		if (rtn == true)
			return true;

		return false;
	}

	/**
	 * 購入済みコンテンツ一覧リストにユニークIDが存在するかチェック.
	 * @param compID チェック対象のコンテンツID
	 * @return 存在可否
	 */
	public synchronized boolean isPurchased(String compID)
	{
		// Any row with this contents id counts, so duplicate rows make no difference.
		Cursor cursor = readDb("select * from table_purchase_contents_id where contents_id=?", new Object[] { compID });
		long num = getCursorNum(cursor);
		if (num == 0)
			return false;

		return true;
	}

	/**
	 * 購入済みコンテンツユニークIDリストを返す.
	 * @return リスト
	 */
	public List<String> getPurchasedContentsId()
	{
		// Collects column 0 of each purchase row. The result is null when the handle is missing or
		// the table is empty.
		String sql = "select * from table_purchase_contents_id";
		Cursor cursor = readDb(sql);
		if (cursor == null)
			return null;

		cursor.moveToFirst();
		int num = cursor.getCount();
		if (num == 0)
		{
			cursor.close();
			return null;
		}

		List<String> rtn = new ArrayList<String>();
		for (int i = 0; i < num; i++)
		{
			rtn.add(cursor.getString(0));
			cursor.moveToNext();
		}

		cursor.close();
		return rtn;
	}


	/**
	 * 購入済みIDリストに対象のコンテンツIDを追加する.
	 * @param contentsId 追加するコンテンツID
	 * @return 成否
	 */
	public synchronized boolean setPurchasedContentsId(String contentsId)
	{
		String sql = "insert into table_purchase_contents_id(contents_id) values (?)";
		return writeDb(sql, new Object[] { contentsId });
	}

	/**
	 * 購入済みIDリストに対象のコンテンツIDがあれば 削除する.
	 * @param contentsId 購入済みコンテンツID
	 * @return 成否
	 */
	public synchronized boolean deletePurchasedContentsId(String contentsId)
	{
		// Removes every row with the id and returns true even when none existed.
		String sql = "delete from table_purchase_contents_id where contents_id = ?";
		return writeDb(sql, new Object[] { contentsId });
	}

	/**
	 * 端末内に保存されている購入済みコンテンツが、レコード存在するかどうか判定
	 * @return レコード存在有無
	 */
	private synchronized boolean checkPurchasedPackage()
	{
		// Only the row count matters; the cursor is closed on both paths.
		String sql = "select * from table_purchase_contents_id";

		Cursor cursor = moeDbRead.rawQuery(sql, null);
		if (cursor == null)
			return false;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * 引数に該当コスチュームコンテンツパッケージ返す.
	 * @param contentsId コンテンツID
	 * @return コスチュームパッケージオブジェクト
	 */
	public synchronized ContentsPackageObject getCostumeContentsPackage(String contentsId)
	{
		if (moeDbRead == null)
			return null;

		String sql = "select * from table_costume where contents_id = ?";
		// Only the first matching row is mapped; null is returned when none match or the handle is
		// missing.
		Cursor cursor = moeDbRead.rawQuery(sql, new String[] { String.valueOf(contentsId) });
		if (cursor == null)
			return null;

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		ContentsPackageObject obj = makeCostumePackageObject(cursor);

		cursor.close();
		return obj;
	}

	/**
	 * 引数で渡された中に「table_costume」内で、
	 * ステータスが「NOT_PURCHASED、NOT_INSTALL_COLLABO_APP」以外のものが存在するか.
	 * @param arrContentsIdList コンテンツIDリスト
	 * @return 該当データの存在有無
	 */
	public synchronized boolean isExistsPurchasedCostume(ArrayList<String> arrContentsIdList)
	{
		// A null or empty list returns false without a query. One (contents_id = ?) term is added
		// per id, so ids a and b give (contents_id = ?) or (contents_id = ?), and toArray supplies
		// them in the same order.
		if ((arrContentsIdList == null) || (arrContentsIdList.size() == 0))
			return false;

		String sqlWhere = "";
		int index = 0;
		for (String id : arrContentsIdList)
		{
			if (index > 0)
				sqlWhere += " or ";
			sqlWhere += "(contents_id = ?)";
			index++;
		}

		// A costume counts when its status ordinal is neither NOT_PURCHASED's nor
		// NOT_INSTALL_COLLABO_APP's.
		String sql = "select * from table_costume"
			+ " where ((contents_status != " + CONTENTS_STATUS.NOT_PURCHASED.ordinal()
			+ ") and (contents_status != " + CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP.ordinal()
			+ ")) and (" + sqlWhere + ")";

		Cursor cursor = readDb(sql, arrContentsIdList.toArray());
		long num = getCursorNum(cursor);
		if (num == 0)
		{
			cursor.close();
			return false;
		}

		cursor.close();
		return true;
	}

	/**
	 * sql文字列に、販売種別条件をつけたして返す（選択している種別が複数ある時用）.
	 * @param index オーダー
	 * @param sqlString 追加することになるSQL文
	 * @param arrContentsSalesType コンテンツ販売種別リスト
	 * @return sql文
	 */
	private String addSqlContentsSalesType(int index, String sqlString, ArrayList<ContentsPackageObject.CONTENTS_SALES_TYPE> arrContentsSalesType)
	{
		// index is a local copy. Starting at 0 means the first term has no leading or, and each
		// later term is prefixed with or. Two types give contents_sales_type = x or
		// contents_sales_type = y, using getIndex values, and the caller adds the parentheses.
		String sql = sqlString;
		for (ContentsPackageObject.CONTENTS_SALES_TYPE salesType : arrContentsSalesType)
		{
			if (index > 0)
				sql += " or ";

			sql += " contents_sales_type = " + salesType.getIndex();
			index++;
		}

		return sql;
	}

	/**
	 * sql文字列に、ステータス条件をつけたして返す（選択しているステータスが複数ある時用）.
	 * @param index オーダー
	 * @param sqlString 追加することになるSQL文
	 * @param arrContentsStatus コンテンツステータスリスト
	 * @return sql文
	 */
	private String addSqlContentsStatus(int index, String sqlString, ArrayList<ContentsPackageObject.CONTENTS_STATUS> arrContentsStatus)
	{
		// Same pattern as addSqlContentsSalesType but with status ordinals. Starting index at 0
		// keeps or off the first term, and the caller supplies the enclosing parentheses.
		String sql = sqlString;
		for (ContentsPackageObject.CONTENTS_STATUS status : arrContentsStatus)
		{
			if (index > 0)
				sql += " or ";

			sql += " contents_status = " + status.ordinal();
			index++;
		}

		return sql;
	}

	//-----------------------------------------------------
	// 音声/コスチューム共通データ操作系関数.
	//-----------------------------------------------------
	/**
	 * 音声パーツレコード追加.
	 * @param contentsId コンテンツID
	 * @param situationName シーン名
	 * @param expressionValue　表情値
	 * @param number ナンバー
	 * @param b_voiceFileName 音声ファイル名
	 * @param s_voiceFileName 短縮音声ファイル名
	 * @param fileDesc ファイル説明
	 * @param updateAtTime 更新時刻
	 * @return 成否
	 */
	public synchronized boolean insertVoiceParts(String contentsId, String situationName, String expressionValue,
		int number, String b_voiceFileName, String s_voiceFileName, String fileDesc, long updateAtTime)
	{
		if (moeDbWrite == null)
			return false;

		// An empty situation name is refused before any query. A name with no master_situation row
		// also returns false, so parts are stored only for known situations.
		if ("".equals(situationName))
			return false;

		ArrayList<Long> situationIdList;

		// 状況名からID検索.
		ArrayList<String> situationNameList = new ArrayList<String>();
		situationNameList.add(situationName);
		situationIdList = searchSituationIds(situationNameList);
		if ((situationIdList == null) || (situationIdList.isEmpty()))
			return false;

		long result = -1;
		moeDbWrite.beginTransaction();
		try
		{
			SQLiteStatement stmt = moeDbWrite.compileStatement(
				"insert into table_voice_parts(contents_id, situation_id, expression_value, number, b_voice_file_name,"
					+ " s_voice_file_name, file_desc, update_at) values(?,?,?,?,?,?,?,?)" );

			stmt.clearBindings();
			stmt.bindString(1, contentsId);
			// The first id found for the name is used.
			stmt.bindLong(2, situationIdList.get(0));
			stmt.bindString(3, expressionValue);
			stmt.bindLong(4, number);
			stmt.bindString(5, b_voiceFileName);
			stmt.bindString(6, s_voiceFileName);
			stmt.bindString(7, fileDesc);
			stmt.bindLong(8, updateAtTime);
			result = stmt.executeInsert();
			moeDbWrite.setTransactionSuccessful();

			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			moeDbWrite.endTransaction();
		}

		// Success means executeInsert returned something other than -1. result keeps -1 when an
		// exception skips the insert.
		return (result != -1);
	}

	/**
	 * 音声パーツレコード更新.
	 * @param contentsId コンテンツID
	 * @param situationName シーン名
	 * @param expressionValue　表情値
	 * @param number ナンバー
	 * @param b_voiceFileName 音声ファイル名
	 * @param s_voiceFileName 短縮音声ファイル名
	 * @param fileDesc ファイル説明
	 * @param updateAtTime 更新時刻
	 * @return 成否
	 */
	public synchronized boolean updateVoicePartsRecord(String contentsId, String situationName,
		String expressionValue, int number, String b_voiceFileName, String s_voiceFileName, String fileDesc, long updateAtTime)
	{
		ArrayList<Long> situationIdList;

		// 状況名からID検索.
		ArrayList<String> situationNameList = new ArrayList<String>();
		situationNameList.add(situationName);
		// Rows are matched by contents id, situation id, expression value and number, and their
		// file names, description and update_at are replaced. An unknown situation name returns
		// false; a match of no rows still returns true.
		situationIdList = searchSituationIds(situationNameList);
		if ((situationIdList == null) || (situationIdList.isEmpty()))
			return false;

		String sql = "update table_voice_parts set"
			+ "  b_voice_file_name = ?"
			+ ", s_voice_file_name = ?"
			+ ", file_desc = ?"
			+ ", update_at = " + updateAtTime
			+ " where"
			+ "  (contents_id = ?)"
			+ " and  (situation_id = " + situationIdList.get(0) + ")"
			+ " and  (expression_value = ?)"
			+ " and  (number = " + number + ")";

		return writeDb(sql, new Object[] { b_voiceFileName, s_voiceFileName, fileDesc, contentsId, expressionValue });
	}

	/**
	 * 音声パーツレコード存在有無.
	 * @param contentsId コンテンツID
	 * @param situationName　シーン名
	 * @param expressionValue 表情値
	 * @param number　番号
	 * @return 存在有無
	 */
	public synchronized boolean isExistsVoicePartsRecord(String contentsId, String situationName, String expressionValue,
		int number)
	{
		ArrayList<Long> situationIdList;

		// 状況名からID検索.
		ArrayList<String> situationNameList = new ArrayList<String>();
		situationNameList.add(situationName);
		situationIdList = searchSituationIds(situationNameList);
		if ((situationIdList == null) || (situationIdList.isEmpty()))
			return false;

		// 該当パーツデータを検索.
		String sql = "select * from table_voice_parts where"
			+ " contents_id=?"
			+ " and situation_id=" + situationIdList.get(0)
			+ " and expression_value=?"
			+ " and number = " + number;
		// A row exists when contents id, situation, expression value and number all match; the
		// file names are not compared.
		Cursor cursor = readDb(sql, new Object[] { contentsId, expressionValue });
		long num = getCursorNum(cursor);
		if (cursor != null)
			cursor.close();
		if (num > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * 音声パーツレコード更新時刻不一致に関して削除する.
	 * @param contentsId コンテンツID
	 * @param updateAtTime 基準の更新時刻
	 */
	public synchronized void deleteVoicePartsRecordUnmatchUpdateAt(String contentsId, long updateAtTime)
	{
		// Keeps only this content's rows whose update_at equals updateAtTime, the value
		// insertVoiceParts and updateVoicePartsRecord write. Passing the time used for the latest
		// writes therefore removes rows not written at that time. Rows of other contents are
		// untouched.
		String sql = "delete from table_voice_parts where "
			+ "(contents_id = ?)"
			+ " and (update_at != " + updateAtTime + ")";
		writeDbRtnId(sql, new Object[] { contentsId });
	}

	/**
	 * ユーザー側から渡された情報から該当する音声パーツを返す.
	 * @param arrContentsIdList 音声コンテンツIDリスト
	 * @param situationNames 状況名リスト
	 * @return 音声パーツオブジェクト
	 */
	public synchronized ArrayList<VoicePartsObject> getVoiceParts(ArrayList<String> arrContentsIdList,
		ArrayList<String> situationNames)
	{
		ArrayList<Long> situationIdList;
		ArrayList<VoicePartsObject> arrVoicePartsObject;

		// 状況名からID検索.
		situationIdList = searchSituationIds(situationNames);
		if ((situationIdList == null) || (situationIdList.isEmpty()))
			return null;

		// 問い合わせ文を決定.
		String sql = "select b_voice_file_name, s_voice_file_name, file_desc, expression_value from table_voice_parts where ";
		if ((situationIdList != null) && (!situationIdList.isEmpty()))
		{
			// Situation ids are written into the text as ORed terms, so ids 5 and 6 give where
			// (situation_id = 5 or situation_id = 6).
			sql = "select b_voice_file_name, s_voice_file_name, file_desc, expression_value"
				+ " from table_voice_parts where (";
			int index = 0;
			for (long id : situationIdList)
			{
				if (index > 0)
					sql += " or ";
				sql += "situation_id = " + id;
				index++;
			}
			sql += ")";
		}

		// 第２条件(音声コンテンツID)部の処理.
		// ※第２条件指定がなければ、使用可能な全てのコンテンツを条件にする.
		ArrayList<Object> args = new ArrayList<Object>();
		// With no ids given, only contents from getUsableVoiceContentsPackage are allowed. If
		// there are none, no contents condition is added.
		if (arrContentsIdList == null || arrContentsIdList.size() == 0)
		{
			// 全てのコンテンツが対象.
			ArrayList<ContentsPackageObject> arrRelateContentsPkg = getUsableVoiceContentsPackage();
			if ((arrRelateContentsPkg != null) && (!arrRelateContentsPkg.isEmpty()))
			{
				sql += " and (";
				int index = 0;
				for (ContentsPackageObject contentsPkgObj : arrRelateContentsPkg)
				{
					if (index > 0)
						sql += "or";
					sql += " (contents_id = ?) ";
					args.add(contentsPkgObj.getContentsId());
					index++;
				}
				sql += ")";
			}
		}
		else
		{
			// パラメータで指定されたコンテンツのみが対象.
			String sqlString = "";
			int index = 0;
			for (String id : arrContentsIdList)
			{
				// Ids whose package is missing or has its use flag off are skipped. If every id is
				// skipped, no contents condition is added and the situation filter alone applies.
				ContentsPackageObject pkg = getVoiceContentsPackage(id);
				if ((pkg != null) && (pkg.getUseFlag() == true))
				{
					if (index > 0)
						sqlString += " or ";
					sqlString += " (contents_id = ?)";
					args.add(id);
					index++;
				}
			}
			if (!sqlString.equals(""))
				sql += " and (" + sqlString + ")";
		}


		// args grows with each (contents_id = ?) term, so its order matches the placeholders.
		Cursor cursor = readDb(sql, args.toArray());
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		arrVoicePartsObject = new ArrayList<VoicePartsObject>();
		cursor.moveToFirst();
		for (int index = 0; index < countNum; index++)
		{
			// Columns 0 to 3 follow the select list: normal file, short file, description,
			// expression value.
			VoicePartsObject obj = new VoicePartsObject(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3));
			arrVoicePartsObject.add(obj);
			cursor.moveToNext();
		}
		cursor.close();

		return arrVoicePartsObject;
	}

	/**
	 * 音声パーツ取得.
	 * @param voiceContentsId 音声コンテンツID
	 * @param categoryId シーンカテゴリID
	 * @return 音声パーツ配列
	 */
	public synchronized ArrayList<VoicePartsObject> getVoiceParts(String voiceContentsId, int categoryId)
	{
		if (moeDbRead == null)
			return null;

		int index;

		// シーンID一覧取得.
		ArrayList<Integer> oArrSituationId = getSituationIds(categoryId);
		if ((oArrSituationId == null) || (oArrSituationId.isEmpty()))
			return null;

		// 音声パーツデータ取得.
		String sql = "select * from table_voice_parts where ({contents_id})"
			+ " and ({situation_condition})";
		// For situation ids 5 and 6 the final text is where (contents_id = ?) and ((situation_id =
		// 5 or situation_id = 6)). categoryId 0 brings in every situation through getSituationIds.
		sql = sql.replace("{contents_id}", "contents_id = ?");
		sql = sql.replace("{situation_condition}", "({conditin})");

		String conditionSql = "";

		index = 0;
		for (long situationId : oArrSituationId)
		{
			if (index > 0)
				conditionSql += " or ";

			conditionSql += "situation_id = " + situationId;
			index++;
		}
		sql = sql.replace("{conditin}", conditionSql);

		Cursor cursor = moeDbRead.rawQuery(sql, new String[] { String.valueOf(voiceContentsId) });
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		ArrayList<VoicePartsObject> rtnIdList = new ArrayList<VoicePartsObject>();

		cursor.moveToFirst();
		for (index = 0; index < countNum; index++)
		{
			// Under select *, positions 4, 5, 6 and 2 hold the normal file, short file,
			// description and expression value in insert column order. This gives the same
			// VoicePartsObject argument order as the other overload.
			rtnIdList.add(new VoicePartsObject(cursor.getString(4), cursor.getString(5),
				cursor.getString(6), cursor.getString(2)));
			cursor.moveToNext();
		}

		cursor.close();
		return rtnIdList;
	}

	/**
	 * 状況名から状況名IDを取得.
	 * @param oArrSituationName　状況名配列
	 * @return 取得した状況名ID群
	 */
	private ArrayList<Long> searchSituationIds(ArrayList<String> oArrSituationName)
	{
		if (moeDbRead == null)
			return null;

		if (oArrSituationName == null)
			return null;

		if (oArrSituationName.isEmpty())
			return null;

		// 状況名からID検索.
		String sql = "select * from master_situation where ";

		int index = 0;
		// Names become ORed situation_name = ? terms, so two names give where situation_name = ?
		// or situation_name = ?. Ids are returned in cursor order, which need not follow the input
		// order.
		String[] args = new String[oArrSituationName.size()];
		for (String name : oArrSituationName)
		{
			if (index > 0)
				sql += "or ";

			sql += "situation_name = ? ";
			args[index] = String.valueOf(name);
			index++;
		}

		Cursor cursor = moeDbRead.rawQuery(sql, args);
		if (cursor == null)
			return null;

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}

		ArrayList<Long> situationIdList = new ArrayList<Long>();

		// 検索結果からIDのみ抽出.
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++)
		{
			situationIdList.add(cursor.getLong(0));
			cursor.moveToNext();
		}
		cursor.close();

		return situationIdList;
	}

	//-----------------------------------------------------
	// コスチューム操作系関数.
	//-----------------------------------------------------
	/**
	 * コスチュームパーツレコード追加.
	 * @param costumeContentsId コスチュームコンテンツID
	 * @param poseId ポーズ種別
	 * @param expressionValue 表情値
	 * @param partsId パーツ種別
	 * @param animationNumber　アニメーションNO
	 * @param layerNumber　レイヤー（重なり順）
	 * @param fileName ファイル名
	 * @param drawX X座標
	 * @param drawY Y座標
	 * @param updateAtTime　更新時刻
	 */
	public synchronized boolean insertCostumeParts(String costumeContentsId, GeneralManager.POSE_KIND poseId, String expressionValue,
			GeneralManager.COSTUME_PARTS_KIND partsId, int animationNumber, int layerNumber, String fileName, int drawX, int drawY , long updateAtTime)
	{
		// Pose and part kinds are stored as ordinals and decoded elsewhere with values()[...], so
		// the constant order of GeneralManager.POSE_KIND and COSTUME_PARTS_KIND must not change.
		// The three ? take contents id, expression value and file name, in that order.
		String sql = "insert into table_costume_parts(contents_id, pose_id, expression_value, parts_id,"
			+ " animation_number, layer_number, filename, draw_x_pos, draw_y_pos,"
			+ " update_at) values("
			+ "?"
			+ "," + poseId.ordinal()
			+ ",?"
			+ "," + partsId.ordinal()
			+ "," + animationNumber
			+ "," + layerNumber
			+ ",?"
			+ "," + drawX
			+ "," + drawY
			+ "," + updateAtTime
			+ ")";

		return writeDb(sql, new Object[] { costumeContentsId, expressionValue, fileName });
	}

	/**
	 * コスチュームパーツレコード存在有無取得.
	 * @param costumeContentsId コスチュームコンテンツID
	 * @param poseId ポーズ種別
	 * @param expressionValue 表情値
	 * @param partsId パーツ種別
	 * @param animationNumber　アニメーションNO
	 * @param layerNumber　レイヤー（重なり順）
	 * @param fileName ファイル名
	 * @param drawX X座標
	 * @param drawY Y座標
	 * @param updateAtTime　更新時刻
	 * @return 存在有無
	 */
	public synchronized boolean isExistsCostumePartsRecord(String costumeContentsId, GeneralManager.POSE_KIND poseId,
		String expressionValue, GeneralManager.COSTUME_PARTS_KIND partsId, int animationNumber, int layerNumber,
		String fileName, int drawX, int drawY , long updateAtTime)
	{
		// A row matches only when all ten values are equal, update_at included, so the same part
		// with a different update time counts as absent.
		String sql = "select * from table_costume_parts where"
			+ " (contents_id = ?)"
			+ " and (pose_id = " + poseId.ordinal() + ")"
			+ " and (expression_value = ?)"
			+ " and (parts_id = " + partsId.ordinal() + ")"
			+ " and (animation_number = " + animationNumber + ")"
			+ " and (layer_number = " + layerNumber + ")"
			+ " and (filename = ?)"
			+ " and (draw_x_pos = " + drawX + ")"
			+ " and (draw_y_pos = " + drawY + ")"
			+ " and (update_at = " + updateAtTime + ")";

		Cursor cursor = readDb(sql, new Object[] { costumeContentsId, expressionValue, fileName });
		long num = getCursorNum(cursor);
		if (cursor != null)
			cursor.close();
		if (num > 0)
			return true;
		else
			return false;
	}

	/**
	 * コスチュームパーツレコード更新時刻不一致に関して削除する.
	 * @param costumeContentsId コスチュームコンテンツID
	 * @param updateAtTime　更新時刻
	 */
	public synchronized void deleteCostumePartsRecordUnmatchUpdateAt(String costumeContentsId, long updateAtTime)
	{
		// 指定アップデート時刻以外のパーツデータを削除.
		String sql = "delete from table_costume_parts where (contents_id = ?)"
			+ " and (update_at != " + updateAtTime + ")";
		// Keeps only this costume's rows whose update_at equals updateAtTime; rows of other
		// costumes are untouched.
		writeDbRtnId(sql, new Object[] { costumeContentsId });
	}

	/**
	 * コスチュームパーツレコード更新.
	 * @param costumeContentsId コスチュームコンテンツID
	 * @param poseId ポーズ種別
	 * @param expressionValue 表情値
	 * @param partsId パーツ種別
	 * @param animationNumber　アニメーションNO
	 * @param layerNumber　レイヤー（重なり順）
	 * @param fileName ファイル名
	 * @param drawX X座標
	 * @param drawY Y座標
	 * @param updateAtTime　更新時刻
	 * @return 成否
	 */
	public synchronized boolean updateCostumeParts(String costumeContentsId, GeneralManager.POSE_KIND poseId,
		String expressionValue, GeneralManager.COSTUME_PARTS_KIND partsId, int animationNumber, int layerNumber,
		String fileName, int drawX, int drawY , long updateAtTime)
	{
		// Matches on contents id, pose, expression value and part kind, and writes the animation
		// number, layer, file name and position to every matching row. update_at is not changed.
		String sql = "update table_costume_parts set"
			+ " animation_number = " + animationNumber
			+ ",layer_number = " + layerNumber
			+ ",filename = ?"
			+ ",draw_x_pos = " + drawX
			+ ",draw_y_pos = " + drawY
			+ " where"
			+ " (contents_id = ?)"
			+ " and (pose_id = " + poseId.ordinal()
			+ ") and (expression_value = ?)"
			+ " and (parts_id = " + partsId.ordinal() + ")";

		return writeDb(sql, new Object[] { fileName, costumeContentsId, expressionValue });
	}

	/**
	 * 引数に該当ポーズのボディを取得.
	 * ファイル名は先頭の１件のみ取得する.
	 * @param costumeContentsId コスチュームコンテンツID
	 * @param poseKind ポーズ種別
	 * @return ボディパーツオブジェクト
	 */
	public synchronized CostumePartsObject getCostumeBody(String costumeContentsId, GeneralManager.POSE_KIND poseKind)
	{
		// Only the first BODY row for the pose is used, wrapped as a CostumePartsObject with one
		// file. null is returned when there is none.
		String sql = "select filename, draw_x_pos, draw_y_pos from table_costume_parts where "
			+ "contents_id = ? "
			+ "and pose_id = " + poseKind.ordinal()
			+ " and parts_id = " + GeneralManager.COSTUME_PARTS_KIND.BODY.ordinal();

		Cursor cursor = readDb(sql, new Object[] { costumeContentsId });
		if (cursor == null)
			return null;

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		ArrayList<String> arrFileName = new ArrayList<String>();
		arrFileName.add(cursor.getString(0));
		CostumePartsObject obj = new CostumePartsObject(GeneralManager.COSTUME_PARTS_KIND.BODY,
			arrFileName, cursor.getInt(1), cursor.getInt(2));

		cursor.close();
		return obj;
	}

	/**
	 * 引数に該当ポーズの、ボディ以外の部位、アセットファイル名を取得
	 * 同一レイヤーのファイル名はひとつのパーツオブジェクトにまとめる.
	 * @param costumeContentsId コスチュームコンテンツID
	 * @param poseKind ポーズモーション種別
	 * @param expressionValue 表情値
	 * @return コスチュームパーツオブジェクト
	 */
	public synchronized ArrayList<CostumePartsObject> getCostumeParts(String costumeContentsId,
		GeneralManager.POSE_KIND poseKind, String expressionValue)
	{
		Cursor cursor;
		String sql;

		// 該当表情のコスチュームデータが無ければ、初期コスチュームを当てる.
		if (poseKind != GeneralManager.POSE_KIND.WEATHER)
		{
			// For poses other than WEATHER, the costume must have a non-body row with this
			// expression value in some pose. If it has none, or the query cannot run, the first
			// preinstalled contents id is used instead. WEATHER always reads from that
			// preinstalled id.
			sql = "select * from table_costume_parts where contents_id = ?"
				+ " and expression_value = ?"
				+ " and parts_id != " + GeneralManager.COSTUME_PARTS_KIND.BODY.ordinal();
			cursor = readDb(sql, new Object[] { costumeContentsId, expressionValue });
			if (cursor == null)
				costumeContentsId = MoeContentsManager.PRE_INSTALL_CONTENTES_ID[0];
			else if (cursor.getCount() == 0)
			{
				cursor.close();
				costumeContentsId = MoeContentsManager.PRE_INSTALL_CONTENTES_ID[0];
			}
			else
			{
				cursor.close();
			}
		}

		// 実パーツレコード取得.
		sql = "select parts_id, layer_number, filename, draw_x_pos, draw_y_pos from table_costume_parts where "
			+ "contents_id = ? "
			+ "and pose_id = " + poseKind.ordinal() + " "
			+ "and expression_value = ?"
			+ " and parts_id != " + GeneralManager.COSTUME_PARTS_KIND.BODY.ordinal()
			+ " order by "
			+ "layer_number asc"
			+ ", parts_id asc";
		// Sorting by layer and then by part lets the loop below group rows by layer in a single
		// pass.
		cursor = readDb(sql, new Object[] {
			(poseKind == GeneralManager.POSE_KIND.WEATHER ? MoeContentsManager.PRE_INSTALL_CONTENTES_ID[0] : costumeContentsId),
			expressionValue });
		if (cursor == null)
			return null;

		int countNum = cursor.getCount();
		if (countNum == 0)
		{
			cursor.close();
			return null;
		}

		ArrayList<CostumePartsObject> rtnIdList = new ArrayList<CostumePartsObject>();

		int layerCache;
		GeneralManager.COSTUME_PARTS_KIND partsIdCache;
		int drawXCache;
		int drawYCache;

		ArrayList<String> filenamesOfAnims = new ArrayList<String>();

		// ループ最初にキャッシュ情報保持.
		cursor.moveToFirst();
		// The first row seeds the group, so the loop's first comparison matches and no empty
		// object is emitted.
		layerCache = cursor.getInt(1);
		partsIdCache = GeneralManager.COSTUME_PARTS_KIND.values()[cursor.getInt(0)];
		drawXCache = cursor.getInt(3);
		drawYCache = cursor.getInt(4);

		for (int index = 0; index < countNum; index++)
		{
			int newLayer = cursor.getInt(1);
			// A change of layer closes the previous group. Rows (layer 1, file a), (layer 1, file
			// b), (layer 2, file c) give two objects, [a, b] then [c], and the last group is added
			// after the loop. Part kind and position come from the first row of each group.
			if (layerCache != newLayer)
			{
				// 前回のパーツデータを保存.
				rtnIdList.add(new CostumePartsObject(partsIdCache, filenamesOfAnims,
					drawXCache, drawYCache));

				// 別のパーツデータの処理開始になったら、情報を切り替える.
				partsIdCache = GeneralManager.COSTUME_PARTS_KIND.values()[cursor.getInt(0)];
				drawXCache = cursor.getInt(3);
				drawYCache = cursor.getInt(4);

				// 変数内容はここでクリアする.
				filenamesOfAnims = new ArrayList<String>();

				// キャッシュ更新.
				layerCache = newLayer;
			}

			filenamesOfAnims.add(cursor.getString(2));
			cursor.moveToNext();
		}

		// 最後のデータをリストに追加.
		rtnIdList.add(new CostumePartsObject(partsIdCache, filenamesOfAnims, drawXCache, drawYCache));

		cursor.close();
		return rtnIdList;
	}

	public synchronized boolean getMakedDbFlag()
	{
		// Delegates to the helper, so initialize must have run; after terminate moeDbHelper is
		// null.
		return moeDbHelper.getMakedDbFlag();
	}

}
