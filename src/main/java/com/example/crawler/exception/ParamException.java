/*
 * Parameter error subclass of BaseCrawlException that carries only a message.
 */
package com.example.crawler.exception;

/**
 * 参数异常
 */
public class ParamException extends BaseCrawlException {
    public ParamException(String message) {
        super(message);
    }
}
