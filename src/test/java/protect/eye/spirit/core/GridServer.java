/*
 * Local HTTP server for download tests. Files put into the map are served by path, each request is
 * logged as its path and Range header, and a ranged request gets a 206 with just that slice. Tests
 * set stallParts to make the first answer trickle out a few parts and hang on the release latch.
 * Once a test or stop() counts the latch down, that answer fails like a cut-off download. The
 * static helpers build PNG bytes, read an installer file from the build output and pump the
 * Robolectric main looper while background downloads run.
 */
package protect.eye.spirit.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Serves files on 127.0.0.1 with Range support (from-to and from-); can stop the first answer part way. */
public class GridServer {
    public final HttpServer server;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** "path Range" of every request, Range "-" when absent. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set, the first answer sends these many bytes a second apart, then waits for release. */
    public int[] stallParts;
    public final CountDownLatch release = new CountDownLatch(1);
    public volatile boolean stalled;

    public GridServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a stalled first answer does not
        // hold up later requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(path + " " + (range == null ? "-" : range));
            byte[] body = files.get(path);
            if (body == null) {
                // A length of -1 means no body, so a missing file yields an empty 404.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // Example: "bytes=8000-" gives from 8000 and to the body length. "bytes=100-199" gives
            // from 100 and to min(length, 200), because the end is inclusive in the header and
            // exclusive here.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            int to = range == null || range.endsWith("-") ? body.length : Math.min(body.length,
                    Integer.parseInt(range.replaceAll("bytes=\\d+-(\\d+)", "$1")) + 1);
            // The declared length is the slice size, so a stalled answer that stops early leaves
            // the client short of it.
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from);
            OutputStream out = ex.getResponseBody();
            try {
                // Only the first logged request stalls. With parts {4000, 4000} the client gets
                // 8000 bytes over about two seconds before the wait.
                if (stallParts != null && requests.size() == 1) {
                    for (int part : stallParts) {
                        out.write(body, from, part);
                        out.flush();
                        from += part;
                        Thread.sleep(1000);
                    }
                    stalled = true;
                    release.await();
                    // Throwing after the release ends the handler without sending the rest, and
                    // the finally block still closes the exchange.
                    throw new java.io.IOException("cut off");
                }
                out.write(body, from, to - from);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    /** PNG bytes of a w x h image of one colour. */
    public static byte[] png(int w, int h, int color) {
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Each entry starts with its path, so passing a path counts every request for that file
     * whatever its Range.
     */
    public int count(String prefix) {
        int n = 0;
        for (String r : requests) {
            if (r.startsWith(prefix)) n++;
        }
        return n;
    }

    public void stop() {
        // Counting down first frees a handler parked on the latch before the server is stopped.
        release.countDown();
        server.stop(0);
    }

    public static byte[] apk() throws Exception {
        // Read from the build output. The download tests use these bytes as a file that passes the
        // installer check, while plain text fails it.
        return Files.readAllBytes(Paths.get("target/resources.ap_"));
    }

    /** Runs the main looper until the condition holds (at most 40 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is real time. Each round advances the main looper by 50 ms of simulated time,
        // then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
