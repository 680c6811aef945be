/*
 * Walks through the menu opened from the main screen's footer and the screens behind it, checking
 * which screen each tap starts, which page each web view loads for the current locale, and what
 * the background and profile screens store. The host stands in for outside apps: NewsFeedServer
 * serves a stub feed, mediaStoreHolds and crop play the gallery, camera and crop apps by writing
 * files and handing back results, and ShadowMediaPlayer reports a 500 ms length for each voice.
 * Screens are opened with open or follow, which take the next queued intent as Android would, and
 * the After method closes them in reverse order, stops the feed and resets the default locale to
 * US.
 */
package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.jalravan.moealarm.MoeAlarmActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import newsfeed.NewsFeedServer;

/** The menu and the screens behind it, opened from the main screen's footer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Stays null unless a test starts the stub feed; the After method stops it only then.
     */
    private NewsFeedServer newsFeed;

    @Before
    public void hostPlaysEachVoiceForHalfASecond() {
        // Each data source reports a 500 ms length and no preparation delay, so the media player
        // needs no real files.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void closeScreensAndTheNewsFeed() {
        // Closes screens in reverse order of opening, so a screen opened from another ends before
        // the one below it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        if (newsFeed != null) {
            newsFeed.stop();
        }
        // One test switches the default locale to Japanese; this puts it back for the following
        // tests.
        Locale.setDefault(Locale.US);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Starts the main screen as the launcher does and opens the menu from its footer. */
    private MenuActivity openMenu() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MoeAlarmActivity main = open(MoeAlarmActivity.class, launch);
        main.findViewById(R.id.menuBtn).performClick();
        // The footer button queues the menu's intent on the main screen; opening that intent shows
        // the menu as Android would.
        return open(MenuActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Opens the screen that a tap started, as Android would. */
    private <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap started a different screen than expected.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View viewWithText(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        // Finds the first view showing the string; if none matches, get(0) throws and the test
        // fails.
        return found.get(0);
    }

    @Test
    public void menuButtonsOpenTheirScreensAndTheNewsLineComesFromTheFeed() throws Exception {
        // The feed is started before the menu opens, so the menu's request finds it.
        newsFeed = new NewsFeedServer(new File("stubs/newsfeed"));
        newsFeed.start();
        MenuActivity menu = openMenu();
        // Each row holds a button, the screen it must start and, for the two list buttons, the
        // package category it must set, since both open the same PackageListActivity.
        Object[][] buttons = {
                {R.id.homeBtn, MoeAlarmActivity.class}, {R.id.lockBtn, LockSettingActivity.class},
                {R.id.timerBtn, TimerListActivity.class},
                {R.id.voiceListBtn, PackageListActivity.class, GeneralManager.CATEGORY_TYPE.VOICE},
                {R.id.costumeListBtn, PackageListActivity.class, GeneralManager.CATEGORY_TYPE.COSTUME},
                {R.id.bgBtn, SettingBgChangeActivity.class}, {R.id.userSettingBtn, SettingUserProfileActivity.class},
                {R.id.twitterBtn, SettingTweetActivity.class}, {R.id.usageBtn, SettingUsageActivity.class}, {R.id.creditsBtn, CreditActivity.class},
                {R.id.newsBtn, NewsActivity.class}};
        for (Object[] button : buttons) {
            menu.findViewById((Integer) button[0]).performClick();
            // Taking the next started intent removes it, so each row checks only what its own tap
            // started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            if (button.length > 2) {
                assertEquals(button[2], GeneralManager.getInstance().getPackageCategory());
            }
        }
        // A menu tap closes the menu after starting the chosen screen.
        assertTrue(menu.isFinishing());

        // The feed's newest item of category 2 (stubs/newsfeed/news.txt) is the news line; a tap opens the news page.
        waitFor(() -> text(menu, R.id.newsTextView).equals("新しい衣装「浴衣」が届きました"));
        menu.findViewById(R.id.newsLinearLayout).performClick();
        assertEquals(NewsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        newsFeed.stop();
        newsFeed = null;
        // A new menu opened with the feed stopped shows the error message, and tapping the news
        // line then starts nothing.
        MenuActivity offline = open(MenuActivity.class, new Intent(context, MenuActivity.class));
        waitFor(() -> text(offline, R.id.newsTextView).equals(context.getString(R.string.news_can_not_get_msg)));
        offline.findViewById(R.id.newsLinearLayout).performClick();
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    private static String loadedUrl(Activity screen, int webViewId) {
        // The shadow records the last address each web view was told to load.
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void helpCreditsAndNewsLoadTheirPagesInTheUsersLanguage() {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.usageBtn).performClick();
        // Under the US locale the help and credits pages are the English ones; the news page is
        // checked under this locale only.
        assertEquals("http://help.example/webview/help_en.html", loadedUrl(follow(menu, SettingUsageActivity.class), R.id.helpWebView));
        menu.findViewById(R.id.creditsBtn).performClick();
        assertEquals("http://app-host.example/webview/credit_en_v2.html", loadedUrl(follow(menu, CreditActivity.class), R.id.creditWebView));
        menu.findViewById(R.id.newsBtn).performClick();
        assertEquals("http://news.example/app/news", loadedUrl(follow(menu, NewsActivity.class), R.id.newsWebView));

        // Only the JVM default locale changes; the same menu serves the next taps.
        Locale.setDefault(Locale.JAPAN);
        menu.findViewById(R.id.usageBtn).performClick();
        assertEquals("http://help.example/webview/help.html", loadedUrl(follow(menu, SettingUsageActivity.class), R.id.helpWebView));
        menu.findViewById(R.id.creditsBtn).performClick();
        assertEquals("http://app-host.example/webview/credit_v2.html", loadedUrl(follow(menu, CreditActivity.class), R.id.creditWebView));
    }

    @Test
    public void lineShareOpensTheShareUriWithTheMessageAndTheStoreUrl() {
        MenuActivity menu = openMenu();
        // The share entry is found by its label; its tap queues a view intent whose data joins the
        // app name and the store page, then the menu finishes.
        viewWithText(menu, R.string.share_line).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("http://line.naver.jp/R/msg/text/?MoeAlarm http://play.google.com/store/apps/details?id=jp.jalravan.moealarm",
                share.getDataString());
        assertTrue(menu.isFinishing());
    }

    private SettingBgChangeActivity openBackgroundSetting() {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.bgBtn).performClick();
        return follow(menu, SettingBgChangeActivity.class);
    }

    private static boolean isNear(int pixel, int color) {
        // Allows a difference below 24 in each of red, green and blue, because JPEG saving and
        // scaling change pixels a little; 0xFF30A050 read back as 0x329E4F passes with differences
        // of 2, 2 and 1.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    @Test
    public void aPresetRoomIsSavedAndShownOnTheMainScreen() {
        SettingBgChangeActivity bg = openBackgroundSetting();
        viewWithText(bg, R.string.bg_from_app).performClick();
        SelectBgFromAppImageActivity rooms = follow(bg, SelectBgFromAppImageActivity.class);
        ListView list = rooms.findViewById(R.id.BgListView);
        // The list offers four rooms, and the row clicked is CAT_ROOM's ordinal, so the list order
        // must follow the enum's order.
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(SettingManager.BG_KIND.CAT_ROOM.ordinal());
        assertTrue(rooms.isFinishing());

        // The background kept in GeneralManager shows the chosen room at once; re-reading the
        // settings then proves the choice was stored.
        assertEquals(0xFFF2C9D0, GeneralManager.getInstance().getBgBitmap().getPixel(5, 5));
        SettingManager.getInstance().readSettingData(context);
        assertEquals(SettingManager.BG_KIND.CAT_ROOM, SettingManager.getInstance().getSettingBgKind());
    }

    /** Writes a picture to the file that the phone's media store keeps under the given address. */
    private File mediaStoreHolds(Uri address, Bitmap picture) throws Exception {
        File file;
        // Asks the media store for the file path of the row; moveToFirst's result is not checked,
        // so the row must exist.
        try (Cursor row = context.getContentResolver().query(address, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        // The parent folders may not exist on the host, so they are made before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The crop app: scales the picture to the asked size and writes it where it was asked to. */
    private static void crop(SettingBgChangeActivity bg, File picture) throws Exception {
        // Reads the crop request as a crop app would: the size to produce from outputX and
        // outputY, and the file to write from EXTRA_OUTPUT.
        ShadowActivity.IntentForResult crop = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.getPath()),
                crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result carries an empty intent, so the app must read the cropped picture from the
        // output file itself; afterwards that file must be gone.
        shadowOf(bg).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertFalse(new File(output.getPath()).exists());
    }

    private Bitmap savedBackground() {
        SettingManager.getInstance().readSettingData(context);
        assertEquals(SettingManager.BG_KIND.PHOTO, SettingManager.getInstance().getSettingBgKind());
        // The stored path is relative to the app's files folder.
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), SettingManager.getInstance().getBgImagePath()).getPath());
    }

    @Test
    public void aGalleryPictureGoesThroughTheCropAndBecomesTheBackground() throws Exception {
        SettingBgChangeActivity bg = openBackgroundSetting();
        viewWithText(bg, R.string.bg_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ContentValues galleryPhoto = new ContentValues();
        galleryPhoto.put(MediaStore.Images.Media.DISPLAY_NAME, "room.jpg");
        // Creates the gallery row whose address the picker hands back.
        Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryPhoto);
        Bitmap green = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF30A050);
        File picture = mediaStoreHolds(picked, green);

        // The picked address goes back as the result's data, as a picker app returns it.
        shadowOf(bg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop(bg, picture);

        Bitmap saved = savedBackground();
        // The centre of the saved picture and the displayed background must both be close to the
        // gallery green.
        assertTrue(isNear(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 0xFF30A050));
        assertTrue(isNear(GeneralManager.getInstance().getBgBitmap().getPixel(5, 5), 0xFF30A050));
    }

    @Test
    public void aCameraPhotoIsTurnedUprightCroppedAndBecomesTheBackground() throws Exception {
        SettingBgChangeActivity bg = openBackgroundSetting();
        viewWithText(bg, R.string.bg_take_photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app chooses where the camera must write its photo.
        Uri photoAddress = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera held sideways: red on the left, blue on the right, and the EXIF tag says turn by 90 degrees.
        Bitmap sideways = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        // An 80 by 40 picture, blue overall, with its left 40 columns painted red through a clip.
        sideways.eraseColor(Color.BLUE);
        Canvas leftHalf = new Canvas(sideways);
        leftHalf.clipRect(0, 0, 40, 40);
        leftHalf.drawColor(Color.RED);
        File photo = mediaStoreHolds(photoAddress, sideways);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The camera returns no data, so the app must open the photo at the address it chose.
        shadowOf(bg).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop(bg, photo);

        Bitmap saved = savedBackground();
        // Turned 90 degrees clockwise, the red left half becomes the top and the blue right half
        // the bottom, so red is found near the top centre and blue near the bottom.
        assertTrue(isNear(saved.getPixel(saved.getWidth() / 2, 5), Color.RED));
        assertTrue(isNear(saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 5), Color.BLUE));
        assertTrue(isNear(GeneralManager.getInstance().getBgBitmap().getPixel(5, 5), Color.RED));
    }

    private static void tapUp(View button) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sends a down then an up at (1, 1), so the button's touch handling sees a whole press
            // rather than only a click.
            MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
            button.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void theUserProfileIsSavedAndShownAgainOnReopening() {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.userSettingBtn).performClick();
        // peek leaves the intent queued for follow and keeps a copy for reopening the screen
        // later.
        Intent profileIntent = shadowOf(menu).peekNextStartedActivity();
        SettingUserProfileActivity profile = follow(menu, SettingUserProfileActivity.class);
        ((EditText) profile.findViewById(R.id.nameEditText)).setText("Taro");
        tapUp(profile.findViewById(R.id.sisterBtn));
        ((DatePicker) profile.findViewById(R.id.birthDatePicker)).updateDate(1995, 6, 14);
        // DatePicker months count from zero, so 6 is July and getMonth gives 6 back.
        viewWithText(profile, R.string.ok).performClick();
        assertTrue(profile.isFinishing());

        // Loads the saved profile into SettingManager so the reopened screen shows it.
        SettingManager.getInstance().readSettingData(context);
        SettingUserProfileActivity again = open(SettingUserProfileActivity.class, profileIntent);
        assertEquals("Taro", text(again, R.id.nameEditText));
        // The sister and brother buttons act as a pair: the chosen one stays pressed and the other
        // is released, both when reopened and after a new tap.
        assertTrue(again.findViewById(R.id.sisterBtn).isPressed());
        assertFalse(again.findViewById(R.id.brotherBtn).isPressed());
        DatePicker birth = again.findViewById(R.id.birthDatePicker);
        assertEquals(1995, birth.getYear());
        assertEquals(6, birth.getMonth());
        assertEquals(14, birth.getDayOfMonth());

        tapUp(again.findViewById(R.id.brotherBtn));
        assertTrue(again.findViewById(R.id.brotherBtn).isPressed());
        assertFalse(again.findViewById(R.id.sisterBtn).isPressed());
    }
}
