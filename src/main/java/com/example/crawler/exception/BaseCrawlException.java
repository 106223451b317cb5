/*
 * Checked base exception for crawl failures, holding a message and an optional cause.
 */
package com.example.crawler.exception;

/**
 * 爬虫异常基类
 */
public class BaseCrawlException extends Exception {
    public BaseCrawlException(String message) {
        super(message);
    }

    public BaseCrawlException(String message, Throwable cause) {
        super(message, cause);
    }
}
