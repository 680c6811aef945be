/*
 * Applies Play Billing results to the app's purchase records and add-on content state, then
 * reports the outcome through the public listener fields. Setup, single purchases, restore lists,
 * cancel/refund checks and explicit cancellations arrive through the PurchaseObserverInterface
 * methods. Restore and check both replay each Purchase through onPurchaseCallbackV3, which calls
 * changeContentsPurchaseStateV3 to update the database and the voice or costume status. The check
 * path then runs onPurchaseCancelCallbackV3 for recorded ids that are no longer returned. Shared
 * state is the context, which release() clears so that later callbacks return early, and a
 * main-looper Handler used for toasts.
 */
package jp.jalravan.moealarm.InAppBilling;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import jp.jalravan.moealarm.CharacterManager;
import jp.jalravan.moealarm.ContentsPackageObject;
import jp.jalravan.moealarm.GeneralManager;
import jp.jalravan.moealarm.MoeContentsManager;
import jp.jalravan.moealarm.MoeDBManager;
import jp.jalravan.moealarm.R;
import jp.jalravan.moealarm.SettingManager;
import jp.jalravan.moealarm.SituationManager;
import jp.jalravan.utility.GeneralLibrary;

public class PurchaseObserver implements PurchaseObserverInterface {
    private Context mContext;

    /**
     * Listener fields are public and set by the caller, and any of them may be null; every
     * notification checks for null before calling it.
     */
    public PurchaseInterface mPurchaseInterface;
    public RestoreInterface mRestoreInterface;
    public SetupInterface mSetupInterface;
    public CheckCanceledOrRefunedInterface mCheckCanceledOrRefunedInterface;

    /**
     * Bound to the context's main looper in the constructor, so runnables posted from billing
     * callback threads run on the UI thread, where Toast must be shown.
     */
    private final Handler handler;

    public PurchaseObserver(Context mContext) {
        this.mContext = mContext;
        handler = new Handler(mContext.getMainLooper());
    }

    /**
     * Maps a Purchase's state onto the purchase table and the add-on's status. PURCHASED inserts a
     * record and marks the add-on NOT_DOWNLOAD; UNSPECIFIED_STATE or PENDING deletes the record
     * and marks it NOT_PURCHASED. Returns false only for any other state value, which the caller
     * treats as failure, and true otherwise, even when the id has no known add-on package.
     */
    private boolean changeContentsPurchaseStateV3(Purchase purchase) {
        GeneralLibrary.debugLog("changeContentsPurchaseState(info:"+purchase+")");

        String contentsId = "";
        //skusはリストになっているため先頭のプロダクト名を取得（1つの商品を1プロダクトとして扱う）
        List<String> skuList = purchase.getSkus();
        int purchaseState = purchase.getPurchaseState();
        // Only the first SKU is used as the content id; an empty SKU list makes get(0) throw
        // IndexOutOfBoundsException.
        contentsId = skuList.get(0);

        GeneralLibrary.debugLog("contentsId:" + contentsId +" purchaseState:"+purchaseState);

        //状態を未購入にするか、購入済みにするか
        ContentsPackageObject.CONTENTS_STATUS status = ContentsPackageObject.CONTENTS_STATUS.NOT_PURCHASED;
        switch(purchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                //購入時
                GeneralLibrary.debugLog("購入履歴登録:" + contentsId);
                //すでに購入済みレコードが存在する場合は何もしない
                boolean isPurchased = MoeDBManager.getInstance().isPurchased(contentsId);
                // Returning here also skips the status update, so an already recorded purchase
                // keeps its current download status; for example, restoring a downloaded costume
                // does not reset it to NOT_DOWNLOAD.
                if(isPurchased) {
                    GeneralLibrary.debugLog("すでに購入済み" + contentsId);
                    return true;
                }
                MoeDBManager.getInstance().setPurchasedContentsId(contentsId);
                status = ContentsPackageObject.CONTENTS_STATUS.NOT_DOWNLOAD;
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
            case Purchase.PurchaseState.PENDING:
                //キャンセル・払い戻し時
                GeneralLibrary.debugLog("購入履歴削除:" + contentsId);
                MoeDBManager.getInstance().deletePurchasedContentsId(contentsId);
                status = ContentsPackageObject.CONTENTS_STATUS.NOT_PURCHASED;
                break;
            default:
                GeneralLibrary.debugLog("purchaseState:"+purchaseState+" contentsId:"+contentsId);
                return false;
        }

        //追加コンテンツが、ボイスかコスチュームかを判定する。
        ContentsPackageObject addonContentsPackage =
                MoeContentsManager.getInstance().getAddonContentsPackage(contentsId);

        // Ids with no add-on package, or of another content type, keep only the database change
        // made above.
        if(addonContentsPackage != null){
            ContentsPackageObject.CONTENTS_TYPE contentsType = addonContentsPackage.getContentsType();
            switch(contentsType) {
                case VOICE:
                    GeneralLibrary.debugLog("ボイスコンテンツのステータスを更新");
                    MoeContentsManager.getInstance().updateVoiceContentsStatus(contentsId, status);
                    break;
                case COSTUME:
                    GeneralLibrary.debugLog("コスチュームコンテンツのステータスを更新");
                    MoeContentsManager.getInstance().updateCostumeContentsStatus(contentsId, status);

                    // Reached only for UNSPECIFIED_STATE or PENDING, because PURCHASED is the only
                    // other state that gets past the first switch.
                    if(purchaseState != Purchase.PurchaseState.PURCHASED) {
                        GeneralLibrary.debugLog("キャンセル、払い戻しの場合はコスチュームに紐づくボイスIDのレコードを削除する");
                        MoeDBManager.getInstance().deleteCostumeVoiceLinking(contentsId);
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Builds the text as the content name followed by a completed, canceled or error message
     * chosen from the response code, then posts the toast through the handler so this method can
     * be called from a non-UI thread.
     */
    private void showPurchaseStateMsgV3(String contentsName, int responseCode) {
        StringBuffer msg = new StringBuffer();
        msg.append(contentsName);
        switch(responseCode) {
            case BillingResponseCode.OK:
                msg.append(mContext.getString(R.string.contents_purchase_completed_msg));
                break;
            case BillingResponseCode.USER_CANCELED:
                msg.append(mContext.getString(R.string.contents_purchase_canceled_msg));
                break;
            default:
                msg.append(mContext.getString(R.string.contents_purchase_error_msg));
                break;
        }
        // Copied into final locals so that the anonymous Runnable can capture them.
        final String fmsg = msg.toString();
        final Context fcontext = mContext;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fcontext, fmsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the error toast directly on the calling thread instead of posting it through the
     * handler.
     */
    public void showPurchaseStateErrorMsgV3() {
        StringBuffer msg = new StringBuffer();
        msg.append(mContext.getString(R.string.contents_purchase_error_msg));
        Toast.makeText(mContext, msg.toString(), Toast.LENGTH_LONG).show();
    }

    //メインスレッドで実行する
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void onSetupCallbackV3(BillingResult result) {
        GeneralLibrary.debugLog("onSetupResponse(result:"+result+")");
        // A null result counts as a failure; the supported flag in GeneralManager is set on both
        // paths before the listener is told.
        if(result == null || !(result.getResponseCode() == BillingResponseCode.OK)){
            GeneralManager.getInstance().setInAppBillingSupportedFlag(false);
            //アプリ内課金ができないことを通知して、処理を終了させる
            if(mSetupInterface != null) {
                mSetupInterface.onFailureCallback();
            }
        } else if (result.getResponseCode() == BillingResponseCode.OK) {
            GeneralManager.getInstance().setInAppBillingSupportedFlag(true);
            //アプリ内課金できる場合は処理を続ける
            if (mSetupInterface != null) {
                mSetupInterface.onSuccessCallback();
            }
        }
    }

    //購入状態の通知を受けた時に呼ばれるコールバック
    @Override
    public void onPurchaseCallbackV3(BillingResult result, Purchase info){
        GeneralLibrary.debugLog("onPurchaseStateChange(result:" + result + " info:" + info + ")");

        // mContext is null after release(); the purchase path then reports failure without
        // changing any state.
        if (mContext == null) {
            //コンテキストが解放されている場合は処理しない
            //失敗信号
            if(mPurchaseInterface != null) {
                mPurchaseInterface.onFailureCallback();
            }
            return;
        }

        // result is dereferenced with no null check, so callers must pass a non-null
        // BillingResult.
        int responseCode = result.getResponseCode();

        //レスポンスの結果がOKの場合のみ処理する
        if (responseCode != BillingResponseCode.OK) {
            //失敗信号
            if(mPurchaseInterface != null) {
                mPurchaseInterface.onFailureCallback();
            }
            return;
        }

        //購入処理を継続することができない場合は終了
        if(!changeContentsPurchaseStateV3(info)){
            //失敗信号
            if(mPurchaseInterface != null) {
                mPurchaseInterface.onFailureCallback();
            }
            return;
        }

        //何かしらを購入している場合は有効状態にする
        if(MoeContentsManager.getInstance().checkAddonContentsPurchased()){
            SettingManager.getInstance().setPurchasedStatusFlag(true);
        } else {
            SettingManager.getInstance().setPurchasedStatusFlag(false);
        }

        // Saves the flag before the costume check below, which may write the settings again.
        SettingManager.getInstance().writeSetting(mContext);

        //何が購入されたのかについてはユーザーに通知する。
        ContentsPackageObject addonContentsPackage =
                MoeContentsManager.getInstance().getAddonContentsPackage(info.getSkus().get(0));
        if(addonContentsPackage != null){
            //購入済みでなく、かつそのコスチュームが設定されている場合はスタンダードに戻す
            if(SettingManager.getInstance().getCostumeKind().equals(addonContentsPackage.getContentsId())){
                // When the costume being worn is not in the PURCHASED state, it is switched to the
                // preinstalled UNIFORM id and saved. The costume's links and the character model
                // are then reloaded with the current situation and pose, and drawing is restarted.
                if(info.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    SettingManager.getInstance().setCostumeKind(MoeContentsManager.PRE_INSTALL_CONTENTES_ID[SettingManager.COSTUME_KIND.UNIFORM.ordinal()]);
                    SettingManager.getInstance().writeSetting(mContext);
                    MoeContentsManager.getInstance().readLinkByContentsId(SettingManager.getInstance().getCostumeKind());
                    //キャラクターの設定がない場合は初期値を使う
                    SituationManager.SITUATION_KIND nowSituation = SituationManager.getInstance().getSituation();
                    // Falls back to NON_SITUATION and STANDUP when no situation or pose has been
                    // set yet.
                    if (nowSituation == null) {
                        nowSituation = SituationManager.SITUATION_KIND.NON_SITUATION;
                    }
                    GeneralManager.POSE_KIND nowPose = CharacterManager.getInstance().getCharaPose();
                    if (nowPose == null) {
                        nowPose = GeneralManager.POSE_KIND.STANDUP;
                    }
                    //モデルとモーションを読み込み直さないと、今まで再生していた追加コンテンツは再生される
                    CharacterManager.getInstance().setCharaStatus(mContext, nowSituation, nowPose, "NORMAL");
                    GeneralManager.getInstance().startDrawMoeView();
                }
            }
            //復帰処理でないときは通知を表示する
            //復帰処理の場合、複数の購入状態が存在するので、COMPLETEDをいきなり返してしまうとおかしなメッセージになる
            if(!GeneralManager.getInstance().getRestoring()){
                //ユーザー向けにお知らせ
                showPurchaseStateMsgV3(addonContentsPackage.getContentsName(), responseCode);
            }
        }

        //成功信号
        if(mPurchaseInterface != null) {
            // Success is reported even when the SKU has no add-on package; in that case no toast
            // is shown and no costume change is made.
            mPurchaseInterface.onSuccessCallback();
        }
    }

    //購入情報の復帰時に呼ばれるコールバック
    @Override
    public void onRestoreCallbackV3(BillingResult result, List<Purchase> inv) {
        GeneralLibrary.debugLog("onRestoreCallback(result:" + result + " inv:" + inv + ")");

        // A released observer reports success for a restore, unlike the purchase path, which
        // reports failure.
        if (mContext == null) {
            //コンテキストが解放されている場合は処理しない
            //成功信号
            if(mRestoreInterface != null) {
                mRestoreInterface.onSuccessCallback();
            }
            return;
        }

        if (result.getResponseCode() == BillingResponseCode.OK) {
            // A null list on an OK response counts as a failure and leaves the restore flag unset.
            if(inv == null) {
                //失敗信号
                if(mRestoreInterface != null) {
                    mRestoreInterface.onFailureCallback();
                }
                return;
            }
            // Each Purchase is replayed through onPurchaseCallbackV3, so mPurchaseInterface also
            // gets one callback per item. Toasts are held back only while GeneralManager reports
            // restoring.
            Iterator itr = inv.iterator();
            //復帰処理はonPurchaseCallbackV3のロジックを使う
            while(itr.hasNext()) {
                Purchase item = (Purchase)itr.next();
                onPurchaseCallbackV3(result, item);
            }
            //復帰が完了したらフラグを有効にする
            SettingManager.getInstance().setRestoreFlag(true);
            // The restore flag is set and saved after the loop ends, even if some items reported
            // failure through mPurchaseInterface.
            SettingManager.getInstance().writeSetting(mContext);

            //成功信号
            if(mRestoreInterface != null) {
                mRestoreInterface.onSuccessCallback();
            }
        } else {
            //失敗信号
            if(mRestoreInterface != null) {
                mRestoreInterface.onFailureCallback();
            }
        }
    }

    //キャンセル・払い戻しが判明したコンテンツについて呼ばれるコールバック
    @Override
    public void onPurchaseCancelCallbackV3(String contentsId) {
        //購入レコードを削除
        MoeDBManager.getInstance().deletePurchasedContentsId(contentsId);

        // Treats the id as canceled without looking at any Purchase. The record is deleted first,
        // then the voice or costume status is set to NOT_PURCHASED and a costume's voice links are
        // removed, matching the non-PURCHASED branch of changeContentsPurchaseStateV3.
        ContentsPackageObject.CONTENTS_STATUS status = ContentsPackageObject.CONTENTS_STATUS.NOT_PURCHASED;

        //追加コンテンツが、ボイスかコスチュームかを判定する。
        ContentsPackageObject addonContentsPackage =
                MoeContentsManager.getInstance().getAddonContentsPackage(contentsId);

        if(addonContentsPackage != null){
            ContentsPackageObject.CONTENTS_TYPE contentsType = addonContentsPackage.getContentsType();
            switch(contentsType) {
                case VOICE:
                    GeneralLibrary.debugLog("ボイスコンテンツのステータスを更新");
                    MoeContentsManager.getInstance().updateVoiceContentsStatus(contentsId, status);
                    break;
                case COSTUME:
                    GeneralLibrary.debugLog("コスチュームコンテンツのステータスを更新");
                    MoeContentsManager.getInstance().updateCostumeContentsStatus(contentsId, status);

                    GeneralLibrary.debugLog("キャンセル、払い戻しの場合はコスチュームに紐づくボイスIDのレコードを削除する");
                    MoeDBManager.getInstance().deleteCostumeVoiceLinking(contentsId);

                    break;
                default:
                    break;
            }
        }

        //何かしらを購入している場合は有効状態にする
        if(MoeContentsManager.getInstance().checkAddonContentsPurchased()){
            SettingManager.getInstance().setPurchasedStatusFlag(true);
        } else {
            SettingManager.getInstance().setPurchasedStatusFlag(false);
        }

        SettingManager.getInstance().writeSetting(mContext);

        ContentsPackageObject addonContentsPackageForSetting =
                MoeContentsManager.getInstance().getAddonContentsPackage(contentsId);
        // Unlike the purchase path, the worn costume is reset with no purchase-state check,
        // because this id is already treated as canceled.
        if(addonContentsPackageForSetting != null){
            //キャンセルされたコスチュームが設定されている場合はスタンダードに戻す
            if(SettingManager.getInstance().getCostumeKind().equals(addonContentsPackageForSetting.getContentsId())){
                SettingManager.getInstance().setCostumeKind(MoeContentsManager.PRE_INSTALL_CONTENTES_ID[SettingManager.COSTUME_KIND.UNIFORM.ordinal()]);
                SettingManager.getInstance().writeSetting(mContext);
                MoeContentsManager.getInstance().readLinkByContentsId(SettingManager.getInstance().getCostumeKind());
                //キャラクターの設定がない場合は初期値を使う
                SituationManager.SITUATION_KIND nowSituation = SituationManager.getInstance().getSituation();
                if (nowSituation == null) {
                    nowSituation = SituationManager.SITUATION_KIND.NON_SITUATION;
                }
                GeneralManager.POSE_KIND nowPose = CharacterManager.getInstance().getCharaPose();
                if (nowPose == null) {
                    nowPose = GeneralManager.POSE_KIND.STANDUP;
                }
                //モデルとモーションを読み込み直さないと、今まで再生していた追加コンテンツは再生される
                CharacterManager.getInstance().setCharaStatus(mContext, nowSituation, nowPose, "NORMAL");
                GeneralManager.getInstance().startDrawMoeView();
            }
        }

        //成功信号
        if(mPurchaseInterface != null) {
            // Reports through mPurchaseInterface, not mCheckCanceledOrRefunedInterface, so a check
            // that finds cancellations fires both listeners.
            mPurchaseInterface.onSuccessCallback();
        }
    }
    //購入済みコンテンツのキャンセル・払い戻しを確認したときに呼ばれるコールバック
    @Override
    public void onCheckCanceledOrRefunedCallbackV3(BillingResult result, List<Purchase> purchases,
                                                   List<String> purchasedContentsIdList) {
        GeneralLibrary.debugLog("onCheckCanceledOrRefunedCallbackV3(result:" + result + " list:" + purchases + " purchasedContentsIdList:" + purchasedContentsIdList + ")");

        // A released observer reports success here as well.
        if (mContext == null) {
            //コンテキストが解放されている場合は処理しない
            //成功信号
            if(mCheckCanceledOrRefunedInterface != null) {
                mCheckCanceledOrRefunedInterface.onSuccessCallback();
            }
            return;
        }

        if (result.getResponseCode() == BillingResponseCode.OK) {
            if(purchases == null) {
                //失敗信号
                if(mCheckCanceledOrRefunedInterface != null) {
                    mCheckCanceledOrRefunedInterface.onFailureCallback();
                }
                return;
            }
            // Current purchases are applied first, so anything still owned is recorded before the
            // stale-record sweep below.
            Iterator itr = purchases.iterator();
            //購入情報の反映はonPurchaseCallbackV3のロジックを使う
            while(itr.hasNext()) {
                Purchase item = (Purchase)itr.next();
                onPurchaseCallbackV3(result, item);
            }
            //購入済みとして記録されているが購入情報にないコンテンツはキャンセル扱いにする
            Iterator aryItr = purchasedContentsIdList.iterator();
            // Each recorded id is canceled only if no returned Purchase lists it among its SKUs;
            // for example, recorded ids A and B with purchases whose SKUs are [A] cancel B only.
            // Every id scans all purchases, so the cost is ids times purchases, and
            // purchasedContentsIdList must be non-null.
            while(aryItr.hasNext()) {
                String contentsId = (String)aryItr.next();
                boolean isCanceled = true;
                itr = purchases.iterator();
                while(itr.hasNext()) {
                    Purchase item = (Purchase) itr.next();
                    List<String> skuList = item.getSkus();
                    //あれば（キャンセルではない状態ならば）
                    if(skuList.contains(contentsId)){
                        isCanceled = false;
                    }
                }
                if(isCanceled) {
                    //キャンセル処理を継続する
                    onPurchaseCancelCallbackV3(contentsId);
                }
            }

            //成功信号
            if(mCheckCanceledOrRefunedInterface != null) {
                mCheckCanceledOrRefunedInterface.onSuccessCallback();
            }
        } else {
            //失敗信号
            if(mCheckCanceledOrRefunedInterface != null) {
                mCheckCanceledOrRefunedInterface.onFailureCallback();
            }
        }
    }
    @Override
    public void release() {
        GeneralLibrary.debugLog("release()");

        // Clearing mContext makes later purchase, restore and check callbacks take their
        // early-return branches.
        mContext = null;
        mPurchaseInterface = null;
        mRestoreInterface = null;
        mSetupInterface = null;
    }

    /**
     * Each observer method finishes by calling one of the two methods on its listener, if that
     * listener is set.
     */
    public interface PurchaseInterface {
        void onSuccessCallback();
        void onFailureCallback();
    }

    public interface RestoreInterface {
        void onSuccessCallback();
        void onFailureCallback();
    }

    public interface SetupInterface {
        void onSuccessCallback();
        void onFailureCallback();
    }

    public interface CheckCanceledOrRefunedInterface {
        void onSuccessCallback();
        void onFailureCallback();
    }
}
