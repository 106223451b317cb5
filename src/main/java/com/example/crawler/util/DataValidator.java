/*
 * Checks crawled market, index and news records before they are used, returning false at the first
 * failed rule and logging a warning that names it. Each public validator checks its required
 * fields first, then hands values to shared private helpers for dates, prices, change rates and
 * sentiment labels. Optional price fields are checked only when present, so a null there passes.
 * All members are static and the class keeps no state beyond its logger.
 */
package com.example.crawler.util;

import com.example.crawler.model.IndexData;
import com.example.crawler.model.MarketData;
import com.example.crawler.model.NewsData;

import java.math.BigDecimal;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据验证工具类
 * 用于验证爬取数据的完整性和合理性
 */
public class DataValidator {
    private static final Logger logger = LoggerFactory.getLogger(DataValidator.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private DataValidator() {
    }

    /**
     * 验证MarketData
     * @param data 市场数据
     * @return 验证是否通过
     */
    public static boolean validateMarketData(MarketData data) {
        if (data == null) {
            logger.warn("MarketData为空");
            return false;
        }

        // Trim makes a whitespace-only variety count as empty, so "  " fails just like null.
        if (data.getVariety() == null || data.getVariety().trim().isEmpty()) {
            logger.warn("MarketData品种为空");
            return false;
        }

        if (data.getTradeDate() == null) {
            logger.warn("MarketData交易日期为空");
            return false;
        }

        // validateDate rejects only timestamps later than the current moment, so this "format"
        // warning fires for a future trade date.
        if (!validateDate(data.getTradeDate())) {
            logger.warn("MarketData交易日期格式不正确: {}", data.getTradeDate());
            return false;
        }

        if (data.getClosePrice() == null) {
            logger.warn("MarketData收盘价为空: {}", data.getVariety());
            return false;
        }

        if (!validatePrice(data.getClosePrice())) {
            logger.warn("MarketData收盘价无效: {}", data.getClosePrice());
            return false;
        }

        // Open, high and low are optional: null skips the check, but a present value must still
        // fall in the validatePrice range, e.g. an open price of -1 fails.
        if (data.getOpenPrice() != null && !validatePrice(data.getOpenPrice())) {
            logger.warn("MarketData开盘价无效: {}", data.getOpenPrice());
            return false;
        }

        if (data.getHighPrice() != null && !validatePrice(data.getHighPrice())) {
            logger.warn("MarketData最高价无效: {}", data.getHighPrice());
            return false;
        }

        if (data.getLowPrice() != null && !validatePrice(data.getLowPrice())) {
            logger.warn("MarketData最低价无效: {}", data.getLowPrice());
            return false;
        }

        // Change rate is optional too; 150 fails, while -100 and 100 both pass.
        if (data.getChangeRate() != null && !validateChangeRate(data.getChangeRate())) {
            logger.warn("MarketData涨跌幅无效: {}", data.getChangeRate());
            return false;
        }

        return true;
    }

    /**
     * 验证IndexData
     * @param data 指数数据
     * @return 验证是否通过
     */
    public static boolean validateIndexData(IndexData data) {
        if (data == null) {
            logger.warn("IndexData为空");
            return false;
        }

        if (data.getIndexName() == null || data.getIndexName().trim().isEmpty()) {
            logger.warn("IndexData指数名称为空");
            return false;
        }

        if (data.getDate() == null) {
            logger.warn("IndexData日期为空");
            return false;
        }

        if (!validateDate(data.getDate())) {
            logger.warn("IndexData日期格式不正确: {}", data.getDate());
            return false;
        }

        if (data.getIndexValue() == null) {
            logger.warn("IndexData指数值为空: {}", data.getIndexName());
            return false;
        }

        // Index values share the price range, so 0 passes and 1000000 fails.
        if (!validatePrice(data.getIndexValue())) {
            logger.warn("IndexData指数值无效: {}", data.getIndexValue());
            return false;
        }

        return true;
    }

    /**
     * 验证NewsData
     * @param data 新闻数据
     * @return 验证是否通过
     */
    public static boolean validateNewsData(NewsData data) {
        if (data == null) {
            logger.warn("NewsData为空");
            return false;
        }

        if (data.getTitle() == null || data.getTitle().trim().isEmpty()) {
            logger.warn("NewsData标题为空");
            return false;
        }

        if (data.getPublishTime() == null) {
            logger.warn("NewsData发布时间为空: {}", data.getTitle());
            return false;
        }

        if (!validateDate(data.getPublishTime())) {
            logger.warn("NewsData发布时间格式不正确: {}", data.getPublishTime());
            return false;
        }

        // Trim is used only for the emptiness test; the untrimmed value is what isValidSentiment
        // compares.
        if (data.getSentiment() == null || data.getSentiment().trim().isEmpty()) {
            logger.warn("NewsData舆情倾向为空: {}", data.getTitle());
            return false;
        }

        // The comparison is exact, so a label padded with spaces passes the check above but fails
        // here.
        if (!isValidSentiment(data.getSentiment())) {
            logger.warn("NewsData舆情倾向无效: {}", data.getSentiment());
            return false;
        }

        return true;
    }

    /**
     * 验证日期
     * @param date 日期
     * @return 验证是否通过
     */
    private static boolean validateDate(Date date) {
        // Callers already reject null before calling, so this branch only guards direct use.
        if (date == null) {
            return false;
        }

        // 检查日期是否合理（不能是未来日期）
        Date now = new Date();
        // A date equal to now passes; only a strictly later one fails, judged against the system
        // clock at call time.
        return !date.after(now);
    }

    /**
     * 验证价格
     * @param price 价格
     * @return 验证是否通过
     */
    private static boolean validatePrice(BigDecimal price) {
        // Accepted range is [0, 1000000): zero passes, 999999.9999 passes and 1000000 fails; the
        // upper bound is compared through doubleValue.
        if (price == null) {
            return false;
        }

        // 检查价格是否合理（非负且小于1000000）
        return price.compareTo(BigDecimal.ZERO) >= 0 && price.doubleValue() < 1000000;
    }

    /**
     * 验证涨跌幅
     * @param changeRate 涨跌幅
     * @return 验证是否通过
     */
    private static boolean validateChangeRate(BigDecimal changeRate) {
        // Both bounds are inclusive and compared as doubles: -100 and 100 pass, 100.01 fails.
        if (changeRate == null) {
            return false;
        }

        // 检查涨跌幅是否合理（在-100到100之间）
        return changeRate.doubleValue() >= -100 && changeRate.doubleValue() <= 100;
    }

    /**
     * 验证舆情倾向
     * @param sentiment 舆情倾向
     * @return 是否有效
     */
    private static boolean isValidSentiment(String sentiment) {
        // Passes only one of the three fixed labels, matched case- and whitespace-sensitively; a
        // null argument returns false because the literal is the receiver of equals.
        return "利好".equals(sentiment) || "利空".equals(sentiment) || "中性".equals(sentiment);
    }
}
