/*
 * Declares one callback that receives a purchase result as a string.
 */
package jp.jalravan.utility;

public interface PurchaseCallback {
	public void purchaseResultCallback(String result);
}
