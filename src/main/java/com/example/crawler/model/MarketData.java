/*
 * Mutable bean for one market_data row: a variety's open, close, high and low price, volume and
 * change rate on a trade date, with source and creation time. Both exporters read it.
 * ExcelExporter goes through the getters in header order. JsonExporter goes through Gson, which
 * uses these field names as JSON keys, so renaming a field changes the exported JSON.
 */
package com.example.crawler.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 市场行情数据（对应 market_data 表）
 */
public class MarketData {
    private Long id;
    private String variety;
    private Date tradeDate;
    private BigDecimal openPrice;
    private BigDecimal closePrice;
    private BigDecimal highPrice;
    private BigDecimal lowPrice;
    /**
     * Volume is BigDecimal like the prices, so ExcelExporter converts it to double the same way.
     */
    private BigDecimal volume;
    private BigDecimal changeRate;
    private Date createTime;
    private String source;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getVariety() { return variety; }
    public void setVariety(String variety) { this.variety = variety; }
    public Date getTradeDate() { return tradeDate; }
    public void setTradeDate(Date tradeDate) { this.tradeDate = tradeDate; }
    public BigDecimal getOpenPrice() { return openPrice; }
    public void setOpenPrice(BigDecimal openPrice) { this.openPrice = openPrice; }
    public BigDecimal getClosePrice() { return closePrice; }
    public void setClosePrice(BigDecimal closePrice) { this.closePrice = closePrice; }
    public BigDecimal getHighPrice() { return highPrice; }
    public void setHighPrice(BigDecimal highPrice) { this.highPrice = highPrice; }
    public BigDecimal getLowPrice() { return lowPrice; }
    public void setLowPrice(BigDecimal lowPrice) { this.lowPrice = lowPrice; }
    public BigDecimal getVolume() { return volume; }
    public void setVolume(BigDecimal volume) { this.volume = volume; }
    public BigDecimal getChangeRate() { return changeRate; }
    public void setChangeRate(BigDecimal changeRate) { this.changeRate = changeRate; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    @Override
    public String toString() {
        // Only variety, trade date, close price and source are printed; the other prices, volume
        // and id are left out.
        return "MarketData{variety=" + variety + ", tradeDate=" + tradeDate + ", closePrice=" + closePrice
                + ", source=" + source + "}";
    }
}
