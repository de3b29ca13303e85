/*
 * Runs on plain JUnit with no Robolectric runner, so each check touches only JVM networking and
 * utility code. It covers the TLS socket factory's enabled protocols, the URL builder's scheme and
 * suffix, NamedRunnable's thread renaming and the OkHttp version string.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.jalvovia.NamedRunnable;
import net.jalvovia.OkHttpVersion;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

/** Plain JUnit: these jobs use no Android classes. */
public class PlainNetworkTest {
    @Test
    public void tls12FactoryEnablesOnlyTls11And12() throws Exception {
        // The socket is created unconnected and closed by try-with-resources; only its
        // enabled-protocol list is read.
        try (SSLSocket socket = (SSLSocket) Tls12SocketFactory.create().createSocket()) {
            // The JVM may have TLSv1.1 disabled; what remains is only ever 1.1 and 1.2.
            List<String> enabled = Arrays.asList(socket.getEnabledProtocols());
            assertTrue(enabled.contains("TLSv1.2"));
            // containsAll asserts the reverse direction: nothing outside TLSv1.1 and TLSv1.2, such
            // as TLSv1 or TLSv1.3, is left enabled.
            assertTrue(Arrays.asList("TLSv1.1", "TLSv1.2").containsAll(enabled));
        }
    }

    @Test
    public void urlBuilderAppendsPathToHttpsBase() {
        String url = UrlBuilder.buildUrl("x/y");
        // Only the scheme and the appended path are fixed here, so the base host can change
        // without breaking this test.
        assertTrue(url.startsWith("https://") && url.endsWith("/x/y"));
    }

    @Test
    public void namedRunnableNamesThreadOnlyWhileExecuting() {
        String old = Thread.currentThread().getName();
        String[] seen = new String[1];
        // The pattern "w-%d" with argument 3 gives the thread name "w-3" during execute.
        NamedRunnable throwing = new NamedRunnable("w-%d", 3) {
            @Override
            protected void execute() {
                seen[0] = Thread.currentThread().getName();
                throw new IllegalStateException("boom");
            }
        };
        try {
            // execute throws on purpose, to show the old thread name comes back even on an
            // exception.
            throwing.run();
        } catch (IllegalStateException expected) {
        }
        assertEquals("w-3", seen[0]);
        assertEquals(old, Thread.currentThread().getName());
    }

    @Test
    public void okHttpVersionIsTheUserAgentValue() {
        // The user-agent value is compared as a whole string, so any version change must update
        // this literal.
        assertEquals("okhttp/3.12.14-SNAPSHOT", OkHttpVersion.getVersion());
    }
}
