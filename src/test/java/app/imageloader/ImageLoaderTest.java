/*
 * Runs ImageLoader against a local HTTP server that builds a PNG of the size named in the path and
 * counts GETs per path, which tells cache hits apart from fetches. Each test starts with new
 * ImageLoader and ImageDiskCache singletons, cleared by reflection. Calling fresh() in the middle
 * of a test mimics an app restart over the same cache files. Results arrive through the main
 * looper, so checks poll with await while idling it.
 */
package app.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.cocos.demo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import app.model2.ImageModel;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private final Map<String, AtomicInteger> gets = new ConcurrentHashMap<>();

    /** Serves /<w>x<h>.png as a one-colour PNG, anything else as 404, counting GETs per path. */
    @Before
    public void setUp() throws Exception {
        fresh();
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            gets.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            // Also accepts a -suffix, so /30x20-disk.png is its own path and cache entry but still
            // a 30x20 image.
            Matcher size = Pattern.compile("/(\\d+)x(\\d+)(-\\w+)?\\.png").matcher(path);
            byte[] body = new byte[0];
            int status = 404;
            if (size.matches()) {
                BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                body = png.toByteArray();
                status = 200;
            }
            // A length of -1 tells HttpServer there is no body, used for the 404; 0 would mean a
            // chunked body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A new start: fresh loader and disk cache singletons over the same files dir. */
    private static void fresh() throws Exception {
        // Sets the private static field named instance to null in both classes so the next
        // getInstance builds a new object; the field name must match.
        for (Class<?> type : new Class<?>[]{ImageLoader.class, ImageDiskCache.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private int gets(String path) {
        AtomicInteger count = gets.get(path);
        return count == null ? 0 : count.get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // About five seconds: 500 rounds of 10 ms, idling the main looper so posted results reach
        // the view.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Null when nothing was set; otherwise the drawable must be a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private ImageView load(String path) throws InterruptedException {
        ImageView view = new ImageView(app);
        // The app icon is the placeholder, so await stops once either the image or the placeholder
        // background is set.
        ImageLoader.getInstance().loadImage(app, url(path)).setPlaceholderResId(R.drawable.app_icon).into(view).load();
        await(() -> view.getDrawable() != null || view.getBackground() != null);
        return view;
    }

    @Test
    public void remoteImageLandsInTheView() throws Exception {
        Bitmap bitmap = bitmapOf(load("/40x30.png"));
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        // A second load of the same URL gets no placeholder and causes no second GET, so it came
        // from the cache.
        assertNull(load("/40x30.png").getBackground());
        assertEquals(1, gets("/40x30.png"));
    }

    @Test
    public void imageModelLoadsItsUrl() throws Exception {
        ImageView view = new ImageView(app);
        ImageLoader.getInstance().loadImageRequest(app, new ImageModel(url("/20x10.png"))).into(view).load();
        await(() -> view.getDrawable() != null);
        assertEquals(20, bitmapOf(view).getWidth());
    }

    @Test
    public void failedFetchShowsPlaceholderOrLeavesViewAlone() throws Exception {
        ImageView view = load("/missing");
        // A 404 leaves no image and puts the placeholder in the background.
        assertNull(view.getDrawable());
        assertNotNull(view.getBackground());
        ImageView plain = new ImageView(app);
        ImageLoader.getInstance().loadImage(app, url("/missing")).into(plain).load();
        // With no placeholder there is nothing to see in the view, so the test waits for the
        // second GET and then idles so any view update would have run.
        await(() -> gets("/missing") == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(plain.getBackground());
    }

    @Test
    public void noCacheNeitherReadsNorFillsTheCache() throws Exception {
        ImageView first = new ImageView(app);
        // The noCache load neither reads nor fills the cache, so the normal load after it fetches
        // again: 2 GETs.
        ImageLoader.getInstance().loadImage(app, url("/8x8.png")).noCache().into(first).load();
        await(() -> first.getDrawable() != null);
        load("/8x8.png");
        assertEquals(2, gets("/8x8.png"));
    }

    @Test
    public void newerRequestOwnsTheViewAndEarlyRequestsWaitForInit() throws Exception {
        ImageView view = new ImageView(app);
        // Both are loaded before the cache init has run, so both are parked first.
        ImageLoader.getInstance().loadImage(app, url("/11x11.png")).into(view).load();
        ImageLoader.getInstance().loadImage(app, url("/12x12.png")).into(view).load();
        await(() -> gets("/11x11.png") == 1 && gets("/12x12.png") == 1);
        await(() -> view.getDrawable() != null);
        // The later request must win even if the earlier image arrives last; the sleep and idle
        // give that older result time to land.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, bitmapOf(view).getWidth());
    }

    @Test
    public void diskLevelServesNextStartWithoutFetching() throws Exception {
        // The disk cache lives in files/Image_Cache, with a journal file beside the entries.
        File journal = new File(app.getFilesDir(), "Image_Cache/journal");
        load("/30x20-disk.png");
        assertTrue(journal.exists());
        // New singletons over the same files: the next load must come from disk, leaving the GET
        // count at one.
        fresh();
        assertEquals(30, bitmapOf(load("/30x20-disk.png")).getWidth());
        assertEquals(1, gets("/30x20-disk.png"));
    }

    @Test
    public void oversizedDiskCacheDropsStrayFilesAndTheOlderHalf() throws Exception {
        File dir = new File(app.getFilesDir(), "Image_Cache");
        assertTrue(dir.mkdirs());
        StringBuilder journal = new StringBuilder();
        String[] names = {"a", "b", "c", "d"};
        for (int i = 0; i < names.length; i++) {
            // Four 300 KB entries, each listed in the journal as name & number, in order.
            java.nio.file.Files.write(new File(dir, names[i]).toPath(), new byte[300 * 1024]);
            journal.append(names[i]).append(" & ").append(i + 1).append('\n');
        }
        // A file with no journal line.
        java.nio.file.Files.write(new File(dir, "stray").toPath(), new byte[10]);
        // The last line was cut short by a kill during its append.
        journal.append("d");
        java.nio.file.Files.write(new File(dir, "journal").toPath(), journal.toString().getBytes());
        // This load starts the cache init; afterwards only the newer half, c and d, remains with
        // the journal, while a, b and the stray file are deleted.
        load("/missing");
        assertEquals(java.util.Arrays.asList("c", "d", "journal"), java.util.Arrays.stream(dir.list()).sorted().collect(java.util.stream.Collectors.toList()));
    }
}
