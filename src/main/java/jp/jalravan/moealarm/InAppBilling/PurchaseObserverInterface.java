/*
 * Declares the callbacks a billing client drives for setup, single purchases, restored purchases,
 * cancel/refund checks and explicit cancellation, plus release() for ending the receiver's use.
 */
package jp.jalravan.moealarm.InAppBilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseObserverInterface {
    void onSetupCallbackV3(BillingResult result);
    void onPurchaseCallbackV3(BillingResult result, Purchase info);
    void onRestoreCallbackV3(BillingResult result, List<Purchase> inv);
    void onPurchaseCancelCallbackV3(String contentsId);
    void onCheckCanceledOrRefunedCallbackV3(BillingResult result, List<Purchase> list, List<String> purchasedContentsIdList);
    void release();
}
