package jp.jalravan.moealarm;

public class VoicePartsObject {
	public static enum VOICE_TYPE {
		ONLY_BROTHER,		// お兄ちゃんのボイスのみ
		BROTHER_SISTER,		// 両方ある
	}

	// 表情種別
	private String expressionKind;

	// 男の時のボイスファイル名
	private String bVoiceFileName;

	// 女の時のボイスファイル名(無ければ空)
	private String sVoiceFileName;

	// ボイス種別
	private VOICE_TYPE voiceType = null;

	// ファイル名
	private String fileDest;

	public VoicePartsObject(String bVoiceFileName, String sVoiceFileName, String fileDest, String expressionKind){
		this.bVoiceFileName = bVoiceFileName;
		this.sVoiceFileName = sVoiceFileName;
		this.fileDest = fileDest;
		this.expressionKind = expressionKind;

		this.voiceType = VOICE_TYPE.BROTHER_SISTER;
		// An empty female file name marks the voice brother-only. sVoiceFileName must not be null,
		// since equals is called on it.
		if(sVoiceFileName.equals("")){
			this.voiceType = VOICE_TYPE.ONLY_BROTHER;
		}
	}

	/**
	 * 要求がきたボイスファイル名を返す
	 *
	 * @param userGender
	 * @return
	 */
	public String getVoiceFileName(SettingManager.USER_GENDER userGender){
		// Any value other than MAN, null included, gets the female file when there is one, else
		// falls back to the male file.
		if(userGender == SettingManager.USER_GENDER.MAN){
			return this.bVoiceFileName;
		}else{
			if(this.voiceType == VOICE_TYPE.BROTHER_SISTER){
				return this.sVoiceFileName;
			}else{
				return this.bVoiceFileName;
			}
		}

	}

	/**
	 * 要求がきたファイル名を返す
	 * @param userGender
	 * @return
	 */
	public String getFileDest(SettingManager.USER_GENDER userGender){
		if(userGender == SettingManager.USER_GENDER.MAN){
			return this.fileDest;
		}else{
			if(this.voiceType == VOICE_TYPE.BROTHER_SISTER){
				// replaceAll takes a regex. This pattern has no special characters, so it matches
				// literally.
				return this.fileDest.replaceAll("おにー", "おねー");			// 表記
			}else{
				return this.fileDest;
			}
		}
	}

	/**
	 * 表情種別を返す
	 *
	 * @return
	 */
	public String getExpressionKind(){
		return expressionKind;
	}

	/**
	 * このボイスの種別を返す
	 *
	 * @return
	 */
	public VOICE_TYPE getVoiceType(){
		return this.voiceType;
	}
}
