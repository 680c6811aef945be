/*
 * Drives the app under Robolectric against a local TwitterServer to check Twitter sign-in, the
 * tweet line sets, and the tweets sent while an alarm rings and when the user wakes. Each test
 * starts the server and opens the main screen. Screens opened through open are kept in order, so
 * follow can go from one screen's started intent to the next, and teardown can close them newest
 * first. sendAuthorizeForm takes the browser's place: it posts the authorize form itself and hands
 * the redirect to the sign-in screen's WebViewClient, so no page is rendered. Tweets are checked
 * by reading the statuses that the server received.
 */
package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import twitterserver.TwitterServer;

/** Twitter: signing in from the tweet settings, the tweet lines, tweets on waking and while asleep. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TweetTest {

    /**
     * The application context that the app's singletons also read, so settings saved by a screen
     * can be read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every opened screen, in opening order. Teardown walks the list backwards.
     * After sign-in, the tweet settings screen is second from the end, just below the sign-in
     * screen.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final TwitterServer twitter = new TwitterServer();
    private MoeAlarmActivity main;

    @Before
    public void startTwitterAndTheMainScreen() throws Exception {
        // Every media source reports a 500 ms length and no preparation delay, so voices played by
        // the screens end quickly.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        twitter.start();
        // Opens the main screen with the launcher intent, the same way the app is normally
        // started.
        main = open(MoeAlarmActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @After
    public void closeScreensAndTwitter() {
        // A test can end with the wake-up mode still set. wakupProc clears it before the screens
        // close, because it needs main.
        if (GeneralManager.getInstance().getWakeupMode() != GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_NONE) {
            GeneralManager.getInstance().wakupProc(main, true, false);
        }
        // Newest first, so each screen is paused, stopped and destroyed while the screens below it
        // still exist.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        twitter.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so the returned screen is
        // ready for clicks.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Robolectric only records the intent a screen starts. This asserts the intent targets the
        // expected class, then opens a screen with that same intent, so its extras reach the new
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static void clickText(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by the displayed text of the string resource and clicks the first match.
        // If no view shows that text, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Menu -> Tweet settings -> the account button: the sign-in screen. */
    private TweetAuthActivity openSignIn() {
        main.findViewById(R.id.menuBtn).performClick();
        MenuActivity menu = follow(main, MenuActivity.class);
        menu.findViewById(R.id.twitterBtn).performClick();
        SettingTweetActivity settings = follow(menu, SettingTweetActivity.class);
        // With no account yet, the tweets-on button is not clickable. signInAndTurnTweetsOn checks
        // that it becomes clickable after sign-in.
        assertFalse(settings.findViewById(R.id.TweetOnBtn).isClickable());
        clickText(settings, R.string.tweet_account);
        return follow(settings, TweetAuthActivity.class);
    }

    /**
     * The WebView's part: the authorize page that the screen loaded has its form sent (a screen name, or
     * Cancel), and the page's redirect to the app's callback goes to the screen's WebViewClient.
     */
    private static void sendAuthorizeForm(TweetAuthActivity signIn, String form) throws Exception {
        WebView webView = signIn.findViewById(R.id.tweetAuthWebView);
        // The screen loads the authorize page asynchronously, so this polls until the WebView has
        // recorded a loaded URL.
        AlarmTest.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The form goes to the page URL without its query string. The oauth_token from that query
        // is sent back, so the server knows which authorization is being answered.
        HttpURLConnection post = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        // Redirects are not followed, because the 302's Location is the app's callback URL. It
        // must be passed to the WebViewClient instead of being fetched.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(("oauth_token=" + Uri.parse(page).getQueryParameter("oauth_token") + "&" + form).getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        String callback = post.getHeaderField("Location");
        assertTrue(callback.startsWith(TweetManager.CALLBACK_URL));
        // True means the screen handled the callback itself. The screen then finishes on its own,
        // which the next step waits for.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
        AlarmTest.waitFor(signIn::isFinishing);
    }

    /** Signs in as the user, back on the tweet settings, turns tweets on and taps OK. */
    private SettingTweetActivity signInAndTurnTweetsOn(String screenName) throws Exception {
        sendAuthorizeForm(openSignIn(), "screen_name=" + screenName);
        // The sign-in screen was opened last, so the tweet settings screen sits at size minus 2.
        ActivityController<?> settings = screens.get(screens.size() - 2);
        // Pausing and resuming makes the settings screen re-read the signed-in account, as it
        // would on coming back from the sign-in screen.
        settings.pause().resume();
        SettingTweetActivity tweetSettings = (SettingTweetActivity) settings.get();
        View on = tweetSettings.findViewById(R.id.TweetOnBtn);
        assertTrue(on.isClickable());
        long time = SystemClock.uptimeMillis();
        // The button is switched with an ACTION_UP touch at (1,1) rather than performClick. Its
        // pressed state, asserted next, shows that tweets are on.
        on.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(on.isPressed());
        clickText(tweetSettings, R.string.ok);
        return tweetSettings;
    }

    @Test
    public void theAccountButtonSignsInAndOkSavesTweetsOn() throws Exception {
        SettingTweetActivity settings = signInAndTurnTweetsOn("moe_user");
        assertEquals("moe_user", ((EditText) settings.findViewById(R.id.TweetAccountEditText)).getText().toString());
        assertTrue(settings.isFinishing());

        // Clears the in-memory values and reads the stored settings again. This proves that OK
        // saved the flag, the screen name and an access token to storage.
        SettingManager.getInstance().setTwitterFlg(false);
        SettingManager.getInstance().setTwitterScreenName("");
        SettingManager.getInstance().readSettingData(context);
        assertTrue(SettingManager.getInstance().getTwitterFlg());
        assertEquals("moe_user", SettingManager.getInstance().getTwitterScreenName());
        assertFalse(SettingManager.getInstance().getAccessTokenKey().isEmpty());
    }

    @Test
    public void cancellingOnTheAuthorizePageSavesNoAccount() throws Exception {
        sendAuthorizeForm(openSignIn(), "cancel=Cancel");
        // Cancel saves no screen name. After the settings screen resumes, the tweets-on button is
        // still not clickable.
        assertEquals("", SettingManager.getInstance().getTwitterScreenName());
        screens.get(screens.size() - 2).pause().resume();
        assertFalse(((SettingTweetActivity) screens.get(screens.size() - 2).get()).findViewById(R.id.TweetOnBtn).isClickable());
    }

    @Test
    public void theMainScreenLoadsEachSituationsOwnTweets() {
        HashSet<String> lines = new HashSet<>();
        int count = 0;
        // Each of these situations must have at least one line.
        for (String situation : Arrays.asList("WAKEUP_EARLY", "WAKEUP_NORMAL", "WAKEUP_LATE", "WAKEUP_LATE_CRY", "WAKEUP_LATE_ANGRY", "SLEEPING")) {
            ArrayList<String> tweets = TweetManager.getInstance().DictTweetObject.get(situation);
            assertFalse(situation, tweets.isEmpty());
            lines.addAll(tweets);
            count += tweets.size();
        }
        // Exactly six keys means there are no other situations. A set size equal to the summed
        // count means no line repeats, within a situation or across them.
        assertEquals(6, TweetManager.getInstance().DictTweetObject.size());
        assertEquals(count, lines.size());
    }

    @Test
    public void anAlarmLeftRingingTweetsEveryFifteenMinutesAndWakingTweetsTheWakeUpLine() throws Exception {
        signInAndTurnTweetsOn("moe_user");
        SettingManager.getInstance().setUserName("Taro");
        // an alarm saved "for this minute" must not cross into the next one
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(500);
        }
        // Rounds down to the whole minute, so the alarm is due at once. For example, 07:12:34.5
        // becomes 07:12:00.000. The seconds wait above keeps this inside the current minute.
        Date alarm = new Date(new Date().getTime() / 60000 * 60000);
        // The setting is stored first, so setAlarm gets a database id for it.
        long id = MoeDBManager.getInstance().insertAlarmSetting(new AlarmSettingObject("Morning", alarm.getHours(), alarm.getMinutes(), true, true, true, true, true, true, true, 0, true));
        GeneralManager.setAlarm(context, alarm, id, MoeDBManager.ALARM_TYPE.ALARM, true, true);
        // Waits until the alarm rings and its dialog shows. Clicking the negative button closes
        // the dialog, and the loop below shows the alarm keeps counting.
        AlarmTest.waitFor(() -> GeneralManager.getInstance().getWakeupMode() == GeneralManager.WAKEUP_MODE_KIND.WAKEUP_MODE_WAKEUPING);
        AlarmTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Each round moves the test clock 14 minutes and checks that no new tweet arrived, then
        // moves one more minute and waits for the next tweet. Tweets therefore come at 15 and 30
        // minutes. For example, round 2 expects 1 status before the last minute and 2 after it.
        for (int sleeping = 1; sleeping <= 2; sleeping++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(14 * 60));
            // Gives the app's worker threads time to post a tweet that would come too early.
            Thread.sleep(300);
            assertEquals(sleeping - 1, twitter.statuses().size());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
            // The lambda needs an effectively final copy of the loop counter.
            int posted = sleeping;
            AlarmTest.waitFor(() -> twitter.statuses().size() == posted);
        }
        // Whole minutes from the alarm to now on the test clock, followed by the minute suffix
        // used in the tweet text.
        String minutes = (new Date().getTime() - alarm.getTime()) / 60000 + "分";
        // The second status is the 30-minute one. It must start with the screen name, contain the
        // alarm time and the elapsed minutes, and end with the app's link.
        String asleep = twitter.statuses().get(1);
        assertTrue(asleep, asleep.startsWith("moe_user: ") && asleep.contains(new SimpleDateFormat("HH時mm分").format(alarm) + "に")
                && asleep.contains("Taroおにーちゃんは" + minutes) && asleep.endsWith(" Moe " + TweetManager.TWEET_URL));

        // Stroking the head wakes her. That sends a third status, stamped with the current month,
        // day and time.
        AlarmTest.strokeTheHead(main);
        AlarmTest.waitFor(() -> twitter.statuses().size() == 3);
        String woken = twitter.statuses().get(2);
        Date now = new Date();
        assertTrue(woken, woken.startsWith("moe_user: " + new SimpleDateFormat("MM月dd日 HH時mm分").format(now) + "、Taroおにーちゃんが")
                && woken.endsWith(" Moe " + TweetManager.TWEET_URL));
    }
}
