/*
 * Runs a WebSocket server that pushes JSON messages to every connected client: a heartbeat every
 * 30 seconds and simulated gold, silver and oil prices every 2 seconds, both driven by a
 * single-thread scheduler. Connections are tracked in a concurrent map that the server callbacks
 * fill and that is pruned whenever a send throws or finds a closed socket. The volatile running
 * flag gates the scheduled tasks and the public broadcast methods; start turns broadcasting on and
 * stop turns it off. Every message is a BroadcastMessage with a type string and a data payload
 * that Gson serializes.
 */
package com.example.crawler.monitor;

import com.google.gson.Gson;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据广播器 - 使用WebSocket推送实时数据
 */
public class DataBroadcaster {
    private static final Logger logger = LoggerFactory.getLogger(DataBroadcaster.class);
    /**
     * One Gson instance is shared by all broadcasts; Gson is thread-safe for serialization.
     */
    private static final Gson gson = new Gson();

    // WebSocket服务器实例
    private WebSocketServer webSocketServer;

    // 客户端连接管理
    private final Map<WebSocket, Boolean> connections = new ConcurrentHashMap<>();

    // 定时任务调度器
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    // 运行状态
    private volatile boolean running = false;

    // 默认端口
    private int port = 8080;

    // 模拟价格数据
    private double goldPrice = 2320.50;
    /**
     * The three prices are changed only by sendPriceUpdates on the scheduler thread. Each random
     * step adds to the last one, so the prices drift as a random walk from these starting values.
     */
    private double silverPrice = 28.50;
    private double oilPrice = 78.50;

    /**
     * 启动WebSocket服务器
     *
     * @param port 监听端口
     */
    public void start(int port) {
        this.port = port;

        // A second start while the server is running is ignored, so no second server or scheduler
        // is created.
        if (running) {
            logger.warn("WebSocket服务器已在运行");
            return;
        }

        // running is set before the server binds; if binding fails, onError with a null connection
        // clears it, and the scheduled tasks then do nothing.
        running = true;

        // Each start gets a new scheduler: stop shuts the old one down, and a start whose port failed
        // leaves its tasks on it.
        scheduler.shutdownNow();
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // 创建WebSocket服务器
        webSocketServer = new WebSocketServer(new InetSocketAddress(port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // The map serves as a set of connections; the Boolean value is never read.
                connections.put(conn, true);
                logger.info("客户端连接: {}, 当前连接数: {}",
                        conn.getRemoteSocketAddress(), connections.size());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                // Removing a connection already pruned by broadcast or onError has no effect.
                connections.remove(conn);
                logger.info("客户端断开: {}, 剩余连接数: {}",
                        conn.getRemoteSocketAddress(), connections.size());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                logger.debug("收到消息: {}", message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                // A connection that errors is dropped at once rather than waiting for onClose. An
                // error with no connection is the server's own (such as a port in use), and the
                // server stops after it.
                if (conn != null) {
                    connections.remove(conn);
                } else {
                    running = false;
                }
                logger.error("WebSocket错误", ex);
            }

            @Override
            public void onStart() {
                // port here is the parameter passed to start.
                logger.info("WebSocket服务器启动成功，端口: {}", port);
            }
        };

        // 启动服务器
        webSocketServer.start();

        // 启动定时心跳和模拟数据推送
        scheduler.scheduleAtFixedRate(() -> {
            // The tasks keep firing after running turns false but skip their work; they end only
            // when the scheduler is shut down.
            if (running) {
                // 心跳包
                broadcastHeartbeat();
            }
        }, 30, 30, TimeUnit.SECONDS);

        // The first price push comes after 2 s and then every 2 s; the executor has one thread, so
        // a slow run delays the next one instead of overlapping it.
        scheduler.scheduleAtFixedRate(() -> {
            if (running) {
                // 模拟实时价格更新
                sendPriceUpdates();
            }
        }, 2, 2, TimeUnit.SECONDS);

        logger.info("实时监控WebSocket服务已启动，监听端口: {}", port);
    }

    /**
     * 停止WebSocket服务器
     */
    public void stop() {
        // Clearing running first makes any task that starts from now on skip broadcasting.
        running = false;
        // The scheduler is shut down here; a later start makes a new one.
        scheduler.shutdown();

        try {
            if (webSocketServer != null) {
                // Waits up to 1000 ms for the server to close; an InterruptedException from it is
                // handled below.
                webSocketServer.stop(1000);
            }
            // The map is cleared only when stop was not interrupted; after an interrupt it keeps
            // its entries.
            connections.clear();
            logger.info("WebSocket服务器已停止");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("停止WebSocket服务器时被中断", e);
        }
    }

    /**
     * 广播价格更新
     *
     * @param snapshots 价格快照列表
     */
    public void broadcastPriceUpdate(List<PriceSnapshot> snapshots) {
        // Serialization is skipped when no client is connected; broadcastAlert checks only
        // running, so it serializes even with no clients.
        if (!running || connections.isEmpty()) {
            return;
        }

        String message = gson.toJson(new BroadcastMessage("PRICE_UPDATE", snapshots));
        logger.info("推送价格更新: {}", message);
        broadcast(message);
    }

    /**
     * 广播预警消息
     *
     * @param variety 品种
     * @param message 预警信息
     */
    public void broadcastAlert(String variety, String message) {
        if (!running) {
            return;
        }

        // Map.of rejects null keys and values, so a null variety or message throws
        // NullPointerException before anything is sent.
        String json = gson.toJson(new BroadcastMessage("ALERT", Map.of(
                "variety", variety,
                "message", message
        )));
        broadcast(json);
    }

    /**
     * 广播心跳包
     */
    private void broadcastHeartbeat() {
        // The heartbeat payload is the current epoch time in milliseconds.
        String message = gson.toJson(new BroadcastMessage("HEARTBEAT", System.currentTimeMillis()));
        broadcast(message);
    }

    /**
     * 发送模拟价格更新
     */
    private void sendPriceUpdates() {
        // 生成模拟数据
        List<PriceSnapshot> snapshots = new ArrayList<>();

        // 黄金价格（随机波动）
        double changeGold = (Math.random() - 0.5) * 10;
        // Math.random() minus 0.5 lies in [-0.5, 0.5), so gold moves by up to ±5, silver by up to
        // ±0.25 and oil by up to ±0.5 per tick.
        goldPrice += changeGold;
        // The rate is a percentage of the price before the step: gold at 2320.50 changing by +5
        // becomes 2325.50, with a rate of 5 / 2320.50 × 100 ≈ 0.215%.
        double changeRateGold = changeGold / (goldPrice - changeGold) * 100;
        snapshots.add(new PriceSnapshot("黄金", goldPrice, changeRateGold, System.currentTimeMillis()));

        // 白银价格（随机波动）
        double changeSilver = (Math.random() - 0.5) * 0.5;
        silverPrice += changeSilver;
        double changeRateSilver = changeSilver / (silverPrice - changeSilver) * 100;
        snapshots.add(new PriceSnapshot("白银", silverPrice, changeRateSilver, System.currentTimeMillis()));

        // 原油价格（随机波动）
        double changeOil = (Math.random() - 0.5) * 1.0;
        oilPrice += changeOil;
        double changeRateOil = changeOil / (oilPrice - changeOil) * 100;
        snapshots.add(new PriceSnapshot("原油", oilPrice, changeRateOil, System.currentTimeMillis()));

        // The send goes through broadcastPriceUpdate, so its checks apply; the prices still move
        // even when no client is listening.
        broadcastPriceUpdate(snapshots);
    }

    /**
     * 内部广播方法
     */
    private void broadcast(String message) {
        // 遍历所有连接并发送消息
        List<WebSocket> deadConnections = new ArrayList<>();

        // Iterating a ConcurrentHashMap is weakly consistent, so connections added or removed
        // during the loop do not throw ConcurrentModificationException.
        for (Map.Entry<WebSocket, Boolean> entry : connections.entrySet()) {
            WebSocket conn = entry.getKey();

            try {
                if (conn.isOpen()) {
                    conn.send(message);
                } else {
                    // Closed sockets are collected here and removed after the loop, not during it.
                    deadConnections.add(conn);
                }
            } catch (Exception e) {
                logger.error("发送消息失败", e);
                // A send that throws marks only that connection as dead; delivery to the rest
                // continues.
                deadConnections.add(conn);
            }
        }

        // 清理无效连接
        deadConnections.forEach(conn -> {
            connections.remove(conn);
            logger.warn("移除无效连接: {}", conn.getRemoteSocketAddress());
        });
    }

    /**
     * 获取连接数
     */
    public int getConnectionCount() {
        // The count may include sockets that closed since the last broadcast pruned the map.
        return connections.size();
    }

    /**
     * 是否正在运行
     */
    public boolean isRunning() {
        return running;
    }

    // 内部消息类
    public static class BroadcastMessage {
        /**
         * Gson serializes these fields, giving {"type": ..., "data": ...}.
         */
        private String type;
        private Object data;

        public BroadcastMessage(String type, Object data) {
            this.type = type;
            this.data = data;
        }

        public String getType() { return type; }
        public Object getData() { return data; }
    }
}
