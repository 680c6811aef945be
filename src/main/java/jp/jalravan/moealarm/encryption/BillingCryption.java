/*
 * Scrambles a string into a list of pieces and joins such a list back. Each piece is XORed with
 * its own random value from 0 to 255, Base64-encoded, and prefixed with the Base64 of that value.
 * billingDecryption reverses each piece and concatenates the results in list order.
 */
package jp.jalravan.moealarm.encryption;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import jp.jalravan.inappbillingv3.Base64;
import jp.jalravan.inappbillingv3.Base64DecoderException;
import jp.jalravan.utility.GeneralLibrary;

public class BillingCryption {
	public static ArrayList<String> billingEncryption(String target,int salt) {
		ArrayList<String> result=new ArrayList<String>();
		// The loop always yields exactly salt entries, each of length length/salt+1. For example,
		// 10 chars with salt 3 gives pieces of 4, 4 and 2. When salt exceeds the length, the
		// trailing pieces are empty, and a salt of zero throws ArithmeticException.
		int saltSize=target.length()/salt+1;
		int oldIndex=0;
		for (int i =0; i < salt; i++) {
			int index=oldIndex+saltSize;
			if(index>=target.length())index=target.length();
			String crypton=encryption(target.substring(oldIndex, index));
			GeneralLibrary.debugLog("encryptionWord:"+crypton);
			result.add(crypton);
			oldIndex=index;
		}
		return result;
	}
	public static String billingDecryption(ArrayList<String> target) {
		String result="";
		for (String str:target) {
			result+=decryption(str);
		}
		GeneralLibrary.debugLog("decryptionWord:"+result);
		return result;
	}
	private static String encryption(String target) {
		Random random=new Random();
		random.setSeed((long) (100000000 * Math.random()));
		// Keeping the low 8 bits makes the XOR value 0 to 255, so it fits in one char.
		char salt=(char) (random.nextInt() & 0x00FF);
		String result=Base64.encode(cryptionXor(target, salt).getBytes());
		// That char encodes to one or two bytes in UTF-8, which Base64 pads to four characters.
		// decryption relies on this fixed four-character prefix.
		result=Base64.encode(String.valueOf(salt).getBytes())+result;
		return result;
	}
	private static String decryption(String target) {
		String salt=target.substring(0, 4);
		char xorNum;
		try {
			xorNum=new String(Base64.decode(salt.getBytes()),"UTF-8").charAt(0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Any decoding failure turns this piece into an empty string, which billingDecryption
			// still appends.
			return "";
		} catch (Base64DecoderException e) {
			e.printStackTrace();
			return "";
		}
		byte[] encode;
		try {
			encode = Base64.decode(target.substring(4, target.length()));
		} catch (Base64DecoderException e) {
			e.printStackTrace();
			return "";
		}
		String result;
		try {
			result = new String(encode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		result=cryptionXor(result, xorNum);
		return result;
	}
	/**
	 * XOR is its own inverse, so applying it twice with the same value returns the input. For
	 * example, 'A' (0x41) with 0x20 gives 'a', and 'a' with 0x20 gives 'A' back.
	 */
	private static String cryptionXor(String target,char xorNum) {
		String result="";
		for (int i = 0; i < target.length(); i++) {
			result+=(char)(target.charAt(i)^xorNum);
		}
		return result;
	}
}
