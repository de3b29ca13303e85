/*
 * Keeps one cached login session for the process and stores it, per account type, as an encrypted
 * JSON file in the app's files directory. Sessions enter the cache only through fromJson, which
 * parses the JSON, stores the new object in the static instance and then writes the same JSON back
 * through writeFile. readFile decrypts a file and hands the text to fromJson, so loading a session
 * also rewrites its file. load and loadByAccount clear the cache before reading, and getFile names
 * each file by the account type's ordinal. toJson serializes the session, including flags that
 * fromJson never reads back.
 */
package account;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.SdkContext;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.AccountTypeResolver;
import com.xiaomi.gamecenter.sdk.utils.CipherUtils;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.request.RequestConstants;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountSession {

    /**
     * Shared by every static method: fromJson sets it, and load clears it before each read.
     */
    private static AccountSession instance;
    private int retCode;
    private long uuid;
    private String securityKey;
    private String serviceToken;
    private String nickname;
    private String headImgUrl;
    private int sex;
    /**
     * fromJson sets this and hasInnerAvatar from whether nickname and headImgUrl are non-empty.
     * hasInnerSex, isSetGuide and loginStatus keep their defaults (false, false, 0) in the shown
     * code and only appear in toJson output.
     */
    private boolean hasInnerNickname;
    private boolean hasInnerAvatar;
    private boolean hasInnerSex;
    private boolean isSetGuide;
    private int loginStatus;
    private String passToken;

    /**
     * Returns null and clears the cached session when no file exists for this type; otherwise
     * clears it and returns what readFile parsed, or null if reading or parsing fails.
     */
    public static AccountSession load(AccountType mType) {
        // When the hook reports handled, its result is returned as is and none of the code
        // below runs; every method here follows the same pattern.
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{mType}, null, null, true, 947, new Class[]{AccountType.class}, AccountSession.class);
        if (invokeResult.handled) {
            return (AccountSession) invokeResult.result;
        }
        // A null file, which only a hooked getFile could return here, is treated like a missing
        // file.
        File dest = getFile(mType);
        if (dest == null || !dest.exists()) {
            instance = null;
        } else {
            // Without this reset, a decrypt or JSON error inside readFile would leave the
            // previously cached session to be returned, possibly one for another account type.
            instance = null;
            readFile(mType);
        }
        return instance;
    }

    public static AccountSession loadByAccount(String account) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{account}, null, null, true, 946, new Class[]{String.class}, AccountSession.class);
        if (invokeResult.handled) {
            return (AccountSession) invokeResult.result;
        }
        // A null or empty account returns null without touching the cache. Otherwise the resolver
        // maps the account to a type and load reads that type's file.
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        return load(AccountTypeResolver.getInstance().resolve(account));
    }

    public static AccountSession fromJson(String json, AccountType type) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{json, type}, null, null, true, 949, new Class[]{String.class, AccountType.class}, AccountSession.class);
        if (invokeResult.handled) {
            return (AccountSession) invokeResult.result;
        }
        // Null or empty input returns null and leaves the cached instance as it was.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject result = new JSONObject(json);
            AccountSession session = new AccountSession();
            // The opt getters do not throw on missing keys: missing numbers become 0 and missing
            // strings become empty. The key "headimgurl" is lowercase, matching toJson.
            session.retCode = result.optInt("retCode");
            session.uuid = result.optLong("uuid");
            session.serviceToken = result.optString("serviceToken");
            session.securityKey = result.optString("securityKey");
            session.passToken = result.optString("passToken");
            session.nickname = result.optString("nickname");
            session.headImgUrl = result.optString("headimgurl");
            session.sex = result.optInt("sex");
            // Example: {"nickname":"A"} gives hasInnerNickname true and hasInnerAvatar false,
            // because the missing headimgurl reads as empty.
            session.hasInnerAvatar = !TextUtils.isEmpty(session.headImgUrl);
            session.hasInnerNickname = !TextUtils.isEmpty(session.nickname);
            // The session is cached and returned before writing. writeFile catches its own
            // exceptions, so a failed write still yields the parsed session.
            instance = session;
            // Stores the raw input json, not toJson(), so fields this class does not read are kept
            // on disk.
            writeFile(json, type);
            return session;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the encrypted session file and parses it into the cached instance.
     */
    public static void readFile(AccountType mType) {
        if (!PatchHook.invokeHook(new Object[]{mType}, null, null, true, 952, new Class[]{AccountType.class}, Void.TYPE).handled) {
            File dest = getFile(mType);
            if (dest.exists()) {
                RandomAccessFile file = null;
                try {
                    file = new RandomAccessFile(dest, "r");
                    byte[] buffer = new byte[((int) file.length())];
                    file.read(buffer);
                    // Decrypts with the same key bytes that writeFile encrypts with and decodes
                    // the result as UTF-8. fromJson then sets the cache and rewrites this file.
                    String json = new String(CipherUtils.decrypt(buffer, RequestConstants.CIPHER_KEY.getBytes()), "utf-8");
                    fromJson(json, mType);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        file.close();
                    } catch (Exception e2) {
                        // ignore
                    }
                    return;
                } catch (Throwable th) {
                    try {
                        file.close();
                    } catch (Exception e3) {
                        // ignore
                    }
                    throw th;
                }
                try {
                    file.close();
                } catch (Exception e4) {
                }
            }
        }
    }

    /**
     * Encrypts the session json and writes it to the session file.
     */
    private static void writeFile(String json, AccountType mType) {
        if (!PatchHook.invokeHook(new Object[]{json, mType}, null, null, true, 950, new Class[]{String.class, AccountType.class}, Void.TYPE).handled) {
            File dest = getFile(mType);
            if (dest != null) {
                RandomAccessFile file = null;
                try {
                    // Encrypting before opening the file means an encryption failure leaves the
                    // existing file untouched.
                    byte[] buffer = CipherUtils.encrypt(json.getBytes("utf-8"), RequestConstants.CIPHER_KEY.getBytes());
                    file = new RandomAccessFile(dest, "rw");
                    // Truncating first removes leftover bytes when the new ciphertext is shorter
                    // than the old file; those bytes would otherwise be appended to what readFile
                    // decrypts.
                    file.setLength(0);
                    file.write(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        file.close();
                    } catch (Exception e2) {
                        // ignore
                    }
                    return;
                } catch (Throwable th) {
                    try {
                        file.close();
                    } catch (Exception e3) {
                        // ignore
                    }
                    throw th;
                }
                try {
                    file.close();
                } catch (Exception e4) {
                }
            }
        }
    }

    private static File getFile(AccountType mType) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{mType}, null, null, true, 951, new Class[]{AccountType.class}, File.class);
        if (invokeResult.handled) {
            return (File) invokeResult.result;
        }
        // One file per AccountType, named by prefix plus ordinal; for example, the constant with
        // ordinal 2 maps to FILE_PREFIX + "milink_2". Reordering the enum constants would point
        // existing types at other files.
        return new File(SdkContext.getAppContext().getFilesDir(), RequestConstants.FILE_PREFIX + "milink_" + mType.ordinal());
    }

    public String toJson() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 945, new Class[0], String.class);
        if (invokeResult.handled) {
            return (String) invokeResult.result;
        }
        // Writes the keys fromJson reads plus loginStatus and the four flags. A JSONException is
        // only logged, so the keys added before it are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("retCode", this.retCode);
            jsonObject.put("uuid", this.uuid);
            jsonObject.put("serviceToken", this.serviceToken);
            jsonObject.put("securityKey", this.securityKey);
            jsonObject.put("passToken", this.passToken);
            jsonObject.put("nickname", this.nickname);
            jsonObject.put("headimgurl", this.headImgUrl);
            jsonObject.put("sex", this.sex);
            jsonObject.put("loginStatus", this.loginStatus);
            jsonObject.put("hasInnerAvatar", this.hasInnerAvatar);
            jsonObject.put("hasInnerNickname", this.hasInnerNickname);
            jsonObject.put("hasInnerSex", this.hasInnerSex);
            jsonObject.put("isSetGuide", this.isSetGuide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public long getUuid() {
        return this.uuid;
    }

    public String getServiceToken() {
        return this.serviceToken;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getHeadImgUrl() {
        return this.headImgUrl;
    }

}
