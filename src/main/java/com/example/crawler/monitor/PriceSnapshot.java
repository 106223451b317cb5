/*
 * Immutable value holding one variety's price, change rate and timestamp; all four fields are
 * final and set once in the constructor.
 */
package com.example.crawler.monitor;

/**
 * 价格快照 - PRICE_UPDATE 消息中每个品种的数据
 */
public class PriceSnapshot {
    private final String variety;
    private final double price;
    private final double changeRate;
    private final long timestamp;

    public PriceSnapshot(String variety, double price, double changeRate, long timestamp) {
        this.variety = variety;
        this.price = price;
        this.changeRate = changeRate;
        this.timestamp = timestamp;
    }
}
