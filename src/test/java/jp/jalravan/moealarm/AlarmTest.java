/*
 * Robolectric tests that drive the alarm app through its own screens and its singleton managers,
 * with no fake of the app's logic. Saving in the editor writes a setting to the database. The
 * queue then gets a row, AlarmManager gets a registration and a "Next alarm" notification is
 * posted. A due row then makes the main screen ring until a snooze answer or head strokes end it.
 * Each test instance shares three things: the application context, the names of voice files the
 * app opens (collected by the hook set up before each test), and the list of opened screens, which
 * is torn down in reverse after each test. The polling helpers advance the main looper's clock and
 * also sleep in real time, so work on other threads can run while the test waits for a mode, a
 * dialog or a spoken line.
 */
package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import jp.jalravan.utility.DateUtil;

/** Alarms: the list, the editor, ringing, waking by stroking, snooze, reboot and time change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTest {

    /**
     * Indexed 0 = Sunday, as Date.getDay() and Calendar.DAY_OF_WEEK - 1 count, to build the
     * expected notification text such as "Next alarm: Mon 07:30".
     */
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because names are added inside the data-source hook and read by the polling
     * loops, which need not be the same thread; JUnit makes a new instance per test, so it starts
     * empty each time.
     */
    private final List<String> spokenFiles = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every controller that open() set up, in opening order; closeScreens walks it backwards.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Replaced in the ringing-at-its-time test by the screen the fired alarm launches, so the
     * teardown acts on the live one.
     */
    private MoeAlarmActivity main;

    /** The host plays each voice for half a second; the voice files opened are noted by name. */
    @Before
    public void startTheMainScreen() throws Exception {
        // Every media source reports a 500 ms duration and no preparation delay, so a voice
        // finishes after a few of waitForLine's 200 ms looper steps.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The private int "fd" inside FileDescriptor is read reflectively: it is the number under
        // /proc/self/fd whose link names the real file the app opened.
        Field fd = FileDescriptor.class.getDeclaredField("fd");
        fd.setAccessible(true);
        // The app hands the player file descriptors, not paths; this hook turns each one into its
        // path, so the DataSource key is the path and the bare file name lands in spokenFiles.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> {
            try {
                String path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd.getInt(descriptor))).toString();
                spokenFiles.add(new File(path).getName());
                return path;
            } catch (Exception e) {
                // An unreadable link is rethrown unchecked, so the app's data-source call fails
                // instead of silently not recording the name.
                throw new IllegalStateException(e);
            }
        });
        // an alarm saved "for this minute" must not cross into the next one
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            // Half-second naps until the second is 50 or lower, e.g. starting at :55 waits about 5
            // s into the next minute; this leaves at least about 10 s before the minute ends.
            Thread.sleep(500);
        }
        // The package's launch intent carries ACTION_MAIN, which is also what the fired-alarm test
        // looks for among started intents.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        main = open(MoeAlarmActivity.class, launch);
    }

    @After
    public void closeScreens() {
        // the app's state lives in its process: a ringing alarm left by a test is stopped as a user would
        if (GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE) {
            // Called while the main screen is still alive, before any controller is destroyed
            // below.
            GeneralManager.getInstance().wakupProc(main, true, false);
        }
        // Reversing puts screens opened last (editors, lists) first and the main screen last. The
        // fired-alarm test calls this itself and then clears the list, so no controller is
        // destroyed twice.
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the screen through create, start and resume to visible; the controller is kept
     * so the teardown can close it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The screen goes to the background and comes back, as when another screen over it closes. */
    private void comeBackTo(Activity activity) {
        // Screens are matched by identity, so only those opened through open() can be brought
        // back.
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                // The pause and resume make a screen reread its data in onResume; the list uses
                // this to pick up rows added after it opened.
                screen.pause().resume();
            }
        }
    }

    private <T extends Activity> T openStarted(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue it reads. A screen that started
        // nothing gives null, and the lookup of its component then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms of looper time plus a 20 ms real sleep, about 5 s of real
        // time, before the final check fails the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for a voice file to be spoken; each step lets 0.2 s of the host's clock pass. */
    private void waitForLine(String file) throws InterruptedException {
        // At most 150 rounds, 30 s of the looper's clock and about 3 s real, which covers several
        // 500 ms voices in a row.
        for (int i = 0; i < 150 && !spokenFiles.contains(file); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // The file name is the failure message, so a missing line names itself.
        assertTrue(file, spokenFiles.contains(file));
    }

    private TimerEditActivity editor(long id) {
        // An id of -1 opens the editor for a new alarm, as the list's plus button does.
        Intent intent = GeneralManager.getInstance().makeMoeIntent(context, TimerEditActivity.class);
        intent.putExtra("id", id);
        return open(TimerEditActivity.class, intent);
    }

    /** Fills the editor as a user would and taps OK; days are indexes 0 (Sun) to 6 (Sat). */
    private static void fill(TimerEditActivity editor, String name, int hour, int minute, int... days) {
        ((EditText) editor.findViewById(R.id.editTextAlarmName)).setText(name);
        // The hour is in 24-hour form, the same value the alarm rows and hhmm() use.
        TimePicker picker = editor.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // The buttons are looked up by resource name, so index 0 (Sun) finds btnToggleWeek1 and 6
        // (Sat) finds btnToggleWeek7. An empty days list leaves every button as it was, and the OK
        // tap then shows the pick-a-day dialog instead of saving.
        for (int day : days) {
            ((ToggleButton) editor.findViewById(editor.getResources().getIdentifier(
                    "btnToggleWeek" + (day + 1), "id", editor.getPackageName()))).setChecked(true);
        }
        editor.findViewById(R.id.button_ok).performClick();
    }

    private static int[] everyDay() {
        return new int[] {0, 1, 2, 3, 4, 5, 6};
    }

    private static AlarmSettingObject lastAlarm() {
        // getAllAlarmSetting returns null when no setting exists, so this throws with none saved;
        // the last row is taken as the one just saved.
        ArrayList<AlarmSettingObject> all = MoeDBManager.getInstance().getAllAlarmSetting();
        return all.get(all.size() - 1);
    }

    private static ArrayList<AlarmQueueObject> queue() {
        // The database answers null for an empty queue; that case becomes an empty list so callers
        // can test isEmpty() and size().
        ArrayList<AlarmQueueObject> rows = MoeDBManager.getInstance().getAlarmQueue(null, MoeDBManager.SORT_TYPE.ASC, MoeDBManager.SORT_TYPE.ASC);
        return rows == null ? new ArrayList<AlarmQueueObject>() : rows;
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private String alarmNotification() {
        // Only the first notification's text is returned; the loop ends on its first pass, and
        // null means nothing is posted.
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        }
        return null;
    }

    private static Date thisMinute() {
        // Truncates the epoch milliseconds to a whole minute, e.g. 12:34:56.789 becomes
        // 12:34:00.000, which is also the local minute start in any zone with a whole-minute
        // offset.
        return new Date(new Date().getTime() / 60000 * 60000);
    }

    private static Date at(int daysAhead, int hour, int minute) {
        // Seconds and milliseconds of getToday's value don't matter: the last step drops them, so
        // at(1, 7, 30) is tomorrow at 07:30:00.000.
        Date date = DateUtil.addDate(DateUtil.getToday(), daysAhead);
        date.setHours(hour);
        date.setMinutes(minute);
        return new Date(date.getTime() / 60000 * 60000);
    }

    /** The app keeps alarms to the minute (the queue has no seconds; AlarmManager may get the milliseconds of "now"). */
    private static void assertSameMinute(Date expected, long actualMillis) {
        // Compares minute numbers since the epoch, so 07:30:00.000 and 07:30:59.999 count as
        // equal.
        assertEquals(expected.getTime() / 60000, actualMillis / 60000);
    }

    private static void assertSameMinute(Date expected, Date actual) {
        assertSameMinute(expected, actual.getTime());
    }

    private static String hhmm(Date date) {
        // Formats in the default time zone with two digits each, e.g. 7:05 becomes "07:05",
        // matching the app's display.
        return String.format("%02d:%02d", date.getHours(), date.getMinutes());
    }

    /** Saves an every-day alarm for this minute: its queue row is due at once and the main screen rings. */
    private AlarmSettingObject ringNow() throws InterruptedException {
        // The editor gets this minute with every day on; since @Before left at least about 10 s of
        // the minute, the saved row is due before it passes.
        Date now = thisMinute();
        fill(editor(-1), "Morning", now.getHours(), now.getMinutes(), everyDay());
        // Ringing is reached through the app's own timing, so the wait polls the mode rather than
        // calling anything.
        waitFor(() -> GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING);
        return lastAlarm();
    }

    private AlertDialog snoozeDialog() throws InterruptedException {
        // The offer appears once ringing starts; both the dialog and its showing state are polled
        // because it may not exist yet.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Snooze for 5 minutes?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Strokes the head back and forth, as a finger does, until the gauge is full. */
    static void strokeTheHead(Activity main) {
        // The touches are aimed at the head area that the manager exposes, in screen coordinates.
        Rect head = GeneralManager.getInstance().getWakeupHeadAreaRect();
        // Every event shares one timestamp, so the gauge can only be filling from the distance
        // moved.
        long time = SystemClock.uptimeMillis();
        // Starts 2 px inside the left edge, on the vertical centre of the head.
        main.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, head.left + 2, head.centerY(), 0));
        for (int i = 0; i < 200; i++) {
            // Even steps go to 2 px inside the right edge and odd steps back to the left, so each
            // of the 200 moves crosses almost the full width.
            float x = (i % 2 == 0) ? head.right - 2 : head.left + 2;
            main.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, head.centerY(), 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, head.left + 2, head.centerY(), 0));
    }

    @Test
    public void theListShowsEachAlarmAndRefusesA21st() {
        // The alarm list is reached through the menu, as a user goes, and starts with its empty
        // message showing.
        main.findViewById(R.id.menuBtn).performClick();
        MenuActivity menu = openStarted(main, MenuActivity.class);
        menu.findViewById(R.id.timerBtn).performClick();
        TimerListActivity list = openStarted(menu, TimerListActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewNolistMess).getVisibility());

        list.findViewById(R.id.plusBtn).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(TimerEditActivity.class.getName(), add.getComponent().getClassName());
        // A default of 0 is read back as -1, so the plus button really sends the new-alarm id.
        assertEquals(-1, add.getLongExtra("id", 0));

        // The one alarm saved through the editor: "Work", 06:45, Monday only.
        fill(open(TimerEditActivity.class, add), "Work", 6, 45, 1);
        for (int i = 1; i < 20; i++) {
            // The constructor takes Monday to Saturday, then Sunday, an int, then the on flag, so
            // these 19 rows are Sunday-only, switched off, at 05:01 to 05:19; with Work that makes
            // 20.
            MoeDBManager.getInstance().insertAlarmSetting(new AlarmSettingObject("Spare", 5, i, false, false, false, false, false, false, true, 0, false));
        }
        comeBackTo(list);
        assertEquals(View.GONE, list.findViewById(R.id.textViewNolistMess).getVisibility());
        ListView rows = list.findViewById(R.id.timerListView);
        // Row 0 is still Work although the spares are earlier in the day, so rows keep the order
        // they were saved in, not the time order.
        assertEquals(20, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("06:45", ((TextView) first.findViewById(R.id.textTimer)).getText().toString());
        assertEquals("Work", ((TextView) first.findViewById(R.id.textComment)).getText().toString());
        // Each row's toggle reflects the on flag: Work was saved on, the spares were inserted off.
        assertTrue(((ToggleButton) first.findViewById(R.id.lockBtnToggle)).isChecked());
        assertFalse(((ToggleButton) rows.getAdapter().getView(1, null, rows).findViewById(R.id.lockBtnToggle)).isChecked());

        list.findViewById(R.id.plusBtn).performClick();
        // With 20 settings the plus button starts no editor and shows the over-limit message
        // instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.alarm_setting_over_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void savingAnAlarmQueuesItRegistersItAndNotifiesTheNextOne() {
        TimerEditActivity editor = editor(-1);
        fill(editor, "Gym", 7, 30);
        // With no day chosen the editor stays open and nothing is stored, so the settings list is
        // still null.
        assertEquals(editor.getString(R.string.setting_day_of_the_week_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(editor.isFinishing());
        assertNull(MoeDBManager.getInstance().getAllAlarmSetting());

        // DAY_OF_WEEK runs 1 (Sun) to 7 (Sat), so taking it mod 7 gives tomorrow's 0-based index,
        // e.g. Saturday 7 becomes 0 (Sunday) and Monday 2 becomes 2 (Tuesday).
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7;   // 0 = Sun
        ((android.widget.SeekBar) editor.findViewById(R.id.seekBarAlarmVolume)).setProgress(3);
        // The volume bar at 3 is stored as the alarm's volume 3.
        fill(editor, "Gym", 7, 30, tomorrow);
        assertTrue(editor.isFinishing());

        AlarmSettingObject alarm = lastAlarm();
        assertEquals("Gym", alarm.getAlaramName());
        assertEquals(3, alarm.getAlarmVolume());
        assertTrue(alarm.getAlarmFlag());
        // Only tomorrow's weekday is on, so the next occurrence is tomorrow at 07:30 whatever the
        // time now.
        Date expected = at(1, 7, 30);
        ArrayList<AlarmQueueObject> rows = queue();
        assertEquals(1, rows.size());
        // The queue stores the exact minute, so equals is used here, while AlarmManager is
        // compared only to the minute.
        assertEquals(expected, rows.get(0).getAlarmDate());
        assertEquals(MoeDBManager.ALARM_TYPE.ALARM, rows.get(0).getAlarmType());
        // The row is flagged as the one whose time is handed to AlarmManager.
        assertTrue(rows.get(0).getAlarmManagerSetFlag());
        assertSameMinute(expected, alarmManager().peekNextScheduledAlarm().triggerAtTime);
        assertEquals("Next alarm: " + DAYS[tomorrow] + " 07:30", alarmNotification());
    }

    @Test
    public void anAlarmTurnedOffAndOnOrDeletedTakesItsQueueAndRegistrationAlong() {
        // A single every-day 08:00 alarm, so row 0 of the list is this one.
        fill(editor(-1), "Walk", 8, 0, everyDay());
        TimerListActivity list = open(TimerListActivity.class, new Intent(context, TimerListActivity.class));
        ListView rows = list.findViewById(R.id.timerListView);
        ToggleButton onOff = rows.getAdapter().getView(0, null, rows).findViewById(R.id.lockBtnToggle);

        // The toggle's listener acts at once; turning it off must clear the setting's flag, its
        // queue row, the AlarmManager entry and the notification together.
        onOff.setChecked(false);
        assertFalse(MoeDBManager.getInstance().getAlarmSetting(lastAlarm().getId()).getAlarmFlag());
        assertTrue(queue().isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertNull(alarmNotification());

        // Turning it back on rebuilds one row, one registration and the "… 08:00" notification.
        onOff.setChecked(true);
        assertEquals(1, queue().size());
        assertEquals(1, alarmManager().getScheduledAlarms().size());
        assertTrue(alarmNotification().endsWith(" 08:00"));

        TimerEditActivity editor = editor(lastAlarm().getId());
        // The delete handler is called straight, with a null view, and asks for confirmation
        // first.
        editor.clickDustBtn(null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.del_dialog_mess), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm button posted before the editor's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertNull(MoeDBManager.getInstance().getAllAlarmSetting());
        assertTrue(queue().isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertNull(alarmNotification());
        comeBackTo(list);
        // Back on the list, the one alarm is gone and the empty message returns.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewNolistMess).getVisibility());
    }

    @Test
    public void atTheAlarmsTimeTheMainScreenRingsAndTheLinesEscalate() throws InterruptedException {
        // the alarm is set, then the app is closed before its time comes
        GeneralManager.getInstance().getWatchAsyncTask().stop();
        // With the clock task stopped, the ring can only come through the AlarmManager
        // registration fired below.
        Date now = thisMinute();
        fill(editor(-1), "Morning", now.getHours(), now.getMinutes(), everyDay());
        assertEquals("Next alarm: " + DAYS[now.getDay()] + " " + hhmm(now), alarmNotification());
        // The saving screens are closed and forgotten, so the teardown only closes the screen the
        // alarm launches.
        closeScreens();
        screens.clear();
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager().peekNextScheduledAlarm();
        assertSameMinute(now, scheduled.triggerAtTime);
        // Firing the shadowed registration delivers its operation as the system would at its time;
        // idling then runs the receiver.
        alarmManager().fireAlarm(scheduled);
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched;
        // Started intents other than ACTION_MAIN are passed over. If the queue runs out first, the
        // loop fails on a null intent.
        do {
            launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_MAIN.equals(launched.getAction()));
        assertEquals(MoeAlarmActivity.class.getName(), launched.getComponent().getClassName());
        main = open(MoeAlarmActivity.class, launched);

        waitFor(() -> GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING);
        // The ringing row belongs to the saved alarm and has left the queue; the next day is
        // queued only after waking.
        assertEquals(lastAlarm().getId(), GeneralManager.getInstance().getDuringAlarmQueue().getAlarmTimerId());
        assertTrue(queue().isEmpty());
        assertEquals("The alarm is ringing.", alarmNotification());
        // A wake lock is held while ringing; the stroking test sees it released once awake.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(GeneralManager.POSE_KIND.WAKEUP, CharacterManager.getInstance().getCharaPose());
        // Declining the snooze keeps it ringing; the screen then shows the ringing time and hides
        // its footer.
        snoozeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hhmm(now), ((TextView) main.findViewById(R.id.alarmTimeTextView)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.footerLayout).getVisibility());

        // The opening line is one of two voices; the middle one must not have started yet.
        waitFor(() -> spokenFiles.contains("voice_wakeup_low.m4a") || spokenFiles.contains("voice_wakeup_time.m4a"));
        assertFalse(spokenFiles.contains("voice_wakeup_middle.m4a"));
        // 61 s on the system clock bring the middle line, and 601 s in all bring the crying line.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        waitForLine("voice_wakeup_middle.m4a");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(540));
        waitForLine("voice_wakeup_cry.m4a");

        // woken at last: the slow reaction
        strokeTheHead(main);
        // Stroked only after the crying line, so the reaction is the late one, not the quick one.
        waitForLine("voice_wakeup_late.m4a");
        assertFalse(spokenFiles.contains("voice_wakeup_after.m4a"));
    }

    @Test
    public void strokingTheHeadFillsTheGaugeAndWakesWithTheAlarmsNextDayQueued() throws InterruptedException {
        AlarmSettingObject alarm = ringNow();
        snoozeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back does not close the ringing main screen
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The Back press is dispatched as a down and an up; neither finishes the ringing screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(alarm.getId(), GeneralManager.getInstance().getDuringAlarmQueue().getAlarmTimerId());
        strokeTheHead(main);
        // The strokes alone fill the gauge to its maximum, and a heart is then flying or on
        // screen.
        assertTrue(GeneralManager.getInstance().getProgressValue() >= ProgressBarManager.PROGRESS_MAX);
        assertTrue(HeartManager.getInstance().getIsFlyingHeart() || HeartManager.getInstance().getIsFlyingHeartVisible());

        // Waking is done once the mode is NONE. Soon after ringing began, the quick reaction plays
        // and the late one never does.
        waitFor(() -> GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE);
        waitForLine("voice_wakeup_after.m4a");
        assertFalse(spokenFiles.contains("voice_wakeup_late.m4a"));
        // Waking drops the ringing row and releases the wake lock.
        assertNull(GeneralManager.getInstance().getDuringAlarmQueue());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The every-day alarm is queued again for tomorrow at its own hour and minute, which the
        // notification and main screen show.
        Date tomorrow = at(1, alarm.getAlarmHour(), alarm.getAlarmMinutes());
        assertEquals(tomorrow, queue().get(0).getAlarmDate());
        assertEquals("Next alarm: " + DAYS[tomorrow.getDay()] + " " + hhmm(tomorrow), alarmNotification());
        assertEquals(hhmm(tomorrow), ((TextView) main.findViewById(R.id.alarmTimeTextView)).getText().toString());
        // The footer that was hidden while ringing shows again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.footerLayout).getVisibility());
    }

    @Test
    public void snoozeQueuesASnoozeRowFiveMinutesAheadAndItRingsAgain() throws InterruptedException {
        AlarmSettingObject alarm = ringNow();
        // The positive answer takes the snooze: ringing stops and the snooze count becomes 1.
        snoozeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE, GeneralManager.getInstance().getWakeupMode());
        assertEquals(1, GeneralManager.getInstance().getSnoozeCnt());
        // The snooze row is SNOOZE_INTERVAL minutes after this minute, e.g. a ring at 07:30 gives
        // 07:35, under the same alarm id.
        Date snooze = DateUtil.addMinute(thisMinute(), GeneralManager.SNOOZE_INTERVAL);
        ArrayList<AlarmQueueObject> rows = queue();
        assertEquals(1, rows.size());
        assertEquals(MoeDBManager.ALARM_TYPE.SNOOZE, rows.get(0).getAlarmType());
        assertEquals(alarm.getId(), rows.get(0).getAlarmTimerId());
        assertEquals(snooze, rows.get(0).getAlarmDate());
        assertSameMinute(snooze, alarmManager().peekNextScheduledAlarm().triggerAtTime);
        // A queued snooze is shown with the word "Snooze" in place of the weekday, both in the
        // notification and on the main screen.
        assertEquals("Next alarm: Snooze " + hhmm(snooze), alarmNotification());
        assertEquals("Snooze " + hhmm(snooze), ((TextView) main.findViewById(R.id.alarmTimeTextView)).getText().toString());
        waitForLine("voice_snooze.m4a");

        // the snooze's minute comes: the same alarm rings again and the count stays
        MoeDBManager.getInstance().removeAllAlarmQueue();
        // Instead of waiting five minutes, the queue is emptied and a snooze row for this minute
        // is set directly, which the app then rings.
        GeneralManager.setAlarm(context, thisMinute(), alarm.getId(), MoeDBManager.ALARM_TYPE.SNOOZE, true, true);
        waitFor(() -> GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING);
        assertEquals(MoeDBManager.ALARM_TYPE.SNOOZE, GeneralManager.getInstance().getDuringAlarmQueue().getAlarmType());
        // Ringing from a snooze row leaves the count at 1; the same-minute ALARM test sees a fresh
        // ring reset it to 0.
        assertEquals(1, GeneralManager.getInstance().getSnoozeCnt());
    }

    /** The system forgets every alarm that the app registered. */
    private void reboot() {
        // Each registered operation is cancelled through the real AlarmManager, so the shadow's
        // list empties as after a restart.
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            manager.cancel(alarm.operation);
        }
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aRebootAndATimeChangeRegisterTheQueuedAlarmsAgain() {
        fill(editor(-1), "Early", 5, 0, everyDay());
        Date next = queue().get(0).getAlarmDate();

        reboot();
        // The broadcast is limited to this package; idling runs its receiver, which must register
        // the queued row again without adding a second row.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertSameMinute(next, alarmManager().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1, queue().size());

        reboot();
        // A time-zone change must register the same queued minute again, as the boot broadcast
        // does.
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertSameMinute(next, alarmManager().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1, queue().size());
    }

    @Test
    public void setAlarmManagerTakesTheNextEnabledWeekdayAndTime() {
        // today is 0 (Sun) to 6 (Sat), the same index the boolean arrays use.
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Date now = thisMinute();
        Date later = DateUtil.addMinute(now, 2);
        Date earlier = DateUtil.addMinute(now, -2);
        // Near midnight, two minutes later or earlier can fall on another date. The two cases that
        // rely on today are then skipped, e.g. at 23:59 "later" is tomorrow.
        boolean laterIsToday = later.getDate() == now.getDate();
        boolean earlierIsToday = earlier.getDate() == now.getDate();
        boolean[] onlyToday = new boolean[7];
        onlyToday[today] = true;

        // later today, today enabled: today
        if (laterIsToday) {
            // setAlarmManager returns the date it registered, or null; each case uses its own id.
            assertSameMinute(later, GeneralManager.setAlarmManager(context, setting(later, onlyToday, true), 1, false));
        }
        // passed today, only today enabled: the same weekday next week
        if (earlierIsToday) {
            assertSameMinute(DateUtil.addDate(earlier, 7), GeneralManager.setAlarmManager(context, setting(earlier, onlyToday, true), 2, false));
        }
        // this very minute from the editor (wake-up flag): now
        assertSameMinute(now, GeneralManager.setAlarmManager(context, setting(now, onlyToday, true), 3, true));
        // ...but from a stopped alarm: next week
        assertSameMinute(DateUtil.addDate(now, 7), GeneralManager.setAlarmManager(context, setting(now, onlyToday, true), 4, false));
        // the day after tomorrow only
        boolean[] dayAfterTomorrow = new boolean[7];
        // The day after tomorrow wraps past Saturday, e.g. Friday 5 gives (5 + 2) % 7 = 0, Sunday.
        dayAfterTomorrow[(today + 2) % 7] = true;
        assertSameMinute(DateUtil.addDate(now, 2), GeneralManager.setAlarmManager(context, setting(now, dayAfterTomorrow, true), 5, true));
        // an alarm turned off is not set
        assertNull(GeneralManager.setAlarmManager(context, setting(now, onlyToday, false), 6, true));

        // at second :00 of its own minute, as the clock task meets it (a zone whose clock is at :00 now): next week
        TimeZone zone = TimeZone.getDefault();
        // The default zone is restored in finally, so later code and tests read local times in the
        // real zone.
        try {
            // The raw offset is minus the seconds past the current UTC minute, e.g. at :37 it is
            // -37000 ms, so the local clock reads about :00. The sub-second remainder is why the
            // check allows 1000 ms.
            TimeZone.setDefault(new SimpleTimeZone((int) -(System.currentTimeMillis() / 1000 % 60 * 1000), "AtSecondZero"));
            Date atZero = new Date();
            boolean[] onlyThisDay = new boolean[7];
            // The weekday is read in the shifted zone, because the offset can move the local date
            // back across midnight.
            onlyThisDay[atZero.getDay()] = true;
            Date next = GeneralManager.setAlarmManager(context, setting(atZero, onlyThisDay, true), 7, false);
            // At second :00 of its own minute, met from the clock task (last argument false), the
            // alarm goes to the same time next week.
            assertEquals(DateUtil.addDate(atZero, 7).getTime(), next.getTime(), 1000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static AlarmSettingObject setting(Date time, boolean[] days, boolean on) {
        // The arrays are indexed Sunday first, while the constructor takes Monday to Saturday and
        // then Sunday; 0 fills the int argument.
        return new AlarmSettingObject("Rule", time.getHours(), time.getMinutes(),
                days[1], days[2], days[3], days[4], days[5], days[6], days[0], 0, on);
    }

    @Test
    public void judgAlarmProcRingsOneRowAndQueuesTheNextDayOfAnotherInTheSameMinute() throws InterruptedException {
        Date now = thisMinute();
        // Two every-day settings share this minute; the snooze count starts at 2 to show whether
        // ringing resets it.
        long first = MoeDBManager.getInstance().insertAlarmSetting(setting(now, new boolean[] {true, true, true, true, true, true, true}, true));
        long second = MoeDBManager.getInstance().insertAlarmSetting(setting(now, new boolean[] {true, true, true, true, true, true, true}, true));
        GeneralManager.getInstance().setSnoozeCnt(2);
        GeneralManager.setAlarm(context, now, first, MoeDBManager.ALARM_TYPE.ALARM, true, true);
        // The two rows are queued for the same minute, differing in their fifth argument, true for
        // the first and false for the second.
        GeneralManager.setAlarm(context, now, second, MoeDBManager.ALARM_TYPE.ALARM, false, true);

        waitFor(() -> GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING);
        // Only one of two same-minute ALARM rows rings, here the second. The snooze count goes
        // back to 0, and the other alarm is queued for tomorrow's same minute.
        assertEquals(second, GeneralManager.getInstance().getDuringAlarmQueue().getAlarmTimerId());
        assertEquals(0, GeneralManager.getInstance().getSnoozeCnt());
        ArrayList<AlarmQueueObject> rows = queue();
        assertEquals(1, rows.size());
        assertEquals(first, rows.get(0).getAlarmTimerId());
        assertEquals(DateUtil.addDate(now, 1), rows.get(0).getAlarmDate());
    }

    @Test
    public void judgAlarmProcRingsOneOfTwoSnoozeRowsInTheSameMinute() throws InterruptedException {
        Date now = thisMinute();
        // As above, but both rows are snoozes.
        long first = MoeDBManager.getInstance().insertAlarmSetting(setting(now, new boolean[] {true, true, true, true, true, true, true}, true));
        long second = MoeDBManager.getInstance().insertAlarmSetting(setting(now, new boolean[] {true, true, true, true, true, true, true}, true));
        GeneralManager.getInstance().setSnoozeCnt(2);
        GeneralManager.setAlarm(context, now, first, MoeDBManager.ALARM_TYPE.SNOOZE, true, true);
        GeneralManager.setAlarm(context, now, second, MoeDBManager.ALARM_TYPE.SNOOZE, false, true);

        waitFor(() -> GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING);
        assertEquals(MoeDBManager.ALARM_TYPE.SNOOZE, GeneralManager.getInstance().getDuringAlarmQueue().getAlarmType());
        // Of two same-minute snoozes the first rings and the count stays at 2; the other is moved
        // to tomorrow's same minute.
        assertEquals(first, GeneralManager.getInstance().getDuringAlarmQueue().getAlarmTimerId());
        assertEquals(2, GeneralManager.getInstance().getSnoozeCnt());
        ArrayList<AlarmQueueObject> rows = queue();
        assertEquals(1, rows.size());
        assertEquals(second, rows.get(0).getAlarmTimerId());
        assertEquals(DateUtil.addDate(now, 1), rows.get(0).getAlarmDate());
    }

    @Test
    public void cancellingTheRegisteredAlarmHandsTheRegistrationToAnotherOfTheSameTime() {
        // Two rows for tomorrow at 09:15; ids 7 and 8 have no setting behind them, and only the
        // first is queued with the fifth argument true.
        Date time = at(1, 9, 15);
        GeneralManager.setAlarm(context, time, 7, MoeDBManager.ALARM_TYPE.ALARM, true, false);
        GeneralManager.setAlarm(context, time, 8, MoeDBManager.ALARM_TYPE.ALARM, false, false);

        // Cancelling id 7 leaves 8 as the only row. It is now flagged, with a registration still
        // due at 09:15, so the shared minute keeps its alarm.
        GeneralManager.getInstance().cancelAlarm(context, 7);
        ArrayList<AlarmQueueObject> rows = queue();
        assertEquals(1, rows.size());
        assertEquals(8, rows.get(0).getAlarmTimerId());
        assertTrue(rows.get(0).getAlarmManagerSetFlag());
        ShadowAlarmManager.ScheduledAlarm registered = alarmManager().peekNextScheduledAlarm();
        assertNotNull(registered);
        assertSameMinute(time, registered.triggerAtTime);
    }
}
