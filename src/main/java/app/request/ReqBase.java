/*
 * Gives request classes two shared steps: signing a parameter with an app key, and turning an
 * encoded response body into JSON.
 */
package app.request;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import com.xiaomi.gamecenter.sdk.log.g_2;
import com.xiaomi.gamecenter.sdk.request.b_2;
import com.xiaomi.gamecenter.sdk.utils.a_2;
import com.xiaomi.gamecenter.sdk.utils.j_2;
import com.xiaomi.gamecenter.sdk.utils.v_2;

import org.json.JSONObject;

public abstract class ReqBase {
    private static final String TAG = g_2.a + ".ReqBase";

    public String encrypt(byte[] source, String pwd) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{source, pwd}, this, null, false, 1013, new Class[]{byte[].class, String.class}, String.class);
        if (hookResult.handled) {
            return (String) hookResult.result;
        }
        try {
            // A null key is passed as an empty string; any exception from j_2.c makes the method
            // return null.
            return j_2.c(source, pwd == null ? "" : pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject parseResponse(b_2 resp) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{resp}, this, null, false, 1014, new Class[]{b_2.class}, JSONObject.class);
        if (hookResult.handled) {
            return (JSONObject) hookResult.result;
        }
        try {
            byte[] body = resp.a();
            // Decoding runs body as UTF-8 text, then v_2.b, then a_2.g with REQUEST_KEY, then
            // UTF-8 text parsed as JSON. Any failure, including a null resp, returns null.
            byte[] decryptBytes = a_2.g(v_2.b(new String(body, "UTF-8")), RequestConstants.REQUEST_KEY.getBytes());
            String decrypted = new String(decryptBytes, "UTF-8");
            g_2.c(TAG, "Menu Info response = " + decrypted);
            return new JSONObject(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
