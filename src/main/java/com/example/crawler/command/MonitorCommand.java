/*
 * Starts the WebSocket data broadcaster behind the live monitoring page on a fixed port. If the
 * broadcaster already reports itself running, execute only prints status, including the current
 * connection count, and does not start it again. Otherwise it calls start and prints where to
 * reach the page, or it reports the startup error.
 */
package com.example.crawler.command;

import com.example.crawler.monitor.DataBroadcaster;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实时监控命令
 * 启动WebSocket实时数据监控服务
 */
public class MonitorCommand implements Command {
    private static final Logger logger = LoggerFactory.getLogger(MonitorCommand.class);
    
    private final DataBroadcaster broadcaster;
    /**
     * The port passed to start and shown in the startup messages.
     */
    private static final int DEFAULT_PORT = 8080;
    
    public MonitorCommand(DataBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }
    
    @Override
    public void execute() {
        System.out.println("\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        System.out.println("                    实时监控大屏服务");
        System.out.println("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        
        // Checked first, so running this command a second time prints status instead of calling
        // start again on a running broadcaster.
        if (broadcaster.isRunning()) {
            System.out.println("[INFO] 监控服务已在运行中...");
            System.out.println("[INFO] 监控大屏访问地址: http://localhost:8080/monitor.html");
            System.out.println("[INFO] 当前连接数: " + broadcaster.getConnectionCount());
            System.out.println("[TIP] 在浏览器中打开 monitor.html 文件即可查看实时监控大屏");
            return;
        }
        
        try {
            // If start throws, none of the success lines below are printed. The catch block logs
            // the error, prints it to stderr and returns normally.
            broadcaster.start(DEFAULT_PORT);
            System.out.println("[SUCCESS] 实时监控服务启动成功！");
            System.out.println("[INFO] WebSocket服务端口: " + DEFAULT_PORT);
            System.out.println("[INFO] 监控大屏页面位置: src/main/resources/webapp/monitor.html");
            System.out.println("[TIP] 访问 http://localhost:" + DEFAULT_PORT + " 打开监控大屏");
            System.out.println("[INFO] 按 Ctrl+C 可停止监控服务");
            logger.info("实时监控服务已启动，端口: {}", DEFAULT_PORT);
            
        } catch (Exception e) {
            logger.error("启动监控服务失败", e);
            System.err.println("[ERROR] 启动监控服务失败: " + e.getMessage());
        }
    }
    
    @Override
    public String getName() {
        return "实时监控";
    }
    
    @Override
    public String getDescription() {
        return "启动WebSocket实时监控大屏服务";
    }
}
