/*
 * Robolectric tests for the per-type account session and account cache files. Each test prepares a
 * fresh activity, writes through AccountSession or AccountCache, reads back, and checks both the
 * values returned and what lands on disk. Files are located under the activity's files directory
 * with the same prefixes the store uses, so the tests can overwrite them with crafted bytes to
 * reach the failure paths.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.a_2;
import com.xiaomi.gamecenter.sdk.utils.z_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.request.AccountCache;
import app.request.RequestConstants;

/**
 * Robolectric supplies an Android runtime on the JVM, so the context and file calls below work.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private Activity activity;

    @Before
    public void signIn() {
        // buildActivity(...).get() constructs the activity without driving its lifecycle; only its
        // context and files directory are needed.
        activity = Robolectric.buildActivity(Activity.class).get();
        // Runs before each test with the new activity; every assertion below depends on this
        // set-up.
        f_2.B().U(activity);
    }

    private File sessionFile(AccountType type) {
        // The path must match what AccountSession writes: one file per AccountType, named by the
        // type's ordinal.
        return new File(activity.getFilesDir(), RequestConstants.FILE_PREFIX + "milink_" + type.ordinal());
    }

    @Test
    public void sessionIsStoredEncryptedAndLoadsBack() throws Exception {
        // fromJson both parses the session and stores it for the type; uuid 7 must come back as a
        // number.
        AccountSession.fromJson("{\"serviceToken\":\"t1\",\"uuid\":7,\"nickname\":\"n\"}", AccountType.APP);
        AccountSession session = AccountSession.load(AccountType.APP);
        assertEquals("t1", session.getServiceToken());
        assertEquals(7, session.getUuid());
        // ISO-8859-1 maps every byte to one char, so this check shows the token text does not
        // appear in the file as plain bytes.
        assertFalse(new String(Files.readAllBytes(sessionFile(AccountType.APP).toPath()), StandardCharsets.ISO_8859_1).contains("t1"));
        // A lookup by the account id "12345" is expected to find the same session.
        assertEquals("t1", AccountSession.loadByAccount("12345").getServiceToken());
    }

    @Test
    public void shorterSessionReplacesLongerOne() throws Exception {
        // A long record goes first and a short one follows to the same file, so the read-back must
        // not pick up leftover bytes from the longer file.
        AccountSession.fromJson("{\"serviceToken\":\"a-very-long-token-that-takes-several-cipher-blocks\",\"nickname\":\"a long nickname too\"}", AccountType.APP);
        AccountSession.fromJson("{\"serviceToken\":\"s\"}", AccountType.APP);
        assertEquals("s", AccountSession.load(AccountType.APP).getServiceToken());
        // SYSTEM was never written, so there is no session; an empty account id finds none either.
        assertNull(AccountSession.load(AccountType.SYSTEM));
        assertNull(AccountSession.loadByAccount(""));
        // A file of another type that does not decrypt gives no session, not the cached one.
        Files.write(sessionFile(AccountType.SYSTEM).toPath(), new byte[]{1, 2, 3});
        // Loading APP first fills any in-memory copy, so the next check shows that the broken
        // SYSTEM file is not answered from it.
        AccountSession.load(AccountType.APP);
        assertNull(AccountSession.load(AccountType.SYSTEM));
    }

    @Test
    public void accountCacheKeepsOneRecordPerTypeInItsFile() {
        // Stores one APP record with token tk, user id u1 and open id 42.
        AccountCache.parseAndSave("{\"" + RequestConstants.KEY_TOKEN + "\":\"tk\",\"" + RequestConstants.KEY_USER_ID + "\":\"u1\"}", 42, AccountType.APP);
        // Writing APP must not create a SYSTEM record.
        assertNull(AccountCache.getForType(AccountType.SYSTEM));
        AccountCache cache = AccountCache.getForType(AccountType.APP);
        assertEquals("tk", cache.getToken());
        assertEquals("u1", cache.getUserId());
        // The open id comes back boxed as a Long.
        assertEquals(Long.valueOf(42), cache.getOpenId());
        assertEquals("u1", AccountCache.getForUserId("12345").getUserId());
        assertEquals("u1", AccountCache.getCurrent().getUserId());
        // Clearing APP leaves no current account.
        AccountCache.clearCache(AccountType.APP);
        assertNull(AccountCache.getCurrent());
    }

    @Test
    public void accountCacheRejectsShortRecordsAndBadInput() throws Exception {
        // Cache files use their own prefix and a type_ suffix, unlike the session files.
        File file = new File(activity.getFilesDir(), RequestConstants.CACHE_FILE_PREFIX + "type_" + AccountType.SYSTEM.ordinal());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The signature and the data, but no uid.
            String record = z_2.d(activity) + RequestConstants.CACHE_SEPARATOR + "{}" + RequestConstants.CACHE_SEPARATOR;
            // The record ends after its data part, so it has no uid field.
            out.write(a_2.c(record.getBytes(), RequestConstants.CACHE_KEY.getBytes()));
        }
        // APP is read first so that an APP record cannot mask the SYSTEM result.
        AccountCache.getForType(AccountType.APP);
        assertNull(AccountCache.getForType(AccountType.SYSTEM));
        // A rejected record is also deleted from disk.
        assertFalse(file.exists());

        // A record signed by another app is not read, and the cached account of another type is
        // not given in its place.
        AccountCache.parseAndSave("{}", 1, AccountType.APP);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Same layout, this time with a uid, but "other" in the first field, which must not
            // match this app.
            out.write(a_2.c(("other" + RequestConstants.CACHE_SEPARATOR + "{}" + RequestConstants.CACHE_SEPARATOR + "1" + RequestConstants.CACHE_SEPARATOR).getBytes(), RequestConstants.CACHE_KEY.getBytes()));
        }
        assertNull(AccountCache.getForType(AccountType.SYSTEM));

        AccountCache.clearCache(AccountType.APP);
        // Unparsable JSON still yields an object, only with no token.
        AccountCache bad = AccountCache.parseAndSave("{not json", 1, AccountType.APP);
        assertNotNull(bad);
        assertNull(bad.getToken());
        // Nothing is written to the cache file with ordinal suffix 0.
        assertFalse(new File(activity.getFilesDir(), RequestConstants.CACHE_FILE_PREFIX + "type_0").exists());
        // Empty input yields null instead of an object.
        assertNull(AccountCache.parseAndSave("", 1, AccountType.APP));
    }
}
