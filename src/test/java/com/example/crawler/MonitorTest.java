/*
 * Starts a DataBroadcaster WebSocket server on a local port and checks, through a real client,
 * that it pushes PRICE_UPDATE messages with three varieties and relays broadcast alerts. It also
 * checks that the server stops itself when its port is taken and can start again after stop.
 * connect retries until the server's thread has bound the port, incoming messages are queued
 * asynchronously, and next waits on that queue for a given type.
 */
package com.example.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.crawler.monitor.DataBroadcaster;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.Test;

class MonitorTest {

    @Test
    void clientReceivesPriceUpdatesAndAlerts() throws Exception {
        // The probe socket is closed before returning, so the port is free for the broadcaster to
        // bind.
        int port = freePort();
        BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<>();
        DataBroadcaster broadcaster = new DataBroadcaster();
        broadcaster.start(port);
        try {
            WebSocketClient client = connect(port, messages);
            // Waits past any earlier messages until a price update arrives; its first entry is
            // then checked by variety name.
            JsonObject update = next(messages, "PRICE_UPDATE");
            assertEquals(3, update.getAsJsonArray("data").size());
            JsonObject gold = update.getAsJsonArray("data").get(0).getAsJsonObject();
            assertEquals("黄金", gold.get("variety").getAsString());
            assertTrue(gold.get("price").getAsDouble() > 0 && gold.has("changeRate") && gold.has("timestamp"));

            broadcaster.broadcastAlert("原油", "价格突破80美元");
            JsonObject alert = next(messages, "ALERT").getAsJsonObject("data");
            assertEquals("原油", alert.get("variety").getAsString());
            assertEquals("价格突破80美元", alert.get("message").getAsString());
            client.closeBlocking();
        } finally {
            // Stopping in finally releases the port even when an assertion fails, so the server
            // does not outlive the test.
            broadcaster.stop();
        }
    }

    @Test
    void portInUseEndsTheServiceAndItStartsAgainAfterStop() throws Exception {
        DataBroadcaster broadcaster = new DataBroadcaster();
        int port;
        // Holding this socket keeps the port occupied, so the broadcaster's bind fails on its own
        // thread.
        try (ServerSocket taken = new ServerSocket(0)) {
            port = taken.getLocalPort();
            broadcaster.start(port);
            // Polls up to 50 times at 100 ms, about 5 seconds, for the failed bind to clear the
            // running flag.
            for (int i = 0; i < 50 && broadcaster.isRunning(); i++) {
                Thread.sleep(100);
            }
            assertFalse(broadcaster.isRunning());
        }

        // The try block has closed the blocking socket, so this start can bind the same port.
        broadcaster.start(port);
        // The server binds on its own thread; a stop before that leaves the port bound for a moment.
        Thread.sleep(1000);
        broadcaster.stop();
        broadcaster.start(port);
        BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<>();
        try {
            WebSocketClient client = connect(port, messages);
            assertTrue(broadcaster.isRunning());
            assertEquals(3, next(messages, "PRICE_UPDATE").getAsJsonArray("data").size());
            client.closeBlocking();
        } finally {
            broadcaster.stop();
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Tries a 2-second blocking connect, then up to 10 reconnects 200 ms apart, because the server
     * may not be listening yet.
     */
    private static WebSocketClient connect(int port, BlockingQueue<JsonObject> messages) throws Exception {
        WebSocketClient client = new WebSocketClient(new URI("ws://localhost:" + port)) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { messages.add(JsonParser.parseString(message).getAsJsonObject()); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        boolean connected = client.connectBlocking(2, TimeUnit.SECONDS);
        for (int i = 0; i < 10 && !connected; i++) {
            Thread.sleep(200);
            connected = client.reconnectBlocking();
        }
        assertTrue(connected);
        return client;
    }

    /**
     * Gives up after 10 seconds; messages of other types are taken from the queue and discarded,
     * so later calls will not see them.
     */
    private static JsonObject next(BlockingQueue<JsonObject> messages, String type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            JsonObject message = messages.poll(500, TimeUnit.MILLISECONDS);
            if (message != null && type.equals(message.get("type").getAsString())) {
                return message;
            }
        }
        throw new AssertionError("没有收到 " + type);
    }
}
