/*
 * Checks the start-up requests that XgameApplication makes through the SDK helpers: the open-app
 * log, the install log and the MySoha config. A loopback HTTP server, started once for the class,
 * records every request path and answers it, and the soha.sdk.host property sends ServiceHelper's
 * requests there. Each test first waits until start-up has stored its results. Counts are then
 * compared with a baseline taken inside the test, because the static request list keeps growing
 * across tests.
 */
package com.dorvaza.xgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import vn.soha.game.sdk.utils.Utils;

/** The application's start-up requests, against a local stand-in for the SDK's server. */
@RunWith(RobolectricTestRunner.class)
public class XgameApplicationTest {
    private static final String HOST = "soha.sdk.host";
    private static final String CONFIG_REQUEST = "/public/getMysohaScheme?device_type=android";
    private static final String INSTALL_REQUEST = "/public/logInstall?version_code=1&package=com.dorvaza.xgame";
    /**
     * Gives "pkg" and "cls" under result.activity and "link" as link_download; the config test
     * reads each value back from the SDK preferences.
     */
    private static final String CONFIG = "{\"result\":{\"activity\":{\"package_mysoha\":\"pkg\","
            + "\"class_login_mysoha\":\"cls\"},\"link_download\":\"link\"}}";

    /**
     * The server's handler thread appends while the test thread counts, so a copy-on-write list
     * lets both work without locking.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The answer to the config request; null answers with an error. */
    private static volatile String configAnswer = CONFIG;
    /**
     * Created once per class. Its port comes from the system, so runs never clash over a fixed
     * port.
     */
    private static HttpServer server;
    private static String hostBefore;

    private XgameApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the system for a free port; getAddress().getPort() later reads the one it
        // chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            requests.add(request);
            // Only the exact config path gets configAnswer; every other path, such as the install
            // log, gets "ok" with status 200.
            String body = request.equals(CONFIG_REQUEST) ? configAnswer : "ok";
            if (body == null) {
                // A length of -1 sends the 500 with no body, which ServiceHelper turns into null.
                exchange.sendResponseHeaders(500, -1);
            } else {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        // The previous value is kept so stopServer can put it back, or clear the property if there
        // was none.
        hostBefore = System.getProperty(HOST);
        System.setProperty(HOST, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        if (hostBefore == null) {
            System.clearProperty(HOST);
        } else {
            System.setProperty(HOST, hostBefore);
        }
    }

    /** The application's onCreate sent its requests; wait until both were answered. */
    @Before
    public void awaitStart() throws Exception {
        app = (XgameApplication) RuntimeEnvironment.getApplication();
        // Both keys are written only after a server answer, so this covers the two requests that
        // onCreate starts in the background.
        await(() -> "1".equals(stored("log_install_app")) && "link".equals(stored("http://sohacorp.vn/mysoha")));
    }

    private String stored(String key) {
        return Utils.getString(app, key);
    }

    private static int count(String request) {
        return Collections.frequency(requests, request);
    }

    /**
     * Counts the log lines under the tag that start with msg, so the device details after "device
     * model=" can vary.
     */
    private static int logged(String tag, String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(msg)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Polls every 10 ms and fails with "timed out" once 10 seconds have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void openAppLogIsWrittenWhileAbsentThenReportedDone() {
        assertEquals(1, logged("stk", "SohaApplication; Log OPEN APP first time"));
        assertEquals(1, logged("LogStat", "device model="));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("log_open_app", null));

        // A second call finds log_open_app set, logs "already done" and does not log the device
        // again, so the LogStat count stays at 1.
        app.logInstallSOAP();
        assertEquals(1, logged("stk", "SohaApplication; Log OPEN APP already done"));
        assertEquals(1, logged("LogStat", "device model="));
    }

    @Test
    public void installLogIsSentWhenVersionIsNewAndStoredOnlyOnAnAnswer() throws Exception {
        int sent = count(INSTALL_REQUEST);
        // At least 1 rather than exactly 1, because earlier tests' start-ups add to the shared
        // list.
        assertTrue(sent >= 1);

        // With "1" already stored for version code 1, this call should send nothing. The sent + 1
        // check below counts only the "0" call.
        app.logInstallTracking();
        Utils.saveString(app, "log_install_app", "0");
        app.logInstallTracking();
        await(() -> "1".equals(stored("log_install_app")));
        assertEquals(sent + 1, count(INSTALL_REQUEST));

        Utils.saveString(app, "log_install_app", "0");
        int port;
        // Opening and then closing a socket on port 0 yields a port with no listener, so the next
        // GET fails and ServiceHelper returns null.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        String host = System.getProperty(HOST);
        System.setProperty(HOST, "http://127.0.0.1:" + port);
        try {
            app.logInstallTracking();
            await(() -> logged("stk", "SohaApplication; Log INSTALL APP; response=false") == 1);
        } finally {
            // Restored in finally so a timeout here does not leave later tests pointing at the
            // dead port.
            System.setProperty(HOST, host);
        }
        // A failed send must not store "1"; the value stays at the "0" saved before the call.
        assertEquals("0", stored("log_install_app"));
    }

    @Test
    public void mysohaConfigIsStoredAndRetriedAtMostThreeTimes() throws Exception {
        assertEquals("pkg", stored("vcc.com.sohagame.dev"));
        assertEquals("cls", stored("vcc.com.sohagame.LoginActivity"));
        int sent = count(CONFIG_REQUEST);
        // Saving null removes the key, so the assertNull below shows that no later answer stored a
        // link.
        Utils.saveString(app, "http://sohacorp.vn/mysoha", null);
        try {
            // A cut-off JSON body: the request succeeds but the answer cannot be parsed.
            configAnswer = "{\"result\":";
            app.getMysohaConfig();
            await(() -> count(CONFIG_REQUEST) >= sent + 1);
            configAnswer = null;
            app.getMysohaConfig();
            // Errors come back as 500s, so the count must reach sent + 5 before the test goes on.
            await(() -> count(CONFIG_REQUEST) >= sent + 5);
            assertNull(stored("http://sohacorp.vn/mysoha"));
        } finally {
            // Put back in finally because the field is static, so later tests and the next
            // start-up get the full config again.
            configAnswer = CONFIG;
        }
        app.getMysohaConfig();
        await(() -> "link".equals(stored("http://sohacorp.vn/mysoha")));
        // Exactly six config requests over the three calls, which bounds the retries on failure.
        assertEquals(sent + 6, count(CONFIG_REQUEST));
    }
}
