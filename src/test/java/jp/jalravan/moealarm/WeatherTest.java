/*
 * Checks the main screen's weather board under Robolectric, in three parts. It fetches a forecast
 * for the device's last known location from a WeatherServer that serves the files of a directory.
 * It checks what the board draws and the message it shows when there is no forecast. It checks the
 * level rules of WeatherDataInfo. Board is a Canvas that records drawn texts and the centre pixel
 * of each drawn bitmap, so images are recognised by the placeholder colours below. placeDevice
 * sets the permission and the location before or during a test, and start opens the main screen.
 * waitFor advances the main looper and also sleeps, so both the app's worker threads and their
 * main-thread callbacks make progress.
 */
package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.jalravan.moealarm.GeneralManager.WEATHER_BAR_LEVEL;
import jp.jalravan.moealarm.GeneralManager.WEATHER_KIND;
import jp.jalravan.moealarm.GeneralManager.WEATHER_VOICE_LEVEL;
import jp.jalravan.utility.DateUtil;
import weatherserver.WeatherServer;

/** The weather board of the main screen, with the weather server replacement of stubs/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {

    // placeholder colours of res/drawable
    private static final int ICON_1 = 0xFFFFB300, ICON_2 = 0xFF78909C, ICON_3 = 0xFF1E88E5, ICON_4 = 0xFFB3E5FC,
            ICON_A = 0xFF757575, ICON_NG = 0xFFD32F2F, ICON_T = 0xFFF4511E, ICON_H = 0xFF29B6F6,
            BAR_1 = 0xFF66BB6A, BAR_2 = 0xFFC0CA33, BAR_3 = 0xFFFDD835, BAR_4 = 0xFFFB8C00, BAR_GRAY = 0xFF9E9E9E;

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MoeAlarmActivity> controller;
    /**
     * Stays null in tests that start no server, and teardown then skips it.
     */
    private WeatherServer server;

    /** Records what the board draws: its texts and the middle colour of each image. */
    private static final class Board extends Canvas {
        /**
         * Texts in drawing order. openWeatherForMessage takes the first one as the board's
         * message.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * A set of colours, so duplicates collapse and order is lost. Tests can only check whether
         * a colour was drawn.
         */
        final Set<Integer> images = new HashSet<>();

        Board() {
            // The bitmap only gives the Canvas a target. The two overridden calls never reach it,
            // but any other drawing call still paints onto it.
            super(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Only this drawBitmap overload is recorded. The centre pixel identifies the drawable
            // by its placeholder colour.
            images.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    @Before
    public void hostPlaysEachVoiceBriefly() {
        // Voices report a 100 ms length and no preparation delay, so the character's speech ends
        // quickly.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void closeMainScreenAndServer() {
        // Null when a test fails before start, or never calls it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    private MoeAlarmActivity start() {
        controller = Robolectric.buildActivity(MoeAlarmActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper and lets the app's worker threads go on until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms looper time plus 20 ms of real sleep, about 4 s of real time.
        // If the condition still fails, the assert below fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Grants the location permission; a null place leaves the device with no known location. */
    private void placeDevice(Double lat, Double lon) {
        // The permission is granted even when the place is null. That case then reaches "no
        // location" with the permission already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider, the same one whose last known location is set below.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (lat != null) {
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        }
    }

    private static Board drawWeatherView() {
        Board board = new Board();
        // Draws the app's own weather view onto a new recording Board.
        GeneralManager.getInstance().getWeatherView().draw(board);
        return board;
    }

    /** Opens the weather, returns the message that the board shows once the answer is in, and goes back. */
    private static String openWeatherForMessage(MoeAlarmActivity activity) throws InterruptedException {
        // The first click opens the board and starts a fetch. The wait ends once the connection
        // error leaves NON. The second click goes back to the main screen.
        activity.findViewById(R.id.weatherBtn).performClick();
        waitFor(() -> GeneralManager.getInstance().getWeatherConneError() != GeneralManager.WEATHER_CONNE_ERROR.NON);
        List<String> texts = drawWeatherView().texts;
        activity.findViewById(R.id.weatherBtn).performClick();
        return texts.get(0);
    }

    private static boolean speaksWith(String expression) {
        // True while a voice plays and the first costume part's first material is the eye image
        // eye_<expression>_1.png.
        return VoiceManager.getInstance().isPlayingVoice() && CharacterManager.getInstance().getCharaCostumeParts().get(0)
                .getCostumePartsMaterialFileName(0).endsWith("eye_" + expression + "_1.png");
    }

    @Test
    public void weatherButtonShowsTheForecastOfTheLastKnownPlaceAndTheCharacterReadsIt() throws Exception {
        // A relative path, so it is resolved from the working directory the tests run in.
        server = WeatherServer.start(new File("stubs/weatherserver"));
        // The server answers these coordinates with the Tokyo forecast, as asserted below.
        placeDevice(35.66, 139.70);
        MoeAlarmActivity activity = start();
        GeneralManager gm = GeneralManager.getInstance();

        activity.findViewById(R.id.weatherBtn).performClick();
        // Before any answer arrives, the click already sets the WEATHER pose, shows the board and
        // hides the character view.
        assertEquals(GeneralManager.POSE_KIND.WEATHER, CharacterManager.getInstance().getCharaPose());
        assertEquals(View.VISIBLE, gm.getWeatherView().getVisibility());
        assertEquals(View.GONE, gm.getMoeView().getVisibility());
        waitFor(() -> gm.getWeatherDataInfo() != null);
        assertEquals("Tokyo", gm.getWeatherDataInfo().getEstimationArea());

        Board board = drawWeatherView();
        assertTrue(board.texts.containsAll(Arrays.asList("Sunny later cloudy", "17.5℃", "30%", "UV:",
                context.getString(R.string.rainfall) + ":", context.getString(R.string.wind_speed) + ":",
                DateUtil.date2str(gm.getWeatherDataInfo().getUpdateDate(), 4) + " " + context.getString(R.string.update))));
        // icons 1, a, 2; temperature and humidity icons; UV level 2, rain level 1, wind level 3
        assertTrue(board.images.containsAll(Arrays.asList(ICON_1, ICON_A, ICON_2, ICON_T, ICON_H, BAR_1, BAR_2, BAR_3, BAR_GRAY)));
        // No bar reaches level 4, and every icon id in the answer is known, so neither the level-4
        // bar nor the ng icon appears.
        assertFalse(board.images.contains(BAR_4));
        assertFalse(board.images.contains(ICON_NG));

        // Tokyo's temperature, wind and UV are middling (smiling lines), its humidity and rain low:
        // going through the kinds, she reads both.
        waitFor(() -> speaksWith("smile"));
        // Waits for a smiling line and then a normal-eyed line. The pose is still WEATHER
        // afterwards.
        waitFor(() -> speaksWith("normal"));
        assertEquals(GeneralManager.POSE_KIND.WEATHER, CharacterManager.getInstance().getCharaPose());
    }

    @Test
    public void grantingTheLocationWhileTheBoardIsOpenFetchesTheForecast() throws Exception {
        server = WeatherServer.start(new File("stubs/weatherserver"));
        MoeAlarmActivity activity = start();
        activity.findViewById(R.id.weatherBtn).performClick();
        // Without the permission, the first attempt ends with GPS_ERROR, and the shadow records
        // the permission request.
        waitFor(() -> GeneralManager.getInstance().getWeatherConneError() == GeneralManager.WEATHER_CONNE_ERROR.GPS_ERROR);

        placeDevice(35.66, 139.70);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the recorded request as granted, now that a location exists. The app then
        // fetches without another click on the button.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> GeneralManager.getInstance().getWeatherDataInfo() != null);
        assertEquals("Tokyo", GeneralManager.getInstance().getWeatherDataInfo().getEstimationArea());
    }

    @Test
    public void boardTellsWhyThereIsNoForecast() throws Exception {
        // An empty directory, so the server has no forecast to give. A located request then ends
        // with the failed-to-get message.
        File dataDir = Files.createTempDirectory("weather").toFile();
        server = WeatherServer.start(dataDir);
        MoeAlarmActivity activity = start();
        // Without the permission, the board says the GPS position could not be acquired, and only
        // the coarse location permission is requested.
        assertEquals(context.getString(R.string.gps_could_not_be_acquired), openWeatherForMessage(activity));
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // With the permission but no known location, the board shows the same message.
        placeDevice(null, null);
        assertEquals(context.getString(R.string.gps_could_not_be_acquired), openWeatherForMessage(activity));

        placeDevice(35.66, 139.70);
        assertEquals(context.getString(R.string.failed_to_get_weather_information), openWeatherForMessage(activity));

        // Writing end_message.txt into the served directory makes the board show that text,
        // without its trailing newline.
        try (FileWriter out = new FileWriter(new File(dataDir, "end_message.txt"))) {
            out.write("The weather service has ended.\n");
        }
        assertEquals("The weather service has ended.", openWeatherForMessage(activity));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and the Wi-Fi network info leaves no connection, and the board
        // shows the not-connected message.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(context.getString(R.string.not_connected_to_the_network), openWeatherForMessage(activity));
    }

    @Test
    public void weatherButtonGoesBackToTheMainScreenAndHidesWhileAnAlarmWasStoppedByTheNext() throws Exception {
        placeDevice(null, null);
        MoeAlarmActivity activity = start();
        GeneralManager gm = GeneralManager.getInstance();
        View weatherBtn = activity.findViewById(R.id.weatherBtn);

        // Going back from the board restores the STANDUP pose. It hides the board and stops its
        // drawing, and shows the character view and resumes drawing it.
        openWeatherForMessage(activity);
        assertEquals(GeneralManager.POSE_KIND.STANDUP, CharacterManager.getInstance().getCharaPose());
        assertEquals(View.GONE, gm.getWeatherView().getVisibility());
        assertTrue(gm.getWeatherView().getStopDrawFlag());
        assertEquals(View.VISIBLE, gm.getMoeView().getVisibility());
        assertFalse(gm.getMoeView().getStopDrawFlag());

        // With (true, true) the weather button becomes INVISIBLE, and with (true, false) it is
        // VISIBLE again. Idling the looper runs the main-thread posts that make the change.
        gm.wakupProc(activity, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, weatherBtn.getVisibility());
        gm.wakupProc(activity, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, weatherBtn.getVisibility());
    }

    /**
     * Builds a Tokyo observation with the other fields fixed. Only temperature, rainfall, wind
     * speed, UV index and UV level vary.
     */
    private static WeatherDataInfo observed(String temperature, String rainfall, String windspeed, String uvIndex, String uvLevel) {
        return new WeatherDataInfo("Tokyo", "Tokyo", null, "Sunny", "1", null, "50", rainfall, temperature, windspeed,
                uvIndex, uvLevel, null);
    }

    @Test
    public void levelsChosenForTemperatureWindRainAndUv() {
        // Value and expected level, chosen on both sides of each threshold. For example, 4.9 gives
        // VERY_LOW and 5 gives LOW; 29.9 gives HIGH and 30 gives VERY_HIGH.
        String[][] temperatures = {{"4.9", "VERY_LOW"}, {"5", "LOW"}, {"17.5", "MIDDLE"}, {"29.9", "HIGH"}, {"30", "VERY_HIGH"}};
        for (String[] t : temperatures) {
            assertEquals(t[0], WEATHER_VOICE_LEVEL.valueOf(t[1]), observed(t[0], "0", "0", "0", "0").getWeatherVoiceLevel(WEATHER_KIND.TEMP));
        }
        // An unparseable temperature, negative rain and wind, UV index 12 and UV level 9 all give
        // null levels. The temperature text becomes --.
        WeatherDataInfo unreadable = observed("n/a", "-1", "-1", "12", "9");
        assertNull(unreadable.getWeatherVoiceLevel(WEATHER_KIND.TEMP));
        assertEquals("--", unreadable.getObsTemperature());
        assertNull(unreadable.getObsRainfallBarLevel());
        assertNull(unreadable.getObsWindspeedBarLevel());
        assertNull(unreadable.getWeatherVoiceLevel(WEATHER_KIND.UV));
        assertNull(unreadable.getUvLevel());

        // value, voice level, bar level
        String[][] winds = {{"0", "VERY_LOW", "LEVEL_0"}, {"0.2", "VERY_LOW", "LEVEL_1"}, {"0.3", "LOW", "LEVEL_2"},
                {"1.6", "LITTLE_LOW", "LEVEL_3"}, {"7.9", "LITTLE_HIGH", "LEVEL_3"}, {"8", "HIGH", "LEVEL_4"},
                {"10.8", "VERY_HIGH", "LEVEL_5"}};
        // Voice and bar levels use different cut points. 0 and 0.2 are both VERY_LOW in voice but
        // bars 0 and 1. 1.6 and 7.9 share bar 3 but differ in voice.
        for (String[] w : winds) {
            WeatherDataInfo info = observed("20", "0", w[0], "0", "0");
            assertEquals(w[0], WEATHER_VOICE_LEVEL.valueOf(w[1]), info.getWeatherVoiceLevel(WEATHER_KIND.WIND_SPEED));
            assertEquals(w[0], WEATHER_BAR_LEVEL.valueOf(w[2]), info.getObsWindspeedBarLevel());
        }
        String[][] rains = {{"0", "VERY_LOW", "LEVEL_0"}, {"0.5", "LOW", "LEVEL_1"}, {"1", "LITTLE_LOW", "LEVEL_2"},
                {"19.9", "LITTLE_HIGH", "LEVEL_3"}, {"20", "HIGH", "LEVEL_4"}, {"30", "VERY_HIGH", "LEVEL_5"}};
        // For example, 0.5 gives LOW with bar 1, 1 gives LITTLE_LOW with bar 2, and 20 gives HIGH
        // with bar 4.
        for (String[] r : rains) {
            WeatherDataInfo info = observed("20", r[0], "0", "0", "0");
            assertEquals(r[0], WEATHER_VOICE_LEVEL.valueOf(r[1]), info.getWeatherVoiceLevel(WEATHER_KIND.RAINFALL));
            assertEquals(r[0], WEATHER_BAR_LEVEL.valueOf(r[2]), info.getObsRainfallBarLevel());
        }
        // UV index, voice level, UV level, bar level
        String[][] uvs = {{"1", "VERY_LOW", "1", "LEVEL_1"}, {"3", "LITTLE_LOW", "2", "LEVEL_2"},
                {"11", "VERY_HIGH", "5", "LEVEL_5"}, {"-", "VERY_LOW", "0", "LEVEL_0"}};
        // The voice level follows the UV index, and the bar follows the given UV level. An index
        // of - still gives VERY_LOW, and level 0 gives LEVEL_0.
        for (String[] u : uvs) {
            WeatherDataInfo info = observed("20", "0", "0", u[0], u[2]);
            assertEquals(u[0], WEATHER_VOICE_LEVEL.valueOf(u[1]), info.getWeatherVoiceLevel(WEATHER_KIND.UV));
            assertEquals(u[0], WEATHER_BAR_LEVEL.valueOf(u[3]), info.getUvLevel());
        }
    }

    @Test
    public void boardDrawsTheIconsOfTheListUpToAnUnknownOne() {
        MoeAlarmActivity activity = start();
        GeneralManager gm = GeneralManager.getInstance();
        // The icon ids are a comma-separated list, and the forecast contains a line break.
        gm.setWeatherDataInfo(new WeatherDataInfo("Tokyo", "Tokyo", null, "Sunny\nlater cloudy", "1,a,2", null,
                "50", "0", "20", "0", "3", "2", null));
        Board board = new Board();
        // Calls the board's drawing routine directly onto a Board instead of drawing the whole
        // view.
        WeatherBoardManager.getInstance().drawWeatherBoard(activity, board, gm.getWeatherView(), 0, 0, 255);
        assertTrue(board.images.containsAll(Arrays.asList(ICON_1, ICON_A, ICON_2)));
        assertFalse(board.images.contains(ICON_NG));
        // a forecast with a line break is drawn on two lines
        assertTrue(board.texts.containsAll(Arrays.asList("Sunny", "later cloudy")));

        // In 3,z,4 the unknown id z is drawn as the ng icon. Icon 4, which comes after it, is not
        // drawn.
        gm.setWeatherDataInfo(new WeatherDataInfo("Osaka", "Osaka", null, "Rain, then?", "3,z,4", null,
                "50", "0", "20", "0", "3", "2", null));
        board = new Board();
        WeatherBoardManager.getInstance().drawWeatherBoard(activity, board, gm.getWeatherView(), 0, 0, 255);
        assertTrue(board.images.containsAll(Arrays.asList(ICON_3, ICON_NG)));
        assertFalse(board.images.contains(ICON_4));

        // an answer without icon ids and UV index: the board shows the "ng" icon and the rest
        gm.setWeatherDataInfo(new WeatherRequestObject().GetXmlResultWeatherData("<answer><http_status_code>200</http_status_code>"
                + "<forecast><area>Naha</area><weather>Sunny</weather></forecast><observation><temperature>25</temperature></observation></answer>"));
        board = new Board();
        WeatherBoardManager.getInstance().drawWeatherBoard(activity, board, gm.getWeatherView(), 0, 0, 255);
        // With no icon ids, the ng icon is drawn. With no UV index, the UV voice level is null,
        // while the forecast and temperature texts are still drawn.
        assertTrue(board.images.contains(ICON_NG));
        assertTrue(board.texts.containsAll(Arrays.asList("Sunny", "25℃")));
        assertNull(gm.getWeatherDataInfo().getWeatherVoiceLevel(WEATHER_KIND.UV));
    }
}
