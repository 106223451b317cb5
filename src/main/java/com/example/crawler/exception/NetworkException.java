/*
 * Network error subclass of BaseCrawlException that carries only a message and no cause.
 */
package com.example.crawler.exception;

/**
 * 网络异常（爬虫控制器对其重试）
 */
public class NetworkException extends BaseCrawlException {
    public NetworkException(String message) {
        super(message);
    }
}
