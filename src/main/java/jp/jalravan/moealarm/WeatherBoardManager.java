/*
 * Draws a weather panel onto a canvas through MyView, with every element placed at an offset from
 * one origin point: forecast icons, the forecast text, temperature and humidity with their icons,
 * three segmented level bars for UV, rainfall and wind speed, and the update time. initialize
 * loads and scales every bitmap from drawable resources by name, and it must run before
 * drawWeatherBoard because drawing reads the map and lists it fills. Each draw fetches the weather
 * data, the scaling rates and the connection error kind from GeneralManager. When there is no
 * weather data, a message chosen by the error kind is drawn instead of the panel.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.jalravan.moealarm.GeneralManager.WEATHER_BAR_LEVEL;
import jp.jalravan.moealarm.GeneralManager.WEATHER_KIND;
import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;
import jp.jalravan.utility.MyView;

public class WeatherBoardManager {
    /**
     * One eagerly created instance, returned by getInstance and shared by all callers.
     */
    private static final WeatherBoardManager instance = new WeatherBoardManager();

    private HashMap<String, Bitmap> forecastImages = null;
    /**
     * Parallel to forecastNameIndexes, so the i-th resource is stored under the i-th key and both
     * arrays must keep the same length and order.
     */
    private String[] forecastNames = {"icon_weather_ng", "weather_icon_1", "weather_icon_2",
            "weather_icon_3", "weather_icon_4", "weather_icon_a", "weather_icon_b"};
    /**
     * Keys match the forecast icon ids from WeatherDataInfo; "ng" is the fallback icon used when
     * an id has no entry or drawing fails.
     */
    private String[] forecastNameIndexes = {"ng","1", "2", "3", "4", "a", "b"};

    private ArrayList<Bitmap> barLevelImages = null;
    /**
     * Entry i-1 colours segment i of a level bar in paintLevelBar.
     */
    private String[] barLevelNames = {"bar_01", "bar_02", "bar_03", "bar_04", "bar_05"};

    private ArrayList<Bitmap> nightBarLevelImages = null;
    /**
     * Used instead of the day bar images only for UV at LEVEL_0.
     */
    private String[] nightBarLevelNames = {"bar_n_01", "bar_n_02", "bar_n_03", "bar_n_04", "bar_n_05"};

    private Bitmap barLevelBg = null;
    private Bitmap barLevelGray = null;

    /**
     * Layout origin: every icon, text and bar in drawWeatherBoard and paintErrorMsg is positioned
     * at an offset from it.
     */
    private Point weatherOriginPos = new Point(0,0);
    /**
     * Drawn only for the WEATHER_END error kind, and stays null until setWeatherEndMessage is
     * called.
     */
    private String weatherEndMessage = null;

    private Bitmap tempIconBitmap = null;
    private Bitmap humIconBitmap = null;

    public static WeatherBoardManager getInstance() {
        return instance;
    }

    /**
     * Resets the origin to (80, 220) and builds new collections, so calling it again replaces
     * every loaded bitmap and undoes any change to the origin.
     */
    public synchronized void initialize(Context con) {
        weatherOriginPos.x = 80;
        weatherOriginPos.y = 220;

        forecastImages = new HashMap<>();
        int id;

        double imageScale = GeneralManager.getInstance().getResImageDrawScale();
        for (int i = 0; i < forecastNames.length; ++i) {
            Bitmap bitmap;
            id = con.getResources().getIdentifier(forecastNames[i], "drawable", con.getPackageName());
            // The "ng" icon is scaled to twice the common scale, probably because it is drawn
            // alone in place of the forecast icons.
            if (forecastNames[i].equals("icon_weather_ng")) {
                bitmap = GeneralLibrary.scallingBitmap(con.getResources(), id, imageScale * 2);
            }
            else {
                bitmap = GeneralLibrary.scallingBitmap(con.getResources(), id, imageScale);
            }
            forecastImages.put(forecastNameIndexes[i], bitmap);
        }

        barLevelImages = new ArrayList<>();
        nightBarLevelImages = new ArrayList<>();
        id = con.getResources().getIdentifier("bar_bg", "drawable", con.getPackageName());
        barLevelBg = GeneralLibrary.scallingBitmap(con.getResources(), id, imageScale);
        id = con.getResources().getIdentifier("bar_gray", "drawable", con.getPackageName());
        barLevelGray = GeneralLibrary.scallingBitmap(con.getResources(), id, imageScale);

        for (String barLevelName : barLevelNames) {
            id = con.getResources().getIdentifier(barLevelName, "drawable", con.getPackageName());
            Bitmap bitmap = GeneralLibrary.scallingBitmap(con.getResources(), id, imageScale);
            barLevelImages.add(bitmap);
        }

        for (String barLevelName : nightBarLevelNames) {
            id = con.getResources().getIdentifier(barLevelName, "drawable", con.getPackageName());
            Bitmap bitmap = GeneralLibrary.scallingBitmap(con.getResources(), id, imageScale);
            nightBarLevelImages.add(bitmap);
        }

        id = con.getResources().getIdentifier("weather_icon_t", "drawable", con.getPackageName());
        tempIconBitmap = GeneralLibrary.scallingBitmap(con.getResources(), id, imageScale);
        id = con.getResources().getIdentifier("weather_icon_h", "drawable", con.getPackageName());
        humIconBitmap = GeneralLibrary.scallingBitmap(con.getResources(), id, imageScale);
    }

    @Override
    public synchronized void finalize() {
        if (forecastImages != null) {
            forecastImages.clear();
            forecastImages = null;
        }

        if (barLevelImages != null) {
            barLevelImages.clear();
            barLevelImages = null;
        }

        if (nightBarLevelImages != null) {
            nightBarLevelImages.clear();
            nightBarLevelImages = null;
        }
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the Point moves the whole
     * board.
     */
    public synchronized Point getWeatherBoardOriginPoint() {
        return weatherOriginPos;
    }

    public void drawWeatherBoard(Context con, Canvas canvas, MyView myView, int baseX, int baseY, int alpha) {
        synchronized (this) {
            WeatherDataInfo weatherData = GeneralManager.getInstance().getWeatherDataInfo();
            if (weatherData == null) {
                paintErrorMsg(con, canvas, myView, baseX, baseY, alpha);
                return;
            }

            // The product of the character scaling rate and the position rate, passed to every
            // draw call so that icons and text scale together.
            double intervalPos = GeneralManager.getInstance().getCharaScallingRate() * GeneralManager.getInstance().getPosRate();
            try {

                Bitmap tmpBitmap;
                String[] forecast = weatherData.getForecastIconIds();
                // A single forecast starts at origin x+32; when the forecast changes, the icons
                // start further left at x+14 so that several fit side by side.
                int iconOffsetX = 32;
                if (weatherData.getForecastChangeFlag() == true) iconOffsetX = 14;
                for ( String s_img_id : forecast ) {
                    tmpBitmap = forecastImages.get(s_img_id);
                    // An unknown id draws "ng" at x+14 and stops the loop, so no later icons are
                    // drawn, while icons already drawn stay on the canvas.
                    if (tmpBitmap == null) {
                        tmpBitmap = forecastImages.get("ng");
                        myView.drawCanvasScalingRtnSize(canvas, tmpBitmap, baseX, baseY, weatherOriginPos.x + 14, weatherOriginPos.y + 10, alpha, intervalPos);
                        break;
                    }
                    Map<String, Float> imgScaleSize = myView.drawCanvasScalingRtnSize(canvas, tmpBitmap, baseX, baseY, weatherOriginPos.x + iconOffsetX, weatherOriginPos.y + 10, alpha, intervalPos);
                    // Each icon advances the next one by the scaled width returned under "x". For
                    // example, with the change flag set and a returned width of 30, the second
                    // icon starts at origin x+44.
                    iconOffsetX += (imgScaleSize.get("x")).intValue();
                }
            }
            catch (Exception e) {
                // Any exception in the icon loop, such as a null forecast array or a missing "x"
                // entry, draws "ng" at the single-icon position on top of whatever was already
                // drawn.
                myView.drawCanvasScalingRtnSize(canvas, forecastImages.get("ng"), baseX, baseY, weatherOriginPos.x + 32, weatherOriginPos.y + 10, alpha, intervalPos);
            }

            // Centres the text on origin x+48, assuming 8 units per character. Four characters
            // give 80+48-16 = 112. Ten characters give 88, which is clamped to the minimum of 96
            // (x+16) on the next line.
            int weatherDrawPos = (int) (weatherOriginPos.x + 48 - (weatherData.getForecastWeather().length() * 8.0f / 2.0f));
            if (weatherDrawPos < weatherOriginPos.x + 16) weatherDrawPos = weatherOriginPos.x + 16;
            myView.drawTextScaling(canvas, weatherData.getForecastWeather(), 8.0f, baseX, baseY, weatherDrawPos, weatherOriginPos.y + 58 - 15, Color.BLACK, alpha, intervalPos);
            myView.drawCanvasScalingRtnSize(canvas,tempIconBitmap , baseX, baseY, weatherOriginPos.x + 92, weatherOriginPos.y + 10, alpha, intervalPos);
            myView.drawTextScaling(canvas, weatherData.getObsTemperature() + "℃", 12.0f, baseX, baseY, weatherOriginPos.x + 107, weatherOriginPos.y + 12, Color.BLACK,alpha, intervalPos);
            myView.drawCanvasScalingRtnSize(canvas,humIconBitmap , baseX, baseY, weatherOriginPos.x + 92, weatherOriginPos.y + 25, alpha, intervalPos);
            myView.drawTextScaling(canvas, weatherData.getObsHumidity() + "%", 12.0f, baseX, baseY, weatherOriginPos.x + 107, weatherOriginPos.y + 27, Color.BLACK, alpha, intervalPos);


            // UV
            myView.drawTextScaling(canvas, "UV:", 10.0f, baseX, baseY, weatherOriginPos.x + 10, weatherOriginPos.y + 58, Color.BLACK, alpha, intervalPos);
            // The three bars share x+50 and sit 12 units apart (y+60, +72, +84), each 2 units
            // below its label.
            paintLevelBar(canvas, myView, weatherData.getUvLevel(), baseX, baseY, weatherOriginPos.x + 50, weatherOriginPos.y + 60, WEATHER_KIND.UV, alpha);

            // 降水量
            myView.drawTextScaling(canvas, con.getString(R.string.rainfall) + ":", 10.0f, baseX, baseY, weatherOriginPos.x + 10, weatherOriginPos.y + 70, Color.BLACK, alpha, intervalPos);
            paintLevelBar(canvas, myView, weatherData.getObsRainfallBarLevel(), baseX, baseY, weatherOriginPos.x + 50, weatherOriginPos.y + 72, WEATHER_KIND.RAINFALL, alpha);

            // 風速
            myView.drawTextScaling(canvas, con.getString(R.string.wind_speed) + ":", 10.0f, baseX, baseY, weatherOriginPos.x + 10, weatherOriginPos.y + 82, Color.BLACK, alpha, intervalPos);
            paintLevelBar(canvas, myView, weatherData.getObsWindspeedBarLevel(), baseX, baseY, weatherOriginPos.x + 50, weatherOriginPos.y + 84, WEATHER_KIND.WIND_SPEED, alpha);

            // 更新時刻

            myView.drawTextScaling(canvas, DateUtil.date2str(weatherData.getUpdateDate(), DateUtil.KIND_NOTICE_DATE) + " " + con.getString(R.string.update), 6.0f, baseX, baseY, weatherOriginPos.x + 65, weatherOriginPos.y + 95, Color.BLACK, alpha, intervalPos);
        }
    }

    /**
     * Draws the bar background and then one segment per level after the first, each 19 units to
     * the right of the last. The image lists hold five entries, so KIND_MAX_CNT.ordinal() must not
     * exceed 6.
     */
    private void paintLevelBar(Canvas canvas, MyView myView, WEATHER_BAR_LEVEL level, int baseX, int baseY, int startX, int startY, WEATHER_KIND kind, int alpha) {
        double intervalPos = GeneralManager.getInstance().getCharaScallingRate() * GeneralManager.getInstance().getPosRate();
        // バーのグレーな背景描画
        myView.drawCanvasScalingRtnSize(canvas, barLevelBg, baseX, baseY, startX, startY, alpha, intervalPos);

        // Segment i is compared with values()[i].ordinal(), which is simply i. A level with
        // ordinal 3 therefore colours segments 1 to 3 and draws segments 4 and 5 in gray.
        for (int i = 1; i < WEATHER_BAR_LEVEL.KIND_MAX_CNT.ordinal(); ++i) {
            if (level == null) {
                // A null level draws every segment gray, 1 unit lower than the coloured segments.
                myView.drawCanvasScalingRtnSize(canvas, barLevelGray, baseX, baseY, startX + 1 + ((i - 1) * 19), startY + 2, alpha, intervalPos);
            }
            else if (level == WEATHER_BAR_LEVEL.LEVEL_0 && kind == WEATHER_KIND.UV) {
                // For UV at LEVEL_0 the night images fill every segment, not just up to the level.
                Bitmap barLevelImage = nightBarLevelImages.get(i - 1);
                myView.drawCanvasScalingRtnSize(canvas, barLevelImage, baseX, baseY, startX + 1 + ((i - 1) * 19), startY + 1, alpha, intervalPos);
            }
            else if (level.ordinal() < WEATHER_BAR_LEVEL.values()[i].ordinal()) {
                myView.drawCanvasScalingRtnSize(canvas, barLevelGray, baseX, baseY, startX + 1 + ((i - 1) * 19), startY + 1, alpha, intervalPos);
            }
            else {
                Bitmap barLevelImage = barLevelImages.get(i - 1);
                myView.drawCanvasScalingRtnSize(canvas, barLevelImage, baseX, baseY, startX + 1 + ((i - 1) * 19), startY + 1, alpha, intervalPos);
            }
        }
    }

    public void setWeatherEndMessage(String msg) {
        weatherEndMessage = msg;
    }

    /**
     * Chooses the text from the error kind reported by GeneralManager. Kinds not listed in the
     * switch draw the initial msg value, and WEATHER_END draws weatherEndMessage, which may be
     * null.
     */
    private void paintErrorMsg(Context con, Canvas canvas, MyView myView, int baseX, int baseY, int alpha) {
        String msg = "";
        switch (GeneralManager.getInstance().getWeatherConneError()) {
            case NETWORK_ERROR:
                msg = con.getString(R.string.not_connected_to_the_network);
                break;
            case GPS_ERROR:
                msg = con.getString(R.string.gps_could_not_be_acquired);
                break;
            case WEATHER_GET_ERROR:
                msg = con.getString(R.string.failed_to_get_weather_information);
                break;
            case EXCEPTION_ERROR:
                msg = con.getString(R.string.weather_exception_error);
                break;
            case WEATHER_END:
                msg = weatherEndMessage;
                break;
        }
        double intervalPos = GeneralManager.getInstance().getCharaScallingRate() * GeneralManager.getInstance().getPosRate();
        // Drawn at origin x+14, y+50 at the same position-scaled size as the panel labels.
        myView.drawTextScaling(canvas, msg, 10.0f, baseX, baseY, weatherOriginPos.x + 14, weatherOriginPos.y + 50, Color.BLACK, alpha, intervalPos);
    }
}
