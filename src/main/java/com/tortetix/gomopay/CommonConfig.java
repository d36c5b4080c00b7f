/*
 * Holds the four account credentials in a static array. They are filled either directly by the
 * string overload of initConfig or from a JSON raw resource by the Context overloads. isInit
 * guards the getters, and isInit2 marks that strings were supplied directly, so later resource
 * loads leave them alone. The class also builds an HTTP Basic authorization header.
 */
package com.tortetix.gomopay;

import android.content.Context;
import android.content.res.Resources;

import com.tortetix.crypto.Base64Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonConfig {
    /**
     * Slots 0 to 3 hold the client id, client secret, signature key and secret key, and each
     * getter reads one fixed slot.
     */
    private static String[] sCommonConfig = new String[4];
    private static boolean isInit = false;
    /**
     * Set only by the string overload of initConfig. Once it is true, initConfig with a Context
     * returns at once, including on the reloads done by GomoPayApi.setTest.
     */
    private static boolean isInit2 = false;

    private static final String APP_KEY = "gomo_account_client_id";
    private static final String APP_SECRET = "gomo_account_client_secret";
    private static final String APP_SIGNATURE_KEY = "gomo_account_signature_key";
    private static final String APP_SECRET_KEY = "gomo_account_secret_key";
    public static final String USER_AGENT = "User-Agent";
    public static final String USER_SIGN = "X-Signature";

    public static String getBasicAuthHeader(String clientId, String clientSecret) {
        String credentials = clientId + ":" + clientSecret;
        // Credentials are encoded as US-ASCII, so characters outside ASCII become question marks
        // before Base64Util encodes them.
        byte[] encodedBytes = Base64Util.encode(credentials.getBytes(Charset.forName("US-ASCII")), false,
                false);
        return "Basic " + new String(encodedBytes);
    }

    public static boolean isIsInit() {
        return isInit;
    }

    public static String getClientId() {
        // Throws until one initConfig overload has finished, and the same check guards all four
        // getters.
        if (!isInit) {
            throw new IllegalArgumentException("the context have not init");
        }
        return sCommonConfig[0];
    }

    public static String getClientSecret() {
        if (!isInit) {
            throw new IllegalArgumentException("the context have not init");
        }
        return sCommonConfig[1];
    }

    public static String getSignatureKey() {
        if (!isInit) {
            throw new IllegalArgumentException("the context have not init");
        }
        return sCommonConfig[2];
    }

    public static String getSecretKey() {
        if (!isInit) {
            throw new IllegalArgumentException("the context have not init");
        }
        return sCommonConfig[3];
    }

    public static void initConfig(String client_id, String client_secret, String signature_key, String secretKey) {
        sCommonConfig[0] = client_id;
        sCommonConfig[1] = client_secret;
        sCommonConfig[2] = signature_key;
        sCommonConfig[3] = secretKey;
        isInit2 = true;
        isInit = true;
    }

    public static void initConfig(Context context) {
        initConfig(context, false);
    }

    public static void initConfig(Context context, boolean debug) {
        if (context == null) {
            throw new IllegalArgumentException("the context have not init");
        }
        // Credentials supplied directly take priority over the resource file.
        if (isInit2) {
            return;
        }
        try {
            int res;
            if (debug) {
                // getIdentifier gives 0 for a missing resource, and openRawResource then throws
                // Resources.NotFoundException, which is caught below.
                res = context.getResources().getIdentifier("gomo_account_state_config", "raw", context.getPackageName());
            } else {
                res = context.getResources().getIdentifier("gomo_account_config", "raw", context.getPackageName());
            }
            String json = getString(context.getResources().openRawResource(res));
            JSONObject jsonObject = new JSONObject(json);
            // optString yields an empty string for an absent key, so a file with missing entries
            // still loads without error.
            sCommonConfig[0] = jsonObject.optString("gomo_account_client_id");

            sCommonConfig[1] = jsonObject.optString("gomo_account_client_secret");

            sCommonConfig[2] = jsonObject.optString("gomo_account_signature_key");

            sCommonConfig[3] = jsonObject.optString("gomo_account_secret_key");

            // Set only after parsing succeeds, so a failed first load leaves the getters throwing.
            isInit = true;
        } catch (Resources.NotFoundException e) {
            throw new IllegalArgumentException("Need to add config.json in res/raw");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage() + " check your res/raw/config.json ");
        }
    }

    /**
     * Reads the whole stream into memory and decodes it with the platform default charset. On an
     * IOException it returns an empty string, which JSONObject then rejects with a JSONException.
     */
    private static String getString(InputStream inputStream) {
        ByteArrayOutputStream out = null;
        try {
            int len;
            byte[] buffer = new byte[1024];
            out = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return out.toString();
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }
        }
        return "";
    }

}
