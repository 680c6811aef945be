/*
 * Plain data holder for one property record set by the server, with ids, a content category, a
 * sequence number, a type, an update time and a string value. Each field has a getter and a setter
 * that does no checks; unset numbers read as -1, the category and date as null, and the value as
 * an empty string.
 */
package jp.jalravan.moealarm;

import java.util.Date;

public class ServerPropertyObject {
    //; サーバーからpropertyにより設定された値情報

    //; 本アプリのアプリID
    private int mAppId = -1;

    //; コンテンツのカテゴリ種別
    private ContentsPackageObject.CONTENTS_CATEGORY_TYPE mCategory = null;

    //; コンテンツのID
    private int mItemId = -1;

    //; シーケンス番号
    private int mSeq = -1;

    //; サーバー側でのコンテンツの種別
    private int mType = -1;

    //; 更新日時
    private Date mUpdateAt = null;

    //; propertyの中に格納されている文字列
    private String mValue = "";



    public void setAppId(int appId) {
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setCategory(ContentsPackageObject.CONTENTS_CATEGORY_TYPE category) {
        mCategory = category;
    }

    public ContentsPackageObject.CONTENTS_CATEGORY_TYPE getCategory() {
        return mCategory;
    }

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setSeq(int seq) {
        mSeq = seq;
    }

    public int getSeq() {
        return mSeq;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setUpdateAt(Date updateAt) {
        mUpdateAt = updateAt;
    }
    public Date getUpdateAt() {
        return mUpdateAt;
    }

    /**
     * Accepts any value, including null, and getValue returns whatever was set last.
     */
    public void setValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
