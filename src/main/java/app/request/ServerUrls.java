/*
 * Builds the account-init, role-upload and risk-page addresses, each choosing a staging or
 * production host from LogConfig.isStaging() on every call. Each method first calls PatchHook with
 * its own id and returns the hook's string when it is handled. The two account paths also go
 * through getAccountBaseUrl, so a hook there changes both.
 */
package app.request;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

/**
 * 请求的url地址
 */
public abstract class ServerUrls {

    /**
     * 获取账号初始化的url地址
     */
    public static String getAccountInitUrl() {
        // 补丁已处理时直接返回补丁结果
        InvokeResult invokeHook = PatchHook.invokeHook(new Object[0], null, null, true, 989, new Class[0], String.class);
        if (invokeHook.handled) {
            return (String) invokeHook.result;
        }
        return getAccountBaseUrl() + "/migc-sdk-init/accountInit";
    }

    /**
     * 风控安全URI
     */
    public static String getRiskSafeUrl() {
        InvokeResult invokeHook = PatchHook.invokeHook(new Object[0], null, null, true, 990, new Class[0], String.class);
        if (invokeHook.handled) {
            return (String) invokeHook.result;
        }
        // Unlike the account paths, this returns a full page address ending in "?", so callers
        // append the query directly.
        return com.xiaomi.gamecenter.sdk.log.LogConfig.isStaging() ? "http://fe-staging.game-sdk.example/v2/risk-safe/index.html?" : "https://static.game-sdk.example/game/newAct/risk-safe/index.html?";
    }

    public static String getRoleInfoUploadUrl() {
        InvokeResult invokeHook = PatchHook.invokeHook(new Object[0], null, null, true, 991, new Class[0], String.class);
        if (invokeHook.handled) {
            return (String) invokeHook.result;
        }
        // With no hook active, staging gives the staging account host followed by this path.
        return getAccountBaseUrl() + "/migc-sdk-account/role-info/upload";
    }

    /**
     * 测试环境与正式环境的账号服务地址
     */
    private static String getAccountBaseUrl() {
        InvokeResult invokeHook = PatchHook.invokeHook(new Object[0], null, null, true, 986, new Class[0], String.class);
        if (invokeHook.handled) {
            return (String) invokeHook.result;
        }
        return com.xiaomi.gamecenter.sdk.log.LogConfig.isStaging() ? "http://staging-account.game-sdk.example" : "https://account.game-sdk.example";
    }
}
