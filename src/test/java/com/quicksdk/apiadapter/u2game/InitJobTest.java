/*
 * Robolectric tests of SDK initialisation against the test server U2Server. They check the strings
 * collected in TestHost.results, the delegate's init flag and the request paths the server
 * records. The init reply arrives asynchronously, so each test waits for the first result before
 * asserting.
 */
package com.quicksdk.apiadapter.u2game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import server.U2Server;

/** Init: SdkAdapter.init → U2SDKDelegate → U2SDKCore → U2HttpApi.initApi → the server stand-in → the init notifier. */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    @Test
    public void initSucceedsAgainstTheServer() throws Exception {
        Activity game = TestHost.game("101", "1001");
        SdkAdapter.getInstance().init(game);
        // The init callback comes from another thread, so the test polls until a result arrives.
        TestHost.waitFor(() -> !TestHost.results.isEmpty());
        assertEquals(List.of("init success"), TestHost.results);
        assertTrue(U2SDKDelegate.get().hasInitSuccess);
        // The server records the path of each request it serves.
        assertTrue(TestHost.server().calls.contains("/sdk/init"));
    }

    @Test
    public void wrongIdsAreRefusedWithoutARequest() throws Exception {
        // Game id "0" is refused on the device. Counting /sdk/init calls before and after proves
        // that no request was sent.
        Activity game = TestHost.game("0", "1001");
        int before = Collections.frequency(TestHost.server().calls, "/sdk/init");
        SdkAdapter.getInstance().init(game);
        TestHost.waitFor(() -> !TestHost.results.isEmpty());
        assertEquals(List.of("init failed: 初始化参数 gameID 异常."), TestHost.results);
        assertEquals(before, Collections.frequency(TestHost.server().calls, "/sdk/init"));
    }

    @Test
    public void aServerThatDoesNotAnswerFailsTheInit() throws Exception {
        Activity game = TestHost.game("101", "1001");
        U2Server server = TestHost.server();
        // A silent server gives no answer. The finally resets the flag so later tests on the
        // shared server get answers again.
        server.silent = true;
        try {
            SdkAdapter.getInstance().init(game);
            TestHost.waitFor(() -> !TestHost.results.isEmpty());
        } finally {
            server.silent = false;
        }
        // The unanswered request ends in the network-failure message.
        assertEquals(List.of("init failed: 网络故障,请检查网络."), TestHost.results);
    }
}
