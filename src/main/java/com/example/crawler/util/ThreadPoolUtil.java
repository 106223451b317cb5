/*
 * Creates one shared thread pool when the class is first loaded, sized from configuration with
 * defaults of 5 core and 10 maximum threads. getExecutorService exposes it for submitting tasks,
 * and shutdown drains it with a bounded wait.
 */
package com.example.crawler.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池工具类
 */
public class ThreadPoolUtil {

    private static final Logger logger = LoggerFactory.getLogger(ThreadPoolUtil.class);

    /**
     * Assigned once in the static block and never replaced, so after shutdown the same, now
     * terminated executor is still returned.
     */
    private static ExecutorService executorService;

    static {
        // 从配置文件读取线程池参数
        int corePoolSize = ConfigUtil.getInt("thread.pool.core.size", 5);
        int maxPoolSize = ConfigUtil.getInt("thread.pool.max.size", 10);

        // 创建线程池
        executorService = new ThreadPoolExecutor(
                corePoolSize,                      // 核心线程数
                maxPoolSize,                      // 最大线程数
                60L,                             // 空闲线程存活时间
                TimeUnit.SECONDS,                // 时间单位
                new LinkedBlockingQueue<>(),     // 任务队列
                r -> {                           // 线程工厂
                    Thread thread = new Thread(r);
                    thread.setName("crawler-" + thread.getId());
                    return thread;
                },
                new ThreadPoolExecutor.CallerRunsPolicy()  // 拒绝策略
        );

        logger.info("线程池初始化完成，核心线程数: {}, 最大线程数: {}", corePoolSize, maxPoolSize);
    }

    /**
     * 获取线程池
     */
    public static ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * 关闭线程池
     */
    public static void shutdown() {
        logger.info("关闭线程池...");
        executorService.shutdown();
        try {
            // Waits up to 60 seconds for queued and running tasks, then interrupts any that
            // remain.
            if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                logger.warn("线程池强制关闭");
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
            // Restores the interrupt flag so the caller can still see that it was interrupted.
            Thread.currentThread().interrupt();
        }
        logger.info("线程池已关闭");
    }
}
