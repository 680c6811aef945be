/*
 * Wraps the Google Play Billing client in a shared instance that is created on first use and
 * passes each billing outcome to one PurchaseObserver. startUpBillingLibrary must run first: it
 * builds the BillingClient with a listener that acknowledges purchased items not yet acknowledged,
 * then connects and reports setup once an in-app purchase history query returns. The restore,
 * cancel/refund check and purchase methods return false until that client exists and
 * GeneralManager reports billing support; otherwise each sends an asynchronous query whose answer
 * goes to the observer. The callbacks call the observer without a null check, so
 * setPurchaseObserver has to come before startup.
 */
package jp.jalravan.moealarm.InAppBilling;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import jp.jalravan.moealarm.GeneralManager;
import jp.jalravan.moealarm.MoeDBManager;
import jp.jalravan.utility.GeneralLibrary;

public class InAppBillingService {

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static InAppBillingService mInstance = null;
    /**
     * Receives every billing callback; setPurchaseObserver releases the one it holds before
     * swapping.
     */
    private PurchaseObserver mPurchaseObserver;
    /**
     * Null before startUpBillingLibrary and after release; each start method checks it and returns
     * false while it is null.
     */
    public BillingClient billingClient;
    /**
     * Only logDebug reads this; errors and warnings are logged whatever its value.
     */
    boolean mDebugLog = false;
    String mDebugTag = "InAppBillingService";

    public static InAppBillingService getInstance() {
        if (mInstance == null) {
            mInstance = new InAppBillingService();
        }

        return mInstance;
    }

    void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }

    void logWarn(String msg) {
        Log.w(mDebugTag, "In-app billing warning: " + msg);
    }

    /**
     * Clearing the client makes the restore, check and purchase methods return false until
     * startUpBillingLibrary runs again.
     */
    public void release() {
        GeneralLibrary.debugLog("release()");

        if (billingClient != null) {
            billingClient = null;
        }

        if (mPurchaseObserver != null) {
            mPurchaseObserver.release();
            mPurchaseObserver = null;
        }
    }

    /**
     * Passing null releases the current observer and leaves none set.
     */
    public void setPurchaseObserver(PurchaseObserver purchaseObserver) {
        GeneralLibrary.debugLog("setPurchaseObserver()");

        if (mPurchaseObserver != null) {
            mPurchaseObserver.release();
        }

        mPurchaseObserver = purchaseObserver;
    }

    /**
     * Returns false only for a null activity; true means a connection was requested, and the real
     * setup outcome arrives later through onSetupCallbackV3. debugFlags is only logged.
     */
    public boolean startUpBillingLibrary(
            final Activity activity,
            boolean debugFlags) {

        GeneralLibrary.debugLog("startUpBillingLibrary( debugFlags:" + debugFlags + ")");

        if (activity == null) {
            return false;
        }

        // 購入結果コールバック処理
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            // One billingResult covers the whole list, so the observer gets the same result for
            // every purchase in it.
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

                // 購入の承認結果を受け取る処理
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    // A failed acknowledgement makes the observer show an error message; a
                    // successful one reports nothing.
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                        // 結果取得
                        int responseCode = billingResult.getResponseCode();

                        // チェック
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            logDebug("Billing service setup BillingResponseCode:NG");
                            // 購入の承認に成功しなかったので、エラーメッセージを出力
                            mPurchaseObserver.showPurchaseStateErrorMsgV3();
                        }
                    }
                };

                // A null list reports nothing to the observer.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // 購入OKの処理
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // まだ承認されていなかったら承認する
                            if (!purchase.isAcknowledged()) {
                                // Only purchased, unacknowledged items get acknowledged; pending
                                // purchases still reach the observer but are not acknowledged
                                // here.
                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                // Acknowledgement is asynchronous, so the observer is told about
                                // the purchase before this acknowledgement result comes back.
                                billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
                            }
                        }

                        // 購入情報を通知
                        mPurchaseObserver.onPurchaseCallbackV3(billingResult, purchase);
                    }
                }
            }
        };

        // BillingClient作成
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        // Google Play接続開始
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                logDebug("Billing service connected.");

                // The observer receives the BillingResult of this history query, not the result
                // passed to onBillingSetupFinished; the history records themselves are ignored.
                PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

                        // 結果取得
                        int responseCode = billingResult.getResponseCode();

                        // チェック
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            logDebug("Billing service setup BillingResponseCode:OK");
                        }

                        // 結果を通知
                        mPurchaseObserver.onSetupCallbackV3(billingResult);
                    }
                };

                // 購入履歴を問い合わせ
                billingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.INAPP, purchaseHistoryResponseListener);
            }

            // A lost connection is reported as a null result, so onSetupCallbackV3 has to accept
            // null.
            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Billing service disconnected.");

                // 接続が切れたのでnullの結果を通知
                mPurchaseObserver.onSetupCallbackV3(null);
            }
        });

        return true;
    }

    /**
     * Queries the purchases currently owned for in-app products and hands them to the observer;
     * true only means the query was sent.
     */
    public boolean startRestoreV3() {
        GeneralLibrary.debugLog("startRestore()");

        if (billingClient == null) {
            return false;
        }

        if (!GeneralManager.getInstance().getInAppBillingSupportedFlag()) {
            return false;
        }

        // Set before the query so the flag covers the whole wait for the asynchronous answer.
        GeneralManager.getInstance().setRestoring(true);

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                mPurchaseObserver.onRestoreCallbackV3(billingResult, purchases);

                // Cleared only after the observer has handled the result.
                GeneralManager.getInstance().setRestoring(false);
            }
        };

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchasesResponseListener);

        return true;
    }

    /**
     * Sends the same owned-purchases query as restore, but the callback also gets the content ids
     * stored in the database, so the observer can compare the two lists.
     */
    public boolean startCheckCanceledOrRefunedV3() {
        GeneralLibrary.debugLog("startCheckCanceledOrRefunedV3()");

        if (billingClient == null) {
            return false;
        }

        if (!GeneralManager.getInstance().getInAppBillingSupportedFlag()) {
            return false;
        }

        GeneralManager.getInstance().setRestoring(true);

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                // Read when the answer arrives, so the list reflects the database at that moment.
                List<String> purchasedContentsIdList = MoeDBManager.getInstance().getPurchasedContentsId();
                mPurchaseObserver.onCheckCanceledOrRefunedCallbackV3(billingResult, purchases, purchasedContentsIdList);

                GeneralManager.getInstance().setRestoring(false);
            }
        };

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchasesResponseListener);

        return true;
    }

    /**
     * Works in two asynchronous steps: fetch the details for the one product id, then open the
     * Play purchase screen; the outcome comes back through the purchases-updated listener set up
     * at startup.
     */
    public boolean startPurchaseV3(final Activity activity, final String productId) {
        GeneralLibrary.debugLog("startPurchaseV3(productId:" + productId + ")");

        if (billingClient == null) {
            return false;
        }

        if (!GeneralManager.getInstance().getInAppBillingSupportedFlag()) {
            return false;
        }

        // 商品情報の問い合わせパラメータを作成
        List<QueryProductDetailsParams.Product> productDetailsList = new ArrayList<>();
        productDetailsList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productDetailsList)
                        .build();

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            // With no details, the flow is never launched and no observer callback runs.
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                // 商品情報が取得できなければ何もしない
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    return;
                }

                // Only one product was requested, so the first entry is the one to buy.
                ProductDetails productDetails = productDetailsList.get(0);

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Uses the activity passed to startPurchaseV3, which must still be usable when the
                // details arrive.
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);

        return true;
    }

    /**
     * Does nothing while no observer is set; the callback belongs to the current observer and does
     * not carry over to one set later.
     */
    public void setRestoreCallback(PurchaseObserver.RestoreInterface callback) {
        GeneralLibrary.debugLog("setRestoreCallback(callback:" + callback + ")");

        // オブザーバー未設定なら何もしない
        if (mPurchaseObserver == null) {
            return;
        }

        // コールバックを一旦nullに戻す
        mPurchaseObserver.mRestoreInterface = null;

        // コールバックを設定
        mPurchaseObserver.mRestoreInterface = callback;
    }

    /**
     * Same rule as setRestoreCallback, for the cancel/refund check callback.
     */
    public void setCheckCanceledOrRefunedCallback(PurchaseObserver.CheckCanceledOrRefunedInterface callback) {
        GeneralLibrary.debugLog("setCheckCanceledOrRefunedCallback(callback:" + callback + ")");

        // オブザーバー未設定なら何もしない
        if (mPurchaseObserver == null) {
            return;
        }

        // コールバックを一旦nullに戻す
        mPurchaseObserver.mCheckCanceledOrRefunedInterface = null;

        // コールバックを設定
        mPurchaseObserver.mCheckCanceledOrRefunedInterface = callback;
    }

    /**
     * Same rule as setRestoreCallback, for the setup callback.
     */
    public void setSetupCallback(PurchaseObserver.SetupInterface callback) {
        GeneralLibrary.debugLog("setSetupCallback(callback:" + callback + ")");

        // オブザーバー未設定なら何もしない
        if (mPurchaseObserver == null) {
            return;
        }

        // コールバックを一旦nullに戻す
        mPurchaseObserver.mSetupInterface = null;

        // コールバックを設定
        mPurchaseObserver.mSetupInterface = callback;
    }
}
