/*
 * Robolectric tests for push notifications. They cover ILFcmListenerService's handling of a new
 * token, registration and unregistration of that token with a local PushServer as the profile's
 * push checkbox changes, and the display of received messages through both the FCM listener and
 * GCMIntentService. Every screen opened with open() is kept in controllers and destroyed in
 * reverse order after each test. The teardown then stops the server if one was started and resets
 * the default locale to US, because one test changes it.
 */
package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.jalravan.moealarm.MoeAlarmActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.firebase.messaging.RemoteMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import pushserver.PushServer;

/** Push notifications: the token's registration with the push server replacement, and received messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept in opening order, so the teardown can close later screens, such as profile screens
     * above the main one, first.
     */
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();
    private PushServer server;

    @Before
    public void hostPlaysEachVoiceBriefly() {
        // Any voice lasts 100 ms, so voices the screens start soon complete.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void closeScreensAndServer() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        // Locale.setDefault is JVM-wide and outlives the test, so it is put back after every test.
        Locale.setDefault(Locale.US);
    }

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Opens the user profile, which shows the saved choice, sets the push checkbox and taps OK. */
    private void choosePush(boolean on, boolean shown) {
        // Each call opens a new profile screen; earlier ones stay open until the teardown.
        SettingUserProfileActivity profile = open(SettingUserProfileActivity.class);
        CheckBox push = profile.findViewById(R.id.pushNotifyCheckBox);
        // "shown" is the saved choice the checkbox must display before it is changed.
        assertEquals(shown, push.isChecked());
        push.setChecked(on);
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by its visible text in the whole window, and the first match is
        // clicked.
        profile.getWindow().getDecorView().findViewsWithText(ok, profile.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    @Test
    public void theTokenIsRegisteredWithThePushServerAndTheCheckboxUnregistersAndRegistersIt() throws Exception {
        server = new PushServer();
        server.start();
        open(MoeAlarmActivity.class);
        SettingManager settings = SettingManager.getInstance();

        // Firebase hands the app its token: it is sent to the push server and kept.
        Robolectric.setupService(ILFcmListenerService.class).onNewToken("token-1");
        // The token is sent to the server and saved off the main thread, so the test waits for the
        // saved id.
        waitFor(() -> settings.getGcmId().equals("token-1"));
        assertEquals(Collections.singletonList("token-1"), server.tokens());

        choosePush(true, false);
        assertTrue(settings.getGcmFlag());

        // Turning push off must clear the saved id and remove the token from the server.
        choosePush(false, true);
        waitFor(() -> settings.getGcmId().isEmpty());
        assertEquals(Collections.emptyList(), server.tokens());
        assertFalse(settings.getGcmFlag());

        // Turning push on again registers the same token once more.
        choosePush(true, false);
        waitFor(() -> settings.getGcmId().equals("token-1"));
        assertEquals(Collections.singletonList("token-1"), server.tokens());
        // The settings are reloaded from storage, to show that the id and flag were saved and not
        // only held in memory.
        settings.readSettingData(context);
        assertEquals("token-1", settings.getGcmId());
        assertTrue(settings.getGcmFlag());
    }

    @Test
    public void pushTurnedOnBeforeTheTokenArrivesRegistersTheTokenWhenItComes() throws Exception {
        server = new PushServer();
        server.start();
        open(MoeAlarmActivity.class);
        // Push is switched on while no token is known yet.
        choosePush(true, false);

        Robolectric.setupService(ILFcmListenerService.class).onNewToken("token-2");
        waitFor(() -> SettingManager.getInstance().getGcmId().equals("token-2"));
        assertEquals(Collections.singletonList("token-2"), server.tokens());
    }

    /** A push message's value: {"0": text}, URL-encoded, as the push server sends it. */
    private static String encoded(String text) throws Exception {
        // For example, "News" becomes {"0":"News"} and then %7B%220%22%3A%22News%22%7D.
        return URLEncoder.encode(new JSONObject().put("0", text).toString(), "UTF-8");
    }

    private Notification pushNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted with id 2.
        return shadowOf(manager).getNotification(2);
    }

    private void assertShownAndOpensTheMainScreen(String title, String text) throws Exception {
        Notification notification = pushNotification();
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // Sending the content intent starts its activity, which the application's shadow records.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoeAlarmActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aReceivedMessageIsShownInTheDevicesLanguageAndOpensTheMainScreen() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title_jp", encoded("お知らせ"));
        data.put("text_jp", encoded("新しい衣装が届きました"));
        data.put("title_en", encoded("News"));
        data.put("text_en", encoded("A new costume has arrived"));

        // The Japanese locale makes the service pick the _jp title and text.
        Locale.setDefault(Locale.JAPAN);
        Robolectric.setupService(ILFcmListenerService.class).onMessageReceived(new RemoteMessage("sender", data));
        assertShownAndOpensTheMainScreen("お知らせ", "新しい衣装が届きました");

        // GCM's path: GCMIntentService posts the message only while push is on, as saved in the
        // settings, which it reads itself while the app is not running.
        Locale.setDefault(Locale.US);
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The GCM intent carries the same encoded values as extras.
        data.forEach(received::putExtra);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        SettingManager settings = SettingManager.getInstance();
        // The saved flag is still off, so the first run below must post nothing.
        settings.readSettingData(context);
        assertFalse(settings.getGcmFlag());
        Robolectric.buildIntentService(GCMIntentService.class, received).create().handleIntent();
        assertEquals(0, shadowOf(manager).size());
        settings.setGcmFlag(true);
        settings.writeSetting(context);
        // Only the stored value says push is on; the service must read storage itself to post.
        settings.setGcmFlag(false);   // the app is not running: its settings are not read yet
        Robolectric.buildIntentService(GCMIntentService.class, received).create().handleIntent();
        // With the US locale, the _en values are shown.
        assertShownAndOpensTheMainScreen("News", "A new costume has arrived");

        // a message without the title or text for this language posts nothing
        manager.cancelAll();
        // Without title_en, neither path has an English title, so neither posts; both are checked
        // against the single cancelAll above.
        data.remove("title_en");
        Robolectric.setupService(ILFcmListenerService.class).onMessageReceived(new RemoteMessage("sender", data));
        received.removeExtra("title_en");
        Robolectric.buildIntentService(GCMIntentService.class, received).create().handleIntent();
        assertEquals(0, shadowOf(manager).size());
    }
}
