/*
 * Builds and signs the JSON request for a firmware update check and checks the server's reply.
 * buildUpgradeRequest collects device and client fields into a body, serializes it, and pairs that
 * exact string with a header from signRequest, which signs it with an MD5 hex digest.
 * parseUpgradeResponse returns the first result entry's JSON text when the reply is a success and
 * complete. It returns an empty string for malformed or incomplete replies, and ERROR_TOKEN when
 * the code and status are not the success pair.
 */
package app.ota;

import app.util.FragmentViewUtils;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import app.dispatch2.ErrorLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OtaRequestUtil {
    /**
     * Lowercase hex characters indexed by nibble value, used to turn the digest into text.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String buildUpgradeRequest(String vid, String pid) {
        JSONObject upgradeInfoBodyAsJsonObj = new JSONObject();
        // The property falls back to the given default when unset, and the value is lowercased
        // either way.
        String phoneType = SystemProperties.get("ro.product.device", "corot").toLowerCase();
        JSONObject bodyObj = new JSONObject();

        try {
            bodyObj.put("clientType", "miui");
            bodyObj.put("clientVersion", String.valueOf(Build.VERSION.SDK_INT));
            bodyObj.put("phoneType", phoneType);
            bodyObj.put("vid", vid);
            bodyObj.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is stored as a string value, not as a nested object, so the signed text and the
        // sent text are the same bytes; the result has the form {"header":{...},"body":"{...}"}.
        String bodyAsJsonString = bodyObj.toString();
        try {
            JSONObject headerObj = signRequest(bodyAsJsonString);
            upgradeInfoBodyAsJsonObj.put("header", headerObj);
            upgradeInfoBodyAsJsonObj.put("body", bodyAsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return upgradeInfoBodyAsJsonObj.toString();
    }

    /**
     * Returns a header holding appid, the signature, sign_type md5 and method POST; JSON errors
     * while filling it are only printed.
     */
    public static JSONObject signRequest(String body) {
        String appId = "YOUR_APP_ID";
        String sign = FragmentViewUtils.concatThreeStrings(appId, body, "YOUR_SIGN_KEY");
        // the signature is the lowercase hex MD5 of appid + body + key
        if (TextUtils.isEmpty(sign)) {
            // An empty concatenation gives an empty signature instead of a digest.
            sign = "";
        } else {
            // getBytes uses the platform default charset, so non-ASCII body text is hashed as that
            // charset's bytes.
            byte[] source = sign.getBytes();
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(source);
                byte[] byteArray = digest.digest();

                StringBuilder stringBuilder = new StringBuilder(byteArray.length * 2);
                // Each byte becomes two characters, so the 16-byte digest gives 32. Masking after
                // int promotion handles negative bytes: (byte) 0xF1 gives f and then 1.
                for (byte byteItem : byteArray) {
                    char high = HEX_DIGITS[(byteItem & 0xf0) >> 4];
                    char low = HEX_DIGITS[(byteItem & 0x0f)];
                    stringBuilder.append(high);
                    stringBuilder.append(low);
                }
                sign = stringBuilder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // With no MD5 provider the signature is null, and JSONObject.put with a null value
                // leaves sign out of the header.
                sign = null;
            }
        }
        JSONObject headerObj = new JSONObject();

        try {
            headerObj.put("appid", appId);
            headerObj.put("sign", sign);
            headerObj.put("sign_type", "md5");
            headerObj.put("method", "POST");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return headerObj;
    }

    /**
     * Blank input returns an empty string at once, without parsing.
     */
    public static String parseUpgradeResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return "";
        }
        try {
            JSONObject otaJsonObj000 = new JSONObject(response.trim());
            String code = otaJsonObj000.optString("code");
            String status = otaJsonObj000.optString("status");
            // Both code 10000 and status 1 are required; any other pair, including missing fields,
            // returns ERROR_TOKEN rather than an empty string.
            if (!TextUtils.isEmpty(code) && code.equals("10000") && status.equals("1")) {
                String error;
                JSONArray array = otaJsonObj000.optJSONArray("result");
                if (array != null) {
                    // Only the first entry is used; an empty array makes getJSONObject throw, and
                    // the outer catch turns that into an empty string.
                    JSONObject versionObj000 = array.getJSONObject(0);
                    if (versionObj000 != null) {
                        String version = versionObj000.optString("version");
                        String versionDisplayName = versionObj000.optString("versionDisplayName");
                        String versionDisplayDescription = versionObj000.optString("versionDisplayDescription");
                        String url = versionObj000.optString("url");
                        // All four of version, versionDisplayName, versionDisplayDescription and
                        // url must be non-empty, and then the whole entry is returned as JSON
                        // text.
                        if (!TextUtils.isEmpty(versionDisplayName) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(versionDisplayDescription) && !TextUtils.isEmpty(version)) {
                            return versionObj000.toString();
                        }
                        error = "error version name is null";
                    } else {
                        error = "error no version";
                    }
                } else {
                    error = "error no result";
                }
                Log.e("M8X5RequestUtil", error);
                return "";
            } else {
                Log.e("M8X5RequestUtil", "error info from OTA server (X)");
                return "ERROR_TOKEN";
            }
        } catch (Exception e) {
            // Invalid JSON or any other failure while parsing is logged and returns an empty
            // string.
            ErrorLogger.logError("error ", e, "M8X5RequestUtil");
            return "";
        }
    }
}
