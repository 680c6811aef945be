/*
 * Parses three kinds of server XML replies with the Android pull parser: a list of items keyed by
 * contents id, one server property, and the first news item of a channel. Each method walks parser
 * events in a loop and reads a recognized child tag with nextText. Values go into local variables,
 * and at the closing item tag they are turned into a result and reset. Child tags are read only
 * after an item tag has been seen (for news, an item inside channel). The item list logs bad
 * fields and goes on, while the property and news parsers return null on any exception.
 */
package jp.jalravan.moealarm;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.jalravan.utility.DateUtil;
import jp.jalravan.utility.GeneralLibrary;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MoeCommunicationXmlParser {
    // ITEM配信一覧取得
    public static LinkedHashMap<String, ContentsPackageObject> GetXmlResultItemData(String source) {

        // LinkedHashMap keeps items in document order; a repeated name replaces the earlier object
        // but keeps its first position.
        LinkedHashMap<String, ContentsPackageObject> resultMap = new LinkedHashMap<>();
        XmlPullParser xml = Xml.newPullParser();
        // Stays true once the first item tag has been seen; until then every field tag is skipped.
        boolean findFlag = false;

        // -1 and null mean "not read yet": an item is stored only if item_id, contents_type and
        // contents_sales_type all got valid values.
        int itemId = -1; /* item_id */
        String contentsId = "";  /* name */
        String updateAtString = ""; /* updated_at */
        String contentsNameString = ""; /* contents_name */
        String contentsDescString = ""; /* contents_desc */
        // price and voice_rate stay -1 when their tag is missing or not a number, but this does
        // not keep the item out of the map.
        int price = -1; /* price */
        ContentsPackageObject.CONTENTS_TYPE contentsType = null; /* contents_type */
        ContentsPackageObject.CONTENTS_SALES_TYPE contentsSalesType = null; /* contents_sales_type */
        String stampValidPeriodString = ""; /* stamp_contents_valid_period */
        String packageDataUpdatedAtString = ""; /* package_data_updated_at */
        String useExpCostumeId = ""; /* use_exp_costume_id */
        String linkingVoiceIds = ""; /* voice_ids */
        int voiceRate = -1; /* voice_rate */
        String collaboPackageName = ""; /* colabo_package_name */

        // 現在地はDocumentの先頭
        try {
            xml.setInput(new ByteArrayInputStream(source.getBytes()), "UTF-8");
            // The loop ends at END_DOCUMENT, or when next() throws; next() is outside the
            // per-event try, so its error reaches the outer catch.
            for (; ; ) {
                //次の要素に進める
                int eventType = xml.next();

                // 1要素分の処理で例外が起きてもログを出して解析を続ける
                try {
                    // An error inside one event, such as a failing enum lookup, is logged here and
                    // the loop moves to the next event, keeping the fields already set.
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        //ドキュメントの終わりまで来たとき
                        break;
                    } else if (eventType == XmlPullParser.START_TAG) {
                        // 開始タグに入った時の処理
                        String tagName = xml.getName();
                        // An opening item tag starts a new record; only item_id is cleared here,
                        // because the other fields were cleared at the previous closing item tag.
                        if (tagName.equals("item")) {
                            // item node対象
                            findFlag = true;

                            // コンテンツ管理ID
                            itemId = -1;
                            continue;
                        }

                        if (!findFlag) {
                            continue;
                        }

                        if (tagName.equals("item_id")) {
                            // コンテンツ管理ID
                            try {
                                // nextText returns the text and moves past the field's closing
                                // tag, so the END_TAG branch never sees closing tags of fields.
                                // For example, "12" gives itemId 12, while "x" throws, is caught
                                // and gives -1.
                                String strTmp = xml.nextText();
                                if (strTmp != null) {
                                    itemId = Integer.valueOf(strTmp);
                                } else {
                                    itemId = -1;
                                }
                            } catch (Exception e) {
                                // 取得できない場合は無効なIDとする
                                itemId = -1;
                                GeneralLibrary.debugLog(e.toString());
                            }
                        } else if (tagName.equals("name")) {
                            // コンテンツID
                            contentsId = xml.nextText();
                        } else if (tagName.equals("updated_at")) {
                            // サーバ側更新日
                            updateAtString = xml.nextText();
                        } else if (tagName.equals("contents_name")) {
                            // コンテンツ名
                            contentsNameString = xml.nextText();
                        } else if (tagName.equals("contents_desc")) {
                            // コンテンツ説明文
                            contentsDescString = xml.nextText();
                        } else if (tagName.equals("price")) {
                            // 金額
                            price = convString2Int(xml.nextText());
                        } else if (tagName.equals("contents_type")) {
                            // 種別
                            String contentsTypeString = xml.nextText();
                            // convString2Int is used only as a validity test: "3" passes and is
                            // parsed again for valueOf. "abc", empty text or "-1" all give null,
                            // since -1 is also the failure value.
                            int contentsTypeInt = convString2Int(contentsTypeString);
                            if (contentsTypeInt != -1) {
                                contentsType = ContentsPackageObject.CONTENTS_TYPE.valueOf(Integer.valueOf(contentsTypeString));
                            } else {
                                contentsType = null;
                            }
                        } else if (tagName.equals("contents_sales_type")) {
                            // 販売種別
                            String contentsSalesTypeString = xml.nextText();
                            // Same test as contents_type; a failure leaves contentsSalesType null,
                            // which keeps the item out of the map.
                            int contentsSalesTypeInt = convString2Int(contentsSalesTypeString);
                            if (contentsSalesTypeInt != -1) {
                                contentsSalesType = ContentsPackageObject.CONTENTS_SALES_TYPE.valueOf(Integer.valueOf(contentsSalesTypeString));
                            } else {
                                contentsSalesType = null;
                            }
                        } else if (tagName.equals("stamp_contents_valid_period")) {
                            //スタンプ有効期間
                            stampValidPeriodString = xml.nextText();
                        } else if (tagName.equals("package_data_updated_at")) {
                            // パッケージ更新日
                            packageDataUpdatedAtString = xml.nextText();
                        } else if (tagName.equals("use_exp_costume_id")) {
                            // パッケージに紐付く体験用衣装ID
                            useExpCostumeId = xml.nextText();
                        } else if (tagName.equals("voice_ids")) {
                            // 連動する音声ID
                            linkingVoiceIds = xml.nextText();
                        } else if (tagName.equals("voice_rate")) {
                            // 音声レート
                            voiceRate = convString2Int(xml.nextText());
                        } else if (tagName.equals("colabo_package_name")) {
                            // コラボパッケージ名
                            collaboPackageName = xml.nextText();
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Closing tags before the first item are ignored.
                        if (!findFlag) {
                            continue;
                        }

                        // Example: item_id 5, name "a", contents_type 1 and contents_sales_type 2
                        // give an object stored under "a". A missing or bad contents_type drops
                        // the whole item.
                        if (xml.getName().equals("item")) {
                            // Items without a usable item_id, contents_type or contents_sales_type
                            // are not stored; the working values are reset below either way.
                            if (itemId != -1 && contentsType != null && contentsSalesType != null) {
                                // デバッグログに１アイテム分出力
                                GeneralLibrary.debugLog(contentsId);
                                GeneralLibrary.debugLog(updateAtString);
                                GeneralLibrary.debugLog(contentsNameString);
                                GeneralLibrary.debugLog(contentsDescString);
                                GeneralLibrary.debugLog(String.valueOf(price));
                                GeneralLibrary.debugLog(contentsType.toString());
                                GeneralLibrary.debugLog(contentsSalesType.toString());
                                GeneralLibrary.debugLog(stampValidPeriodString);
                                GeneralLibrary.debugLog(packageDataUpdatedAtString);
                                GeneralLibrary.debugLog(useExpCostumeId);
                                GeneralLibrary.debugLog(linkingVoiceIds);
                                GeneralLibrary.debugLog(String.valueOf(voiceRate));
                                GeneralLibrary.debugLog(collaboPackageName);

                                ContentsPackageObject contentsPackage = new ContentsPackageObject();
                                contentsPackage.setItemId(itemId);  /* コンテンツ管理ID */
                                contentsPackage.setContentsId(contentsId); /* コンテンツID */
                                contentsPackage.setUpdateAtString(updateAtString); /* サーバ側更新日 */
                                contentsPackage.setContentsName(contentsNameString); /* コンテンツ名 */
                                contentsPackage.setContentsDesc(contentsDescString); /* コンテンツ説明文 */
                                contentsPackage.setPrice(price); /* 金額 */
                                contentsPackage.setContentsType(contentsType); /* 種別 */
                                contentsPackage.setContentsSalesType(contentsSalesType); /* 販売種別 */
                                contentsPackage.setStampContentsValidPeriod(stampValidPeriodString); /* スタンプ有効期間 */
                                contentsPackage.setPackageDataUpdatedAtString(packageDataUpdatedAtString); /* パッケージ更新日 */
                                contentsPackage.setUseExpCostumeId(useExpCostumeId); /* パッケージに紐付く体験用衣装ID */
                                contentsPackage.setLinkingVoiceIds(linkingVoiceIds); /* 連動する音声ID */
                                contentsPackage.setVoiceRate(voiceRate); /* 音声レート */
                                contentsPackage.setColaboPackageName(collaboPackageName); /* コラボパッケージ名 */

                                // The key is contentsId, which is "" when the item had no name
                                // tag; a later item with the same key overwrites this one.
                                resultMap.put(contentsId, contentsPackage);
                            }

                            itemId = -1;
                            contentsId = "";
                            updateAtString = "";
                            contentsNameString = "";
                            contentsDescString = "";
                            price = -1;
                            contentsType = null;
                            contentsSalesType = null;
                            stampValidPeriodString = "";
                            packageDataUpdatedAtString = "";
                            useExpCostumeId = "";
                            linkingVoiceIds = "";
                            voiceRate = -1;
                            collaboPackageName = "";
                        }
                    }
                } catch (Exception e) {
                    GeneralLibrary.debugLog(e.toString());
                }
            }
        } catch (XmlPullParserException e) {
            GeneralLibrary.debugLog(e.toString());
        } catch (IOException e) {
            GeneralLibrary.debugLog(e.toString());
        }

        // Returned even when the parser stopped early, so callers get the items completed before
        // the error.
        return resultMap;
    }

    /**
     * Turns text into an int, giving -1 for null or non-numeric text, so a literal "-1" looks the
     * same as a failure. For example, "500" gives 500, while " 5" gives -1 because Integer.valueOf
     * does not trim.
     */
    private static int convString2Int(String string_value) {
        if (string_value == null) {
            return -1;
        }
        try {
            return Integer.valueOf(string_value);
        } catch (NumberFormatException e) {
            GeneralLibrary.debugLog(e.toString());
        }
        return -1;
    }

    // プロパティ情報取得
    public static ServerPropertyObject GetXmlResultPropertyData(String source) {

        XmlPullParser xml = Xml.newPullParser();
        boolean findFlag = false;
        // Only this one object is returned. Each valid item writes into it, so with several items
        // it holds the last valid one; with none it stays as newly constructed.
        ServerPropertyObject property = new ServerPropertyObject();

        // itemId -1 means no valid id; category, type and seq default to 0 when their tag is
        // missing.
        int itemId = -1; /* item_id */
        int category = 0; /* category */
        int type = 0; /* type */
        int seq = 0; /* seq */
        String updateAtString = ""; /* updated_at */
        String value = ""; /* value */

        // 現在地はDocumentの先頭
        try {
            xml.setInput(new ByteArrayInputStream(source.getBytes()), "UTF-8");
            // There is no per-event catch here: any exception, such as a non-numeric seq, ends
            // parsing and the method returns null.
            for (; ; ) {
                //次の要素に進める
                int eventType = xml.next();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    //ドキュメントの終わりまで来たとき
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    // 開始タグに入った時の処理
                    String tagName = xml.getName();
                    if (tagName.equals("item")) {
                        // item node対象
                        findFlag = true;

                        // コンテンツ管理ID
                        itemId = -1;

                        continue;
                    }
                    if (!findFlag) {
                        continue;
                    }

                    if (tagName.equals("item_id")) {
                        // コンテンツ管理ID
                        String strTmp = xml.nextText();
                        if (strTmp != null) {
                            itemId = Integer.valueOf(strTmp);
                        } else {
                            itemId = -1;
                        }
                    } else if (tagName.equals("category")) {
                        // Propertyカテゴリ
                        String strTmp = xml.nextText();
                        if (strTmp != null) {
                            category = Integer.valueOf(strTmp);
                        } else {
                            category = 0;
                        }
                    } else if (tagName.equals("type")) {
                        // Property種別
                        String strTmp = xml.nextText();
                        if (strTmp != null) {
                            type = Integer.valueOf(strTmp);
                        } else {
                            type = 0;
                        }
                    } else if (tagName.equals("seq")) {
                        // シーケンス
                        String strTmp = xml.nextText();
                        if (strTmp != null) {
                            seq = Integer.valueOf(strTmp);
                        } else {
                            seq = 0;
                        }
                    } else if (tagName.equals("value")) {
                        // 値
                        value = xml.nextText();
                    } else if (tagName.equals("updated_at")) {
                        // サーバ側更新日
                        updateAtString = xml.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (!findFlag) {
                        continue;
                    }

                    if (xml.getName().equals("item")) {
                        // Items without an item_id are not written into the property, but they
                        // still reset the working values.
                        if (itemId != -1) {
                            // デバッグログに１アイテム分出力
                            GeneralLibrary.debugLog(String.valueOf(itemId));
                            GeneralLibrary.debugLog(String.valueOf(category));
                            GeneralLibrary.debugLog(String.valueOf(type));
                            GeneralLibrary.debugLog(String.valueOf(seq));
                            GeneralLibrary.debugLog(value);
                            GeneralLibrary.debugLog(updateAtString);

                            property.setCategory(ContentsPackageObject.CONTENTS_CATEGORY_TYPE.valueOf(category));    /* カテゴリ */
                            property.setItemId(itemId);  /* コンテンツ管理ID */
                            property.setSeq(seq); /* シーケンス */
                            property.setType(type); /* 種別 */
                            // updated_at is parsed with the DB date-time pattern; an item without
                            // that tag passes "".
                            property.setUpdateAt(DateUtil.str2date(updateAtString, DateUtil.KIND_DB_DATE_TIME)); /* サーバ側更新日 */
                            property.setValue(value); /* 値 */
                        }

                        // Reset so a following item cannot inherit this item's values.
                        itemId = -1;
                        category = 0;
                        type = 0;
                        seq = 0;
                        value = "";
                        updateAtString = "";
                    }
                }
            }
        } catch (Exception e) {
            GeneralLibrary.debugLog(e.toString());
            return null;
        }
        return property;
    }

    // 新着情報取得
    public static ArrayList<String> GetXmlResultNews(String source) {

        // Only the first item inside channel is read. Missing tags leave "" in their slot, a
        // channel without items gives four empty strings, and any exception gives null.
        XmlPullParser xml = Xml.newPullParser();
        boolean inItem = false;
        boolean inChannel = false;
        String title = "";
        String titleJp = "";
        String titleEn = "";
        String link = "";

        ArrayList<String> resultArray = new ArrayList<>();

        // 現在地はDocumentの先頭
        try {
            xml.setInput(new ByteArrayInputStream(source.getBytes()), "UTF-8");
            for (; ; ) {
                //次の要素に進める
                int eventType = xml.next();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    //ドキュメントの終わりまで来たとき
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    // 開始タグに入った時の処理
                    String tagName = xml.getName();
                    // Nothing is read until a channel tag opens; tags outside it are skipped.
                    if (tagName.equals("channel")) {
                        inChannel = true;
                        continue;
                    }

                    if (inChannel) {
                        if (tagName.equals("item")) {
                            // item node対象
                            inItem = true;

                            continue;
                        }
                    } else {
                        continue;
                    }

                    // Field tags count only after the item tag inside channel, so a title directly
                    // under channel is ignored.
                    if (inItem) {
                        // The four checks are separate ifs, but a tag name can match at most one
                        // of them.
                        if (tagName.equals("title")) {
                            title = xml.nextText();
                        }
                        if (tagName.equals("titleJP")) {
                            titleJp = xml.nextText();
                        }
                        if (tagName.equals("titleEN")) {
                            titleEn = xml.nextText();
                        }
                        if (tagName.equals("link")) {
                            link = xml.nextText();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Closing tags before channel opens are ignored.
                    if (!inChannel) {
                        continue;
                    }

                    // The end tag of the first item stops parsing, so only the first item is read.
                    if (inItem == true && xml.getName().equals("item")) {
                        break;
                    }
                    xml.getName().equals("channel");
                }
            }
        } catch (Exception e) {
            GeneralLibrary.debugLog(e.toString());
            return null;
        }

        // Index 0 to 3 hold title, titleJP, titleEN and link, in that order.
        resultArray.add(title);
        resultArray.add(titleJp);
        resultArray.add(titleEn);
        resultArray.add(link);
        return resultArray;
    }
}
