/*
 * Drives the character lock screen under Robolectric: the setting toggle, the boot broadcast, the
 * screen-on broadcast and the swipe that closes it. Every screen is opened through open, which
 * records its controller so closeScreens can end it and clear the ringing alarm kept in
 * GeneralManager's instance, so one test's alarm cannot hide the lock screen in the next. Started
 * and stopped services and activities are read back from the ShadowApplication queues, one intent
 * per check, in the order the code issued them. The lock tests first run bootWithTheLockOn, so a
 * ScreenStateService is running when screen-on is sent.
 */
package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import jp.jalravan.utility.DateUtil;

/** The character lock screen: its setting, the service that watches the screen, and the screen itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

    /**
     * The Robolectric application and its shadow; the shadow records every service start and stop
     * and every activity start, which the tests take back one at a time.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf((Application) context);
    /**
     * Every screen a test opened, kept so the After method can end each one.
     */
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            // Finishes each screen's lifecycle so no activity stays resumed into the next test.
            controller.pause().stop().destroy();
        }
        // The ringing alarm lives in a shared instance rather than in the test, so it must be
        // reset here or it would keep suppressing the lock screen.
        GeneralManager.getInstance().setDuringAlarmQueue(null);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and makes the window visible, so the returned
        // activity has drawn its layout.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private void lockSettingIs(boolean on) {
        // Writes the same preference file and key that SettingManager reads; commit is
        // synchronous, so the value is stored before the next broadcast is sent.
        context.getSharedPreferences("MoeAlarmSetting", Context.MODE_PRIVATE).edit().putBoolean("lockFlagKey", on).commit();
    }

    private static String startedClass(Intent intent) {
        // Gives null when nothing was queued, so a check can assert that no service or screen
        // started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theToggleCopiesTheWallpapersAndStartsOrStopsTheService() {
        // Loads the stored settings first, so the toggle starts from the saved off state.
        SettingManager.getInstance().readSettingData(context);
        LockSettingActivity setting = open(LockSettingActivity.class, new Intent(context, LockSettingActivity.class));
        assertNotNull(((ImageView) setting.findViewById(R.id.titleLockImageView)).getDrawable());
        ToggleButton toggle = setting.findViewById(R.id.lockBtnToggle);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        // Turning the lock on must start the service, copy both bundled wallpapers into
        // files/wallpaper, and store the flag; re-reading the settings below proves the flag
        // reached storage, not just memory.
        assertEquals(ScreenStateService.class.getName(), startedClass(app.getNextStartedService()));
        assertTrue(new File(context.getFilesDir(), "wallpaper/wallpaper_01.png").length() > 0);
        assertTrue(new File(context.getFilesDir(), "wallpaper/wallpaper_02.png").length() > 0);
        SettingManager.getInstance().readSettingData(context);
        assertTrue(SettingManager.getInstance().getLockFlag());

        toggle.performClick();
        // Turning it off again stops the same service and stores false.
        assertEquals(ScreenStateService.class.getName(), startedClass(app.getNextStoppedService()));
        SettingManager.getInstance().readSettingData(context);
        assertFalse(SettingManager.getInstance().getLockFlag());
    }

    @Test
    public void aBootRestartsTheServiceOnlyWhenTheLockIsOnAndSoDoesTheAppsStart() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // idle() runs the main looper so the boot receiver has handled the broadcast before the
        // queue is read; with no flag stored it starts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getNextStartedService());

        lockSettingIs(true);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenStateService.class.getName(), startedClass(app.getNextStartedService()));

        // Starting the app from its launcher intent also starts the service once the flag is on.
        open(MoeAlarmActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertEquals(ScreenStateService.class.getName(), startedClass(app.getNextStartedService()));
    }

    /** The phone restarts after the lock was turned on (which copied the wallpapers), and Android runs the service that the boot asked for. */
    private ServiceController<ScreenStateService> bootWithTheLockOn() {
        lockSettingIs(true);
        MoeContentsManager.getInstance().saveLocalWallpaper(context);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the service from the intent the boot receiver queued and runs onCreate and
        // onStartCommand (flags 0, start id 1) as Android would; the controller is returned so a
        // test can destroy the service later.
        return Robolectric.buildService(ScreenStateService.class, app.getNextStartedService()).create().startCommand(0, 1);
    }

    private Intent screenOn() {
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the screen that the broadcast started, or null when nothing was started.
        return app.getNextStartedActivity();
    }

    private static void swipeUp(Activity activity) {
        long start = SystemClock.uptimeMillis();
        // Each row is an action and a y position; x stays at 160 and events are 20 ms apart, so y
        // goes 400, 300, 200, 150 over 60 ms, a 250-pixel upward swipe.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 150}};
        for (int i = 0; i < moves.length; i++) {
            MotionEvent event = MotionEvent.obtain(start, start + 20 * i, moves[i][0], 160, moves[i][1], 0);
            activity.dispatchTouchEvent(event);
            // Gives the pooled event back once the activity has handled it.
            event.recycle();
        }
    }

    private static int digit(ImageView view) {
        // The digit images are set as backgrounds from resources, and the shadow reports which
        // resource id built the drawable, so it can be compared with convInt2ResId.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void screenOnShowsTheLockScreenOverTheKeyguardUntilTheSwipe() {
        bootWithTheLockOn();

        Intent lockIntent = screenOn();
        assertEquals(LockActivity.class.getName(), startedClass(lockIntent));
        // The start comes from the service side, not from an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((lockIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LockActivity lock = open(LockActivity.class, lockIntent);

        // FLAG_SHOW_WHEN_LOCKED is what lets the window appear over the keyguard.
        assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        ArrayList<Integer> now = DateUtil.getNowDate();
        WatchAsyncTask digits = new WatchAsyncTask(context);
        // The clock shows two digits each for hours and minutes; at 09:47, for example, the images
        // are 0, 9, 4 and 7, from 9 / 10, 9 % 10, 47 / 10 and 47 % 10.
        assertEquals(digits.convInt2ResId(now.get(0) / 10), digit(lock.findViewById(R.id.hour1ImageView)));
        assertEquals(digits.convInt2ResId(now.get(0) % 10), digit(lock.findViewById(R.id.hour2ImageView)));
        assertEquals(digits.convInt2ResId(now.get(1) / 10), digit(lock.findViewById(R.id.minute1ImageView)));
        assertEquals(digits.convInt2ResId(now.get(1) % 10), digit(lock.findViewById(R.id.minute2ImageView)));
        assertEquals(DateUtil.getTodayStr(DateUtil.KIND_FORMAT_DATE2) + " " + DateUtil.getTodyDotw(),
                ((TextView) lock.findViewById(R.id.dateTextView)).getText().toString());
        Bitmap wallpaper = ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.wallpaperImageView)).getDrawable()).getBitmap();
        File[] copied = new File(context.getFilesDir(), "wallpaper").listFiles();
        // Either copied wallpaper may be shown, and listFiles gives no fixed order, so the shown
        // bitmap is compared with both.
        assertTrue(wallpaper.sameAs(BitmapFactory.decodeFile(copied[0].getPath()))
                || wallpaper.sameAs(BitmapFactory.decodeFile(copied[1].getPath())));

        assertFalse(lock.isFinishing());
        swipeUp(lock);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theLockScreenIsSkippedWhileAnAlarmIsDueOrRingingAndAfterTheServiceStops() {
        ServiceController<ScreenStateService> service = bootWithTheLockOn();
        // An alarm queued for today keeps the lock screen from appearing.
        MoeDBManager.getInstance().insertAlarmQueue(1, DateUtil.getToday(), MoeDBManager.ALARM_TYPE.ALARM, false);
        assertNull(screenOn());

        // Emptying the queue leaves only the ringing alarm to decide the next check.
        MoeDBManager.getInstance().removeAllAlarmQueue();
        GeneralManager.getInstance().setDuringAlarmQueue(
                new AlarmQueueObject(1, 1, DateUtil.getToday(), MoeDBManager.ALARM_TYPE.ALARM, true));
        assertNull(screenOn());

        GeneralManager.getInstance().setDuringAlarmQueue(null);
        assertEquals(LockActivity.class.getName(), startedClass(screenOn()));
        // Once the service is destroyed, screen-on no longer starts the lock screen.
        service.destroy();
        assertNull(screenOn());
    }
}
