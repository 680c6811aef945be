/*
 * Manages the app's SQLite database, which ships as a prebuilt file in the assets and is migrated
 * in place on upgrades. The framework runs onCreate or onUpgrade inside
 * super.getWritableDatabase(). onCreate builds no tables; it only sets copyDbFlag, so the
 * overriding getWritableDatabase then closes the new empty file, overwrites it with the asset copy
 * and reopens it. onUpgrade works directly on the open database by branching on the old version.
 * It drops and recreates content tables, adds columns, and replays SQL statement files from the
 * assets. The state shared between these steps is the three flags plus the held purchase-status
 * maps and alarm lists, which insertPrevDbInfo writes back only when a copy and an update are both
 * flagged.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;

/**
 * SQLiteOpenHelper subclass whose callbacks mostly set flags or run migration SQL. The file
 * replacement itself happens in the overridden getWritableDatabase.
 */
public class MoeDBHelper extends SQLiteOpenHelper {
	public static String DST_DB_NAME = "dst_moe_db";
	public static String ASSETS_DB_NAME = "moe_db";
	/**
	 * Resolved once, when the class loads, from the external storage root plus a "database/"
	 * folder.
	 */
	private static final String SD_DIRECTORY = Environment.getExternalStorageDirectory() + "/database/";
	public static final String SD_DB_FILEPATH = SD_DIRECTORY + ASSETS_DB_NAME;
	/** DBバージョン */
	public static final int VERSION = 11;

	// テーブル定義
	/** マスター：場面定義*/
	public static final String MASTER_SITUATION = "master_situation";
	/** マスター：シチュエーションカテゴリー定義*/
	public static final String MASTER_SITUATION_CATEGORY = "master_situation_category";
	/** マスター：ポーズ定義*/
	public static final String MASTER_POSE = "master_pose";
	
	/** テーブル：課金で購入したコンテンツ情報 */
	public static final String TABLE_PURCHASE_CONTENTS_ID = "table_purchase_contents_id";

	// 衣装関連
	/** テーブル：衣装*/
	public static final String TABLE_COSTUME = "table_costume";
	/** テーブル：衣装パーツ*/
	public static final String TABLE_COSTUME_PARTS = "table_costume_parts";
	// 音声関連
	/** テーブル：音声定義*/
	public static final String TABLE_VOICE = "table_voice";
	/** テーブル：音声ファイル*/
	public static final String TABLE_VOICE_PARTS = "table_voice_parts";
	
	/**
	 * Pairs costume ids with voice ids in two text columns. It is created with one index per
	 * column, so lookups from either side are indexed.
	 */
	public static final String TABLE_COSTUME_VOICE_LINKING = "table_costume_voice_linking";

	// アラーム
	/** テーブル：アラームタイマー */
	public static final String TABLE_ALARM_TIMER = "table_alarm_timer";
	/** テーブル：キューテーブル */
	public static final String TABLE_ALARM_QUEUE = "table_alarm_queue";
	
	/**
	 * Set by onCreate, then read and cleared during the same getWritableDatabase call, once
	 * copyWritableDatabase has written the asset file.
	 */
	private boolean copyDbFlag = false;
	/** DBをアップデートしたか？*/
	private boolean updateDbFlag = false;
	/** DBを作成したか？*/
	private boolean makedDbFlag = false;
	
	/** DBファイル */
	private File mDbFile;
	/** コンテキスト */
	private Context mContext = null;
	
	// 以前のDBのステータスを保持しておく
	/** DBを更新する場合に以前の衣装のステータス情報を格納する */
	HashMap<String, ContentsPackageObject.CONTENTS_STATUS> costumePurchasedStatus;
	
	/** DBを更新する場合に以前の音声のステータス情報を格納する */
	HashMap<String, ContentsPackageObject.CONTENTS_STATUS> voicePurchasedStatus;
	
	/** アラーム設定情報を格納しておく */
	ArrayList<AlarmSettingObject> alarmSettings;
	
	/** キューに格納されているアラームを設定する */
	ArrayList<AlarmQueueObject> alarmQueues;
	
	public static final boolean DEBUG_FLAG = false;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param name DB名
	 */
	public MoeDBHelper(Context context, String name) {
		// Passing VERSION makes the framework compare it with the version stored in the file and
		// pick onCreate or onUpgrade on the first open.
		super(context, name, null, VERSION);
		GeneralLibrary.debugLog("MoeDBHelper");
		mContext = context;
		// Absolute path of the database file in the app's database directory. This exact file is
		// deleted and rewritten by copyWritableDatabase, so it must match the name given to super.
		mDbFile = mContext.getDatabasePath(name);
	}

	/**
	 * Synchronized so two threads cannot both see copyDbFlag set and copy over the file at the
	 * same time. The super call must come first, because that is where onCreate or onUpgrade sets
	 * the flags checked below. An IOException is only logged, and the handle held before the
	 * failed step is returned.
	 */
	@Override
	synchronized public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		if (copyDbFlag) {
			try {
				// Replaces db with a fresh handle on the copied file; the original handle is
				// closed inside.
				db = copyWritableDatabase(db);
				// Restores held purchase and alarm data into the newly copied file, but only when
				// onUpgrade has run on this instance.
				if(updateDbFlag){
					// DB更新の場合
					insertPrevDbInfo(db);
				}
				if (db.isOpen()) {
					GeneralLibrary.debugLog("database is open");
				} else {
					GeneralLibrary.debugLog("database is close");
				}
			} catch (IOException e) {
				GeneralLibrary.debugLog(e.toString());
			}
		}
		return db;
	}

	/**
	 * The open handle is closed and the file deleted before writing, so FileOutputStream starts a
	 * new file rather than writing over a database that is still in use. copyDbFlag is cleared
	 * before the reopen, and the reopen goes through the framework's version check again, this
	 * time on the copied file.
	 */
	private SQLiteDatabase copyWritableDatabase(SQLiteDatabase db) throws IOException {
		GeneralLibrary.debugLog("copyWritableDatabase");
		// DB更新する場合は一度DBを閉じる
		if(db.isOpen()) db.close();
		// DBファイルが存在する場合は削除する
		if (mDbFile.exists()) mDbFile.delete();

		// Try-with-resources closes both streams even when copy throws partway through.
		try (InputStream input = mContext.getAssets().open(ASSETS_DB_NAME);
				FileOutputStream output = new FileOutputStream(mDbFile)) {
			copy(input, output);
		}
		copyDbFlag = false;
		return super.getWritableDatabase();
	}
	/**
	 * Reads up to 4096 bytes at a time and writes only the count actually read, since the last
	 * read is usually short. For example, reads of 4096, 4096 and 1808 bytes followed by -1 return
	 * a total of 10000.
	 */
	static int copy(InputStream in, OutputStream out) throws IOException {
		int totalBytes = 0;
		byte[] data = new byte[4096];
		int bytesRead;
		while (true) {
			bytesRead = in.read(data);
			if (-1 == bytesRead) {
				return totalBytes;
			}
			out.write(data, 0, bytesRead);
			totalBytes += bytesRead;
		}
	}

	/**
	 * The first three checks use <=, so they add up. Old version 2 runs the paid-to-free, Ver3 and
	 * Ver8 blocks; old version 3 runs the Ver3 and Ver8 blocks; old version 8 runs only the Ver8
	 * block. Versions 9 and 10 use ==, so each runs only its own block, and old version 11 or
	 * above runs none of them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		GeneralLibrary.debugLog("onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
		// Set before any migration step, so getWritableDatabase knows an update happened on this
		// instance.
		updateDbFlag = true;
		// Ver2以前からアップグレードを行うユーザに対してはフリー版に変更する
		if(oldVersion <= 2){
			// The flag is persisted right away through writeSetting, not just kept in memory.
			SettingManager.getInstance().setPaid2Free(true);
			SettingManager.getInstance().writeSetting(this.mContext);
		}
		// Ver3以前からのアップデートに対しては場面定義を追加する
		if(oldVersion <= 3){
			GeneralLibrary.debugLog("DBをVer3にアップデート");
			correspondOldDbVer3Under(db);
		}
		// Ver8以前からのアップデートに対してはコンテンツテーブルを作り直す
		if(oldVersion <= 8){
			// The Ver8 path recreates the parts tables with expression_value and update_at already
			// in the schema, so it needs neither correspondAddColumn nor addExpressionValue.
			GeneralLibrary.debugLog("古いバージョン8以下のからのアップデートの対応");
			// ①テーブル更新
			correspondOldDbVer8Under(db);
			// ②プリインストールデータ修正
			correspondInsertPreinstallContents(db);
		}
		// Rows for the preinstalled ids are deleted first, then the asset statements are replayed.
		// The columns must be added before addExpressionValue runs, because that update writes to
		// expression_value.
		if(oldVersion == 9){
			GeneralLibrary.debugLog("古いバージョン9からのアップデートの対応");
			// プリインストールされているコンテンツの情報を削除
			correspondDeletePreInstallContentsInfo(db);
			// ①TABLE更新(partsテーブルにexpression_value, update_atを追加)
			correspondAddColumn(db);
			// ②expression_valueにvalueを設定
			addExpressionValue(db);
			// ③プリインストールデータ修正
			correspondInsertPreinstallContents(db);
		}
		// Version 10 gets the same new columns but does not replay the preinstall asset file. Only
		// expression_value and the update_at of the preinstalled ids are filled in.
		if(oldVersion == 10){
			GeneralLibrary.debugLog("古いバージョン10からのアップデート対応");
			// expression_valueは必要
			correspondAddColumn(db);
			// update_at, expression_valueの設定を行う
			correspondAddExpAndUpdateAt(db);
		}
		
		// Runs after every upgrade path and only logs row counts; it changes nothing.
		confirmLog(db);
	}

	/**
	 * DBの各コンテンツテーブルの件数をログに出力する
	 */
	private void confirmLog(SQLiteDatabase db){
		// Each cursor is closed before the variable is reused for the next table.
		Cursor c = MoeDBManager.readDb(db, "select * from table_costume");
		GeneralLibrary.debugLog("table_costume is " + c.getCount());
		c.close();
		c = MoeDBManager.readDb(db, "select * from table_costume_parts");
		GeneralLibrary.debugLog("table_costume_parts is " + c.getCount());
		c.close();
		c = MoeDBManager.readDb(db, "select * from table_voice");
		GeneralLibrary.debugLog("table_voice is " + c.getCount());
		c.close();
		c = MoeDBManager.readDb(db, "select * from table_voice_parts");
		GeneralLibrary.debugLog("table_voice_parts is " + c.getCount());
		c.close();
	}
	
	/**
	 * ver3以前からのアップデートに対しては下記の場面定義を追加する
	 */
	private void correspondOldDbVer3Under(SQLiteDatabase db){
		// 場面定義の場面を追加する
		ArrayList<String> datas = new ArrayList<String>();
		// ①衣装の追加(プリインストール衣装用)
		datas.add("(85,'COSTUME_ADD_SETTING', 12)");
		// ②設定方法
		datas.add("(86,'HOW_TO_SETTING', 12)");
		// Each string is appended right after "values ", giving one statement per row, e.g.
		// "insert into master_situation(...) values (86,'HOW_TO_SETTING', 12)".
		insertValues(db, "insert into master_situation(situation_id, situation_name, situation_category_id) values ", datas);
	}
	// 同時利用テーブル・購入済テーブルを作成し、contentsテーブルを作り直す
	private void correspondOldDbVer8Under(SQLiteDatabase db){
		// 不要なテーブルを削除
		dropTable(db, "master_expression");
		// 同時利用テーブルのテーブル作成、インデックス作成
		createTableCostumeVoiceLinking(db);
		// Fills the linking table from an asset file right after it is created. A read failure is
		// only logged, and the boolean result is ignored here.
		correspondInsertCostumeVoiceLinking(db);
		// 購入したコンテンツIDを保持するテーブルを作成
		createTablePurchaeContentsId(db);
		
		// コンテンツテーブルの更新前に購入したデータを購入済テーブルに格納しておく
		ArrayList<String> costumePurchaseIdList = readPurchasedContentsId(db, TABLE_COSTUME);
		// Ids with contents_status 3 are read from the old tables before updateContentsTable drops
		// them. Reversing the order would lose them, because afterwards they survive only in
		// table_purchase_contents_id.
		registPurchasedContents(db, costumePurchaseIdList); 
		ArrayList<String> voicePurchaseIdList = readPurchasedContentsId(db, TABLE_VOICE);
		registPurchasedContents(db, voicePurchaseIdList); 
		
		// Drops and recreates the contents tables and then the parts tables. All their old rows
		// are gone after these two calls.
		updateContentsTable(db);
		updateContentsPartsTable(db);
	}
	
	// 一部のプリインストール衣装と音声を削除する
	private void correspondDeletePreInstallContentsInfo(SQLiteDatabase db){
		// 削除するプレインストール衣装はContents_idとして
		// "costume_0001"
		// "costume_0002"
		// を削除、対応するparts情報を削除
		// 音声は
		// "voice_0001"を削除、対応するparts情報も削除
		deleteContentsRecord(db, TABLE_COSTUME, "costume_0001");
		// Each id is deleted from both the contents table and its parts table, so no parts rows
		// are left behind.
		deleteContentsRecord(db, TABLE_COSTUME_PARTS, "costume_0001");
		deleteContentsRecord(db, TABLE_COSTUME, "costume_0002");
		deleteContentsRecord(db, TABLE_COSTUME_PARTS, "costume_0002");
		deleteContentsRecord(db, TABLE_VOICE, "voice_0001");
		deleteContentsRecord(db, TABLE_VOICE_PARTS, "voice_0001");
	}
	
	/**
	 * 同時一覧表示される音声と衣装の一覧を埋め込む
	 */
	private boolean correspondInsertCostumeVoiceLinking(SQLiteDatabase db){
		// Returns false only on IOException from opening or reading the asset. A failed statement
		// makes readSqlFile return false, but that result is discarded and true is still returned.
		try {
			readInsertCostumeVoiceLinking(db);
			return true;
		} catch (IOException e) {
			GeneralLibrary.debugLog(e.toString());
			return false;
		}
		
	}

	/**
	 * プリインストールデータを埋め込む
	 */
	private boolean correspondInsertPreinstallContents(SQLiteDatabase db){
		// Same shape as correspondInsertCostumeVoiceLinking: true unless an IOException occurs,
		// whatever the individual statements returned.
		try {
			readInsertPreinstallContents(db);
			return true;
		} catch (IOException e) {
			GeneralLibrary.debugLog(e.toString());
			return false;
		}
		
	}

	/**
	 * ExpresionValueカラムを追加,新しく実装したカラムを追加
	 */
	private boolean correspondAddColumn(SQLiteDatabase db){
		// Adds two columns to each parts table. The results of the four alter statements are not
		// checked, and the method returns true regardless.
		addColumn(db, TABLE_COSTUME_PARTS, "expression_value", "text");
		addColumn(db, TABLE_COSTUME_PARTS, "update_at", "integer");
		addColumn(db, TABLE_VOICE_PARTS, "expression_value", "text");
		addColumn(db, TABLE_VOICE_PARTS, "update_at", "integer");
		return true;
	}
	
	/**
	 * expression_valueを設定し、プリインストールコンテンツのupdate_atを設定する
	 * 
	 * 2013-05-31 22:36:29 -> update_atへmilliseconds単位で挿入
	 */
	private boolean correspondAddExpAndUpdateAt(SQLiteDatabase db){
		// expression_valueにvalueを設定
		addExpressionValue(db);
		// Parses the fixed text with the DB date-time format and takes getTime(), i.e. epoch
		// milliseconds. The same value is written to both the contents and parts rows of the three
		// preinstalled ids.
		long updateDate = DateUtil.str2date("2013-05-31 22:36:29", DateUtil.KIND_DB_DATE_TIME).getTime();
		// update_atを設定
		addUpdateAt(db, TABLE_COSTUME, "costume_0001", updateDate);
		addUpdateAt(db, TABLE_COSTUME_PARTS, "costume_0001", updateDate);
		addUpdateAt(db, TABLE_COSTUME, "costume_0002", updateDate);
		addUpdateAt(db, TABLE_COSTUME_PARTS, "costume_0002", updateDate);
		addUpdateAt(db, TABLE_VOICE, "voice_0001", updateDate);
		addUpdateAt(db, TABLE_VOICE_PARTS, "voice_0001", updateDate);
		return true;
	}
	
	private boolean addUpdateAt(SQLiteDatabase db, String table, String contentsId, long updateDate){
		// Built by string concatenation, e.g. "update table_voice set update_at = <millis> where
		// contents_id = 'voice_0001'".
		String updateAtSql = "update " + table + " set " + "update_at" + " = " + updateDate + " where contents_id = '" + contentsId + "'";
		GeneralLibrary.debugLog(updateAtSql);
		boolean result = MoeDBManager.writeDb(db, updateAtSql);
		GeneralLibrary.debugLog(String.valueOf(result));
		return result;
	}
	
	private boolean addExpressionValue(SQLiteDatabase db){
		// Turns numeric expression_id into a name with a CASE expression. Costume part ids start
		// at 0 (0 → NORMAL, 7 → SMILE), while voice part ids below start at 1 (1 → NORMAL, 7 →
		// SHY). With no ELSE, an id outside the listed range sets expression_value to NULL.
		String updateCostumePartsSql = "update " + TABLE_COSTUME_PARTS + " set expression_value = (" +  
			"    case" +
			"        when table_costume_parts.expression_id = 0 then 'NORMAL'" +
			"        when table_costume_parts.expression_id = 1 then 'ANGRY'" +
			"        when table_costume_parts.expression_id = 2 then 'TROUBLE'" +
			"        when table_costume_parts.expression_id = 3 then 'CRY'" +
			"        when table_costume_parts.expression_id = 4 then 'SLEEPY'" +
			"        when table_costume_parts.expression_id = 5 then 'SURPRISED'" +
			"        when table_costume_parts.expression_id = 6 then 'SHY'" +
			"        when table_costume_parts.expression_id = 7 then 'SMILE'" +
			"        when table_costume_parts.expression_id = 8 then 'VERY_HOT'" +
			"        when table_costume_parts.expression_id = 9 then 'VERY_COLD'" +
			"        when table_costume_parts.expression_id = 10 then 'DISCOMFORT'" +
			"        when table_costume_parts.expression_id = 11 then 'SCORNFUL_EYES'" +
			"        when table_costume_parts.expression_id = 12 then 'SIGH'" +
			"        when table_costume_parts.expression_id = 13 then 'DEWITCHING_SMILE'" +
			"        when table_costume_parts.expression_id = 14 then 'TEARY_EYED'" +
			"        when table_costume_parts.expression_id = 15 then 'SEXY_FEEL'" +
			"        when table_costume_parts.expression_id = 16 then 'ASTONISHED'" +
			"        when table_costume_parts.expression_id = 17 then 'DISORDER'" +
			"        when table_costume_parts.expression_id = 18 then 'DISORDER_FLIRT'" +
			"        when table_costume_parts.expression_id = 19 then 'DISORDER_CHEERFUL'" +
			"        when table_costume_parts.expression_id = 20 then 'DISORDER_GLOOMY'" +
			"        when table_costume_parts.expression_id = 21 then 'DISORDER_ANGRY'" +
			"        when table_costume_parts.expression_id = 22 then 'DISORDER_CRY'" +
			"    end" +
			")";
		GeneralLibrary.debugLog(updateCostumePartsSql);
		boolean result = MoeDBManager.writeDb(db, updateCostumePartsSql);
		GeneralLibrary.debugLog(String.valueOf(result));
		
		// Same names as the costume mapping, shifted by one id. Both results are only logged, and
		// the method always returns true.
		String updateVoicePartsSql = "update " + TABLE_VOICE_PARTS + " set expression_value = (" +  
				"    case" +
				"        when table_voice_parts.expression_id = 1 then 'NORMAL'" +
				"        when table_voice_parts.expression_id = 2 then 'ANGRY'" +
				"        when table_voice_parts.expression_id = 3 then 'TROUBLE'" +
				"        when table_voice_parts.expression_id = 4 then 'CRY'" +
				"        when table_voice_parts.expression_id = 5 then 'SLEEPY'" +
				"        when table_voice_parts.expression_id = 6 then 'SURPRISED'" +
				"        when table_voice_parts.expression_id = 7 then 'SHY'" +
				"        when table_voice_parts.expression_id = 8 then 'SMILE'" +
				"        when table_voice_parts.expression_id = 9 then 'VERY_HOT'" +
				"        when table_voice_parts.expression_id = 10 then 'VERY_COLD'" +
				"        when table_voice_parts.expression_id = 11 then 'DISCOMFORT'" +
				"        when table_voice_parts.expression_id = 12 then 'SCORNFUL_EYES'" +
				"        when table_voice_parts.expression_id = 13 then 'SIGH'" +
				"        when table_voice_parts.expression_id = 14 then 'DEWITCHING_SMILE'" +
				"        when table_voice_parts.expression_id = 15 then 'TEARY_EYED'" +
				"        when table_voice_parts.expression_id = 16 then 'SEXY_FEEL'" +
				"        when table_voice_parts.expression_id = 17 then 'ASTONISHED'" +
				"        when table_voice_parts.expression_id = 18 then 'DISORDER'" +
				"        when table_voice_parts.expression_id = 19 then 'DISORDER_FLIRT'" +
				"        when table_voice_parts.expression_id = 20 then 'DISORDER_CHEERFUL'" +
				"        when table_voice_parts.expression_id = 21 then 'DISORDER_GLOOMY'" +
				"        when table_voice_parts.expression_id = 22 then 'DISORDER_ANGRY'" +
				"        when table_voice_parts.expression_id = 23 then 'DISORDER_CRY'" +
				"    end" +
				")";
		GeneralLibrary.debugLog(updateVoicePartsSql);
		result = MoeDBManager.writeDb(db, updateVoicePartsSql);
		GeneralLibrary.debugLog(String.valueOf(result));
		
		return true;
	}
	
	/**
	 * テーブルにカラムを追加する
	 * @param tableName テーブル名
	 * @param columnName カラム名
	 * @param arrange カラムの型
	 * @return SQLの実行が成功した場合はtrue
	 */
	private boolean addColumn(SQLiteDatabase db, String tableName, String columnName, String arrange){
		// Produces, for example, "alter table table_costume_parts add column update_at integer".
		String sql = "alter table " + tableName + " add column " + columnName + " " + arrange; 
		GeneralLibrary.debugLog(sql);
		boolean result = MoeDBManager.writeDb(db, sql);
		GeneralLibrary.debugLog(String.valueOf(result));
		return result;
	}
	
	private boolean readInsertCostumeVoiceLinking(SQLiteDatabase db) throws IOException{
		return readSqlFile(db, "insert_costume_voice_linking.txt");
	}
	
	private boolean readInsertPreinstallContents(SQLiteDatabase db) throws IOException{
		return readSqlFile(db, "insert_preinstall_contents.txt");
	}
	
	/**
	 * The reader uses the platform default charset. The finally block closes the reader first and
	 * then the stream, whether or not reading throws.
	 */
	private boolean readSqlFile(SQLiteDatabase db, String dataFilePath) throws IOException{
		InputStream input = null;
		BufferedReader buffer = null;
		try {
			input = mContext.getAssets().open(dataFilePath);
			buffer = new BufferedReader(new InputStreamReader(input));
			return readLineSqlString(db, buffer);
		} finally {
			if (null != buffer) buffer.close();
			if (null != input) input.close();
		}
	}


	/**
	 * All lines share one builder, so a statement may span several lines. Execution stops at the
	 * first statement that fails, leaving the later lines unrun. Text after the last ';' at end of
	 * file is never executed.
	 */
	private boolean readLineSqlString(SQLiteDatabase db, BufferedReader buffer) throws IOException{
		StringBuilder sql = new StringBuilder();
		String line;
		
		while (((line = buffer.readLine()) != null)) {
			if(!makeSql(db, sql, line)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * SQLを生成する
	 * @param line
	 * @return SQLの実行が成功した場合はtrue, それ以外はfalse
	 */
	private boolean makeSql(SQLiteDatabase db, StringBuilder sql, String line){
		// Lines are joined with no separator, so "insert into t values" followed by "(1);" becomes
		// "insert into t values(1);". Any ';' in the line, even inside a quoted value, ends the
		// statement, and the builder is then emptied for the next one.
		sql.append(line);
		if(line.lastIndexOf(";") != -1){
			GeneralLibrary.debugLog(sql.toString());
			boolean result = MoeDBManager.writeDb(db, sql.toString());
			GeneralLibrary.debugLog(String.valueOf(result));
			sql.setLength(0);
			return result; 
		}
		return true;
	}
	
	/**
	 * 指定されたテーブルから特定のデータを削除する
	 * @param tableName テーブル名
	 * @param contentsId コンテンツID
	 */
	private void deleteContentsRecord(SQLiteDatabase db, String tableName, String contentsId){
		// Removes every row with that contents_id; the parts tables can hold many rows per id.
		String deleteSql = "delete from " + tableName + " where contents_id='" + contentsId + "'";
		MoeDBManager.writeDb(db, deleteSql);
	}
	
	/**
	 * 指定されたテーブルを消す
	 * @param tableName テーブル名
	 */
	private void dropTable(SQLiteDatabase db, String tableName){
		String dropSql = "drop table " + tableName;
		MoeDBManager.writeDb(db, dropSql);
	}
	
	/**
	 * Returns an empty list for a null cursor or zero rows. Otherwise it steps through count rows
	 * from the first, collecting column 0 (contents_id) of each.
	 */
	private ArrayList<String> readPurchasedContentsId(SQLiteDatabase db, String tableName){
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db.rawQuery("select contents_id from " + tableName + " where contents_status = 3", null);
		if (c == null) {
			return list;
		}
		int count = c.getCount();
		if (count == 0) {
			c.close();
			return list;
		}
		c.moveToFirst();
		for(int i = 0; i < count; i++){
			list.add(c.getString(0));
			c.moveToNext();
		}
		c.close();
		
		return list;
		
	}
	
	/**
	 * 購入済みコンテンツを保持
	 * @param costumeIdList 購入済みコンテンツIDの一覧
	 */
	private void registPurchasedContents(SQLiteDatabase db, ArrayList<String> costumeIdList){
		// Costume and voice ids go into the same table. Its contents_id is the primary key, so an
		// id already stored there violates that key.
		for(String costumeId : costumeIdList){
			String insertSql = "insert into " + MoeDBHelper.TABLE_PURCHASE_CONTENTS_ID + " values('" + costumeId + "')";
			MoeDBManager.writeDb(db, insertSql);
		}
	}
	
	/**
	 * 衣装・音声のコンテンツ情報テーブルを作り直す
	 */
	private void updateContentsTable(SQLiteDatabase db){
		// 衣装
		dropTable(db, TABLE_COSTUME);
		// Recreated with the new schema, including the update_at and package_update_at columns.
		createTableCostume(db);
		
		// 音声
		dropTable(db, TABLE_VOICE);
		createTableVoice(db);
	}
	
	private void updateContentsPartsTable(SQLiteDatabase db){
		// 衣装パーツ
		dropTable(db, TABLE_COSTUME_PARTS);
		createTableCostumeParts(db);
		
		// 音声パーツ
		dropTable(db, TABLE_VOICE_PARTS);
		createTableVoiceParts(db);
	}
	
	/**
	 * 保持しておいた以前のDBの情報を新しいDBに反映する
	 */
	private void insertPrevDbInfo(SQLiteDatabase db){
		// 衣装情報を設定する
		for(Map.Entry<String, ContentsPackageObject.CONTENTS_STATUS> entry : costumePurchasedStatus.entrySet()){
			// The status maps are iterated directly. The alarm lists below are skipped when null.
			MoeDBManager.updateCostumeContentsStatus(db, entry.getKey(), entry.getValue());
		}
		// 音声情報を設定する
		for(Map.Entry<String, ContentsPackageObject.CONTENTS_STATUS> entry : voicePurchasedStatus.entrySet()){
			MoeDBManager.updateVoiceContentsStatus(db, entry.getKey(), entry.getValue());
		}
		
		if(alarmSettings != null){
			for(AlarmSettingObject ao : alarmSettings){
				MoeDBManager.insertAlarmSetting(db, ao);
			}
		}
		
		
		if(alarmQueues != null){
			for(AlarmQueueObject qo : alarmQueues){
				// Re-inserts each queued alarm from its timer id, date, type and AlarmManager-set
				// flag.
				MoeDBManager.insertAlarmQueue(db, qo.getAlarmTimerId(), qo.getAlarmDate(),
						qo.getAlarmType(), qo.getAlarmManagerSetFlag());
			}
		}
	}

	// Table作成 ================================================

	/**
	 * テーブル：同時再生コンテンツテーブル
	 */
	private void createTableCostumeVoiceLinking(SQLiteDatabase db){
		MoeDBManager.writeDb(db, "create table " + TABLE_COSTUME_VOICE_LINKING + "(costume_id text, voice_id text)");
		MoeDBManager.writeDb(db, "create index t_costume_voice_linking_index_1 on " + TABLE_COSTUME_VOICE_LINKING + "(costume_id)");
		MoeDBManager.writeDb(db, "create index t_costume_voice_linking_index_2 on " + TABLE_COSTUME_VOICE_LINKING + "(voice_id)");
	}
	
	/**
	 * テーブル：購入済コンテンツテーブル
	 */
	private void createTablePurchaeContentsId(SQLiteDatabase db){
		// The single primary-key column keeps each purchased id at most once.
		MoeDBManager.writeDb(db, "create table " + TABLE_PURCHASE_CONTENTS_ID + "(contents_id text primary key)");
	}
	
	/**
	 * テーブル：衣装コンテンツ管理テーブル
	 */
	private void createTableCostume(SQLiteDatabase db) {
		// One row per costume, keyed by contents_id.
		MoeDBManager.writeDb(db, "create table " + TABLE_COSTUME + "(" +
				"contents_id text primary key," +
				"item_id integer," +
				"contents_name text," +
				"contents_desc text," + 
				"price integer," +
				"thumbnail1_filename text," +
				"thumbnail2_filename text," +
				"use_expression_contents_id text," +
				"contents_sales_type interger," +
				"contents_status integer," +
				"collabo_app_package_name text," +
				"stamp_valid_period text," +
				"update_at integer," +
				"package_update_at integer" +
				")");
	}

	/**
	 * テーブル：音声コンテンツ管理テーブル
	 */
	private void createTableVoice(SQLiteDatabase db) {
		// One row per voice pack, keyed by contents_id.
		MoeDBManager.writeDb(db, "create table " + TABLE_VOICE + "(" + 
				"contents_id text primary key," +
				"item_id integer," +
				"contents_name text," +
				"contents_desc text," + 
				"price inteer," +
				"thumbnail_filename text," +
				"contents_sales_type integer," +
				"contents_status integer," +
				"voice_rate integer," +
				"use_flag text," +
				"update_at integer," +
				"package_update_at integer"	+
				")");
	}

	/**
	 * テーブル：衣装コンテンツパーツテーブル
	 */
	private void createTableCostumeParts(SQLiteDatabase db) {
		// No primary key; a costume id has many part rows. The third index repeats the second but
		// uses expression_value in place of expression_id, for lookups by expression name.
		MoeDBManager.writeDb(db, "create table " + TABLE_COSTUME_PARTS + "(" + 
				"contents_id text," +
				"pose_id integer," +
				"expression_id integer," +
				"parts_id integer," +
				"animation_number integer," +
				"layer_number integer," +
				"filename text," +
				"draw_x_pos integer," +
				"draw_y_pos integer," +
				"expression_value text," +
				"update_at integer" +
				")");
		// インデックスを張る
		MoeDBManager.writeDb(db, "create index t_costume_parts_index_1 on " + TABLE_COSTUME_PARTS + "(contents_id, parts_id)");
		MoeDBManager.writeDb(db, "create index t_costume_parts_index_2 on " + TABLE_COSTUME_PARTS + "(contents_id, pose_id, expression_id, parts_id)");
		MoeDBManager.writeDb(db, "create index t_costume_parts_index_3 on " + TABLE_COSTUME_PARTS + "(contents_id, pose_id, expression_value, parts_id)");
	}

	/**
	 * テーブル：音声コンテンツパーツテーブル
	 */
	private void createTableVoiceParts(SQLiteDatabase db) {
		// The composite key allows one row per contents, situation, expression and number.
		MoeDBManager.writeDb(db, "create table " + TABLE_VOICE_PARTS + "(" +
				"contents_id text," + 
				"situation_id integer," +
				"expression_id integer," +
								
				"number integer," +
				"b_voice_file_name text," +
				"s_voice_file_name text," +
				"file_desc text," +
				"created text," +
				"updated text," + 
				"expression_value text," +
				"update_at integer," +
				"primary key (contents_id, situation_id, expression_id, number)" +
				")");
		// インデックスを張る
		MoeDBManager.writeDb(db, "create index t_voice_parts_index_1 on " + TABLE_VOICE_PARTS + "(contents_id, situation_id, expression_value, number)");
	}

	/**
	 * Creates no tables itself. The empty file made here is replaced with the asset database once
	 * the framework call returns to getWritableDatabase. The paid-to-free setting is reset and
	 * persisted for a fresh install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		updateDbFlag = false;
		// フラグ初期化
		SettingManager.getInstance().setPaid2Free(false);
		SettingManager.getInstance().writeSetting(this.mContext);
		GeneralLibrary.debugLog("MoeDBHelpe:onCreate");
		//DB作成時のみ即呼び出しされる（そのため、DB作成時はonOpenが呼び出されない）
		//ALTER TABLE 文を実行するにはDBが開いていなければならないので、
		//このタイミングで super.onOpen(db);で DB権限を設定する
		super.onOpen(db);
		//作成できたら getWritableDatabaseでDBファイルをコピーする
		copyDbFlag = true;
		// Stays true for the life of this helper instance; nothing resets it.
		makedDbFlag = true;
	}

	/**
	 * 繰り返しレコードをインサート
	 * @param db
	 * @param insertSql insert文
	 * @param values VALUES後にinsertさせる項目
	 */
	public void insertValues(SQLiteDatabase db, String insertSql, ArrayList<String> values){
		// Runs one statement per value; the results are not checked.
		for(String s : values){
			MoeDBManager.writeDb(db, insertSql + s);
		}
	}
	
	/**
	 * DB作成したかのを調べる
	 * @return DBを作成した場合はtrue,してなかったらfalse
	 */
	public boolean getMakedDbFlag(){
		// True only if onCreate ran on this instance, i.e. the database file was newly created by
		// this helper.
		return makedDbFlag;
	}
}
