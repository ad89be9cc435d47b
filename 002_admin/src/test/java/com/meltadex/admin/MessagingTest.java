/*
 * Checks that messages pushed by the in-process PlatformServer reach the application: each test
 * waits for a client id to connect, pushes to it, then polls for the printed result, because
 * delivery is asynchronous.
 */
package com.meltadex.admin;

import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.msg.SealedMessage;
import com.meltadex.admin.common.listener.ReceiveMsgListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.springframework.boot.test.rule.OutputCapture;

import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessagingTest extends BaseWebTest {

    /**
     * Captures stdout and stderr during each test; the tests look there for the listeners' printed
     * lines.
     */
    @Rule
    public OutputCapture output = new OutputCapture();

    @Test
    public void schmidtClientReceivesPushedMessage() throws Exception {
        // Waits for the connection first, since a push made before it would have no receiver.
        waitFor(() -> PLATFORM.isConnected("schmidt_client"));
        push("schmidt_client", "schmidtPing");
        waitFor(() -> output.toString().contains("Schmidt:=") && output.toString().contains("schmidtPing"));
    }

    @Test
    public void lazyNettyClientConnectsAndHandsMessagesToReceiveMsgListener() throws Exception {
        INettyClient client = context.getBean("nettyClient", INettyClient.class);
        assertTrue(client.getReceiveListener() instanceof ReceiveMsgListener);
        assertEquals("meltadex_client", client.getNettyConfig().getClientUserId());
        waitFor(() -> PLATFORM.isConnected("meltadex_client"));
        push("meltadex_client", "settlementActionResult");
        waitFor(() -> output.toString().contains("receive netty data destination:settlementActionResult"));
        waitFor(() -> RECORD.toString().contains("request_receipt"));
    }

    private void push(String to, String requestName) throws Exception {
        Map<String, String> others = new HashMap<>();
        // others_destinations is a JSON array string naming the target, e.g. ["x"] for client id
        // x; the payload is an empty JSON object.
        others.put("others_destinations", "[\"" + to + "\"]");
        PlatformServer.push("127.0.0.1", PORT, new SealedMessage(
                new SealedMessage.Header("platform", requestName, others), new SealedMessage.Payload("{}")));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts once more, so a late
        // success still passes and a timeout fails the assertion.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
