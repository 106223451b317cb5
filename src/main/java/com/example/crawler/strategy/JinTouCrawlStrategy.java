/*
 * Generates pseudo-random daily price bars for three varieties and persists them through
 * MarketDataRepository. crawlData walks the varieties in order and asks generateSimulatedData for
 * one series per variety, using the base price and spread at the same array index. It pauses after
 * each series. saveData keeps only MarketData elements and saves them in one batch through the
 * repository built in the constructor.
 */
package com.example.crawler.strategy;

import com.example.crawler.exception.BaseCrawlException;
import com.example.crawler.exception.DbException;
import com.example.crawler.model.MarketData;
import com.example.crawler.repository.MarketDataRepository;
import com.example.crawler.util.ConfigUtil;
import com.example.crawler.util.HttpUtil;
import com.example.crawler.util.MyBatisUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 金投网爬取策略
 * 爬取黄金、白银、原油等贵金属和大宗商品数据
 */
public class JinTouCrawlStrategy implements CrawlStrategy {
    
    private static final Logger logger = LoggerFactory.getLogger(JinTouCrawlStrategy.class);
    
    private static final String SITE_NAME = "金投网";
    private static final String[] VARIETIES = {"黄金", "白银", "原油"};
    
    /**
     * BASE_PRICES and PRICE_VARIANCES are indexed in step with VARIETIES, so all three must keep
     * the same length and order.
     */
    private static final double[] BASE_PRICES = {450.0, 5800.0, 75.0};
    private static final double[] PRICE_VARIANCES = {20.0, 300.0, 5.0};
    
    private MarketDataRepository repository;
    private Random random = new Random();
    
    public JinTouCrawlStrategy() throws DbException {
        try {
            // A failed repository setup is logged and passed on to the caller.
            this.repository = new MarketDataRepository(MyBatisUtil.getSqlSessionFactory());
        } catch (DbException e) {
            logger.error("初始化MarketDataRepository失败", e);
            throw e;
        }
    }
    
    @Override
    public List<?> crawlData(int pageCount) throws BaseCrawlException {
        // Each variety has its own try block, so an exception on one is logged and the loop goes
        // on with the next variety.
        List<MarketData> allData = new ArrayList<>();
        
        // 爬取每个品种的数据
        for (int i = 0; i < VARIETIES.length; i++) {
            String variety = VARIETIES[i];
            logger.info("开始爬取{} - {}数据", SITE_NAME, variety);
            
            try {
                // Each page stands for 30 calendar days per variety. With pageCount 1 that gives
                // about 21 weekday bars per variety, and a zero or negative pageCount gives none.
                List<MarketData> varietyData = generateSimulatedData(variety, pageCount * 30, i);
                allData.addAll(varietyData);
                logger.info("{}爬取完成，获取{}条数据", variety, varietyData.size());
                
                // 随机休眠
                int interval = ConfigUtil.getInt("crawl.request.interval", 2000) + random.nextInt(500);
                // The pause is the value read for crawl.request.interval, with 2000 as the default
                // argument, plus 0 to 499, and it runs after every variety including the last.
                HttpUtil.sleep(interval);
                
            } catch (Exception e) {
                logger.warn("爬取{}时发生异常: {}", variety, e.getMessage());
            }
        }
        
        logger.info("{}数据爬取完成，共获取{}条数据", SITE_NAME, allData.size());
        return allData;
    }
    
    /**
     * 生成模拟行情数据
     * @param variety 品种名称
     * @param count 数据条数
     * @param varietyIndex 品种索引
     * @return 行情数据列表
     */
    private List<MarketData> generateSimulatedData(String variety, int count, int varietyIndex) {
        List<MarketData> dataList = new ArrayList<>();
        double basePrice = BASE_PRICES[varietyIndex];
        double variance = PRICE_VARIANCES[varietyIndex];
        
        Calendar cal = Calendar.getInstance();
        // The start is count days back, and the Calendar is advanced before each bar, so trade
        // dates run from count-1 days ago to today; Saturdays and Sundays are skipped.
        cal.add(Calendar.DAY_OF_YEAR, -count);
        
        double currentPrice = basePrice;
        
        for (int i = 0; i < count; i++) {
            MarketData data = new MarketData();
            data.setVariety(variety);
            data.setSource(SITE_NAME);
            data.setCreateTime(new Date());
            
            cal.add(Calendar.DAY_OF_YEAR, 1);
            
            if (!isWeekend(cal)) {
                data.setTradeDate(cal.getTime());
                
                // 生成价格
                double change = (random.nextDouble() - 0.5) * variance;
                // Close is drawn around the base, not from the previous bar: for gold, spread 20
                // gives [440, 460), plus i * 0.01 for bar i.
                currentPrice = basePrice + change + i * 0.01;
                
                BigDecimal openPrice = BigDecimal.valueOf(currentPrice + (random.nextDouble() - 0.5) * 2)
                        .setScale(2, RoundingMode.HALF_UP);
                BigDecimal closePrice = BigDecimal.valueOf(currentPrice)
                        .setScale(2, RoundingMode.HALF_UP);
                // Open is close plus [-1, 1). High is max(open, close) plus [0, 2) and low is
                // min(open, close) minus [0, 2), so low <= open, close <= high holds even after
                // rounding.
                BigDecimal highPrice = BigDecimal.valueOf(Math.max(openPrice.doubleValue(), closePrice.doubleValue()) + random.nextDouble() * 2)
                        .setScale(2, RoundingMode.HALF_UP);
                BigDecimal lowPrice = BigDecimal.valueOf(Math.min(openPrice.doubleValue(), closePrice.doubleValue()) - random.nextDouble() * 2)
                        .setScale(2, RoundingMode.HALF_UP);
                
                // Volume lies in [10000, 110000). The change rate in [-3, 3) is drawn separately
                // and is not derived from open or close.
                BigDecimal volume = BigDecimal.valueOf(random.nextDouble() * 100000 + 10000)
                        .setScale(2, RoundingMode.HALF_UP);
                
                // 生成涨跌幅
                BigDecimal changeRate = BigDecimal.valueOf((random.nextDouble() - 0.5) * 6)
                        .setScale(2, RoundingMode.HALF_UP);
                
                data.setOpenPrice(openPrice);
                data.setClosePrice(closePrice);
                data.setHighPrice(highPrice);
                data.setLowPrice(lowPrice);
                data.setVolume(volume);
                data.setChangeRate(changeRate);
                
                dataList.add(data);
            }
        }
        
        return dataList;
    }
    
    /**
     * 判断是否为周末
     */
    private boolean isWeekend(Calendar cal) {
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }
    
    @Override
    public int saveData(List<?> dataList) throws BaseCrawlException {
        // A null or empty list returns 0 and the repository is not called.
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        }
        
        try {
            List<MarketData> marketDataList = new ArrayList<>();
            // Non-MarketData elements are dropped silently before the batch save.
            for (Object obj : dataList) {
                if (obj instanceof MarketData) {
                    marketDataList.add((MarketData) obj);
                }
            }
            return repository.batchSave(marketDataList);
        } catch (DbException e) {
            // The DbException is wrapped in BaseCrawlException with the original as its cause.
            throw new BaseCrawlException("保存数据失败: " + e.getMessage(), e);
        }
    }
    
    @Override
    public String getSiteName() {
        return SITE_NAME;
    }
}
