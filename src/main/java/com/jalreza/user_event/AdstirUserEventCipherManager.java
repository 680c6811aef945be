/*
 * Holds, in one shared instance, the encryption state for user events: an RSA cipher built from a
 * public key fetched over HTTP, an AES key, and that AES key encrypted with RSA. The calls have an
 * order. requestPublicKey must load the RSA key before generateCommonKey can produce a wrapped
 * key, which isRsaCipherGenerated lets callers check. generateCommonKey must create the AES cipher
 * before cryptoAES can encrypt. rsaCipher and loadingPublicKey are written by the background
 * thread that requestPublicKey starts.
 */
package com.jalreza.user_event;

import android.os.Build;

import com.jalreza.common.Base64;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.StringUtil;
import com.jalreza.common.cipher.AdstirAesCipher;
import com.jalreza.common.cipher.AdstirCipherException;
import com.jalreza.common.cipher.AdstirRsaCipher;
import com.jalreza.common.cipher.JsonWebKey;
import com.jalreza.common.endpoint.EndPoint;
import com.jalreza.common.endpoint.EndPointType;
import com.jalreza.common.endpoint.UserEventEndPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class AdstirUserEventCipherManager {

    private static final AdstirUserEventCipherManager ourInstance = new AdstirUserEventCipherManager();

    /**
     * Set while a fetch thread runs, so repeated requestPublicKey calls don't start a second
     * download. Every exit path of that thread clears it.
     */
    private boolean loadingPublicKey;
    private AdstirAesCipher aesCipher;
    private AdstirRsaCipher rsaCipher;
    private String base64EncCommonKey;
    private static EndPoint endPoint = new UserEventEndPoint();
    static AdstirUserEventCipherManager getInstance() {
        return ourInstance;
    }

    private AdstirUserEventCipherManager() {
    }

    void requestPublicKey() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Log.i("Not supported under Android 4.1.");
            return;
        }

        // Returns early once a key is loaded or a fetch is in flight. A failed fetch clears the
        // flag and leaves rsaCipher null, so a later call tries again.
        if (rsaCipher != null || loadingPublicKey) return;

        loadingPublicKey = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A blocking HTTP GET with a timeout argument of 10, run on the new thread rather
                // than the caller's. A null or empty body counts as no key.
                String tmpPublicKey = Http.getHttp(getPublicKeyUrl(), 10, Http.getUA(null));

                Log.d(tmpPublicKey);

                if (tmpPublicKey == null || tmpPublicKey.length() == 0) {
                    Log.d("Public Key Not found.");
                    loadingPublicKey = false;
                    return;
                }

                ArrayList<JsonWebKey> keys;
                try {
                    // The body is parsed as a JSON Web Key set, and only its first key is used,
                    // for RSA-OAEP with SHA-256 and MGF1.
                    keys = JsonWebKey.parseJson(new JSONObject(tmpPublicKey));
                } catch (JSONException e) {
                    Log.e(e);
                    loadingPublicKey = false;
                    return;
                }
                try {
                    rsaCipher = new AdstirRsaCipher("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING", keys.get(0));

                } catch (AdstirCipherException e) {
                    // If the cipher can't be built, rsaCipher stays null and a later
                    // requestPublicKey call can retry.
                    Log.e(e);
                }
                loadingPublicKey = false;
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Throws unless generateCommonKey has already created aesCipher. The output is the IV followed
     * by the ciphertext, URL-safe Base64 encoded. For example, a 16-byte AES IV plus a 5-byte
     * UTF-8 input padded to one 16-byte block gives 32 bytes before encoding.
     */
    String cryptoAES(String target) throws Exception {
        byte[] encodeData;
        byte[] ivData;
        byte[] base64Data;
        byte[] btarget;

        btarget = target.getBytes("UTF-8");

        if (aesCipher != null) {
            encodeData = aesCipher.doEncrypt(btarget);
            ivData = aesCipher.getIV();

            base64Data = new byte[ivData.length + encodeData.length];
            System.arraycopy(ivData, 0, base64Data, 0, ivData.length);
            System.arraycopy(encodeData, 0, base64Data, ivData.length, encodeData.length);

            return Base64.encodeBytes(base64Data, Base64.URL_SAFE);
        } else {
            throw new Exception("aesCipher instance is not generated.");
        }
    }

    /**
     * Creates the 128-bit AES key only once, then wraps it with RSA. If rsaCipher wasn't ready,
     * base64EncCommonKey is left empty. A later call, finding aesCipher already set, fills it in
     * without changing the AES key.
     */
    void generateCommonKey() {
        if (aesCipher != null) {
            if (StringUtil.isEmpty(base64EncCommonKey)) {
                base64EncCommonKey = encryptCommonKeyToBase64();
            }
            return;
        }

        try {
            // base64EncCommonKey is generated from aesCipher and can't be the first.
            aesCipher = new AdstirAesCipher("AES/CBC/PKCS5Padding", 128);
            base64EncCommonKey = encryptCommonKeyToBase64();
        } catch (AdstirCipherException e) {
            Log.d(e);
        }
    }

    /**
     * Returns an empty string rather than null when either cipher is missing or encoding fails;
     * generateCommonKey treats that as not yet wrapped.
     */
    private String encryptCommonKeyToBase64() {
        if (rsaCipher == null) {
            Log.d("rsaCipher instance is not created. ");
            return "";
        }
        if (aesCipher == null) {
            Log.d("aesCipher instance is not created. ");
            return "";
        }

        byte[] base64Data = rsaCipher.doEncrypt(aesCipher.getEncoded());

        try {
            return Base64.encodeBytes(base64Data, Base64.URL_SAFE);
        } catch (IOException e) {
            Log.e(e);
            return "";
        }
    }

    String getBase64EncCommonKey() {
        return base64EncCommonKey;
    }


    /**
     * Builds the public key URL from the INIT endpoint, adding the SDK version, OS release, device
     * model and a fixed uid_type as query parameters.
     */
    private String getPublicKeyUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sdk_ver", String.valueOf(21407));
        params.put("osv", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("uid_type", "google");
        return Http.makeURL(endPoint.get(EndPointType.INIT), params);
    }

    boolean isRsaCipherGenerated() {
        return rsaCipher != null;
    }

}
