/*
 * Robolectric tests that launch the main screen through the package's launch intent. They check
 * the registration of bundled content on first start, the drawn character and clock, touch
 * reactions, sleep in silent ringer mode, footer navigation and the background chosen in the
 * settings. Every test launches through start(), which keeps the controller so that
 * closeMainScreen can pause, stop and destroy the activity afterwards. The app does work on its
 * own threads, so waitFor advances both the main looper and real time until a condition holds. The
 * helpers turn a view into a window rectangle and send touches to its center.
 */
package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.jalravan.utility.DateUtil;

/** The main screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoeAlarmActivityTest {

    /**
     * The application context, used for files, system services, preferences and package lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null until start() runs, so the teardown can tell whether there is an activity to
     * close.
     */
    private ActivityController<MoeAlarmActivity> controller;

    @Before
    public void hostPlaysEachVoiceForHalfASecond() {
        // Any data source gets a duration of 500 ms and no preparation delay, so the shadow media
        // player can prepare each voice and let it finish.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void closeMainScreen() {
        // Only the activity from the most recent start() is closed here; a test that starts twice
        // destroys the first activity itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MoeAlarmActivity start() {
        // The intent comes from the manifest's launcher entry, so the assertion below also checks
        // that MoeAlarmActivity is the screen the launcher opens.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MoeAlarmActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible before it is
        // returned.
        controller = Robolectric.buildActivity(MoeAlarmActivity.class, launch).setup();
        return controller.get();
    }

    /** Runs the main looper and lets the app's worker threads go on until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds, each adding 20 ms of looper time and 20 ms of real sleep, so about 3
        // s of each; a condition that already holds costs no round.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Fails the test when all rounds ran out and the condition still does not hold.
        assertTrue(condition.getAsBoolean());
    }

    /** Cursors opened since ShadowCloseGuard.reset() and not closed. */
    static long cursorsLeftOpen() {
        // Entries for other guarded resources are skipped; only messages that name
        // AbstractCursor.close are counted.
        return ShadowCloseGuard.getErrors().stream().filter(e -> e.getMessage().contains("AbstractCursor.close")).count();
    }

    /** This process's open file descriptors on the file (Linux's /proc). */
    private static int handlesOn(File file) throws IOException {
        int handles = 0;
        // Every entry under /proc/self/fd is a symbolic link to the file that descriptor has open,
        // so it can be compared with the canonical path.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // A descriptor can close between listing and reading its link; that
                    // IOException is swallowed and the descriptor is not counted.
                    if (Files.readSymbolicLink(fd).toString().equals(file.getCanonicalPath())) handles++;
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return handles;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a 200x50 view whose top-left is at (40, 100) gives Rect(40, 100, 240, 150)
        // in window coordinates.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void touch(Activity activity, int action, Rect area) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0; the point is the exact
        // center of the area.
        MotionEvent event = MotionEvent.obtain(now, now, action, area.exactCenterX(), area.exactCenterY(), 0);
        activity.dispatchTouchEvent(event);
        // The event is returned to the pool only after dispatch has finished with it.
        event.recycle();
    }

    private static void tap(Activity activity, Rect area) {
        // Down and up are sent back to back with no looper time between them.
        touch(activity, MotionEvent.ACTION_DOWN, area);
        touch(activity, MotionEvent.ACTION_UP, area);
    }

    private static boolean wearsExpression(String expression) {
        // The expression is judged by the first material of the first costume part; for example
        // "smile" matches a name ending in "eye_smile_1.png".
        return CharacterManager.getInstance().getCharaCostumeParts().get(0)
                .getCostumePartsMaterialFileName(0).endsWith("eye_" + expression + "_1.png");
    }

    @Test
    public void firstStartRegistersThePreInstalledContentsAndASecondStartNothingAgain() {
        // Clears earlier close-guard records so that only cursors left open by this start are
        // counted.
        ShadowCloseGuard.reset();
        start();
        assertEquals(0, cursorsLeftOpen());
        MoeDBManager db = MoeDBManager.getInstance();
        // True only on the start that created the database.
        assertTrue(db.getMakedDbFlag());
        assertEquals("Moe", SettingManager.getInstance().getCharaName());
        assertEquals(ContentsPackageObject.CONTENTS_STATUS.DOWNLOADED, db.getCostumeContentsPackage("costume_0002").getContentsStatus());
        assertTrue(db.getVoiceContentsPackage("voice_0001").getUseFlag());
        assertEquals(Arrays.asList("voice_0001"), db.readCostumeVoiceLinking("costume_0001"));
        // Kept so the second start can show that no part rows were added a second time.
        int partsCount = db.getCostumeFiles("costume_0001").size();
        assertTrue(new File(context.getFilesDir(), "costume_0001/body_standup.png").exists());
        File voice = new File(context.getFilesDir(), "voice_0001/voice_tap.m4a");
        assertTrue(voice.exists());

        controller.pause().stop().destroy();
        // Deleting an extracted voice shows whether the second start copies the bundled files
        // again.
        voice.delete();
        start();
        // The database already exists, so the second start does not report creating it.
        assertFalse(MoeDBManager.getInstance().getMakedDbFlag());
        assertFalse(SettingManager.getInstance().judgFirstStartUp(context));
        assertEquals(partsCount, MoeDBManager.getInstance().getCostumeFiles("costume_0001").size());
        // The file is still missing, so nothing was extracted on the second start.
        assertFalse(voice.exists());
    }

    @Test
    public void mainScreenShowsCharacterClockFooterBannerAndTheCostumesLinks() throws Exception {
        // link.xml is written before launch, so the costume loads with one link button that has a
        // name, an image, a URL and a position.
        File linkXml = new File(context.getFilesDir(), "costume_0001/link.xml");
        linkXml.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(linkXml)) {
            out.write("<dict><key>LINKS</key><array><dict><key>BUTTON_NAME</key><string>Shop</string>"
                    + "<key>IMAGE_NAME</key><string>thumbnail1_costume_0001.png</string><key>URL</key>"
                    + "<string>http://shop.example/</string><key>POS_X</key><integer>10</integer>"
                    + "<key>POS_Y</key><integer>300</integer></dict></array></dict>");
        }
        MoeAlarmActivity activity = start();
        // An alpha of 255 marks the end of the character's fade-in; the checks below expect the
        // finished screen.
        waitFor(() -> CharacterManager.getInstance().getCharaAlpha() == 255);

        assertEquals(GeneralManager.POSE_KIND.STANDUP, CharacterManager.getInstance().getCharaPose());
        assertNotNull(CharacterManager.getInstance().getCharaPoseBitmap());
        assertTrue(wearsExpression("normal"));
        assertEquals(0xFFF5E6CC, GeneralManager.getInstance().getBgBitmap().getPixel(5, 5));
        assertFalse(GeneralManager.getInstance().getMoeView().getStopDrawFlag());
        // The date label is the date string followed by a space and the day of the week.
        assertEquals(DateUtil.getTodayStr(8) + " " + DateUtil.getTodyDotw(),
                ((TextView) activity.findViewById(R.id.dateTextView)).getText().toString());
        assertNotNull(activity.findViewById(R.id.hour1ImageView).getBackground());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adTableRow).getVisibility());
        assertEquals(context.getString(R.string.footer_menu),
                ((TextView) activity.findViewById(R.id.menuBtn)).getText().toString());

        ViewGroup links = activity.findViewById(R.id.linkBtnLayout);
        assertEquals(1, links.getChildCount());
        ImageView link = (ImageView) links.getChildAt(0);
        assertEquals("Shop", link.getContentDescription());
        // Clicking the button starts an activity whose data is the link's URL, read back from the
        // shadow below.
        link.performClick();
        assertEquals("http://shop.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // a costume change reads the links again and leaves the file closed
        GeneralManager.getInstance().procChangeCostume(activity, "costume_0001");
        assertEquals(1, MoeContentsManager.getInstance().getLinkObject().size());
        // No descriptor on link.xml may remain after the costume change reads it again.
        assertEquals(0, handlesOn(linkXml));
    }

    @Test
    public void touchingTheCharacterPlaysItsLines() throws Exception {
        MoeAlarmActivity activity = start();
        GeneralManager gm = GeneralManager.getInstance();

        // The tap lands at the center of the head area in window coordinates.
        tap(activity, gm.getNormalHeadAreaRect());
        waitFor(() -> wearsExpression("smile"));
        assertTrue(VoiceManager.getInstance().isPlayingVoice());
        assertTrue(LipSyncManager.getInstance().isLipSync());
        // Waits until the first line has ended and the face is back to normal before the next
        // taps.
        waitFor(() -> !CharacterManager.getInstance().isTalking() && wearsExpression("normal"));

        // Two taps 100 ms of looper time apart give the angry reaction.
        tap(activity, gm.getNormalHeadAreaRect());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(activity, gm.getNormalHeadAreaRect());
        waitFor(() -> wearsExpression("angry"));
        waitFor(() -> !CharacterManager.getInstance().isTalking());

        // Down followed by move on the chest area, without lifting, brings the shy reaction and a
        // 50 ms vibration.
        touch(activity, MotionEvent.ACTION_DOWN, gm.getChestAreaRect());
        touch(activity, MotionEvent.ACTION_MOVE, gm.getChestAreaRect());
        waitFor(() -> wearsExpression("shy"));
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        waitFor(() -> shadowOf(vibrator).getMilliseconds() == 50);
        touch(activity, MotionEvent.ACTION_UP, gm.getChestAreaRect());
        // After the finger lifts, no situation is active any more.
        assertEquals(SituationManager.SITUATION_KIND.NON_SITUATION, SituationManager.getInstance().getSituation());
    }

    @Test
    public void silentRingerPutsTheCharacterToSleepUntilTheRingerIsBack() throws Exception {
        MoeAlarmActivity activity = start();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Vibrate mode is enough to send the character to sleep; the change is picked up
        // asynchronously, hence waitFor.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        waitFor(() -> CharacterManager.getInstance().getCharaPose() == GeneralManager.POSE_KIND.SLEEP);
        assertTrue(wearsExpression("sleepy"));
        // the silent-mode label covers no text of the screen
        GeneralManager gm = GeneralManager.getInstance();
        // The label rectangle starts at (0, 0) with the label's size.
        Rect label = new Rect(0, 0, gm.getMannerModeTextLabel().getWidth(), gm.getMannerModeTextLabel().getHeight());
        // It is then moved by the label's position inside MoeView plus MoeView's place in the
        // window, so it shares coordinates with onScreen().
        label.offset((int) gm.getMannerModeTextLabelPos().x + onScreen(gm.getMoeView()).left,
                (int) gm.getMannerModeTextLabelPos().y + onScreen(gm.getMoeView()).top);
        for (int text : new int[] {R.id.dateTextView, R.id.weatherBtn, R.id.hour1ImageView}) {
            assertFalse(Rect.intersects(label, onScreen(activity.findViewById(text))));
        }

        // With the normal ringer back, the character stands up again.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        waitFor(() -> CharacterManager.getInstance().getCharaPose() == GeneralManager.POSE_KIND.STANDUP);
    }

    @Test
    public void footerOpensMenuAndAddOnsAndBackReturnsToTheOneMainScreen() throws Exception {
        MoeAlarmActivity activity = start();
        MoeView moeView = GeneralManager.getInstance().getMoeView();

        // Started activities are recorded by the shadow, and getNextStartedActivity takes them off
        // in order.
        activity.findViewById(R.id.menuBtn).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.addonBtn).performClick();
        assertEquals(PackageListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GeneralManager.CATEGORY_TYPE.ADDON, GeneralManager.getInstance().getPackageCategory());
        // Opening add-ons also starts a voice.
        waitFor(() -> VoiceManager.getInstance().isPlayingVoice());

        // The credits screen is built on its own; its back key must lead to the main screen.
        Activity credits = Robolectric.buildActivity(CreditActivity.class).setup().get();
        credits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(credits).getNextStartedActivity();
        assertEquals(MoeAlarmActivity.class.getName(), back.getComponent().getClassName());
        ActivityInfo info = context.getPackageManager().getActivityInfo(back.getComponent(), 0);
        // Because the main screen is singleTask, the back intent reaches the existing instance;
        // the next line replays that with newIntent on the same controller.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        controller.pause().stop().newIntent(back).restart().resume();
        // Identity comparison: the main view must be the same object, not rebuilt.
        assertTrue(moeView == GeneralManager.getInstance().getMoeView());
        assertTrue(GeneralManager.getInstance().getDataLoadFlag());
    }

    @Test
    public void theBackgroundChosenInTheSettingsShows() {
        // commit() writes synchronously, so the value is stored before start() reads the settings.
        context.getSharedPreferences("MoeAlarmSetting", Context.MODE_PRIVATE).edit()
                .putInt("settingBgKind", SettingManager.BG_KIND.CAT_ROOM.ordinal()).commit();
        start();
        assertEquals(0xFFF2C9D0, GeneralManager.getInstance().getBgBitmap().getPixel(5, 5));
    }
}
