/*
 * Drives the add-on and menu screens under Robolectric against a local content server that serves
 * packages from a folder on disk. Each test starts the server and the main screen. open() clicks a
 * view, builds the started activity from the recorded intent and remembers its controller, so
 * teardown can pause, stop and destroy every screen in reverse order before the server stops.
 * Helpers read list rows through the adapter, wait for downloads and thumbnails with
 * MoeAlarmActivityTest.waitFor, and check colours by sampling one pixel. Media playback is faked
 * so that each voice played increments a counter.
 */
package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.jalravan.moealarm.MoeAlarmActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;

import contentserver.ContentServer;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_STATUS;
import jp.jalravan.moealarm.InAppBilling.InAppBillingService;
import jp.jalravan.utility.DateUtil;

/** Add-ons: the content server's items from the footer's add-on list, and the costume and voice lists of the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddonTest {

    /**
     * Package name of the partner app tied to costume_0004; both the store intent and the
     * installed package use it.
     */
    private static final String PARTNER = "jp.example.collabo.partner";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Serves the packages stored in this folder.
     */
    private final ContentServer server = new ContentServer(new File("stubs/contentserver/packages"));
    /**
     * Tracks whether the server is running, so that start and stop are never repeated.
     */
    private boolean serverUp;
    /**
     * Counts media sources opened; each is reported as 500 ms long and ready at once.
     */
    private final AtomicInteger voicesPlayed = new AtomicInteger();
    /**
     * Every controller built, in opening order; teardown walks the list backwards.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private MoeAlarmActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        // Installed before the main screen starts, so voices played during start-up are counted
        // too.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            voicesPlayed.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        setServerUp(true);
        startMainScreen();
    }

    @After
    public void closeAppAndServer() {
        // Newest screen first, so each screen is torn down before the screen that opened it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        setServerUp(false);
    }

    private void setServerUp(boolean up) {
        try {
            if (up && !serverUp) server.start();
            if (!up && serverUp) server.stop();
            serverUp = up;
        } catch (Exception e) {
            // A failure to start or stop the server fails the test.
            throw new AssertionError(e);
        }
    }

    private void startMainScreen() {
        // Uses the launcher intent, the same one a user starting the app would send.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume.
        ActivityController<MoeAlarmActivity> controller = Robolectric.buildActivity(MoeAlarmActivity.class, launch).setup();
        screens.add(controller);
        main = controller.get();
    }

    /** Clicks the view and opens the screen that the click started, as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, View clicked) throws Exception {
        clicked.performClick();
        // The intent recorded by the click's startActivity names the class to build.
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        screens.add(controller);
        return controller.get();
    }

    private PackageListActivity addOnList() throws Exception {
        return open(main, main.findViewById(R.id.addonBtn));
    }

    private PackageListActivity menuList(int menuButton) throws Exception {
        MenuActivity menu = open(main, main.findViewById(R.id.menuBtn));
        return open(menu, menu.findViewById(menuButton));
    }

    private static List<String> ids(PackageListActivity list) {
        List<String> ids = new ArrayList<>();
        // Reads the ids through the adapter, in display order.
        for (int i = 0; i < list.mAdapter.getCount(); i++) ids.add(list.mAdapter.getItem(i).getContentsId());
        return ids;
    }

    /** The add-on list once the server's items and all their thumbnails have arrived. */
    private PackageListActivity loadedAddOnList() throws Exception {
        PackageListActivity list = addOnList();
        // Five items is the full server list; a thumbnail counts as loaded once its file path
        // points into a cache directory.
        waitFor(() -> list.mAdapter.getCount() == 5 && thumbnailsLoaded(list));
        return list;
    }

    private static boolean thumbnailsLoaded(PackageListActivity list) {
        for (int i = 0; i < list.mAdapter.getCount(); i++) {
            String thumbnail = list.mAdapter.getItem(i).getThumbnail1FileName();
            if (thumbnail == null || !thumbnail.contains("/cache/")) return false;
        }
        return true;
    }

    /** The row of the contents as the list shows it. */
    private static View row(PackageListActivity list, String contentsId) {
        int position = ids(list).indexOf(contentsId);
        assertTrue(contentsId + " listed", position >= 0);
        // Builds a fresh row view from the adapter instead of reading one on screen, so it
        // reflects the current state.
        return list.mAdapter.getView(position, null, list.mPackageListView);
    }

    private static String buttonText(View row, int id) {
        // The button's text is the first child of the button's layout.
        return ((TextView) ((ViewGroup) row.findViewById(id)).getChildAt(0)).getText().toString();
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private static CONTENTS_STATUS status(String contentsId) {
        ContentsPackageObject contents = MoeDBManager.getInstance().getContentsPackage(contentsId);
        return contents == null ? null : contents.getContentsStatus();
    }

    private static int pixel(Bitmap bitmap) {
        // Samples one point, centred horizontally and two thirds down: for a 90x120 bitmap that is
        // (45, 80).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 2 / 3);
    }

    private void download(PackageListActivity list, String contentsId, int button) throws InterruptedException {
        row(list, contentsId).findViewById(button).performClick();
        downloaded(contentsId);
    }

    private static void downloaded(String contentsId) throws InterruptedException {
        // Done when the database marks the contents downloaded and its download callback is gone;
        // the final idle runs the UI work the download posted.
        waitFor(() -> status(contentsId) == CONTENTS_STATUS.DOWNLOADED
                && !MoeContentsManager.getInstance().isDownloadResultCallbackExist(contentsId + ".zip"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addOnListShowsTheServersItemsFiltersThemAndReloadsAfterAFailure() throws Exception {
        // The list is opened with the server down, so the first request fails.
        setServerUp(false);
        PackageListActivity list = addOnList();
        ImageView title = list.findViewById(R.id.addonTitleImageView);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertNotNull(title.getDrawable());
        TextView status = list.findViewById(R.id.loadingStatusTextView);
        // The reload button appears once the list request has failed.
        waitFor(() -> list.findViewById(R.id.reloadBtn).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.cotnents_list_download_fail), status.getText().toString());
        assertEquals(0, list.mAdapter.getCount());

        setServerUp(true);
        list.findViewById(R.id.reloadBtn).performClick();
        waitFor(() -> list.mAdapter.getCount() == 5 && thumbnailsLoaded(list));
        assertEquals(View.GONE, status.getVisibility());
        // Voices come first, then costumes, each with the highest number first.
        assertEquals(Arrays.asList("voice_0003", "voice_0002", "costume_0004", "costume_0003", "costume_0002"), ids(list));
        View row = row(list, "costume_0003");
        assertEquals("Blue dress", ((TextView) row.findViewById(R.id.textComment)).getText().toString());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageViewThumnail)).getDrawable()).getBitmap();
        // The thumbnail's sampled pixel is the blue of the dress image.
        assertEquals(0xFF2E6FD8, pixel(thumbnail));

        Spinner filter = list.findViewById(R.id.sortBtn);
        List<List<String>> filtered = new ArrayList<>();
        // Spinner positions 1 to 3 map to these filters in this order.
        GeneralManager.CONTENTS_FILTER[] spinnerFilters = {GeneralManager.CONTENTS_FILTER.FILTER_NOT_PURCHASED,
                GeneralManager.CONTENTS_FILTER.FILTER_PURCHASED, GeneralManager.CONTENTS_FILTER.FILTER_NOT_DONWLOAD};
        for (int position = 1; position <= 3; position++) {
            filter.setSelection(position);
            GeneralManager.CONTENTS_FILTER chosen = spinnerFilters[position - 1];
            // Waits until the activity has applied the chosen filter before reading the ids.
            waitFor(() -> list.mFilter == chosen);
            filtered.add(ids(list));
        }
        // The lists are not purchased, purchased, and not downloaded, in that order.
        assertEquals(Arrays.asList(
                Arrays.asList("voice_0003", "costume_0004", "costume_0003"),
                Arrays.asList("voice_0002", "costume_0002"),
                Arrays.asList("voice_0002")), filtered);
    }

    @Test
    public void detailShowsThumbnailPricedDescriptionAndTheButtonThatFits() throws Exception {
        PackageListActivity list = loadedAddOnList();
        // The arrow button on a row opens its detail screen.
        DetailAddonActivity detail = open(list, row(list, "costume_0003").findViewById(R.id.btnArrow));
        ImageView image = detail.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFF2E6FD8, pixel(((BitmapDrawable) image.getDrawable()).getBitmap()));
        assertEquals("A blue dress for special days, for only 300 yen.",
                ((TextView) detail.findViewById(R.id.textComment)).getText().toString());
        assertEquals(context.getString(R.string.package_buy), buttonText(detail.getWindow().getDecorView(), R.id.BuyBtn));

        DetailAddonActivity voice = open(list, row(list, "voice_0002").findViewById(R.id.btnArrow));
        // A voice pack has no image, so the image area is gone.
        assertEquals(View.GONE, voice.findViewById(R.id.imageLayout).getVisibility());
        assertEquals(context.getString(R.string.package_download), buttonText(voice.getWindow().getDecorView(), R.id.BuyBtn));

        DetailAddonActivity collabo = open(list, row(list, "costume_0004").findViewById(R.id.btnArrow));
        // A collaboration costume offers installing its partner app instead of a purchase.
        assertEquals(context.getString(R.string.collabo_install), buttonText(collabo.getWindow().getDecorView(), R.id.BuyBtn));
    }

    @Test
    public void buyingBuysNothingThroughTheBillingStandInAndAVoiceNeedsItsCostumeFirst() throws Exception {
        PackageListActivity list = loadedAddOnList();
        // The purchase goes to billing, which reports itself unsupported here, so nothing is
        // recorded as purchased.
        row(list, "costume_0003").findViewById(R.id.btnStatus).performClick();
        // Runs 100 ms of main-looper time so that the billing result and its dialog are processed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(context.getString(R.string.billing_not_supported_msg), latestDialogMessage());
        assertFalse(MoeDBManager.getInstance().isPurchased("costume_0003"));
        assertEquals(CONTENTS_STATUS.NOT_PURCHASED, status("costume_0003"));
        assertEquals(context.getString(R.string.package_buy), buttonText(row(list, "costume_0003"), R.id.btnStatus));

        // voice_0003 cannot be bought before its costume; the dialog says so and no database
        // record is made.
        row(list, "voice_0003").findViewById(R.id.btnStatus).performClick();
        assertEquals(context.getString(R.string.can_not_buy_voice_msg), latestDialogMessage());
        assertNull(status("voice_0003"));
        assertFalse(MoeDBManager.getInstance().isPurchased("voice_0003"));
    }

    @Test
    public void aFreeItemIsDownloadedUnpackedRegisteredAndListed() throws Exception {
        PackageListActivity list = loadedAddOnList();
        View clicked = row(list, "voice_0002");
        ProgressBar bar = clicked.findViewById(R.id.downloadProgressBar);
        clicked.findViewById(R.id.btnStatus).performClick();
        // While the package downloads, the row's bar counts its bytes, up to the size the server sends.
        int size = new URL("http://" + ContentServer.HOST + "/contents/voice_0002.zip").openConnection().getContentLength();
        // The expected maximum is the Content-Length the server reports for the package. The loop
        // runs main-looper tasks one at a time and sleeps 2 ms when idle, for at most 3000 rounds,
        // until the bar's maximum matches.
        for (int i = 0; i < 3000 && bar.getMax() != size; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(2); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(size, bar.getMax());
        downloaded("voice_0002");

        File folder = new File(context.getFilesDir(), "voice_0002");
        assertTrue(new File(folder, "voice_0002.xml").exists());
        assertTrue(new File(folder, "voice_hello.m4a").exists());
        // The zip is deleted after being unpacked into a folder named after the contents id.
        assertFalse(new File(context.getFilesDir(), "voice_0002.zip").exists());
        View row = row(list, "voice_0002");
        assertEquals(View.GONE, row.findViewById(R.id.btnStatus).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.useSwitchToggleBtn).getVisibility());
        // A newly downloaded voice pack starts switched off.
        assertFalse(MoeDBManager.getInstance().getVoiceContentsPackage("voice_0002").getUseFlag());

        PackageListActivity voices = menuList(R.id.voiceListBtn);
        // The menu's voice list holds the preinstalled pack and the new one.
        assertEquals(Arrays.asList("voice_0001", "voice_0002"), ids(voices));
        assertEquals(1, MoeContentsManager.getInstance().getVoiceParts("voice_0002", 2).size());
    }

    @Test
    public void theNewerPreInstalledCostumeUpdatesAndIsNotOfferedAgain() throws Exception {
        PackageListActivity list = loadedAddOnList();
        // The preinstalled costume_0002 is older than the server's record, so it waits for an
        // update.
        assertEquals(CONTENTS_STATUS.WAIT_UPDATE, status("costume_0002"));
        View row = row(list, "costume_0002");
        assertEquals(View.VISIBLE, row.findViewById(R.id.updateBtn).getVisibility());
        assertEquals(context.getString(R.string.package_update), buttonText(row, R.id.updateBtn));
        // Update first stores the server's record and the costume's voice links
        ShadowCloseGuard.reset();
        // Close-guard tracking was reset just before, so only cursors opened by this click are
        // counted.
        row.findViewById(R.id.updateBtn).performClick();
        // Checked right after the click, before the download has finished.
        assertEquals(0, MoeAlarmActivityTest.cursorsLeftOpen());
        downloaded("costume_0002");
        Bitmap body = BitmapFactory.decodeFile(new File(context.getFilesDir(), "costume_0002/body_standup.png").getPath());
        // The red body image has replaced the preinstalled one.
        assertEquals(0xFFC0392B, pixel(body));
        assertEquals("2024-04-01 10:00:00", DateUtil.date2str(
                MoeDBManager.getInstance().getCostumeContentsPackage("costume_0002").getUpdatedAtDate(), 11));
        assertEquals(Arrays.asList("voice_0001", "voice_0002"), MoeDBManager.getInstance().readCostumeVoiceLinking("costume_0002"));
        assertTrue(MoeDBManager.getInstance().getCostumeFiles("costume_0002").size() > 0);
        // The item listed before it, left out for its missing type, passes it nothing.
        assertEquals("", MoeDBManager.getInstance().getCostumeContentsPackage("costume_0002").getColaboPackageName());

        // The same date on both sides: nothing to update any more, when the list is opened again.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the list, and reopening it requests the server list again.
        assertTrue(list.isFinishing());
        PackageListActivity again = addOnList();
        // Four items: the updated costume is no longer offered.
        waitFor(() -> again.mAdapter.getCount() == 4);
        assertFalse(ids(again).contains("costume_0002"));
        assertEquals(CONTENTS_STATUS.DOWNLOADED, status("costume_0002"));
    }

    @Test
    public void changingTheCostumeFromItsDetailDressesTheCharacterAndPlaysTheLine() throws Exception {
        PackageListActivity costumes = menuList(R.id.costumeListBtn);
        assertEquals(Arrays.asList("costume_0001", "costume_0002"), ids(costumes));
        DetailCostumeActivity detail = open(costumes, row(costumes, "costume_0002").findViewById(R.id.btnArrow));
        assertNotNull(((ImageView) detail.findViewById(R.id.imageView)).getDrawable());

        // Waits for any voice still playing, so the next check sees only the voice started by the
        // change.
        waitFor(() -> !VoiceManager.getInstance().isPlayingVoice());
        View change = detail.findViewById(R.id.CostumeChangeBtn);
        long now = SystemClock.uptimeMillis();
        // Raw down and up events at (5, 5) give the button the same touch sequence a finger would.
        change.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        change.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(detail.isFinishing());
        assertEquals("costume_0002", SettingManager.getInstance().getCostumeKind());
        assertTrue(VoiceManager.getInstance().isPlayingVoice());
        Bitmap body = BitmapFactory.decodeFile(new File(context.getFilesDir(), "costume_0002/body_standup.png").getPath());
        // Compares one pixel of the drawn pose with the same pixel of the new body image.
        assertEquals(pixel(body), pixel(CharacterManager.getInstance().getCharaPoseBitmap()));
    }

    @Test
    public void aVoicePackTurnsOnAndOffOnlyWithACostumeItBelongsTo() throws Exception {
        PackageListActivity list = loadedAddOnList();
        download(list, "voice_0002", R.id.btnStatus);
        download(list, "costume_0002", R.id.updateBtn);

        PackageListActivity voices = menuList(R.id.voiceListBtn);
        ToggleButton onOff = row(voices, "voice_0002").findViewById(R.id.useSwitchToggleBtn);
        // Before its costume is worn, turning the pack on is refused: the toggle stays off and a
        // dialog explains why.
        onOff.performClick();
        assertFalse(onOff.isChecked());
        assertEquals(context.getString(R.string.voice_on_off_msg), latestDialogMessage());
        assertFalse(MoeDBManager.getInstance().getVoiceContentsPackage("voice_0002").getUseFlag());

        PackageListActivity costumes = menuList(R.id.costumeListBtn);
        // The costume list's status button puts the costume on directly.
        row(costumes, "costume_0002").findViewById(R.id.btnStatus).performClick();
        assertEquals("costume_0002", SettingManager.getInstance().getCostumeKind());

        voices = menuList(R.id.voiceListBtn);
        onOff = row(voices, "voice_0002").findViewById(R.id.useSwitchToggleBtn);
        onOff.performClick();
        assertTrue(MoeDBManager.getInstance().getVoiceContentsPackage("voice_0002").getUseFlag());
        onOff.performClick();
        assertFalse(MoeDBManager.getInstance().getVoiceContentsPackage("voice_0002").getUseFlag());
    }

    @Test
    public void aVoicePacksDetailListsItsLinesByCategoryAndPlaysOne() throws Exception {
        PackageListActivity voices = menuList(R.id.voiceListBtn);
        DetailVoiceListActivity detail = open(voices, row(voices, "voice_0001").findViewById(R.id.btnArrow));
        ListView lines = detail.findViewById(R.id.voiceListView);
        int all = lines.getAdapter().getCount();
        Spinner category = detail.findViewById(R.id.sortBtn);
        // Position 3 selects a category with three lines; the wait ends when the count differs
        // from the unfiltered count.
        category.setSelection(3);
        waitFor(() -> lines.getAdapter().getCount() != all);
        assertEquals(3, lines.getAdapter().getCount());

        View line = lines.getAdapter().getView(0, null, lines);
        assertTrue(Arrays.asList("Wh-what?", "That tickles...", "Hands off!")
                .contains(((TextView) line.findViewById(R.id.textComment)).getText().toString()));
        int played = voicesPlayed.get();
        line.findViewById(R.id.btnPlay).performClick();
        // Playback is counted through the media info provider.
        waitFor(() -> voicesPlayed.get() == played + 1);
    }

    @Test
    public void thePartnerAppUnlocksAndLocksTheCollaboCostumeAndInstallOpensTheMarket() throws Exception {
        PackageListActivity list = loadedAddOnList();
        assertEquals(context.getString(R.string.collabo_install), buttonText(row(list, "costume_0004"), R.id.btnStatus));
        row(list, "costume_0004").findViewById(R.id.btnStatus).performClick();
        // Install opens the store page for the partner package.
        assertEquals(Uri.parse("market://details?id=" + PARTNER), shadowOf(list).getNextStartedActivity().getData());

        PackageInfo partner = new PackageInfo();
        partner.packageName = PARTNER;
        partner.applicationInfo = new ApplicationInfo();
        partner.applicationInfo.packageName = PARTNER;
        // Registers a partner package and delivers the install broadcast directly, since nothing
        // sends it here.
        shadowOf(context.getPackageManager()).installPackage(partner);
        new PackageInstallReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PARTNER)));
        assertEquals(context.getString(R.string.package_download), buttonText(row(list, "costume_0004"), R.id.btnStatus));
        download(list, "costume_0004", R.id.btnStatus);
        File wakeUpBody = new File(context.getFilesDir(), "costume_0004/wakeup/body_wakeup.png");
        assertTrue(wakeUpBody.exists());

        shadowOf(context.getPackageManager()).removePackage(PARTNER);
        new PackageUnInstallReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PARTNER)));
        assertEquals(CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP, status("costume_0004"));
        assertEquals(context.getString(R.string.collabo_install), buttonText(row(list, "costume_0004"), R.id.btnStatus));

        // installed again: downloaded again over the first copy; then removed while the app is closed: locked again at the next start
        shadowOf(context.getPackageManager()).installPackage(partner);
        // Reinstalling unlocks the costume as not downloaded, even though a copy exists from
        // before.
        new PackageInstallReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PARTNER)));
        assertEquals(CONTENTS_STATUS.NOT_DOWNLOAD, status("costume_0004"));
        download(list, "costume_0004", R.id.btnStatus);
        assertTrue(wakeUpBody.exists());
        // Tears everything down and clears the list so teardown is not repeated; the partner is
        // then removed while no screen runs, and the next start notices.
        closeAppAndServer();
        screens.clear();
        shadowOf(context.getPackageManager()).removePackage(PARTNER);
        startMainScreen();
        assertEquals(CONTENTS_STATUS.NOT_INSTALL_COLLABO_APP, status("costume_0004"));
    }

    @Test
    public void theRestoreAndRefundCheckAtStartRunsThroughTheBillingStandInAndChangesNothing() throws Exception {
        // A purchase record and the restore flag are written, then the first main screen is
        // destroyed so that the next start runs the restore check.
        MoeDBManager.getInstance().setPurchasedContentsId("costume_0003");
        SettingManager.getInstance().setRestoreFlag(true);
        SettingManager.getInstance().writeSetting(context);
        screens.remove(0).pause().stop().destroy();

        startMainScreen();
        assertNotNull(InAppBillingService.getInstance().billingClient);
        // Gives billing 100 ms of looper time to report; billing stays unsupported, so the
        // purchase and the restore flag are left as they were.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(GeneralManager.getInstance().getInAppBillingSupportedFlag());
        assertTrue(MoeDBManager.getInstance().isPurchased("costume_0003"));
        assertTrue(SettingManager.getInstance().getRestoreFlag());
    }
}
