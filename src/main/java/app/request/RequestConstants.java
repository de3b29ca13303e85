/*
 * Shared constants of the account cache and requests; the class is abstract and has only static
 * members.
 */
package app.request;

/**
 * Field names of the cached account record, the record separator, file prefixes and the AES-128
 * keys (16 ASCII characters each) of the account files and the init request.
 */
public abstract class RequestConstants {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_SESSION_KEY = "sessionKey";
    public static final String KEY_NONCE = "nonce";
    public static final String KEY_EXPIRE_TIME = "expireTime";

    /** Split as a regular expression, so it holds no metacharacter. */
    public static final String CACHE_SEPARATOR = "#@#";

    /**
     * Changing any of these keys makes data encrypted under the old one unreadable.
     */
    public static final String CACHE_KEY = "accountCacheKey1";
    public static final String CIPHER_KEY = "sessionCipherK16";
    public static final String REQUEST_KEY = "menuRequestKey16";

    /**
     * The two prefixes differ, so file names built from them cannot clash across the two kinds of
     * file.
     */
    public static final String CACHE_FILE_PREFIX = "sdk_cache_";
    public static final String FILE_PREFIX = "sdk_session_";
}
