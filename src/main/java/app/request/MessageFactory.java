/*
 * Uploads a role record built from RoleInfo and AppInfo2 and reduces the server reply to an
 * integer code, letting a hook that reports handled answer first.
 */
package app.request;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.model2.AppInfo2;
import app.model2.RoleInfo;

import com.xiaomi.gamecenter.sdk.log.SdkLog;

import org.json.JSONObject;

public abstract class MessageFactory {
    public static int uploadGameRole(RoleInfo roleInfo, AppInfo2 appInfo) {
        InvokeResult invokeHook = PatchHook.invokeHook(new Object[]{roleInfo, appInfo}, null, null, true, 999, new Class[]{RoleInfo.class, AppInfo2.class}, Integer.TYPE);
        if (invokeHook.handled) {
            return ((Integer) invokeHook.result).intValue();
        }
        JSONObject uploadRole = new ReqUploadRoleInfo(roleInfo, appInfo).uploadRole();
        SdkLog.log("MessageFactory_uploadGameRole_ret::" + uploadRole);
        // A missing reply and a reply without a "code" field both return 0.
        if (uploadRole == null) {
            return 0;
        }
        return uploadRole.optInt("code", 0);
    }
}
