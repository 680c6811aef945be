/*
 * Callback interface that reports a purchase result by product id.
 */
package jp.jalravan.moealarm.InAppBilling;

public interface PurchaseCallback {
    public void purchaseResultCallback(String productId);
}
