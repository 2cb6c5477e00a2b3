/*
 * Runs ReportScheduler end to end against a local HTTP server. Setup saves a config for app1 with
 * three placements that point at the server, and a config for app3 that has no placements; app2
 * has none. Robolectric's paused main looper is advanced by hand to release scheduled reports, and
 * the server records each body it receives and the highest number of requests it handled at once.
 */
package com.dorvalor.plugin.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvalor.plugin.config.ConfigStore;
import com.dorvalor.plugin.core.net.AdListener;
import com.dorvalor.plugin.core.net.AdRequest;
import com.dorvalor.plugin.core.sdk.SdkContext;
import com.dorvalor.plugin.util.PrefsUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportSchedulerTest {
    /**
     * Report bodies in the order the server got them.
     */
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private final AtomicInteger sending = new AtomicInteger();
    /**
     * Peak of sending, so a value of 1 proves no two requests overlapped.
     */
    private final AtomicInteger mostAtOnce = new AtomicInteger();
    /**
     * Volatile because the server's threads read it while the test sets it.
     */
    private volatile int status = 200;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool of threads lets overlapping requests run in parallel, so the peak count would
        // show any overlap.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/report", exchange -> {
            mostAtOnce.accumulateAndGet(sending.incrementAndGet(), Math::max);
            try {
                // Holding each request for 100 ms widens the window in which a second request
                // would be counted.
                Thread.sleep(100);
                received.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Lowered before the response goes out, so a request that starts right after the
            // client sees the answer never meets a stale count.
            sending.decrementAndGet();
            exchange.sendResponseHeaders(status, 2);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("ok".getBytes());
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        Application app = RuntimeEnvironment.getApplication();
        SdkContext.getInstance().context = app;
        SdkContext.getInstance().appId = "app1";
        // "now" has no delay, "later" has dmin and dmax both 500, so exactly 500 ms, and "minOnly"
        // has only dmin 200. URL is swapped for the real address.
        PrefsUtil.putString(app, ConfigStore.STORE_FILE, ConfigStore.CONFIG_KEY + "app1", ("{\"tf\":{"
                + "\"now\":{\"uu\":\"URL\"},\"later\":{\"uu\":\"URL\",\"dmin\":500,\"dmax\":500},\"minOnly\":{\"uu\":\"URL\",\"dmin\":200}}}").replace("URL", url));
        PrefsUtil.putString(app, ConfigStore.STORE_FILE, ConfigStore.CONFIG_KEY + "app3", "{\"si\":\"s\"}");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void runMainLooperFor(long millis) {
        // Moves the main looper's clock forward and runs the posts that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private JSONObject next() throws InterruptedException {
        // The send happens off the test thread, so this waits up to five seconds of real time.
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void reportIsSentOnceAfterThePlacementsDelay() throws Exception {
        ReportScheduler.getInstance().schedule("later", new JSONObject().put("level", 3), new JSONObject().put("ad", "banner"));
        // At 499 ms nothing may arrive; the 300 ms real wait gives a wrongly early send time to
        // reach the server.
        runMainLooperFor(499);
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        // One more millisecond reaches the 500 ms delay.
        runMainLooperFor(1);
        JSONObject report = next();
        assertEquals("later", report.getString("placement"));
        assertEquals(3, report.getJSONObject("params").getInt("level"));
        assertEquals("banner", report.getJSONObject("extras").getString("ad"));
        assertEquals("com.minigames.space", report.getString("package"));
        // The report goes out only once.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));

        ReportScheduler.getInstance().schedule("now", new JSONObject(), new JSONObject());
        runMainLooperFor(0);
        assertEquals("now", next().getString("placement"));

        ReportScheduler.getInstance().schedule("minOnly", new JSONObject(), new JSONObject());
        // With only dmin set, the report is out after at most 200 ms of looper time.
        runMainLooperFor(200);
        assertEquals("minOnly", next().getString("placement"));
    }

    @Test
    public void unknownPlacementOrUnconfiguredAppSendsNothing() throws Exception {
        // An unknown placement of app1, then app2 with no saved config, then app3 with a config
        // that has no placements. The scheduler takes the app from SdkContext.appId, so switching
        // that field changes the target.
        ReportScheduler.getInstance().schedule("nowhere", new JSONObject(), new JSONObject());
        SdkContext.getInstance().appId = "app2";
        ReportScheduler.getInstance().schedule("now", new JSONObject(), new JSONObject());
        SdkContext.getInstance().appId = "app3";
        ReportScheduler.getInstance().schedule("now", new JSONObject(), new JSONObject());
        runMainLooperFor(1000);
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void reportsOfOneAppGoOneAfterTheOtherEvenWhenTheServerFails() throws Exception {
        // Every request fails, so each report ends through onFailure.
        status = 500;
        ReportScheduler.getInstance().schedule("now", new JSONObject().put("n", 1), new JSONObject());
        ReportScheduler.getInstance().schedule("now", new JSONObject().put("n", 2), new JSONObject());
        // Both reports fall due together, yet they reach the server in order, and the peak of 1
        // shows the second waited for the first even though it failed.
        runMainLooperFor(0);
        assertEquals(1, next().getJSONObject("params").getInt("n"));
        assertEquals(2, next().getJSONObject("params").getInt("n"));
        assertEquals(1, mostAtOnce.get());

        List<String> events = new CopyOnWriteArrayList<>();
        // Sends straight through AdRequest, skipping the scheduler. The listener calls
        // processPending in onEnd to release app1's slot.
        new AdRequest("app1", "now", new JSONObject(), new JSONObject()).send(new AdListener() {
            public void onStart() { events.add("start"); }
            public void onSuccess(Object answer) { events.add("success " + answer); }
            public void onFailure() { events.add("failure"); }
            public void onEnd() {
                events.add("end");
                SdkContext.getInstance().processPending("app1");
            }
        });
        assertNotNull(next());
        // The callbacks come from another thread after the server answers, so the test polls for
        // up to five seconds until three events arrive.
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            Thread.sleep(50);
        }
        // A 500 status gives onFailure, never onSuccess, between onStart and onEnd.
        assertEquals(List.of("start", "failure", "end"), events);
    }
}
