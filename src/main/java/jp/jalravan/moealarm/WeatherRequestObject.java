/*
 * Fetches weather data over HTTP GET and turns the XML reply into a WeatherDataInfo or an
 * end-message string. commandWeather builds a slash-separated path with makeWeatherParam and picks
 * an endpoint from the static test flags. It then calls issueGetCommand, which returns the whole
 * body as one string, or null on a status of 400 or above or on any exception. That string is
 * meant for GetXmlResultWeatherData or getXmlResultWeatherEndMessage. Both strip the line marker
 * issueGetCommand inserts and walk the XML with a pull parser. init stores a context and builds an
 * error toast; the constructor leaves both null.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import jp.jalravan.utility.DateUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

public class WeatherRequestObject {
	Context ctx;
	Toast err_toast = null;
	String fname = null;

	private static String URL_WEATHER = "http://api.weather-api.example/v0/weather_kanon";
	private static String STAGING_URL_WEATHER = "http://api-test.weather-api.example/v0/weather_kanon";

	private static String DEV_URL_WEATHER = "http://dev.weather-api.example//v0/weather_kanon";

	/**
	 * commandWeather checks these flags in the order local, dev, staging; when all three are false
	 * it uses URL_WEATHER.
	 */
	private static boolean STAGING_TEST_FLAG = false;
	private static boolean DEV_TEST_FLAG = false;
	private static boolean LOCAL_TEST_FLAG = false;

	public WeatherRequestObject(){
	}
	/**
	 * Keeps the context and builds a long-duration toast with the connection-failure text; the
	 * toast is only created here, not shown.
	 */
	public void init( Context ctx ) {
		this.ctx = ctx;
		this.err_toast = Toast.makeText( ctx, "通信できませんでした。", Toast.LENGTH_LONG );
	}
	
	/**
	 * Returns the open response body stream, or null when the status is 400 or higher or when
	 * anything throws. The stream is handed to the caller still open, so closing it is the
	 * caller's job. The client is shut down only on the error-status path.
	 */
	public InputStream getBinary( String wavUrl ) {
		HttpGet httpGet = new HttpGet( wavUrl );
		InputStream content = null;

        try{
	        HttpResponse httpResponse;

	    	DefaultHttpClient httpClient = new DefaultHttpClient();
        	HttpParams httpParams = httpClient.getParams();
           	HttpConnectionParams.setConnectionTimeout(httpParams, 5000);	// 接続のタイムアウト
           	HttpConnectionParams.setSoTimeout(httpParams, 30000);			// データ取得のタイムアウト

            httpResponse = httpClient.execute( httpGet );
            // Any status below 400 is treated as success and its entity is returned.
            if( httpResponse.getStatusLine().getStatusCode() >= 400 ) {
                httpClient.getConnectionManager().shutdown();
                return content;
            }

           	content = httpResponse.getEntity().getContent();
        }
        catch( Exception e ){
        }
		
        // Still null if execute or getContent threw, because the empty catch leaves content
        // unchanged.
        return ( content );
	}
	
	/**
	 * When strParam is given it is joined to strUrl with one slash, so a base URL plus
	 * "lat/35/lon/139" becomes "<base>/lat/35/lon/139". The method sends a GET with an optional
	 * user agent and reads the whole body. It returns null on a status of 400 or more, on any
	 * exception while executing or reading, or if closing the readers throws.
	 */
	public String issueGetCommand( String strUrl, String strParam, String useragent ) {
		String noteRtn = "";
		String line    = "";

		if( strParam != null && strParam != "" ) {
			strUrl = strUrl + "/" + strParam;
		}

		HttpGet httpGet = new HttpGet( strUrl );

		HttpResponse httpResponse;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);	// 接続のタイムアウト
		HttpConnectionParams.setSoTimeout(httpParams, 30000);			// データ取得のタイムアウト

		// ユーザーエージェント指定
		if(useragent != null){
			// The agent text is URL-decoded before use, so a percent-encoded value such as
			// "My%20App" is sent as "My App".
			httpParams.setParameter("http.useragent", URLDecoder.decode(useragent));
		}

		// Webサーバからのレスポンスを受け取る
		InputStream is = null;
		InputStreamReader isr = null; 
		BufferedReader br = null;
		try{
			httpResponse = httpClient.execute( httpGet );
			// The error status and URL are logged and the connection manager is shut down; callers
			// only see null and cannot tell this apart from an exception.
			if( httpResponse.getStatusLine().getStatusCode() >= 400 ) {
				Log.d("GET Err", "HttpStatus:" + httpResponse.getStatusLine().getStatusCode() );
				Log.d("GET Err", "url : " + strUrl);
				httpClient.getConnectionManager().shutdown();
				return null;
			}

			is = httpResponse.getEntity().getContent();
			// No charset is given, so the body is decoded with the platform default charset.
			isr = new InputStreamReader( is );
			br = new BufferedReader( isr );

			StringBuilder sb = new StringBuilder(); 
			// readLine drops each line terminator and the literal "¥r¥n" marker is appended in its
			// place. The parse methods remove that same marker with replaceAll before parsing. For
			// example, body lines "<a>" and "</a>" become "<a>¥r¥n</a>¥r¥n".
			while((line = br.readLine() ) != null){
				sb.append(line + "¥r¥n");
			}
			noteRtn = sb.toString();
		} catch(Exception e){
			// A failure partway through yields null rather than a partial body.
			Log.d("GET Err", e.toString());
			Log.d("GET Err", "url : " + strUrl);
			return null;
		} finally{
			// The finally block also runs on the early null returns. If a close throws here, its
			// return null replaces whatever the try block was returning.
			try{
				if (br != null){
					br.close();
				}
				if (is != null){
					is.close();
				}
				if (isr != null){
					isr.close();
				}
			} catch( IOException e ){
				return null;
			}
		}
	 
	    return( noteRtn );
	}
        
	/**
	 * Walks start tags once and builds a single WeatherDataInfo. An http_status_code whose text is
	 * not "200" returns null at once. estimation_area is read wherever it appears. forecast,
	 * observation and uv only set flags that enable reading their child tags. The flags are never
	 * cleared, so a matching tag anywhere after its section opens still counts while that field is
	 * null. Each field keeps the first value found. Returns null for null input or when the parser
	 * fails between tags.
	 */
	public WeatherDataInfo GetXmlResultWeatherData( String xml_param ){
		// 応答XML解析処理

        // - レスポンスのXMLを解析
        // -- XPull解析準備
		XmlPullParser xpp = Xml.newPullParser();
        WeatherDataInfo ret_weather_data = null;
        
		try {
			// Removes the marker issueGetCommand put between lines so the parser sees the body as
			// one line.
			String tmp_param = xml_param.replaceAll("¥r¥n", "");
			xpp.setInput( new ByteArrayInputStream((tmp_param).getBytes() ), "UTF-8" );

			int eventType = xpp.next();
	        boolean in_forecast_child = false;
	        boolean in_observation_child = false;
	        boolean in_uv_child = false;
	        String estimationArea = null;
	        String area = null;
	        String date = null;
	        String weather = null;
	        String icon = null;
	        String obsReportTime = null;
	        String humidity = null;
	        String rainfall = null;
	        String temperature = null;
	        String windspeed = null; 
	        String uv_index = null;
	        String uv_level = null;
	        String uv_level_text = null;
			while( eventType != XmlPullParser.END_DOCUMENT ) {
                switch( eventType ) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                	try{
	                	// Each top-level match ends with break, which leaves the switch, so the
	                	// section checks below never see that same tag.
	                	if( xpp.getName().equals( "http_status_code" ) == true ){
	                		String datatext = xpp.nextText(); 
	                		if( datatext.equals("200") == false ) {
								// ret_weather_data is still null here, so a non-200 status gives
								// the caller null.
								return ret_weather_data;
	                		}
	                		break;
	                	} else if( xpp.getName().equals( "estimation_area" ) == true ){
                			estimationArea = xpp.nextText();
                			break;
	                	} else if( xpp.getName().equals("forecast") == true ){
	                		in_forecast_child = true;
	                		break;
	                	} else if( xpp.getName().equals( "observation" ) == true ){
	                		in_observation_child = true;
	                		break;
	                	} else if( xpp.getName().equals( "uv" ) == true ){
	                		in_uv_child = true;
	                		break;
	                	}
	
	                	if( in_forecast_child ) {
	                		if (xpp.getName().equals("area") == true && area == null){
                    			area = xpp.nextText();
	                		} else if (xpp.getName().equals("date") == true && date == null){
	                			// The date is converted from DB date-time form to notice form
	                			// through DateUtil. Unparseable text leaves date null, so a later
	                			// date tag inside the section gets another try because of the date
	                			// == null guard.
	                			String date_text = xpp.nextText();
	                			try {
									date = DateUtil.date2str(DateUtil.str2date(date_text, DateUtil.KIND_DB_DATE_TIME ), DateUtil.KIND_NOTICE_DATE);
								} catch (Exception e) {
									date = null;
								}
	                		} else if (xpp.getName().equals("weather") == true && weather == null){
                    			weather = xpp.nextText(); 
	                		} else if (xpp.getName().equals("icon") == true && icon == null){
                    			icon = xpp.nextText();
	                		}
	                	}
	                	if( in_observation_child ) {
	                		if (xpp.getName().equals("obs_datetime") == true && obsReportTime == null) {
	                			obsReportTime = xpp.nextText();
	                		} else if (xpp.getName().equals("temperature") == true && temperature == null) {
	                			temperature = xpp.nextText();
	                		} else if (xpp.getName().equals("rainfall") == true && rainfall == null) {
	                			rainfall = xpp.nextText();
	                		} else if (xpp.getName().equals("humidity") == true && humidity == null) {
	                			humidity = xpp.nextText();
	                		} else if (xpp.getName().equals("windspeed") == true && windspeed == null){
								windspeed = xpp.nextText();
	                		}
	                	}
	                	if( in_uv_child ) {
	                		if (xpp.getName().equals("uv_index") == true && uv_index == null) {
	                			uv_index = xpp.nextText();
	                		} else if (xpp.getName().equals("uv_level") == true && uv_level == null) {
	                			uv_level = xpp.nextText();
	                		} else if (xpp.getName().equals("uv_level_text") == true && uv_level_text == null) {
	                			uv_level_text = xpp.nextText();
	                		}
	                	}
                	} catch( Exception e ) {
                	}
                	break;

                case XmlPullParser.END_TAG:
                    break;

                case XmlPullParser.END_DOCUMENT:
                    break;

                default:
                    break;
                }

                eventType = xpp.next();
            }

			// Built even when tags were missing, so any field may be null; only a non-200 status
			// or a parser failure outside a tag yields null.
			ret_weather_data = new WeatherDataInfo(
										estimationArea,
                                        area,    // 天気予報対象地域 エリア名
										date,		// 対象時間
										weather,    // 天気
										icon,    // 天気アイコン
										obsReportTime,    // 対象観測時刻
										humidity,    // 湿度
										rainfall,    // 降水量
										temperature,    // 気温
										windspeed,
										uv_index,		// 紫外線指数
										uv_level,		// 紫外線レベル
										uv_level_text	// 紫外線メッセージ
	                                     );
		} catch (Exception e) {
        	return null;
		}

		return ret_weather_data;
	}
	
	/**
	 * Returns the text of the first message element anywhere in the document, whatever its parent.
	 * Returns null when there is none, when the input is null, or when parsing throws, which
	 * includes a message element that has child tags.
	 */
	public String getXmlResultWeatherEndMessage( String xml_param ){
        String message = null;

		// 応答XML解析処理

        // - レスポンスのXMLを解析
        // -- XPull解析準備
        XmlPullParser xpp = Xml.newPullParser();

        try {
			String tmp_param = xml_param.replaceAll("¥r¥n", "");
			xpp.setInput( new ByteArrayInputStream((tmp_param).getBytes() ), "UTF-8" );

			int eventType = xpp.next();
			while( eventType != XmlPullParser.END_DOCUMENT ) {
                switch( eventType ) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                	// 最初のmessageタグの内容を返す
                	if( xpp.getName().equals( "message" ) == true ){
                		return( xpp.nextText() );
                	}
                	break;

                case XmlPullParser.END_TAG:
                    break;

                case XmlPullParser.END_DOCUMENT:
                    break;

                default:
                    break;
                }

                eventType = xpp.next();
			}
        } catch( Exception e ) {
        	message = null;
        }
        
        return( message );
	}

	/**
	 * Builds key/value path pairs in the fixed order developer_id, lat, lon, skipping null values
	 * and putting a slash only between pairs. For example, ("abc", "35.6", null) gives
	 * "developer_id/abc/lat/35.6", and all nulls give "". Values are not encoded.
	 */
	public String makeWeatherParam(String developer_id, String lat, String lon) {
        String param = "";

        // パラメータ作成処理
		if( developer_id != null ){
			param = "developer_id/" + developer_id;
		}
		if( lat != null ){
			if( param.length() != 0 ) {
				param += "/";
			}
			param += "lat/" + lat;
		}
		if( lon != null ) {
			if( param.length() != 0 ){
				param += "/"; 
			}
			param += "lon/" + lon; 
		}

		return( param );
	}
	
	public String commandWeather(String developer_id, String lat, String lon) {
		String result_xml = "";
		String param = makeWeatherParam( developer_id, lat, lon );
		
		// The local branch ignores param and fetches a fixed sample file.
		if(LOCAL_TEST_FLAG){
			//ローカルテスト用
			result_xml = this.issueGetCommand("http://sample.weather-api.example/kanon_weather/sample_api/SAMPLE_PATH_KEY/sample_kanon_weather.xml", "", null);
		} else if( DEV_TEST_FLAG ){
			result_xml = this.issueGetCommand( DEV_URL_WEATHER, param, null );
		} else if( STAGING_TEST_FLAG ){
			result_xml = this.issueGetCommand( STAGING_URL_WEATHER, param, null );
		} else{
			result_xml = this.issueGetCommand( URL_WEATHER, param, null );
		}
		
		// Raw XML for GetXmlResultWeatherData, or null when issueGetCommand failed.
		return( result_xml );
	}
	
	/**
	 * Fetches a fixed message file without parameters; the result is meant for
	 * getXmlResultWeatherEndMessage.
	 */
	public String commandWeatherKanonEnd() {
		String result_xml = "";
		
		result_xml = this.issueGetCommand( "http://message.weather-api.example/kanon/weather/end_message.xml", "", null );
		
		return( result_xml );
	}
}
