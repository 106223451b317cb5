/*
 * Database error subclass of BaseCrawlException, with an optional cause kept for the stack trace.
 */
package com.example.crawler.exception;

/**
 * 数据库异常
 */
public class DbException extends BaseCrawlException {
    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
