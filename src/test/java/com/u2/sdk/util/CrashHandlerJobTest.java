/*
 * Checks two error paths of the SDK. An uncaught exception on a thread is reported to the test
 * server and then passed on to the handler that was the default before init, even when the report
 * cannot be sent. An exception thrown in a U2Task's background work reaches onPostExecute as a
 * null result.
 */
package com.u2.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.u2.sdk.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.FeatureApi;
import server.U2Server;

/**
 * CrashHandler (installed by U2SDKCore): an uncaught exception is reported through SEND_ERROR, then handed on.
 * An exception in a U2Task's background work is not uncaught: the task's caller gets null.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerJobTest {

    private static void crash(String message) throws InterruptedException {
        // The thread's run throws, so the exception goes to the default uncaught handler. The name
        // game-worker is what the report is checked to contain.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "game-worker");
        worker.start();
        // join waits until the handlers have run, so the assertions see the report and the
        // handed-on exception.
        worker.join();
    }

    @Test
    public void anUncaughtExceptionIsReportedThenHandedOn() throws Exception {
        // The previous default handler is kept and restored in finally, so other tests keep
        // theirs.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // This recording handler is installed before init, so the exceptions handed on in this
        // test are expected to arrive here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            SdkAdapter.getInstance().init(TestHost.game("101", "1001"));
            TestHost.waitFor(() -> TestHost.results.contains("init success"));
            crash("boom");
            assertEquals("boom", handedOn.get(0).getMessage());
            assertTrue(FeatureApi.errors.get(0).contains("thread: game-worker"));
            assertTrue(FeatureApi.errors.get(0).contains("IllegalStateException: boom"));

            // a report that cannot be sent does not keep the exception back
            U2Server server = TestHost.server();
            // With silent set, the server gives no reply, so the second report fails. errors stays
            // at one entry while the exception is still handed on.
            server.silent = true;
            try {
                crash("offline");
            } finally {
                server.silent = false;
            }
            assertEquals("offline", handedOn.get(1).getMessage());
            assertEquals(1, FeatureApi.errors.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void backgroundWorkThatThrowsIsAnsweredWithNull() throws Exception {
        TestHost.game("101", "1001");
        List<String> replies = new CopyOnWriteArrayList<>();
        new U2Task<>(new U2TaskCore<String>() {
            @Override
            public String doInBackground() {
                throw new IllegalStateException("no reply");
            }

            @Override
            public void onPostExecute(String result) {
                // doInBackground throws, yet onPostExecute still runs with null, which
                // String.valueOf turns into "null".
                replies.add(String.valueOf(result));
            }
        }).execute();
        TestHost.waitFor(() -> !replies.isEmpty());
        assertEquals(List.of("null"), replies);
    }
}
