/*
 * A serializable holder for one downloadable content package: identity, name and price, sales
 * kind, package file timestamps, collaboration package name, linked voice IDs, and current status.
 * Three of its enums carry explicit numeric codes starting at 1, each with a valueOf(int) that
 * scans values() and returns null for an unknown code. CONTENTS_STATUS has no codes. Both dates
 * can be set from a string, a Date or epoch milliseconds; the millisecond getters need the date to
 * have been set.
 */
package jp.jalravan.moealarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import jp.jalravan.utility.DateUtil;

/**
 * コンテンツパッケージの情報を格納するクラス
 */
public class ContentsPackageObject implements Serializable {
	/**
	 * Changing this makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	// コンテンツのIDに関する情報
	private int mItemId = -1;							// コンテンツの種類(?)ID
	private String mContentsId = null;					// コンテンツのID
    private Date mUpdatedAt = null;						// コンテンツの情報が更新された日時
    
	// コンテンツに関する基本情報
    private String mContentsName = null;				// コンテンツ名
    private String mContentsDesc = null;				// コンテンツ説明文
    /**
     * Stays -1 until setPrice is called.
     */
    private int mPrice = -1;							// コンテンツの値段
    private CONTENTS_TYPE mContentsType = null;			// コンテンツの種類(コスチューム/ボイス)
    private CONTENTS_SALES_TYPE mContentsSalesType = null;	// コンテンツの販売種別
    private String mStampContentsValidPeriod = null;	// スタンプコンテンツの有効期限
    
	// パッケージファイルに関する情報
    private Date mPackageDataUpdatedAt = null;			// コンテンツのパッケージファイルが更新された日時
    private String mUseExpCostumeId = null;				// 着用時のEXPパッケージのコスチュームID
    private String mColaboPackageName = null;			// コラボアプリのパッケージ名
    /**
     * Null until setLinkingVoiceIds receives a non-null string.
     */
    private ArrayList<String> mLikingVoiceIds = null;	// このコスチュームを使用時に表示するボイスIDの配列
    private int mVoiceRate = 0;							// 使用時に表示するボイスを選ぶ確率
    
	// その他の情報
    private CONTENTS_STATUS mContentsStatus = null;		// コンテンツの現在の状態
    /**
     * Thumbnail names default to "" rather than null.
     */
    private String mThumbnail1FileName = "";			// サムネイル1のファイル名
    private String mThumbnail2FileName = "";			// サムネイル2のファイル名
    private boolean mUseFlag = true;					// コンテンツが現在使用されているものかどうか
    
    /**
     * コンテンツ更新時のデータ種別
     */
    public enum CONTENTS_CATEGORY_TYPE {
    	/**
    	 * Codes are separate from ordinals: CONTENTS_NAME has ordinal 0 but index 1.
    	 */
    	CONTENTS_NAME(1),						// コンテンツ名
    	CONTENTS_DESC(2),						// コンテンツ説明文
    	PRICE(3),								// コンテンツの値段
    	THUMBNAIL_1(4),							// サムネイル1のファイル名
    	THUMBNAIL_2(5),							// サムネイル2のファイル名
    	CONTENTS_TYPE(6),						// コンテンツの種類(コスチューム/ボイス)
    	CONTENTS_SALES_TYPE(7),					// コンテンツの販売種別
    	STAMP_CONTENTS_VALID_PERIOD(8),			// スタンプコンテンツの有効期限
    	PACKAGE_FILE(9),						// パッケージファイルのバージョン
    	USE_EXP_COSTUME_ID(10),					// 着用時のEXPパッケージのコスチュームID
    	VOICE_USE_COSTUME_ID(11),				// ボイスコンテンツを利用するコスチュームID
    	COLABO_PACKAGE_NAME(12);				// コラボアプリのパッケージ名
    	
    	private int mIndex;
    	
    	private CONTENTS_CATEGORY_TYPE(int value) {
    		mIndex = value;
    	}
    	
        /**
         * Overloads the built-in valueOf(String). It scans linearly, so 9 gives PACKAGE_FILE,
         * while 0 or 13 give null.
         */
        public static CONTENTS_CATEGORY_TYPE valueOf(int index) {
        	for(CONTENTS_CATEGORY_TYPE num : CONTENTS_CATEGORY_TYPE.values()){
        		if(num.getIndex() == index) return num;
            }
            return null;
        }
        
        public int getIndex(){
        	return mIndex;
        }
    }
    
	/**
	 * コンテンツの種類
	 */
    public enum CONTENTS_TYPE {
    	COSTUME(1),								// コスチューム
    	VOICE(2);								// ボイス
    	
    	private int mIndex;
    	
    	private CONTENTS_TYPE(int value) {
    		mIndex = value;
    	}
    	
        /**
         * 1 gives COSTUME, 2 gives VOICE, and any other code gives null.
         */
        public static CONTENTS_TYPE valueOf(int index) {
        	for(CONTENTS_TYPE num : CONTENTS_TYPE.values()){
        		if(num.getIndex() == index) return num;
            }
            return null;
        }
        
        public int getIndex(){
        	return mIndex;
        }
    }
    
    /**
     * コンテンツの状態種別
     */
    public enum CONTENTS_STATUS {
    	/**
    	 * Carries no numeric code; callers compare these constants directly, as CollaboAppManager
    	 * does.
    	 */
    	NOT_PURCHASED,							// 未購入
    	NOT_DOWNLOAD,							// 購入済みであるがダウンロードされていない状態
    	DOWNLOADED,								// 購入済みでありダウンロードされている状態
    	NOT_INSTALL_COLLABO_APP,				// (コスチュームコンテンツのみ) コラボアプリ未インストール状態
    	WAIT_UPDATE,							// 処理待ち状態
    }
    
	/**
	 * コンテンツの販売種別
	 */
    public enum CONTENTS_SALES_TYPE {
    	PRE_INSTALL(1),							// プリインストールコンテンツ
    	BILLING(2),								// 通常の課金しのみ購入できるコンテンツ
    	PRESENT(3),								// 特別な施策で配布されるコンテンツ
    	FREE_VERSION_PRESENT(4),				// 特別な施策でリリースされた後無料にされたコンテンツ
    	COLLABO(5),								// コラボアプリで配布されたコスチュームコンテンツ
    	STAMP(6);								// スタンプコンテンツ
    	
    	private int mIndex;
    	
    	private CONTENTS_SALES_TYPE(int value) {
    		mIndex = value;
    	}
    	
        /**
         * For example, 5 gives COLLABO and 7 gives null.
         */
        public static CONTENTS_SALES_TYPE valueOf(int index) {
        	for(CONTENTS_SALES_TYPE num : CONTENTS_SALES_TYPE.values()){
        		if(num.getIndex() == index) return num;
            }
            return null;
        }
        
        public int getIndex(){
        	return mIndex;
        }
    }
	
	public void setItemId(int itemId){
		mItemId = itemId;
	}
	
	public int getItemId(){
		return mItemId;
	}
	
    public void setContentsId(String contentsId) {
		mContentsId = contentsId;
	}

	public String getContentsId() {
		return mContentsId;
	}

    /**
     * 更新時間(文字列)のセッター.
     * 
     * @param 更新時間(文字列)
     */
    public void setUpdateAtString(String updatedAt) {
    	// Parses with DateUtil's KIND_DB_DATE_TIME format; the result replaces any earlier value.
    	mUpdatedAt = DateUtil.str2date(updatedAt, DateUtil.KIND_DB_DATE_TIME);
    }
    public void setUpdatedAtDate(Date updatedAt) {
		mUpdatedAt = updatedAt;
	}

    public void setUpdateAtTime(long updatedAt) {
		mUpdatedAt = new Date(updatedAt);
	}

    
    public Date getUpdatedAtDate() {
    	return mUpdatedAt;
	}
    
    /**
     * Throws NullPointerException if no update date has been set yet.
     */
    public long getUpdateAtTime() {
    	return mUpdatedAt.getTime();
	}
	
	
    public void setContentsName(String contentsName) {
        mContentsName = contentsName;
    }

    public String getContentsName() {
        return mContentsName;
    }

    public void setContentsDesc(String contentsDesc) {
        mContentsDesc = contentsDesc;
    }

    public String getContentsDesc() {
        return mContentsDesc;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    public int getPrice() {
        return mPrice;
    }

	public void setContentsType(CONTENTS_TYPE contentsType) {
		mContentsType = contentsType;
	}

	public CONTENTS_TYPE getContentsType() {
		return mContentsType;
	}

	public void setContentsSalesType(CONTENTS_SALES_TYPE contentsSalesType) {
		mContentsSalesType = contentsSalesType;
	}

	public CONTENTS_SALES_TYPE getContentsSalesType() {
		return mContentsSalesType;
	}

	public void setStampContentsValidPeriod(String stampContentsValidPeriod) {
		mStampContentsValidPeriod = stampContentsValidPeriod;
	}

	public String getStampContentsValidPeriod() {
		return mStampContentsValidPeriod;
	}
    
	/**
     * パッケージデータ更新時間(文字列)のセッター.
     * 
     * @param パッケージデータ更新時間(文字列)
     */
    public void setPackageDataUpdatedAtString(String updatedAt) {
    	mPackageDataUpdatedAt = DateUtil.str2date(updatedAt, DateUtil.KIND_DB_DATE_TIME);
    }
    public void setPackageDataUpdatedAtDate(Date packageDataUpdatedAt) {
		mPackageDataUpdatedAt = packageDataUpdatedAt;
	}

    public void setPackageDataUpdatedAtTime(long packageDataUpdatedAt) {
		mPackageDataUpdatedAt = new Date(packageDataUpdatedAt);
	}
    
    public Date getPackageDataUpdatedAtDate() {
    	return mPackageDataUpdatedAt;
	}
    
    public long getPackageDataUpdatedAtTime() {
    	// Throws NullPointerException if no package date has been set yet.
    	return mPackageDataUpdatedAt.getTime();
	}

	public void setUseExpCostumeId(String useExpcostumeId) {
		mUseExpCostumeId = useExpcostumeId;
	}

	public String getUseExpCostumeId() {
		return mUseExpCostumeId;
	}
	
	public void setColaboPackageName(String collaboPackageName){
		mColaboPackageName = collaboPackageName;
	}
	
	public String getColaboPackageName(){
		return mColaboPackageName;
	}

	public String getCollaboAppMarketUrl(){
		// Uses the stored name as is, with none of the lookup or empty check done by
		// CollaboAppManager.getCollaboAppGooglePlayUrl.
		return CollaboAppManager.GOOGLE_PLAY_URL_PREFIX + mColaboPackageName;
	}
	
	public void setContentsStatus(CONTENTS_STATUS contentsStatus) {
		mContentsStatus = contentsStatus;
	}

	public CONTENTS_STATUS getContentsStatus() {
		return mContentsStatus;
	}

	public void setThumbnail1FileName(String fileName){
		mThumbnail1FileName = fileName;
	}
	
	public String getThumbnail1FileName() {
		return mThumbnail1FileName;
	}
	
	public void setThumbnail2FileName(String fileName){
		mThumbnail2FileName = fileName;
	}
	
	public String getThumbnail2FileName() {
		return mThumbnail2FileName;
	}

	public boolean getUseFlag(){
		return mUseFlag;
	}

	public void setUseFlag(boolean usedFlag){
		this.mUseFlag = usedFlag;
	}
	
	public void setLinkingVoiceIds(String linkingVoiceIds){
		// A null argument leaves the existing list untouched; otherwise the list is replaced.
		if(linkingVoiceIds == null) return;
		this.mLikingVoiceIds = new ArrayList<>();
		// Pieces are not trimmed, and String.split drops trailing empties: "a, b," gives "a" and "
		// b".
		String[] strings = linkingVoiceIds.split(",");
		for(String voiceId : strings){
			this.mLikingVoiceIds.add(voiceId);
		}
	}

	public ArrayList<String> getLinkingVoiceIds(){
		// Returns the internal list itself, not a copy, so changes to it affect this object.
		return this.mLikingVoiceIds;
	}
	
	public void setVoiceRate(int rate){
		this.mVoiceRate = rate;
	}
	
	public int getVoiceRate(){
		return this.mVoiceRate;
	}
}
