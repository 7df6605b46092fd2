/*
 * Runs WWBaseActivity's exchangeBase against a local HttpServer to follow one request from start
 * to finish. Starting the request shows the loading dialog, a worker posts the body and headers,
 * parsing happens off the main thread, and the answer or a cancel comes back through the
 * activity's callbacks with the dialog hidden. The tests drive the main looper by hand: send runs
 * only the first queued task, and waitFor alternates sleeping and idling until a callback list
 * fills.
 */
package com.teltetra;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.teltetra.exchange.ExchangeBean;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangeBaseTest {
    /**
     * The canned answer the server gives every request.
     */
    private static final String ANSWER = "{\"code\":\"1\",\"msg\":\"成功\"}";

    /**
     * Records what the callbacks receive, and calls super first so the base class's own handling
     * still runs.
     */
    public static class ScreenActivity extends WWBaseActivity {
        final List<ExchangeBean> answers = new ArrayList<>();
        final List<String> cancels = new ArrayList<>();
        /**
         * Set by onParseDataRun and read by the test thread afterwards, hence volatile.
         */
        volatile boolean parsedOffMain;

        @Override
        public void onParseDataRun(ExchangeBean result) {
            parsedOffMain = Looper.myLooper() != getMainLooper();
        }

        @Override
        public void onAfterUIRun(ExchangeBean result) {
            super.onAfterUIRun(result);
            answers.add(result);
        }

        @Override
        public void onCancelLoad(String action) {
            super.onCancelLoad(action);
            cancels.add(action);
        }
    }

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread.
     */
    private volatile String body;
    private volatile String clientType;
    private ScreenActivity activity;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which the tests read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bike/", exchange -> {
            // Records the posted body and the clientType header, then answers 200 with the exact
            // length of the fixed answer.
            body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            clientType = exchange.getRequestHeaders().getFirst("clientType");
            byte[] answer = ANSWER.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        dialog = new Dialog(activity);
        // The test owns this dialog, so it can check isShowing before and after the answer.
        activity.setLoadingDialog(dialog);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("clientType", "Android");
        activity.exchangeBase.setOtherParameterMap(headers);
        activity.exchangeBase.setRequestType("3");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send(int port) {
        activity.exchangeBase.start(activity, new ExchangeBean("HTTP_TEST",
                "http://127.0.0.1:" + port + "/bike/api/v1/test.do?", "name=骑行&id=7"));
        // only the start message: beforeThreadRun, then the worker starts
        shadowOf(getMainLooper()).runOneTask();
    }

    private void waitFor(List<?> list) throws InterruptedException {
        // Gives up after 500 rounds of 20 ms, about 10 s, and returns anyway; the get(0) that
        // follows then fails.
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void answerReachesOnAfterUIRunWithTheDialogShownThenHidden() throws Exception {
        send(server.getAddress().getPort());
        assertTrue(dialog.isShowing());
        waitFor(activity.answers);

        ExchangeBean result = activity.answers.get(0);
        // Status 0 is a successful exchange, and the answer text comes back unchanged.
        assertEquals(0, result.getStatus());
        assertEquals(ANSWER, result.getCallBackContent());
        assertEquals("HTTP_TEST", result.getAction());
        assertEquals("name=骑行&id=7", body);
        assertEquals("Android", clientType);
        assertTrue(activity.parsedOffMain);
        // Once the answer is handled the connect count is back to 0.
        assertEquals(0, activity.exchangeBase.getConnectCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedConnectionEndsWithStatusMinusOne() throws Exception {
        // Binding a socket and closing it at once yields a port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        send(port);
        waitFor(activity.answers);

        assertEquals(-1, activity.answers.get(0).getStatus());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stopTurnsTheAnswerIntoOnCancelLoad() throws Exception {
        send(server.getAddress().getPort());
        // Stopped right after the worker starts, so its result arrives as a cancel and
        // onAfterUIRun is never called.
        activity.exchangeBase.stop();
        waitFor(activity.cancels);

        assertEquals("HTTP_TEST", activity.cancels.get(0));
        assertTrue(activity.answers.isEmpty());
        assertFalse(dialog.isShowing());
    }
}
