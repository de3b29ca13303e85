/*
 * Keeps one account record in memory, as instance plus the accountType it belongs to, and stores
 * one record per AccountType in a file under f_2.y().getFilesDir(). parseAndSave is the only
 * method here that builds a record: it parses the JSON, makes the record current and rewrites the
 * file through writeFile. getForType returns the in-memory record when its type matches. Otherwise
 * it clears memory and calls readFile, which checks the stored signature value and feeds the
 * stored JSON back into parseAndSave. Every method first offers the call to PatchHook.invokeHook,
 * and when that result is handled it replaces the method body.
 */
package app.request;

import android.text.TextUtils;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.a_2;
import com.xiaomi.gamecenter.sdk.utils.o_2;
import com.xiaomi.gamecenter.sdk.utils.z_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * 封装account相关信息
 */
public final class AccountCache {
    /**
     * In the shown code these fields are set only by parseAndSave, from the JSON keys named in
     * RequestConstants; a missing key leaves an empty string or 0.
     */
    String token;
    String secret;
    String userId;

    String userName;
    String sessionKey;
    String nonce;
    long expireTime;
    /**
     * Taken from the uid argument of parseAndSave, not from the JSON.
     */
    long openId;
    /**
     * instance and accountType are always set and cleared together; accountType names the per-type
     * file the in-memory record belongs to.
     */
    private static AccountCache instance;
    private static AccountType accountType;

    public static AccountCache getCurrent() {
        // Resolves the type with the same o_2.a().d(...) lookup that getForUserId uses, applied to
        // f_2.i.r(), but without getForUserId's empty-id check.
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], null, null, true, 1025, new Class[0], AccountCache.class);
        if (hookResult.handled) {
            return (AccountCache) hookResult.result;
        } else {
            return getForType(o_2.a().d(f_2.i.r()));
        }
    }

    public static AccountCache getForType(AccountType type) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{type}, null, null, true, 1026, new Class[]{AccountType.class}, AccountCache.class);
        if (hookResult.handled) {
            return (AccountCache) hookResult.result;
        } else {
            // A cache hit needs the same ordinal. For example, a record held for ordinal 1 is
            // returned for a type of ordinal 1 without touching the disk, while ordinal 2 falls
            // through to the file. type must not be null, since getCacheFile also calls ordinal()
            // on it.
            if (accountType != null && instance != null && accountType.ordinal() == type.ordinal()) {
                return instance;
            }
            File file = getCacheFile(type);
            if (file != null && file.exists()) {
                // readFile fills instance through parseAndSave. Memory is cleared first, so a
                // record that fails the signature check or cannot be read gives null.
                instance = null;
                accountType = null;
                readFile(type);
            } else {
                // With no file for this type, memory is dropped so a record held for another type
                // is not returned for this one.
                instance = null;
                accountType = null;
            }
            return instance;
        }
    }

    /**
     * A null or empty id returns null before any type lookup or file access.
     */
    public static AccountCache getForUserId(String userId) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{userId}, null, null, true, 1024, new Class[]{String.class}, AccountCache.class);
        if (hookResult.handled) {
            return (AccountCache) hookResult.result;
        } else {
            if (TextUtils.isEmpty(userId)) {
                return null;
            }
            return getForType(o_2.a().d(userId));
        }
    }

    public static AccountCache parseAndSave(String dataStr, long uid, AccountType type) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{dataStr, new Long(uid), type}, null, null, true, 1027, new Class[]{String.class, Long.TYPE, AccountType.class}, AccountCache.class);
        if (hookResult.handled) {
            return (AccountCache) hookResult.result;
        } else {
            // Null or empty data returns null and leaves memory and file untouched.
            if (TextUtils.isEmpty(dataStr)) {
                return null;
            }
            AccountCache ret = null;
            try {
                // ret is created before parsing, so malformed JSON hands the caller this empty
                // object while instance, accountType and the file keep their previous state.
                ret = new AccountCache();
                JSONObject jsonObject = new JSONObject(dataStr);
                ret.token = jsonObject.optString(RequestConstants.KEY_TOKEN);
                ret.secret = jsonObject.optString(RequestConstants.KEY_SECRET);
                ret.userId = jsonObject.optString(RequestConstants.KEY_USER_ID);
                ret.userName = jsonObject.optString(RequestConstants.KEY_USER_NAME);
                ret.sessionKey = jsonObject.optString(RequestConstants.KEY_SESSION_KEY);
                // optString already yields an empty string for a missing key; the has check makes
                // that default explicit.
                ret.nonce = jsonObject.has(RequestConstants.KEY_NONCE) ? jsonObject.optString(RequestConstants.KEY_NONCE) : "";
                // 0 when the key is missing or not numeric.
                ret.expireTime = jsonObject.optLong(RequestConstants.KEY_EXPIRE_TIME);
                ret.openId = uid;
                instance = ret;
                accountType = type;
                // Runs after memory is updated; when reached from readFile it rewrites the file
                // with the same signature value, JSON and uid it was read from.
                writeFile(dataStr, uid, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    public static void clearCache(AccountType type) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{type}, null, null, true, 1028, new Class[]{AccountType.class}, Void.TYPE);
        if (!hookResult.handled) {
            File file = getCacheFile(type);
            if (file != null && file.exists()) {
                // Only the file for the given type is deleted, but memory is cleared whatever type
                // it held.
                file.delete();
            }
            instance = null;
            accountType = null;
        }
    }

    private static void writeFile(String data, long uid, AccountType type) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{data, new Long(uid), type}, null, null, true, 1030, new Class[]{String.class, Long.TYPE, AccountType.class}, Void.TYPE);
        if (!hookResult.handled) {
            File file = getCacheFile(type);
            if (file != null) {
                // Record layout is the signature value z_2.d(f_2.y()), the JSON and the uid, each
                // followed by CACHE_SEPARATOR. readFile expects this order. The whole string then
                // goes through a_2.c with CACHE_KEY and replaces the file contents.
                String content = z_2.d(f_2.y()) + RequestConstants.CACHE_SEPARATOR + data + RequestConstants.CACHE_SEPARATOR + uid + RequestConstants.CACHE_SEPARATOR;
                FileOutputStream fileOutputStream = null;
                try {
                    byte[] encryptContent = a_2.c(content.getBytes(), RequestConstants.CACHE_KEY.getBytes());
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(encryptContent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void readFile(AccountType type) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{type}, null, null, true, 1032, new Class[]{AccountType.class}, Void.TYPE);
        if (!hookResult.handled) {
            File file = getCacheFile(type);
            if (file != null && file.exists()) {
                String split = RequestConstants.CACHE_SEPARATOR;
                RandomAccessFile r = null;
                try {
                    r = new RandomAccessFile(file, "r");
                    // Reads the whole file into one buffer, then reverses writeFile with a_2.e and
                    // the same CACHE_KEY.
                    byte[] bytes = new byte[(int) r.length()];
                    r.read(bytes);
                    byte[] decryptData = a_2.e(bytes, RequestConstants.CACHE_KEY.getBytes());
                    String decodeCacheData = new String(decryptData);
                    // split treats the separator as a regular expression and drops trailing empty
                    // pieces. A record written as V+S+json+S+42+S therefore yields three parts [V,
                    // json, "42"], giving openId 42.
                    String[] dataArray = decodeCacheData.split(split);
                    String signatureMd5 = z_2.d(f_2.y());

                    //签名不一样，不读取缓存
                    if (!dataArray[0].equals(signatureMd5)) {
                        return;
                    }
                    // Fewer than three parts means the JSON or uid is missing, so the file is
                    // deleted and memory cleared. Any exception, such as a non-numeric uid, only
                    // prints a trace, which leaves memory null when called from getForType.
                    if (dataArray.length > 2) {
                        parseAndSave(dataArray[1], Long.parseLong(dataArray[2]), type);
                    } else {
                        clearCache(type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // finally also runs after the early return on a signature mismatch, so the
                        // file is closed on that path too.
                        r.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static File getCacheFile(AccountType type) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{type}, null, null, true, 1031, new Class[]{AccountType.class}, File.class);
        if (hookResult.handled) {
            return (File) hookResult.result;
        } else {
            // The name depends on the enum ordinal; ordinal 1 gives CACHE_FILE_PREFIX + "type_1".
            // Reordering AccountType constants would map existing files to other types.
            String fileName = RequestConstants.CACHE_FILE_PREFIX + "type_" + type.ordinal();
            return new File(f_2.y().getFilesDir(), fileName);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Long getOpenId() {
        // Instance form of the hook, passing this; the boxed Long return lets a hook supply its
        // own value.
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], this, null, false, 1033, new Class[0], Long.class);
        if (hookResult.handled) {
            return (Long) hookResult.result;
        } else {
            return openId;
        }
    }
}
