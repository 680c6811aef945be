/*
 * Static helpers for Android apps: recursive delete, unzip and copy of files, turning raw
 * resources into device sounds, bitmap scaling, screen-ratio and density math, package checks and
 * gated debug output. The sound path starts with saveSettingSoundFile, which copies a raw resource
 * into a type-named folder through copyFileRes2Local. settingSound then looks the file up in the
 * external audio MediaStore with readDeviceSetting, inserts it with registDeviceSetting if absent,
 * and sets the result as the default for the chosen type. The only shared state is the debug flag
 * that turns debugLog and debugToast on.
 */
package jp.jalravan.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("unused")
public class GeneralLibrary {

	/**
	 * FILL makes calcDispScallingRate return the larger axis ratio; any other value makes it
	 * return the smaller one.
	 */
	public enum SCALE_TYPE{FALL, FILL,};
	/**
	 * Picks the RingtoneManager default type, the MediaStore flag set on insert and the storage
	 * subfolder in the sound methods.
	 */
	public enum DEVICE_SETTING_TYPE{ALARM,NOTIFICATION,RINGTONE}
	/**
	 * calcDpiRate maps these to 120, 160, 240 and 320 dpi.
	 */
	public enum DPI_KIND{LDPI, MDPI, HDPI, XHDPI}

	/**
	 * While false, debugLog and debugToast do nothing.
	 */
	private static boolean DEBUG_LOG_FLAG = false;

	/**
	 * Chunk size in bytes for the copy loop in copyFileRes2Local.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	/**
	 * Returns the version code of the calling app's own package, or -1 if the package manager does
	 * not find it.
	 */
	public static int getVersionCode(Context context){
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}

		return pkgInfo.versionCode;
	}

	/**
	 * Deletes depth first, removing every child before its directory; the first child that fails
	 * stops the walk with false, and children already deleted stay gone.
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteFile(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// ディレクトリが空か、あるいはファイルのとき
		return file.delete();
	}

	/**
	 * Writes each file entry to destPath + entry name, making its folders, and returns the names
	 * written, or null on any IOException. destPath is joined as a plain string, so it should end
	 * with a separator.
	 */
	public static ArrayList<String> unzip(InputStream is, String destPath){
		final int BUFFER_SIZE = 1024;

		ArrayList<String> destFileNameList = new ArrayList<String>();

		try (BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
				ZipInputStream zis = new ZipInputStream(bufferedInputStream)) {
			ZipEntry ze = null;
			byte[] buf = new byte[BUFFER_SIZE];
			while ((ze = zis.getNextEntry()) != null) {
				File f = new File(destPath + ze.getName());
				// Entries whose canonical path does not begin with destPath as given are skipped
				// and left out of the result, so a destPath not already in canonical form makes
				// every entry skip.
				if (f.getCanonicalPath().startsWith(destPath)) {
					// A folder entry only makes the folder; a file entry makes its parent folders.
					if (ze.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					// create the new file
					f.createNewFile();
					// The file is reopened by path, which truncates it; zis.read returns -1 at the
					// end of the current entry, not of the archive, so each inner loop copies
					// exactly one entry.
					try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(destPath + ze.getName()))) {
						int len;
						while ((len = zis.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
					}
					destFileNameList.add(ze.getName());
				}
			}
		} catch (IOException e) {
			return null;
		}

		return destFileNameList;
	}

	/**
	 * The seed is a double in [0, 1) times 100000000, truncated, so it falls between 0 and
	 * 99999999.
	 */
	public static Random makeRandomInstance(){
		long seed = (long) (Math.random() * 100000000);
		return new Random(seed);
	}

	/**
	 * Returns the URI now set as the device default for settingType, or null if any argument is
	 * null or the file could not be registered; an existing MediaStore row for fullPath is reused
	 * rather than inserted again.
	 */
	public static Uri settingSound(Context context, DEVICE_SETTING_TYPE settingType, String targetFileName, String fullPath){
		if(context == null || settingType == null || fullPath == null || targetFileName == null) return null;

		int settingRingtoneType = -1;
		switch (settingType) {
		case NOTIFICATION:
			settingRingtoneType = RingtoneManager.TYPE_NOTIFICATION;
			break;
		case ALARM:
			settingRingtoneType = RingtoneManager.TYPE_ALARM;
			break;
		case RINGTONE:
			settingRingtoneType = RingtoneManager.TYPE_RINGTONE;
			break;
		default:
			return null;
		}

		// 現在登録されているか
		Cursor cursor = GeneralLibrary.readDeviceSetting(context, fullPath, settingType);

		Uri resultUri = null;
		if(	cursor != null &&
				cursor.getCount() != 0 &&
				cursor.getColumnCount() != 0){
			// Only the first matching row is used: its first column is appended to the external
			// audio content URI, so a value of 42 gives that URI plus "/42".
			while(cursor.moveToNext()){

				String strID = cursor.getString(0);
				String resultUriStr = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + strID;
				resultUri = Uri.parse(resultUriStr);
				break;
			}
		}
		if(cursor != null) cursor.close();

		if(resultUri == null){
			// New rows are always registered with MIME type audio/mp4, whatever the file's actual
			// format.
			resultUri = registDeviceSetting(context, targetFileName, fullPath,"audio/mp4", settingType);
		}

		if(resultUri == null) return null;	// そもそも登録出来ていない

		// デバイスに設定
		RingtoneManager.setActualDefaultRingtoneUri(context, settingRingtoneType, resultUri);
		return resultUri;
	}

	/**
	 * Queries external audio MediaStore rows whose _data path equals fullPath, with all columns;
	 * the caller closes the cursor, which may be null.
	 */
	public static Cursor readDeviceSetting(Context ctx, String fullPath, DEVICE_SETTING_TYPE deviceSettingType){

		final String QUERY_STRING = "_data=?";

		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = ctx.getContentResolver();

		return cr.query(uri, null, QUERY_STRING, new String[]{String.valueOf(fullPath)}, null);
	}

	/**
	 * Inserts one row with MIME type, title and file path, sets true the one IS_ flag that matches
	 * the type, and returns the new row's URI from the content resolver.
	 */
	public static Uri registDeviceSetting(Context ctx, String insertSoundName, String fullPath, String mimeType, DEVICE_SETTING_TYPE deviceSettingType){

		Uri localUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = ctx.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		cv.put(MediaStore.MediaColumns.TITLE, insertSoundName);
		cv.put(MediaStore.Audio.AudioColumns.DATA, fullPath);

		switch(deviceSettingType){
		case RINGTONE:
			cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			break;
		case NOTIFICATION:
			cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			break;
		case ALARM:
			cv.put(MediaStore.Audio.Media.IS_ALARM, true);
			break;
		default:
			break;
		}

		return cr.insert(localUri, cv);
	}

	/**
	 * Copies raw resource resId to folderPath1 plus the type folder plus fileName, creating
	 * folders as needed; "/sdcard/app", ALARM and "a.m4a" give "/sdcard/app/alarms/a.m4a". Returns
	 * that path parsed as a scheme-less URI, or null if the folder cannot be made or the copy
	 * fails.
	 */
	public static Uri saveSettingSoundFile(Context context, int resId,
			String folderPath1, String fileName, DEVICE_SETTING_TYPE deviceSettingType){

		final String ALARM_DIC_NAME = "/alarms/";
		final String NOTIFICATION_DIC_NAME = "/notifications/";
		final String RINGTONE_DIC_NAME = "/ringtones/";

		String folderPath2 = "";
		switch(deviceSettingType){
		case RINGTONE:				// 通話着信音
			folderPath2 = RINGTONE_DIC_NAME;
			break;
		case NOTIFICATION:		// 通知(LINEなどの着信音)
			folderPath2 =  NOTIFICATION_DIC_NAME;
			break;
		case ALARM:					// アラーム
			folderPath2 = ALARM_DIC_NAME;
			break;
		default:
			return null;
		}

		// folderPathが存在するかを確認
		final String folderPath = folderPath1 + folderPath2;
		File folder = new File(folderPath);
		if(!folder.exists()){
			// 存在しない場合は作成
			if(folder.mkdirs() == false){
				return null;
			}
		}

		// resIdをフルパスにコピー
		final String fullPath = folderPath + fileName;
		if(copyFileRes2Local(context, resId, fullPath) == false) return null;

		return Uri.parse(fullPath);
	}

	/**
	 * Creates the target file if it is missing, then overwrites it from the raw resource in
	 * DEFAULT_BUFFER_SIZE chunks; an IOException from creating, opening or copying yields false.
	 */
	public static boolean copyFileRes2Local(Context context, int resId, String fullPath){

		// 出力先ファイル作成
		File outputFile;
		try{
			outputFile = new File(fullPath);
			if(outputFile.exists() == false){			// 無ければ作成
				if(outputFile.createNewFile() == false) return false;
			}
		}catch(IOException e){
			return false;
		}

		// リソースのストリームを開く
		// 出力先ストリームを開く
		try (InputStream is = context.getResources().openRawResource(resId);
				OutputStream os = new FileOutputStream(fullPath)) {

			// DEFAULT_BUFFER_SIZEずつ書き込む
			byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
			int result;
			while((result = is.read(buf)) != -1){
				os.write(buf, 0, result);
			}
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * Succeeds only if one transferTo call moves the whole source size; a shorter transfer or an
	 * IOException while copying returns false.
	 */
	public static boolean copyFile(String fileName_in, String fileName_out){
		File file = new File(fileName_in);
		File newFile = new File(fileName_out);
		boolean result = false;
		try (FileChannel in = new FileInputStream(file).getChannel();
				FileChannel out = new FileOutputStream(newFile).getChannel()) {
			long fileSize = in.size();
			long copySize = in.transferTo(0, fileSize, out);

			if (fileSize == copySize){
				result = true;
			}
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * リソースファイルのパスをUriに変換
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Uri convertResId2Uri(Context context, int resId){
		// A NullPointerException while building the path, such as from a null context, yields null
		// instead of propagating.
		Uri result = null;

		try{
			result = Uri.parse(convertResId2Path(context, resId));
		}catch(NullPointerException e){

		}

		return result;
	}

	/**
	 * リソースファイルのパス(String型)を生成
	 * @param context
	 * @param resId
	 * @return
	 */
	public static String convertResId2Path(Context context, int resId){
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
				context.getPackageName() + "/" + resId;
	}

	/**
	 * Decodes the full resource, then copies it through a scale matrix with filtering; a 200 by
	 * 100 image with scalings 0.5 and 2.0 becomes 100 by 200.
	 */
	public static Bitmap scallingBitmap(Resources res, int resId, double scalingX, double scalingY){
		final Bitmap srcImage = BitmapFactory.decodeResource(res, resId);

		debugLog("height:" + srcImage.getHeight() + " width:" + srcImage.getWidth() + " xScalling:" + scalingX + " yScalling:" + scalingY);

		final Matrix matrix = new Matrix();
		matrix.setScale((float)scalingX, (float)scalingY);
		return  Bitmap.createBitmap(srcImage,
				0,
				0,
				srcImage.getWidth(),
				srcImage.getHeight(),
				matrix,
				true);
	}

	public static Bitmap scallingBitmap(Resources res, int resId, double scaling){
		return scallingBitmap(res, resId, scaling, scaling);
	}

	public static Bitmap scallingBitmap(Context context, String fileName, double scaling){

		debugLog("filename:" + fileName);
		// The drawable is looked up by name with the extension cut off, so "bg.png" becomes "bg";
		// 0 means no such drawable.
		final int resId = GeneralLibrary.getResourceId(context, getTrimExt(fileName), "drawable");

		if(resId == 0) return null;

		return scallingBitmap(context.getResources(), resId, scaling);
	}

	public static Bitmap scallingLocalImageBitmap(Context context, String fileFullPath, double scaling){

		// 画像取得
		Bitmap srcImage = BitmapFactory.decodeFile(fileFullPath);
		// decodeFile returns null for a missing or undecodable file, and that null is passed on.
		if(srcImage == null) return null;

		// 画像をスケーリング
		final Matrix matrix = new Matrix();
        final float tempScaling = (float)scaling;
		matrix.setScale(tempScaling, tempScaling);
		return  Bitmap.createBitmap(srcImage,
				0,
				0,
				srcImage.getWidth(),
				srcImage.getHeight(),
				matrix,
				true);
	}

	/**
	 * Returns 0 when the app's package has no resource of that name and type.
	 */
	public static int getResourceId(Context context, String resName, String type){
		return context.getResources().getIdentifier(resName, type, context.getPackageName());
	}

	/**
	 * Divides the first size by the second on each axis and picks one ratio: 1080 by 1920 over 480
	 * by 800 gives x 2.25 and y 2.4, so FILL returns 2.4 to cover the area and any other type
	 * returns 2.25 to fit inside it.
	 */
	public static double  calcDispScallingRate(
			int dispScreenWidth, int dispScreenHeight,
			int displayWidth, int displayHeight, SCALE_TYPE scaleType){

		// 横がナンボか
		final double xRate = (double)dispScreenWidth	/ (double)displayWidth;

		// 縦がナンボか
		final double yRate = (double)dispScreenHeight	/ (double)displayHeight;

		if(scaleType == SCALE_TYPE.FILL){									// 画面いっぱい
			if(xRate < yRate) return yRate;
			else return xRate;
		}else{																	// 画面に収められる最大
			if(xRate > yRate) return yRate;
			else return xRate;
		}
	}

	/**
	 * Multiplies by the display density factor, so 10 dp at density 2.0 gives 20 px; convPx2Dp
	 * divides by the same factor.
	 */
	public static double convDp2Px(Context ctx, double dpPoint){

		debugLog("density:" + ctx.getResources().getDisplayMetrics().density);
		final double density = ctx.getResources().getDisplayMetrics().density;
		return dpPoint * density;
	}

	public static double convPx2Dp(Context ctx, double pxPoint){
		final double density = ctx.getResources().getDisplayMetrics().density;
		return pxPoint / density;
	}

	/**
	 * Returns the kind's nominal dpi over dispDpi, so HDPI on a 480 dpi display gives 240 / 480 =
	 * 0.5; the division is in double, so dispDpi 0 yields infinity rather than throwing.
	 */
	public static double calcDpiRate(DPI_KIND kind, int dispDpi){

		// 現在のdpi
		int currentDpi = -1;
		switch(kind){
		case LDPI:
			currentDpi = 120;
			break;
		case MDPI:
			currentDpi = 160;
			break;
		case HDPI:
			currentDpi = 240;
			break;
		case XHDPI:
			currentDpi = 320;
			break;
		default:
			currentDpi = dispDpi;
			break;
		}

		// 現在の画面解像度よりナンボ大きいか
		return (double)currentDpi / (double)dispDpi;
	}

	/**
	 * True when the package manager finds an installed application with that package name.
	 */
	public static boolean checkInstallPackage(Context context, String targetPackageName){
		final PackageManager pm = context.getPackageManager();
		try{
			pm.getApplicationInfo(targetPackageName, PackageManager.GET_META_DATA);
			return true;
		}catch(PackageManager.NameNotFoundException e){
			debugLog(e.toString());
			return false;
		}
	}

	public static void debugLog(String strLog){
		if(DEBUG_LOG_FLAG == true){
			// A fresh Throwable's stack holds this method at index 0 and its caller at index 1, so
			// each line is prefixed with the caller's file name and line.
			final Throwable t = new Throwable();
			final StackTraceElement[] ste = t.getStackTrace();
			Log.d("DEBUG", ste[1].getFileName() + ":" + ste[1].getLineNumber() + " " + strLog);
		}
	}

	/**
	 * Cuts at the first dot, so "a.b.png" becomes "a"; a name without a dot comes back unchanged,
	 * and null gives null.
	 */
	public static String getTrimExt(String str){
		String result = str;

		if(str == null) return null;

		int tempIndex = result.indexOf(".");
		if(tempIndex != -1){
			result = result.substring(0, tempIndex);
		}

		return result;
	}

	public static void debugToast(Context context, String message){
		if(DEBUG_LOG_FLAG == true) {
			final Throwable t = new Throwable();
			final StackTraceElement[] ste = t.getStackTrace();
			// Uses the same caller lookup as debugLog, but shows the text as a long toast.
			Toast.makeText(context, ste[1].getFileName() + ":" + ste[1].getLineNumber() + " " + message, Toast.LENGTH_LONG).show();
		}
	}

}
