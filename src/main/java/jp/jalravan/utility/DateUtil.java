/*
 * Static date helpers built around twelve integer format kinds. getSdf turns a kind into a new
 * SimpleDateFormat, and every method that takes a kind formats or parses through it, so the kind
 * must be one of the listed constants. Each add method comes in a pair. One form shifts a Date by
 * a fixed number of milliseconds. The other parses the string with the given kind, shifts it and
 * formats it back in that same kind. The remaining methods read the current time or weekday using
 * the default clock, time zone and locale.
 */
package jp.jalravan.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Each kind is a switch key in getSdf, and the values 0 to 11 select one pattern apiece.
     */
    public static final int KIND_FORMAT_DATE = 0;
    public static final int KIND_FORMAT_DATE_TIME = 1;
    public static final int KIND_SIMPLE_DATE = 2;
    public static final int KIND_SIMPLE_DATE_TIME = 3;
    public static final int KIND_NOTICE_DATE = 4;
    public static final int KIND_SIMPLE_TIME = 5;
    public static final int KIND_SIMPLE_HOUR = 6;
    public static final int KIND_SIMPLE_MINUTE = 7;
    public static final int KIND_FORMAT_DATE2 = 8;
    public static final int KIND_SIMPLE_DOTW = 9;
    public static final int KIND_SIMPLE_DOTW_EN = 10;
    public static final int KIND_DB_DATE_TIME = 11;
    private static final String SIMPLE_DATE_PATTERN = "yyyyMMdd";
    private static final String SIMPLE_DOTW_PATTERN = "EEE";
    private static final String SIMPLE_DATE_TIME_PATTERN = "yyyyMMddHHmmss";
    private static final String SIMPLE_TIME_PATTERN = "HHmmss";
    private static final String SIMPLE_HOUR_PATTERN = "HH";
    private static final String SIMPLE_MINUTE_PATTERN = "mm";
    private static final String DB_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String NOTICE_DATE_PATTERN = "yyyy/MM/dd HH:mm";
    private static final String FORMAT_DATE_PATTERN = "yyyy/MM/dd";
    private static final String FORMAT_DATE_PATTERN2 = "yyyy.MM.dd";
    private static final String FORMAT_DATE_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

    /**
     * SimpleDateFormatの取得
     *
     * @param kind フォーマットの種類
     * @return 対応するSimpleDateFormat、該当しなければnull
     */
    private static SimpleDateFormat getSdf(int kind) {
        // A new formatter is built on every call, so formatter state is never shared between
        // callers. Only the time and weekday kinds fix a locale; the others use the default
        // locale.
        SimpleDateFormat sdf = null;

        switch(kind)
        {
            case KIND_FORMAT_DATE:
                sdf = new SimpleDateFormat(FORMAT_DATE_PATTERN);
                break;
            case KIND_FORMAT_DATE_TIME:
                sdf = new SimpleDateFormat(FORMAT_DATE_TIME_PATTERN);
                break;
            case KIND_SIMPLE_DATE:
                sdf = new SimpleDateFormat(SIMPLE_DATE_PATTERN);
                break;
            case KIND_SIMPLE_DATE_TIME:
                sdf = new SimpleDateFormat(SIMPLE_DATE_TIME_PATTERN);
                break;
            case KIND_NOTICE_DATE:
                sdf = new SimpleDateFormat(NOTICE_DATE_PATTERN);
                break;
            case KIND_SIMPLE_TIME:
                sdf = new SimpleDateFormat(SIMPLE_TIME_PATTERN, Locale.JAPANESE);
                break;
            case KIND_SIMPLE_HOUR:
                sdf = new SimpleDateFormat(SIMPLE_HOUR_PATTERN);
                break;
            case KIND_SIMPLE_MINUTE:
                sdf = new SimpleDateFormat(SIMPLE_MINUTE_PATTERN);
                break;
            case KIND_FORMAT_DATE2:
                sdf = new SimpleDateFormat(FORMAT_DATE_PATTERN2);
                break;
            case KIND_SIMPLE_DOTW:
                sdf = new SimpleDateFormat(SIMPLE_DOTW_PATTERN, Locale.JAPANESE);
                break;
            case KIND_SIMPLE_DOTW_EN:
                sdf = new SimpleDateFormat(SIMPLE_DOTW_PATTERN, Locale.ENGLISH);
                break;
            case KIND_DB_DATE_TIME:
                sdf = new SimpleDateFormat(DB_DATE_TIME_PATTERN);
                break;
        }
        return sdf;
    }

    /**
     * 曜日の取得
     *
     * @return 曜日の文字列
     */
    public static String getTodyDotw() {
        // Only an exact ja_JP default locale takes this branch. There the Japanese short weekday,
        // such as 月, becomes 月曜日. Any other locale, including plain ja, gets an English short name
        // such as Mon.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return getSdf(KIND_SIMPLE_DOTW).format(new Date()) + "曜日";
        }
        return getSdf(KIND_SIMPLE_DOTW_EN).format(new Date());
    }

    /**
     * 曜日のインデックスの取得
     *
     * @return 0-sun 1-mon 2-tue 3-wed 4-thu 5-fri 6-sat
     */
    public static int getTodayDotwIndex() {
        // Date.getDay counts from 0 for Sunday, in the default time zone.
        Date date = new Date();
        return date.getDay();
    }

    /**
     * 現在の時間を取得
     */
    public static ArrayList<Integer> getNowDate() {
        ArrayList<Integer> now = new ArrayList<>();
        // Formatting the current time and parsing it back drops milliseconds before the hour and
        // minute are read.
        Date date = str2date(getTodayStr(DateUtil.KIND_FORMAT_DATE_TIME), DateUtil.KIND_FORMAT_DATE_TIME);
        // Index 0 holds the hour (0 to 23) and index 1 holds the minute (0 to 59).
        now.add(0, date.getHours());
        now.add(1, date.getMinutes());

        return now;
    }

    /**
     * dateをdateStringに変換する.
     *
     * @param date 変換するデータ.
     * @return kindで指定した形式の文字列
     */
    public static String date2str(Date date, int kind) {
        // kind must be a listed constant, because getSdf returns null for any other value.
        SimpleDateFormat sdf = getSdf(kind);

        return sdf.format(date);
    }

    /**
     * 現在の時刻をDateで取得する.
     */
    public static Date getToday() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }


    /**
     * 現在の時刻を文字列で取得する.
     *
     * @param kind フォーマット
     */
    public static String getTodayStr(int kind) {
        SimpleDateFormat sdf = getSdf(kind);

        Calendar calendar = Calendar.getInstance();

        return sdf.format(calendar.getTime());
    }

    /**
     * 指定した日付を指定した日数分加算する
     *
     * @param dateStr 文字形式の日付
     * @param addDay  加算したい日数
     * @param kind    フォーマット
     */
    public static String addDate(String dateStr, int addDay, int kind) {
        // dateStr must match the pattern of kind, since str2date returns null on a parse failure.
        // Fields missing from the pattern parse as zero: KIND_FORMAT_DATE yields midnight, so the
        // result is that date shifted by addDay days.
        Date date = str2date(dateStr, kind);
        // The 1000L literal makes the arithmetic long. A day is counted as exactly 86,400,000 ms,
        // so 2 days adds 172,800,000 ms, measured as elapsed time rather than calendar days.
        long nextDay = date.getTime() + (addDay * 1000L * 24 * 60 * 60);
        return date2str(new Date(nextDay), kind);
    }

    /**
     * 指定した時間を指定した時間分加算する
     *
     * @param dateStr 文字形式の日付
     * @param addHour 加算したい時間
     * @param kind    フォーマット
     */
    public static String addHour(String dateStr, int addHour, int kind) {
        Date date = str2date(dateStr, kind);
        // For example, 3 hours adds 10,800,000 ms.
        long nextHour = date.getTime() + (addHour * 1000 * 60 * 60);
        return date2str(new Date(nextHour), kind);
    }

    public static String addEndHour(String dateStr, int addHour, int kind) {
        Date date = str2date(dateStr, kind);
        // One minute short of addHour hours: 2 adds 7,140,000 ms, so 10:00 becomes 11:59.
        long nextHour = date.getTime() + ((addHour * 1000 * 60 * 60) - 60 * 1000);
        return date2str(new Date(nextHour), kind);
    }

    /**
     * 指定した時間を指定した分加算する
     *
     * @param dateStr 文字形式の日付
     * @param addMinute 加算したい分
     * @param kind    フォーマット
     */
    public static String addMinute(String dateStr, int addMinute, int kind) {
        Date date = str2date(dateStr, kind);
        // For example, 15 minutes adds 900,000 ms.
        long nextMinute = date.getTime() + (addMinute * 1000 * 60);
        return date2str(new Date(nextMinute), kind);
    }

    /**
     * 指定した日付を指定した日数分加算する
     *
     * @param date   date形式の日付
     * @param addDay 加算したい日数
     */
    public static Date addDate(Date date, int addDay) {
        // Applies the same fixed 86,400,000 ms per day as the string version, and a negative
        // addDay moves backwards.
        long nextDay = date.getTime() + (addDay * 1000L * 24 * 60 * 60);
        return new Date(nextDay);
    }

    /**
     * 指定した時間を指定した時間分加算する
     *
     * @param date    date形式の日付
     * @param addHour 加算したい時間
     */
    public static Date addHour(Date date, int addHour) {
        long nextHour = date.getTime() + (addHour * 1000 * 60 * 60);
        return new Date(nextHour);
    }

    public static Date addEndHour(Date date, int addHour) {
        // Like the string addEndHour, this lands one minute before the whole-hour offset: 1 hour
        // adds 3,540,000 ms.
        long nextHour = date.getTime() + ((addHour * 1000 * 60 * 60) - 60 * 1000);
        return new Date(nextHour);
    }

    /**
     * 指定した時間を指定した分加算する
     *
     * @param date      date形式の日付
     * @param addMinute 加算したい分
     */
    public static Date addMinute(Date date, int addMinute) {
        // Each minute is 60,000 ms, so 30 minutes adds 1,800,000 ms.
        long time = date.getTime() + (addMinute * 1000 * 60);
        return new Date(time);
    }

    /**
     * Stringの日付をDateに変換する.
     *
     * @param dateStr フォーマットに書式の一致した文字列.
     * @return Date形式のデータ、解析に失敗した場合はnull
     */
    public static Date str2date(String dateStr, int kind) {
        SimpleDateFormat sdf = getSdf(kind);

        try {
            // SimpleDateFormat.parse reads from the start of the string and may stop before the
            // end, so trailing text after a full match does not cause a failure.
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Converts a string from one kind to another through a Date. For example, "093000" read as
     * KIND_SIMPLE_TIME and written as KIND_SIMPLE_HOUR gives "09".
     */
    public static String toDatestr(String date, int oldKind, int newKind) {
        SimpleDateFormat fromsdf = getSdf(oldKind);
        SimpleDateFormat tosdf = getSdf(newKind);

        Date date1 = null;
        try {
            date1 = fromsdf.parse(date);
        } catch (ParseException e) {
            // A string that does not match oldKind returns null instead of throwing.
            return null;
        }

        return tosdf.format(date1);
    }
}
