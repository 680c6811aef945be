/*
 * Holds one weather snapshot built from raw strings: area names, a forecast with comma-separated
 * icon ids, observed temperature, humidity, rainfall and wind speed, and a UV index and level. The
 * constructor stores the strings, splits the icon ids and maps the UV level string to a bar-level
 * constant. It then calls calcWeatherVoiceLevel, which parses each observed value and buckets it
 * into voice-level constants, and into bar-level constants for rain and wind. Callers read the
 * results through getters or through getWeatherVoiceLevel, which picks a voice level by weather
 * kind. A value that fails to parse leaves its level null rather than throwing.
 */
package jp.jalravan.moealarm;

import java.util.Date;

import jp.jalravan.moealarm.GeneralManager.WEATHER_BAR_LEVEL;
import jp.jalravan.moealarm.GeneralManager.WEATHER_KIND;
import jp.jalravan.moealarm.GeneralManager.WEATHER_VOICE_LEVEL;

public class WeatherDataInfo {

	//answerパラメータ
	private String estimationArea		= null;
	// forecastパラメータ
	private String forecastArea			= null;
	private String forecastDatetime		= null;
	private String forecastWeather		= null;
	/**
	 * Never null after construction and always holds at least one element, though that element can
	 * be null when no id string was given.
	 */
	private String[] forecastIconIds	= null;

	//obsパラメータ
	private String obsDatetime		= null;
	private String obsTemperature	= null;
	/**
	 * Voice and bar levels are set once by calcWeatherVoiceLevel and stay null when the source
	 * string is missing, unparseable or outside every range.
	 */
	private WEATHER_VOICE_LEVEL	  obsTemperatureVoiceLevel	= null;
	private String obsHumidity		= null;
	private WEATHER_VOICE_LEVEL	  obsHumidityVoiceLevel	= null;
	private String obsRainfall		= null;
	private WEATHER_VOICE_LEVEL	  obsRainfallVoiceLevel	= null;
	private WEATHER_BAR_LEVEL	  obsRainfallBarLevel = null;
	private String obsWindspeed		= null;
	private WEATHER_VOICE_LEVEL	  obsWindspeedVoiceLevel	= null;
	private WEATHER_BAR_LEVEL	  obsWindspeedBarLevel	= null;

	//紫外線
	private String uvIndex		= null;
	private WEATHER_VOICE_LEVEL	  uvVoiceLevel	= null;
	/**
	 * Taken from the constructor's uvlevel argument by ordinal, independently of uvIndex.
	 */
	private WEATHER_BAR_LEVEL	uvLevel		= null;
	private String uvLevelDescription			= null;

	//アップデートされたとき
	private Date updateDate = null;

	/**
	 * True only when the icon id string split into more than one element.
	 */
	private boolean forecastChangeFlag;

	public WeatherDataInfo(
			String estimationArea,
			String forecastArea,
			String forecastDatetime,
			String forecastWeather,
			String forecastIconIds,
			String obsDatetime,
			String obsHumidity,
			String obsRainfall,
			String obsTemperature,
			String obsWindspeed,
			String uvindex,
			String uvlevel,
			String uvleveldescription
			) {
		// Records when this object was built, not the observation or forecast time.
		updateDate = new Date();
		this.estimationArea  = estimationArea;
		this.forecastArea  = forecastArea;
		this.forecastDatetime  = forecastDatetime;
		this.forecastWeather  = forecastWeather;
		try {
			// A null argument makes split throw; the catch leaves the array null so the fallback
			// below handles it.
			this.forecastIconIds  = forecastIconIds.split(",");
		} catch (NullPointerException e) {
		}
		// A string made only of commas splits to an empty array, so it is kept whole as a single
		// element; a null input becomes a one-element array holding null.
		if(this.forecastIconIds == null || this.forecastIconIds.length == 0) {
			this.forecastIconIds = new String[] { forecastIconIds };
		}

		this.forecastChangeFlag = true;
		// For example "100,200" gives two ids and a true flag, while "100" gives one id and a
		// false flag.
		if(this.forecastIconIds.length == 1) {
			this.forecastChangeFlag = false;
		}

		this.obsDatetime = obsDatetime;
		this.obsHumidity = obsHumidity;
		this.obsRainfall = obsRainfall;
		this.obsTemperature = obsTemperature;
		this.obsWindspeed = obsWindspeed;

		this.uvIndex = uvindex;

		try {
			// The number picks a constant by ordinal, so "2" selects the third WEATHER_BAR_LEVEL
			// constant; a non-numeric or out-of-range value leaves uvLevel null.
			this.uvLevel = WEATHER_BAR_LEVEL.values()[Integer.valueOf(uvlevel)];
		} catch (Exception e) {
			//ignore
		}
		this.uvLevelDescription = uvleveldescription;

		//音声レベルを計算
		calcWeatherVoiceLevel();
	}

	/**
	 * 各オブジェクトから音声読み上げで使用する天気ステージ情報を計算する。
	 */
	private void calcWeatherVoiceLevel(){
		try {
			// Five-degree bands: 12.3 falls in 10–15 and gives LITTLE_LOW, and anything below 5
			// gives VERY_LOW.
			float v = Float.valueOf(this.obsTemperature);
			if(v < 5.0){
				this.obsTemperatureVoiceLevel = WEATHER_VOICE_LEVEL.VERY_LOW;
			}
			else if(v >= 5.0 &&  v < 10.0){
				this.obsTemperatureVoiceLevel = WEATHER_VOICE_LEVEL.LOW;
			}
			else if(v >= 10.0 &&  v < 15.0){
				this.obsTemperatureVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_LOW;
			}
			else if(v >= 15.0 &&  v < 20.0){
				this.obsTemperatureVoiceLevel = WEATHER_VOICE_LEVEL.MIDDLE;
			}
			else if(v >= 20.0 &&  v < 25.0){
				this.obsTemperatureVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_HIGH;
			}
			else if(v >= 25.0 &&  v < 30.0){
				this.obsTemperatureVoiceLevel = WEATHER_VOICE_LEVEL.HIGH;
			}
			else if(v >= 30.0){
				this.obsTemperatureVoiceLevel = WEATHER_VOICE_LEVEL.VERY_HIGH;
			}
		} catch (Exception e) {
			// On a parse failure the displayed temperature becomes "--", so getObsTemperature
			// never returns the unparseable text.
			this.obsTemperature = "--";
		}
		try {
			// Bands are uneven: 50 gives MIDDLE, while 42 gives LITTLE_LOW. A value below 0 or
			// above 100 parses but matches no branch, so the level stays null and the string is
			// kept.
			float v = Float.valueOf(this.obsHumidity);
			if(v >= 0.0 && v < 20.00){
				this.obsHumidityVoiceLevel = WEATHER_VOICE_LEVEL.VERY_LOW;
			}
			else if(v >= 20.0 && v < 40.0){
				this.obsHumidityVoiceLevel = WEATHER_VOICE_LEVEL.LOW;
			}
			else if(v >= 40.0 && v < 45.0){
				this.obsHumidityVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_LOW;
			}
			else if(v >= 45.0 && v < 55.0){
				this.obsHumidityVoiceLevel = WEATHER_VOICE_LEVEL.MIDDLE;
			}
			else if(v >= 55.0 && v < 60.0){
				this.obsHumidityVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_HIGH;
			}
			else if(v >= 60.0 && v < 80.0){
				this.obsHumidityVoiceLevel = WEATHER_VOICE_LEVEL.HIGH;
			}
			else if(v >= 80.00 && v <= 100.0){
				this.obsHumidityVoiceLevel = WEATHER_VOICE_LEVEL.VERY_HIGH;
			}
		} catch (Exception e) {
			this.obsHumidity = "--";
		}

		try {
			// Exactly 0 gets LEVEL_0 while 0.2 gets LEVEL_1, and the three voice bands from 1.6 to
			// 8.0 share LEVEL_3. A negative or unparseable value leaves both levels null and the
			// string unchanged.
			float v = Float.valueOf(this.obsWindspeed);
			if(v >= 0.0 && v < 0.3){
				this.obsWindspeedVoiceLevel = WEATHER_VOICE_LEVEL.VERY_LOW;
				this.obsWindspeedBarLevel = WEATHER_BAR_LEVEL.LEVEL_1;
				if(v == 0) {
					this.obsWindspeedBarLevel = WEATHER_BAR_LEVEL.LEVEL_0;
				}
			}
			else if(v >= 0.3 && v < 1.6){
				this.obsWindspeedVoiceLevel = WEATHER_VOICE_LEVEL.LOW;
				this.obsWindspeedBarLevel = WEATHER_BAR_LEVEL.LEVEL_2;
			}
			else if(v >= 1.6 && v < 3.4){
				this.obsWindspeedVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_LOW;
				this.obsWindspeedBarLevel = WEATHER_BAR_LEVEL.LEVEL_3;
			}
			else if(v >= 3.4 && v < 5.5){
				this.obsWindspeedVoiceLevel = WEATHER_VOICE_LEVEL.MIDDLE;
				this.obsWindspeedBarLevel = WEATHER_BAR_LEVEL.LEVEL_3;
			}
			else if(v >= 5.5 && v < 8.0){
				this.obsWindspeedVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_HIGH;
				this.obsWindspeedBarLevel = WEATHER_BAR_LEVEL.LEVEL_3;
			}
			else if(v >= 8.0 && v < 10.8){
				this.obsWindspeedVoiceLevel = WEATHER_VOICE_LEVEL.HIGH;
				this.obsWindspeedBarLevel = WEATHER_BAR_LEVEL.LEVEL_4;
			}
			else if(v >= 10.8){
				this.obsWindspeedVoiceLevel = WEATHER_VOICE_LEVEL.VERY_HIGH;
				this.obsWindspeedBarLevel = WEATHER_BAR_LEVEL.LEVEL_5;
			}
		} catch (Exception e) {

		}

		try {
			float v = Float.valueOf(this.obsRainfall);
			// Only an exact 0.0 gives LEVEL_0; 0.5 gives LOW and LEVEL_1, and 12 gives LITTLE_HIGH
			// and LEVEL_3. A negative value matches no branch.
			if(v == 0.0){
				this.obsRainfallVoiceLevel = WEATHER_VOICE_LEVEL.VERY_LOW;
				this.obsRainfallBarLevel = WEATHER_BAR_LEVEL.LEVEL_0;
			}
			else if(v > 0.0 && v < 1.0){
				this.obsRainfallVoiceLevel = WEATHER_VOICE_LEVEL.LOW;
				this.obsRainfallBarLevel = WEATHER_BAR_LEVEL.LEVEL_1;
			}
			else if(v >= 1.0 && v < 5.0){
				this.obsRainfallVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_LOW;
				this.obsRainfallBarLevel = WEATHER_BAR_LEVEL.LEVEL_2;
			}
			else if(v >= 5.0 && v < 10.0){
				this.obsRainfallVoiceLevel = WEATHER_VOICE_LEVEL.MIDDLE;
				this.obsRainfallBarLevel = WEATHER_BAR_LEVEL.LEVEL_3;
			}
			else if(v >= 10.0 && v < 20.0){
				this.obsRainfallVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_HIGH;
				this.obsRainfallBarLevel = WEATHER_BAR_LEVEL.LEVEL_3;
			}
			else if(v >= 20.0 && v < 30.0){
				this.obsRainfallVoiceLevel = WEATHER_VOICE_LEVEL.HIGH;
				this.obsRainfallBarLevel = WEATHER_BAR_LEVEL.LEVEL_4;
			}
			else if(v >= 30.0){
				this.obsRainfallVoiceLevel = WEATHER_VOICE_LEVEL.VERY_HIGH;
				this.obsRainfallBarLevel = WEATHER_BAR_LEVEL.LEVEL_5;
			}
		} catch (Exception e) {

		}

		//UV
		try {
			// Integer parsing means a decimal such as "3.5" throws and falls to the catch; a value
			// above 11 or below 0 leaves the level null.
			int uvindex = Integer.valueOf(this.uvIndex);
			if(uvindex == 0 ||uvindex == 1 ) {
				this.uvVoiceLevel = WEATHER_VOICE_LEVEL.VERY_LOW;
			}
			else if(uvindex == 2) {
				this.uvVoiceLevel = WEATHER_VOICE_LEVEL.LOW;
			}
			else if(uvindex == 3) {
				this.uvVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_LOW;
			}
			else if(uvindex >= 4 &&  uvindex <= 5) {
				this.uvVoiceLevel = WEATHER_VOICE_LEVEL.MIDDLE;
			}
			else if(uvindex >= 6 &&  uvindex <= 7) {
				this.uvVoiceLevel = WEATHER_VOICE_LEVEL.LITTLE_HIGH;
			}
			else if(uvindex >= 8 &&  uvindex <= 9) {
				this.uvVoiceLevel = WEATHER_VOICE_LEVEL.HIGH;
			}
			else if(uvindex >= 10 &&  uvindex <=11) {
				this.uvVoiceLevel = WEATHER_VOICE_LEVEL.VERY_HIGH;
			}
		} catch (Exception e) {
			// A "-" index is read as no UV and mapped to VERY_LOW; any other unparseable text
			// leaves the level null.
			if("-".equals(this.uvIndex)) {
				this.uvVoiceLevel = WEATHER_VOICE_LEVEL.VERY_LOW;
			}
		}
	}

	/**
	 * forecastのIconIdsが複数存在するかを返す。
	 */
	public boolean getForecastChangeFlag() {
		return this.forecastChangeFlag;
	}

	// WEATHER_VOICE_LEVEL で天気の強さを渡す
	public WEATHER_VOICE_LEVEL getWeatherVoiceLevel(WEATHER_KIND kind) {
		// MIDDLE is returned only for kinds not listed below; a listed kind returns its field as
		// is, which can be null.
		WEATHER_VOICE_LEVEL ret = WEATHER_VOICE_LEVEL.MIDDLE;
		switch (kind) {
		case HUMIDITY:
			ret = this.obsHumidityVoiceLevel;
			break;
		case RAINFALL:
			ret = this.obsRainfallVoiceLevel;
			break;
		case TEMP:
			ret = this.obsTemperatureVoiceLevel;
			break;
		case UV:
			ret = this.uvVoiceLevel;
			break;
		case WIND_SPEED:
			ret = this.obsWindspeedVoiceLevel;
			break;
		default:
			break;
		}
		return ret;
	}

	//それぞれのパーシング済み情報を返す

	public String getEstimationArea() {
		return this.estimationArea;
	}
	public String getForecastArea() {
		return this.forecastArea;
	}
	public String getForecastDatetime() {
		return this.forecastDatetime;
	}
	public String getForecastWeather() {
		return this.forecastWeather;
	}
	public String[] getForecastIconIds() {
		// Returns the stored array itself, so changes made by a caller are seen by this object.
		return this.forecastIconIds;
	}
	public String getObsDatetime() {
		return this.obsDatetime;
	}
	public String getObsHumidity() {
		return this.obsHumidity;
	}
	public WEATHER_VOICE_LEVEL getObsHumidityVoiceLevel() {
		return this.obsHumidityVoiceLevel;
	}

	public String getObsRainfall() {
		return this.obsRainfall;
	}
	public WEATHER_VOICE_LEVEL getObsRainfallVoiceLevel() {
		return this.obsRainfallVoiceLevel;
	}
	public WEATHER_BAR_LEVEL getObsRainfallBarLevel() {
		return this.obsRainfallBarLevel;
	}
	public String getObsTemperature() {
		return this.obsTemperature;
	}
	public WEATHER_VOICE_LEVEL getObsTemperatureLevel() {
		// Returns the temperature voice level, despite the shorter getter name.
		return this.obsTemperatureVoiceLevel;
	}
	public String getObsWindspeed() {
		return this.obsWindspeed;
	}
	public WEATHER_VOICE_LEVEL getObsWindspeedVoiceLevel() {
		return this.obsWindspeedVoiceLevel;
	}
	public WEATHER_BAR_LEVEL getObsWindspeedBarLevel() {
		return this.obsWindspeedBarLevel;
	}
	public String getUvIndex() {
		return this.uvIndex;
	}
	public WEATHER_VOICE_LEVEL getUvVoiceLevel() {
		return this.uvVoiceLevel;
	}
	public WEATHER_BAR_LEVEL getUvLevel() {
		// Reflects the constructor's uvlevel argument, not a bucket of uvIndex.
		return this.uvLevel;
	}
	public String getUvLevelDescription() {
		return this.uvLevelDescription;
	}




	//アップデートの時間
	public Date getUpdateDate() {
		// Construction time of this snapshot.
		return this.updateDate;
	}

}
