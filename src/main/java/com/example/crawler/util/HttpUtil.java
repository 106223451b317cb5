/*
 * Static sleep helper; on interruption it restores the thread's interrupt flag and returns early
 * instead of throwing.
 */
package com.example.crawler.util;

/**
 * 请求工具类
 * 各爬取策略在两次请求之间调用 sleep 暂停
 */
public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * 暂停指定毫秒数；被中断时恢复中断标志后返回
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
