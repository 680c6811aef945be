/*
 * Bridges a Google Mobile Ads custom-event native request to the AdStir native SDK and hands back
 * the result as an AdstirUnifiedNativeAdMapper. requestNativeAd checks the request and parses a
 * "mediaId,spotNo" server parameter, then starts an AdstirNativeAd fetch. The response's icon and
 * main image, when they are present, are downloaded as bytes and decoded into the mapper. The two
 * Boolean flags are shared between these asynchronous callbacks, and onLoad reports the mapper
 * only once both are false. Success and failure both reach the mediation listener through the
 * Activity's runOnUiThread.
 */
package com.jalreza.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.jalreza.common.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

import java.util.ArrayList;
import java.util.List;

public class AdstirNativeMediationAdapter implements CustomEventNative {
    /**
     * Scale value handed to each AdstirNativeMappedImage this adapter builds, for both icon and
     * main image.
     */
    public static final double ADSTIR_SDK_IMAGE_SCALE = 1.0D;

    private AdstirNativeAd adstirNativeAd;
    private AdstirUnifiedNativeAdMapper mapper;
    private NativeAdOptions nativeAdOptions;
    private CustomEventNativeListener customEventNativeListener;
    private Activity activity;
    /**
     * True while the icon download is pending; onLoad reads it together with isLoadingImage. Both
     * flags are reset to false once a request passes all checks.
     */
    private Boolean isLoadingIcon;
    private Boolean isLoadingImage;

    @Override
    public void requestNativeAd(final Context context, CustomEventNativeListener customEventNativeListener, String serverParameter, final NativeMediationAdRequest mediationAdRequest, Bundle bundle) {
        nativeAdOptions = mediationAdRequest.getNativeAdOptions();

        if (!mediationAdRequest.isUnifiedNativeAdRequested()) {
            //SDKが対応するフォーマットはGoogle AdManager Unified Native Adのみ
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // The Activity is kept because later callbacks need its resources to build each
        // BitmapDrawable and its runOnUiThread to reach the listener. A context that is not an
        // Activity fails the request with ERROR_CODE_INTERNAL_ERROR.
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            Log.e("ClassCastException android.content.Context to android.app.Activity");
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        // The server parameter must split into exactly two comma-separated parts. For example,
        // "abc,3" gives mediaId "abc" and spotNo 3, while "abc" or "abc,3,4" fails with
        // ERROR_CODE_INVALID_REQUEST.
        final String[] params = serverParameter.split(",");

        if (params.length != 2) {
            Log.e("Invalid AdMob Mediation Parameter.");
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        final String mediaId = params[0];
        final int spotNo;
        final String spotNoStr = params[1];

        // A spot number that is not a decimal int, as in "abc,x", also fails as an invalid
        // request.
        try {
            spotNo = Integer.parseInt(spotNoStr);
        } catch (Exception e) {
            Log.e("invalid AdMob Mediation Parameter.");
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        nativeAdOptions = mediationAdRequest.getNativeAdOptions();

        // Stored only after all checks pass, because onLoad and onFailed read this field, not the
        // method parameter.
        this.customEventNativeListener = customEventNativeListener;
        isLoadingIcon = false;
        isLoadingImage = false;

        adstirNativeAd = new AdstirNativeAd(activity, mediaId, spotNo);
        adstirNativeAd.setListener(new AdstirNativeAdListener() {
            @Override
            public void onReceive(final AdstirNativeAdResponse response) {
                mapper = new AdstirUnifiedNativeAdMapper(response, context);
                // Both flags are set from the response before either download starts. That way,
                // whichever download finishes first still sees the other one pending, and onLoad
                // keeps waiting. A null or empty URL counts as nothing to load.
                isLoadingIcon = response.getIcon() != null && !response.getIcon().equals("");
                isLoadingImage = response.getImage() != null && !response.getImage().equals("");
                // With neither asset to fetch, the mapper is reported right away and no download
                // is started.
                if (!isLoadingIcon && !isLoadingImage) {
                    AdstirNativeMediationAdapter.this.onLoad();
                }

                if (response.getIcon() != null && !response.getIcon().equals("")) {
                    response.setOnLoadIconListener(new AdstirNativeAdResponse.AdstirLoadIconListener() {
                        @Override
                        public void onLoad(byte[] input) {
                            // The downloaded bytes are decoded and wrapped with the Activity's
                            // resources. The mapped icon keeps the response's icon URL, parsed as
                            // a Uri.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
                            BitmapDrawable icon = new BitmapDrawable(activity.getResources(), bitmap);
                            mapper.setIcon(new AdstirNativeMappedImage(icon, Uri.parse(response.getIcon()), ADSTIR_SDK_IMAGE_SCALE));
                            // Cleared only after setIcon, so when onLoad sees both flags false the
                            // mapper already holds the icon.
                            isLoadingIcon = false;

                            AdstirNativeMediationAdapter.this.onLoad();
                        }

                        @Override
                        public void onFailed() {
                            // A failed icon download fails the whole ad with
                            // ERROR_CODE_INTERNAL_ERROR. Because isLoadingIcon stays true, a later
                            // image success will not make onLoad report.
                            AdstirNativeMediationAdapter.this.onFailed(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    });

                    isLoadingIcon = true;
                    response.getIconAsBytes();
                }

                if (response.getImage() != null && !response.getImage().equals("")) {
                    response.setOnLoadImageListener(new AdstirNativeAdResponse.AdstirLoadImageListener() {
                        @Override
                        public void onLoad(byte[] input) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
                            BitmapDrawable image = new BitmapDrawable(activity.getResources(), bitmap);
                            // The mapper takes a list of images; here it holds the single main
                            // image along with its URL.
                            List<NativeAd.Image> images = new ArrayList<>();
                            images.add(new AdstirNativeMappedImage(image, Uri.parse(response.getImage()), ADSTIR_SDK_IMAGE_SCALE));
                            mapper.setImages(images);
                            isLoadingImage = false;

                            AdstirNativeMediationAdapter.this.onLoad();
                        }

                        @Override
                        public void onFailed() {
                            AdstirNativeMediationAdapter.this.onFailed(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    });

                    isLoadingImage = true;
                    response.getImageAsBytes();
                }
            }

            @Override
            public void onFailed() {
                // A failed ad fetch is reported as ERROR_CODE_NO_FILL, while failed asset
                // downloads report ERROR_CODE_INTERNAL_ERROR.
                AdstirNativeMediationAdapter.this.onFailed(AdRequest.ERROR_CODE_NO_FILL);
            }
        });

        // Starts the fetch; all further work happens in the listener callbacks registered above.
        adstirNativeAd.getAd();
    }

    @Override
    public void onDestroy() {
        // adstirNativeAd stays null when requestNativeAd returned early or was never called.
        if (adstirNativeAd != null) {
            adstirNativeAd.destroy();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Called once when there is nothing to fetch, and again after each finished download. It
     * delivers only when no download is pending, so the last of the icon and image callbacks is
     * the one that reports. The listener is reached through runOnUiThread, so delivery happens on
     * the main thread whatever thread calls onLoad.
     */
    public void onLoad() {
        if (!isLoadingIcon && !isLoadingImage) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    customEventNativeListener.onAdLoaded(mapper);
                }
            });
        }
    }

    /**
     * Posts the given error code to the listener on the UI thread; the loading flags and the
     * mapper are left as they are.
     */
    public void onFailed(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customEventNativeListener.onAdFailedToLoad(type);
            }
        });
    }
}
