/*
 * Mutable bean for one index_data row: an index value and change rate on a date, plus one stock's
 * name, price and turnover rate, with the source and creation time. It performs no validation and
 * any field may be null. equals and hashCode are not overridden, so two instances with the same
 * values are still different objects.
 */
package com.example.crawler.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 指数数据（对应 index_data 表）
 */
public class IndexData {
    private Long id;
    private String indexName;
    private Date date;
    /**
     * BigDecimal keeps the exact decimal digits instead of binary floating-point approximations.
     */
    private BigDecimal indexValue;
    private BigDecimal changeRate;
    private String stockName;
    private BigDecimal stockPrice;
    private BigDecimal turnoverRate;
    private Date createTime;
    private String source;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getIndexName() { return indexName; }
    public void setIndexName(String indexName) { this.indexName = indexName; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public BigDecimal getIndexValue() { return indexValue; }
    public void setIndexValue(BigDecimal indexValue) { this.indexValue = indexValue; }
    public BigDecimal getChangeRate() { return changeRate; }
    public void setChangeRate(BigDecimal changeRate) { this.changeRate = changeRate; }
    public String getStockName() { return stockName; }
    public void setStockName(String stockName) { this.stockName = stockName; }
    public BigDecimal getStockPrice() { return stockPrice; }
    public void setStockPrice(BigDecimal stockPrice) { this.stockPrice = stockPrice; }
    public BigDecimal getTurnoverRate() { return turnoverRate; }
    public void setTurnoverRate(BigDecimal turnoverRate) { this.turnoverRate = turnoverRate; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    @Override
    public String toString() {
        // Only name, date, value and source are printed, so log lines built from toString leave
        // out the stock fields and the id.
        return "IndexData{indexName=" + indexName + ", date=" + date + ", indexValue=" + indexValue
                + ", source=" + source + "}";
    }
}
