/*
 * Pulls parts out of XML built from dict, array, key, string and integer tags, reading from an
 * Android XML resource, a file path, or an XML string passed in. An instance (shared via
 * getInstance or new via getInstanceObject) holds the source and the arrayKeys list, and each
 * public reader uses that source only when its xmlString argument is "". getDict and getAry record
 * pull-parser events as "eventType<:>value" strings, and xmlCreate turns them back into standalone
 * XML strings that can be fed back as xmlString to search deeper. getDictDetail walks to the value
 * that follows a key and returns it as text, which the getDictTo* methods then convert.
 */
package jp.jalravan.utility;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlDataCreate{

	/**
	 * Shared by every caller of getInstance, so a source set through one caller is the source all
	 * of them read; getInstanceObject gives an instance with its own settings.
	 */
	private static final XmlDataCreate instance = new XmlDataCreate();
	
	/** リソースID */
	private int res_id = 0;
	
	/** リソースファイルパス */
	private String xmlFilePath = "";
	
	/** 強制的にArrayとして使うキー */
	private String[] arrayKeys = null;
	
	/** toStringでString型を指定する時のModeの内部パラメータ値 */
	private static final int CastToString = 0;
	
	/** toIntでInt型を指定する時のModeの内部パラメータ値 */
	private static final int CastToInt = 1;
	
	/** toArrayでString型のArrayを指定する時のModeの内部パラメータ値 */
	private static final int CastToArrayString = 2;
	
	public static synchronized XmlDataCreate getInstance(){
		return instance;
	}

	public static XmlDataCreate getInstanceObject(){
		return new XmlDataCreate();
	}

	/**
	 * Clearing the path here, and the id in setXmlFilePath, keeps only one source set at a time;
	 * getXmlParser tests res_id first, and 0 means no resource.
	 */
	public void setXmlResourcesId(int res_id){
		this.res_id = res_id;
		xmlFilePath = "";
	}

	public void setXmlFilePath(String filePath){
		this.res_id = 0;
		xmlFilePath = filePath;
	}
	
	/**
	 * Keys listed here make getDictDetail read the key's value as an array of string elements
	 * instead of looking at the tag that follows.
	 */
	public void setTargetKeys(String[] keys){
		arrayKeys = keys;
	}
	
	public int getXmlResourcesId(){
		return res_id;
	}

	/**
	 * リソースIDまたはファイルパスからパーサーを生成する。どちらも未指定の場合はnull
	 */
	private XmlPullParser getXmlParser(Context context){
		
		XmlPullParser xmlPullParser = null;
		
		// With neither source set the method returns null, and every public reader then returns an
		// empty result.
		if(res_id != 0){
			// リソースIDが指定された時はそのIDを、ファイルパスの指定がある時はそのファイルからデータを抽出する
			xmlPullParser = context.getResources().getXml(res_id);
		}else if(!xmlFilePath.equals("")){
			File file = new File(xmlFilePath);
			try{
				FileInputStream fileInputStream = new FileInputStream(file);
				xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(fileInputStream , "UTF-8");
			}catch(FileNotFoundException fe){
				// A missing file or a parser that rejects the stream gives null, so callers treat
				// it like an unset source.
				return null;
			}catch(XmlPullParserException pe){
				return null;
			}
		}
		
		return xmlPullParser;
	}
	
	/**
	 * パーサーが読んでいるリソースまたはファイルを閉じる
	 */
	private void closeXmlParser(XmlPullParser xmlPullParser){
		// XmlResourceParser and the parser of Xml.newPullParser both close their input.
		if(xmlPullParser instanceof AutoCloseable){
			try {
				((AutoCloseable) xmlPullParser).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 指定したkeyの次に来るdict(key未指定時は最初のdict)をXML文字列として取り出す
	 */
	public String getDict(Context context, String xmlString , String targetKey){
		
		// With a key, this is the depth of the matching text, which equals the depth of the
		// sibling dict after it; without one, it is the depth of the first dict start tag. Either
		// way capture stops at the dict end tag at this depth, so nested dicts are kept whole.
		int dictDepth = 0;
		int eventType = XmlPullParser.START_DOCUMENT;

		boolean activeFlag = false;
		
		String rValue = "";
		
		XmlPullParser xmlPullParser = null;
		// An empty xmlString means the configured resource or file is read; otherwise the string
		// itself is parsed.
		if(xmlString.equals("")){
			xmlPullParser = getXmlParser(context);
			if(xmlPullParser == null){
				return rValue;
			}
		}else{
			xmlPullParser = Xml.newPullParser();
			try {
				xmlPullParser.setInput(new java.io.ByteArrayInputStream(xmlString.getBytes()), "UTF-8" );
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
		}
		
		ArrayList<String> parList = new ArrayList<String>();
		
    	try {
    		// eventType starts at START_DOCUMENT, so the loop runs from the beginning of the
    		// document.
    		while( eventType != XmlPullParser.END_DOCUMENT ){
     
    			// 対象のdict内の要素を収集する
    			if(activeFlag == true){
    				
    	    		if( eventType == XmlPullParser.START_TAG){
    	    			// Entries use the "eventType<:>value" form that xmlCreate splits apart.
    	    			parList.add(eventType + "<:>" + xmlPullParser.getName());
    	    		}else if( eventType == XmlPullParser.TEXT){
    	    			parList.add(eventType + "<:>" + xmlPullParser.getText());
    	    		}else if( eventType == XmlPullParser.END_TAG){
    	    			parList.add(eventType + "<:>" + xmlPullParser.getName());
    	    		}
    	    		
    	    		if(eventType == XmlPullParser.END_TAG){
        				if(!(xmlPullParser.getName()==null)){
        					if(xmlPullParser.getName().equals("dict") && xmlPullParser.getDepth() == dictDepth){
        						break;
        					}
        				}
        			}
    				
    			}else{
    				
    				if(!targetKey.equals("")){
    					// 指定したkeyがあるかないか
    					if(eventType == XmlPullParser.TEXT && xmlPullParser.getText().equals(targetKey)){
    						dictDepth = xmlPullParser.getDepth();
    						// Skips the key's end tag; the loop's own next() then delivers the
    						// event after it to the capturing branch.
    						xmlPullParser.next();
    						activeFlag = true;
    					}
    				}else{
    					// 最初に出て来たdictタグを対象とする
    					if(eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("dict")){
    						// Recorded here because, once activeFlag is set, capture only begins
    						// with the next event.
    						parList.add(eventType + "<:>" + xmlPullParser.getName());
    						dictDepth = xmlPullParser.getDepth();
    						activeFlag = true;
    					}
    				}
    				
    			}
    			
    			eventType = xmlPullParser.next();
    		}
    		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after the break as well as after parse errors, so the source is closed on every
			// path past setup.
			closeXmlParser(xmlPullParser);
		}
		
		// No match leaves parList empty and the result "".
		if(parList.size() != 0){
			rValue = xmlCreate(parList);
		}
		
		return rValue;
	}
	
	/**
	 * 指定したkeyの次に来るarray(key未指定時は最初のarray)内の各dictをXML文字列のリストとして取り出す
	 */
	public ArrayList<String> getAry(Context context, String xmlString , String targetKey){
		
		// For a key, depth of the key text, equal to the array's depth; otherwise the array start
		// tag's depth. Dicts inside the array sit at depth + 1. Example: root dict 1, key and
		// array 2, item dicts 3.
		int depth = 0;
		int eventType = XmlPullParser.START_DOCUMENT;

		boolean activeFlag = false;
		// Set once the key is found; capture then waits for the next dict start tag. The array
		// start tag itself is never recorded.
		boolean flag = false;
		
		XmlPullParser xmlPullParser = null;
		if(xmlString.equals("")){
			xmlPullParser = getXmlParser(context);
			if(xmlPullParser == null){
				return new ArrayList<String>();
			}
		}else{
			xmlPullParser = Xml.newPullParser();
			try {
				xmlPullParser.setInput(new java.io.ByteArrayInputStream(xmlString.getBytes()), "UTF-8" );
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
		}
		
		ArrayList<String> rList = new ArrayList<String>();
		ArrayList<String> parList = new ArrayList<String>();
		
    	try {
    		while( eventType != XmlPullParser.END_DOCUMENT ){
   
    			// 対象のarray内の要素を収集する
    			if(activeFlag == true){
    				
    	    		if( eventType == XmlPullParser.START_TAG){
    	    			parList.add(eventType + "<:>" + xmlPullParser.getName());
    	    		}else if( eventType == XmlPullParser.TEXT){
    	    			parList.add(eventType + "<:>" + xmlPullParser.getText());
    	    		}else if( eventType == XmlPullParser.END_TAG){
    	    			parList.add(eventType + "<:>" + xmlPullParser.getName());
    	    		}
    	    		
    	    		if(eventType == XmlPullParser.END_TAG){
    	    			
    					if(!(xmlPullParser.getName()==null)){
    						// The END_TAG of each dict directly inside the array turns the entries
    						// gathered so far into one XML string and starts a new list.
    						if(xmlPullParser.getName().equals("dict") && xmlPullParser.getDepth() == depth + 1){
    							
    							// dictの終わりで溜めていた要素をXMLにして追加する
    							if(parList.size() != 0){
    								String xml = xmlCreate(parList);
    								rList.add(xml);
    							}
        	    				// A fresh list so the next item dict becomes a separate XML
        	    				// string; an array holding two dicts gives a list of two strings.
        	    				parList = new ArrayList<String>();
    							
    						}else if(xmlPullParser.getName().equals("array") && xmlPullParser.getDepth() == depth){
    							// The array's own end tag ends the search; no later array is read.
    							break;
    						}
    					}
        			}
    			}else{
    				
    				if(!targetKey.equals("")){
    		    		// 指定したkeyがあるかないか
    		    		if(flag == false && eventType == XmlPullParser.TEXT){
    		    			if(xmlPullParser.getText().equals(targetKey)){
    		    				depth = xmlPullParser.getDepth();
    		    				xmlPullParser.next();
    		    				flag = true;
    		    			}
    		    		}else if(flag == true && eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("dict")){
	    					parList.add(eventType + "<:>" + xmlPullParser.getName());
	    					activeFlag = true;
    		    		}
    		    		
    				}else{
    					// 最初に出て来たarrayタグを対象とする
    					if(eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("array")){
    						depth = xmlPullParser.getDepth();
    						activeFlag = true;
    					}
    				}
    			}
    			
    			eventType = xmlPullParser.next();
    		}
    		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeXmlParser(xmlPullParser);
		}
		
		// Empty when the source is unset or nothing matched.
		return rList;
	}
	
	public String getDictToString(Context context, String xmlString, String key1){
		String retStr = getDictDetail(context, xmlString, key1, XmlDataCreate.CastToString);
		// A value whose text is exactly "null" is returned as "".
		if(retStr.equals("null")){
			retStr = "";
		}
		return retStr;
	}
	
	public int getDictToInt(Context context, String xmlString, String key1){
		// Integer.parseInt throws NumberFormatException when the key is not found ("" comes back)
		// or the text is not a whole number.
		return Integer.parseInt(getDictDetail(context, xmlString, key1, XmlDataCreate.CastToInt));
	}
	
	public ArrayList<String> getDictToArrayString(Context context, String xmlString, String key1){
		
		ArrayList<String> dataList = new ArrayList<String>();
		
		String retStr = getDictDetail(context, xmlString, key1, XmlDataCreate.CastToArrayString);
		if(retStr.equals("")){
			return dataList;
		}
		
		// Undoes the "<:>" joining done in getDictDetail, giving one list entry per value.
		String[] array = retStr.split("<:>");
		for(int i=0; i<array.length; i++){
			dataList.add(array[i]);
		}
		
		return dataList;
	}
	
	/**
	 * 指定したkeyの値をtypeに応じて文字列で取り出す。ary(String)の場合は"<:>"区切りで連結する
	 */
	private String getDictDetail(Context context, String xmlString, String targetKey, final int type){
		
		int eventType = XmlPullParser.START_DOCUMENT;
		
		int depthKey = 0;
		int flagKeyCount = 0;
		int tCount = 0;
		
		boolean activeFlag = false;
		boolean isStringTag = false;
		
		boolean isArrayForce = false;
		
		String tagName = "";
		String rValue = "";
		
		/// arrayKeysに含まれるkeyの場合は問答無用でNSArrayの型で解析を行う
		if(arrayKeys != null){
			// Sets isArrayForce when targetKey is one of arrayKeys.
			for(int i=0; i<arrayKeys.length; i++){
				if(targetKey.equals(arrayKeys[i])){
					isArrayForce = true;
					break;
				}
				if(targetKey == ""){
					break;
				}
			}
		}
		
		XmlPullParser xmlPullParser = null;
		if(xmlString.equals("")){
			xmlPullParser = getXmlParser(context);
			if(xmlPullParser == null){
				return rValue;
			}
		}else{
			xmlPullParser = Xml.newPullParser();
			try {
				xmlPullParser.setInput(new java.io.ByteArrayInputStream(xmlString.getBytes()), "UTF-8" );
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
		}
		
    	try {
    		while( eventType != XmlPullParser.END_DOCUMENT ){
   
    			// 指定したkeyより後の要素を解析する
    			if(activeFlag == true){
    				
    	    		// Without forcing, tagName keeps the latest start tag name, so the following
    	    		// text is typed by the tag that holds it.
    	    		if( eventType == XmlPullParser.START_TAG){
    					if(!isArrayForce){
    						tagName = xmlPullParser.getName();
    					}else{
    						if(isArrayForce){
    	    					if(xmlPullParser.getName().toLowerCase().equals("array")){
    	    						tagName = xmlPullParser.getName();
    	    					}else if(xmlPullParser.getName().toLowerCase().equals("string")){
    	    						isStringTag = true;
    	    					}
    	    				}
    					}
    	    		}else if( eventType == XmlPullParser.TEXT){
    	    			if(!isArrayForce){
    	    				if(tagName.toLowerCase().equals("integer") && type == CastToInt){
    	    					// intの場合
    	    					rValue = xmlPullParser.getText();
    	    					// Returns the first integer text after the key, even if the tags
    	    					// in between belong to another value; example:
    	    					// <key>n</key><integer>5</integer> gives "5".
    	    					return rValue;
    	    				}else if(tagName.toLowerCase().equals("string") && type == CastToString){
    	    					// stringの場合
    	    					rValue = xmlPullParser.getText();
    	    					return rValue;
    	    				}else if(tagName.toLowerCase().equals("key") && type == CastToArrayString){
    	    					// ary(String)の場合
    	    					if(flagKeyCount == 0){
    	    						// The first key name after the target fixes the depth; only
    	    						// later key names at that same depth are joined, which skips
    	    						// deeper keys and whitespace between tags.
    	    						depthKey = xmlPullParser.getDepth();
    	    						rValue = xmlPullParser.getText();
    	    						flagKeyCount++;
    	    					}else if(flagKeyCount == 1 && depthKey == xmlPullParser.getDepth()){
    	    						// 同じ階層のkey名を区切り文字で連結する
    	    						rValue = rValue + "<:>" + xmlPullParser.getText();
    	    					}
    	    				}
    	    			}else{
    	    				// force array case
    	    				// Whitespace between the string entries is not a value.
    	    				if(isArrayForce && isStringTag && !xmlPullParser.isWhitespace() && tagName.toLowerCase().equals("array") && type == XmlDataCreate.CastToArrayString){
    	    					if(tCount == 0){
    	    						rValue = xmlPullParser.getText();
    	    					}else{
    	    						// array内の値を区切り文字で連結する
    	    						rValue = rValue + "<:>" + xmlPullParser.getText();
    	    					}
    	    					tCount++;
    	    				}
    	    			}
    	    		}
    	    		
    	    		if(eventType == XmlPullParser.END_TAG){
    	    			if(isArrayForce && isStringTag && xmlPullParser.getName().toLowerCase().equals("array") 
    	    					&& tagName.toLowerCase().equals("array") && type == XmlDataCreate.CastToArrayString){
								// Returns at the array's end tag so text after it is never joined
								// in.
								return rValue;
    	    			}
    	    		}
    			}else{
    				
    				if(!targetKey.equals("")){
    		    		// 指定したkeyがあるかないか
    		    		if(eventType == XmlPullParser.TEXT){
    		    			// As in getDict, any text node equal to the key matches.
    		    			if(xmlPullParser.getText().equals(targetKey)){
    		    				xmlPullParser.next();
    		    				activeFlag = true;
    		    			}
    		    		}
    				}else{
    					// With no key, search starts after the first start tag, so the first
    					// integer or string anywhere below it is returned.
    					if(eventType == XmlPullParser.START_TAG){
    						activeFlag = true;
    					}
    				}
    			}
    			
    			eventType = xmlPullParser.next();
    		}
    		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeXmlParser(xmlPullParser);
		}
		
		// Reached when the document ends first: the joined key names for a non-forced array read,
		// otherwise usually "".
		return rValue;
	}
	
	/**
	 * "イベント種別<:>値"形式のリストからXML文字列を生成する
	 */
	private String xmlCreate(ArrayList<String> array){
		
		String xml = "";
		
	    XmlSerializer xmlSerializer = Xml.newSerializer();
	    StringWriter writer = null;
	    
	    try {
			writer = new StringWriter();
			
			xmlSerializer.setOutput(writer);
			// Writes an XML declaration with UTF-8 and standalone="yes" ahead of the rebuilt
			// elements.
			xmlSerializer.startDocument("UTF-8", true);
			
			for(int i=0; i<array.size(); i++){

				// A text value of "" leaves no second field, so strArray[1] throws and the catch
				// below returns "".
				String[] strArray = array.get(i).split("<:>");
				int id = Integer.parseInt(strArray[0]);
				String tagName = strArray[1];
				
				switch (id) {
				case XmlPullParser.START_TAG:
					xmlSerializer.startTag("", tagName);
					break;
				case XmlPullParser.END_TAG:
					xmlSerializer.endTag("",tagName);
					break;
				case XmlPullParser.TEXT:
					xmlSerializer.text(tagName);
					break;
				default:
					// Never reached from this class, since only START_TAG, TEXT and END_TAG events
					// are recorded.
					Log.d("XML","想定外");
					break;
				}
				
			}
			
			xmlSerializer.flush();
			writer.close();
			
			xml = writer.toString();
			
		} catch (Exception e) {
            // Any failure, including serializer rejection of the recorded order, leaves xml as ""
            // and nothing partial is returned.
            Log.d("ERR", "XML変換処理に失敗しました。:"+e.getMessage());
		}
	    
	    return xml;
	}
}
