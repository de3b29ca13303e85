/*
 * Checks small shared helpers: query-string building, MD5 and random ids, decimal comparison, file
 * lookup that creates its directory, and a key-value preference store.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import network.KeyValuePair;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void toQueryStringEncodesInOrderAndNullPairGivesNull() {
        // Form encoding turns the space into + and & into %26, and the pairs keep their list
        // order.
        assertEquals("a+b=1%262&c=d", UrlParams.toQueryString(Arrays.asList(new KeyValuePair("a b", "1&2"), new KeyValuePair("c", "d"))));
        // A null list gives the empty string, but a null pair inside the list makes the whole
        // result null.
        assertEquals("", UrlParams.toQueryString(null));
        assertNull(UrlParams.toQueryString(Arrays.asList(new KeyValuePair("a", "1"), null)));
    }

    @Test
    public void md5AndNumbers() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        // This digest starts with zeros, so md5 must keep leading zeros and always return 32 hex
        // digits.
        assertEquals("0000000018e6137ac2caab16074784a6", Md5Utils.md5("jk8ssl"));
        String id = NumberUtils.randomId();
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertNotEquals(id, NumberUtils.randomId());
        // Values are compared as numbers: 1.0 equals 1.00, and 2 is less than 10 even though "2"
        // sorts after "10" as text.
        assertEquals(0, NumberUtils.compareDecimal("1.0", "1.00"));
        assertTrue(NumberUtils.compareDecimal("2", "10") < 0);
    }

    @Test
    public void getFileCreatesItsDirectory() {
        File file = FileUtils.getFile(context, "dir", "name");
        assertTrue(file.getParentFile().isDirectory());
        // The returned file is the name inside the named directory, and that directory already
        // exists.
        assertTrue(file.getPath().endsWith("dir/name"));
    }

    @Test
    public void preferenceStoreKeepsValues() {
        PreferenceStore store = new PreferenceStore(context, "store");
        store.putValue("k", "v");
        assertEquals("v", store.getValue("k", "d"));
        // A key that was never stored returns the given default.
        assertEquals("d", store.getValue("missing", "d"));
    }
}
