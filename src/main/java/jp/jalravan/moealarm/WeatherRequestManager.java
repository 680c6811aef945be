/*
 * Eager singleton that forwards weather requests to one shared WeatherRequestObject and hands back
 * parsed results. init passes an Android Context to that object and also keeps it. commandWeather
 * and commandWeatherKanonEnd each fetch an XML string through the object and, when it is not null,
 * parse it with the matching reqObj method. The string constants give base URLs and host names for
 * several server environments.
 */
package jp.jalravan.moealarm;

import android.content.Context;

public class WeatherRequestManager {

	public static final String API_HTTPS_BASE = "https://api.weather-service.example"; // API共通URL

	public static final String API_HTTP_BASE = "http://api.weather-service.example"; // API共通URL
	public static final String API_HOST_BASE = "api.weather-service.example";
	public static final String STAGING_API_HTTP_BASE = "http://api-test.weather-service.example"; // API共通URL
	public static final String STAGING_API_HTTPS_BASE = "https://api-test.weather-service.example"; // API共通URL
	public static final String STAGING_API_HOST_BASE = "api-test.weather-service.example";
	public static final String DEV_API_HTTPS_BASE = "https://api.dev-weather.example/"; // API共通URL
	public static final String DEV_API_HTTP_BASE = "http://api.dev-weather.example/"; // API共通URL
	public static final String DEV_API_HOST_BASE = "api.dev-weather.example/";

	public static final String WEATHER_KANON_END_MESSAGE_BASE = "http://content.example/kanon/weather/end_message.xml";
	public static final String LOCAL_TEST_API_HTTP_BASE = "http://sample.test-host.example/kanon_weather/sample_api/PLACEHOLDER_TOKEN/sample_kanon_weather.xml";

	static final int API_KIND_UNKNOWN = -1;

	static final int API_KIND_POLLEN = 1;

	final String DATA_GET_FLAG = "1"; //データをAPIサーバに取りに行く。
	final int RETRY_CNT = 3; //リトライするカウント
	WeatherRequestObject reqObj;

	/**
	 * Created when the class loads, so the private constructor runs once and getInstance always
	 * returns this same instance and its reqObj.
	 */
	private static final WeatherRequestManager instance = new WeatherRequestManager();

	Context ctx;

	private WeatherRequestManager() {
		reqObj = new WeatherRequestObject();
	}

	public static WeatherRequestManager getInstance() {
		return instance;
	}

	/**
	 * Forwards the context to the request object and keeps it in ctx.
	 */
	public void init(Context ctx) {
		reqObj.init(ctx);
		this.ctx = ctx;
	}


	public WeatherDataInfo commandWeather(String developerId, String lat, String lon) {
		// A null XML result from the fetch is passed on to the caller as null; otherwise the XML
		// is parsed into a WeatherDataInfo.
		String xml = reqObj.commandWeather(developerId, lat, lon);
		if (xml == null)
			return null;
		return reqObj.GetXmlResultWeatherData(xml);
	}

	public String commandWeatherKanonEnd() {
		// Same null-or-parse flow as commandWeather, but yields a message string from the
		// end-message XML.
		String xml = reqObj.commandWeatherKanonEnd();
		if (xml == null)
			return null;
		return reqObj.getXmlResultWeatherEndMessage(xml);
	}
}
