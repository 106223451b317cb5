/*
 * Generates pseudo-random index records for three named indexes and persists them through
 * IndexDataRepository. crawlData walks the index names in order and asks generateSimulatedData for
 * one series per name, using the base value and spread at the same array position. It pauses after
 * each series. saveData keeps only IndexData elements and passes them to the repository in one
 * batch. The repository is built in the constructor, so an instance exists only when the session
 * factory could be obtained.
 */
package com.example.crawler.strategy;

import com.example.crawler.exception.BaseCrawlException;
import com.example.crawler.exception.DbException;
import com.example.crawler.model.IndexData;
import com.example.crawler.repository.IndexDataRepository;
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
 * 东方财富网爬取策略
 * 爬取大宗商品指数数据
 */
public class EastMoneyCrawlStrategy implements CrawlStrategy {
    
    private static final Logger logger = LoggerFactory.getLogger(EastMoneyCrawlStrategy.class);
    
    private static final String SITE_NAME = "东方财富网";
    /**
     * INDEX_NAMES, BASE_INDEX_VALUES and INDEX_VARIANCES are parallel arrays: position i of each
     * describes the same index, so entries must be added or removed together and kept in the same
     * order.
     */
    private static final String[] INDEX_NAMES = {"大宗商品指数", "黄金概念", "石油行业"};
    private static final double[] BASE_INDEX_VALUES = {3000.0, 5000.0, 3500.0};
    private static final double[] INDEX_VARIANCES = {50.0, 100.0, 80.0};
    
    private IndexDataRepository repository;
    private Random random = new Random();
    
    public EastMoneyCrawlStrategy() throws DbException {
        try {
            // If the session factory fails, the error is logged and passed on to the caller.
            this.repository = new IndexDataRepository(MyBatisUtil.getSqlSessionFactory());
        } catch (DbException e) {
            logger.error("初始化IndexDataRepository失败", e);
            throw e;
        }
    }
    
    @Override
    public List<?> crawlData(int pageCount) throws BaseCrawlException {
        // Each index runs in its own try block, so a failure on one name is logged and the
        // remaining names still run; the result holds whatever was produced.
        List<IndexData> allData = new ArrayList<>();
        
        // 爬取每个指数的数据
        for (int i = 0; i < INDEX_NAMES.length; i++) {
            String indexName = INDEX_NAMES[i];
            logger.info("开始爬取{} - {}数据", SITE_NAME, indexName);
            
            try {
                // Each page stands for 20 calendar days per index. With pageCount 2 that is 40
                // days, of which about 28 weekdays become records. A zero or negative pageCount
                // gives no records.
                List<IndexData> indexDataList = generateSimulatedData(indexName, pageCount * 20, i);
                allData.addAll(indexDataList);
                logger.info("{}爬取完成，获取{}条数据", indexName, indexDataList.size());
                
                // 随机休眠
                int interval = ConfigUtil.getInt("crawl.request.interval", 2000) + random.nextInt(500);
                // The pause is the value read for crawl.request.interval, with 2000 given as the
                // default, plus 0 to 499 extra, and it follows every index including the last.
                HttpUtil.sleep(interval);
                
            } catch (Exception e) {
                logger.warn("爬取{}时发生异常: {}", indexName, e.getMessage());
            }
        }
        
        logger.info("{}数据爬取完成，共获取{}条数据", SITE_NAME, allData.size());
        return allData;
    }
    
    /**
     * 生成模拟指数数据
     * @param indexName 指数名称
     * @param count 数据条数
     * @param index 指数索引
     * @return 指数数据列表
     */
    private List<IndexData> generateSimulatedData(String indexName, int count, int index) {
        List<IndexData> dataList = new ArrayList<>();
        double baseValue = BASE_INDEX_VALUES[index];
        double variance = INDEX_VARIANCES[index];
        
        Calendar cal = Calendar.getInstance();
        // The Calendar starts count days back and is advanced one day before each record, so dates
        // run from count-1 days ago through today; a weekend day uses up an iteration but yields
        // no record.
        cal.add(Calendar.DAY_OF_YEAR, -count);
        
        double currentValue = baseValue;
        
        for (int i = 0; i < count; i++) {
            IndexData data = new IndexData();
            data.setIndexName(indexName);
            data.setSource(SITE_NAME);
            data.setCreateTime(new Date());
            
            cal.add(Calendar.DAY_OF_YEAR, 1);
            
            if (!isWeekend(cal)) {
                data.setDate(cal.getTime());
                
                // 生成指数值
                double change = (random.nextDouble() - 0.5) * variance;
                // Each value is drawn around the base rather than from the previous record: for
                // index 0 the change lies in [-25, 25), and record i adds i * 0.005, so i = 100
                // adds 0.5.
                currentValue = baseValue + change + i * 0.005;
                
                BigDecimal indexValue = BigDecimal.valueOf(currentValue)
                        .setScale(2, RoundingMode.HALF_UP);
                
                // 生成涨跌幅
                BigDecimal changeRate = BigDecimal.valueOf((random.nextDouble() - 0.5) * 4.0)
                        .setScale(2, RoundingMode.HALF_UP);
                
                // The change rate is drawn on its own within [-2, 2) before rounding, so it does
                // not describe the step between consecutive index values.
                data.setIndexValue(indexValue);
                data.setChangeRate(changeRate);
                
                // 生成相关个股数据
                data.setStockName(getRandomStockName(indexName));
                // Stock price lies in [10, 110) and turnover rate in [0, 10), both rounded half-up
                // to two decimals.
                data.setStockPrice(BigDecimal.valueOf(random.nextDouble() * 100 + 10)
                        .setScale(2, RoundingMode.HALF_UP));
                data.setTurnoverRate(BigDecimal.valueOf(random.nextDouble() * 10)
                        .setScale(2, RoundingMode.HALF_UP));
                
                dataList.add(data);
            }
        }
        
        return dataList;
    }
    
    /**
     * 获取随机股票名称（与指数相关）
     */
    private String getRandomStockName(String indexName) {
        // The arrays are rebuilt on every call. A name containing the gold keyword picks from
        // goldStocks, one containing the oil keyword picks from oilStocks, and any other name,
        // such as the commodity index, picks from commodityStocks.
        String[] goldStocks = {"中金黄金", "山东黄金", "紫金矿业", "西部黄金"};
        String[] oilStocks = {"中国石油", "中国石化", "中海油服", "华锦股份"};
        String[] commodityStocks = {"大宗商品A", "大宗商品B", "商贸龙头", "供应链优选"};
        
        if (indexName.contains("黄金")) {
            return goldStocks[random.nextInt(goldStocks.length)];
        } else if (indexName.contains("石油")) {
            return oilStocks[random.nextInt(oilStocks.length)];
        } else {
            return commodityStocks[random.nextInt(commodityStocks.length)];
        }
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
        // A null or empty list returns 0 without touching the repository.
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        }
        
        try {
            List<IndexData> indexDataList = new ArrayList<>();
            // Elements of any other type are dropped silently, so the list given to batchSave may
            // be shorter than dataList, or empty.
            for (Object obj : dataList) {
                if (obj instanceof IndexData) {
                    indexDataList.add((IndexData) obj);
                }
            }
            return repository.batchSave(indexDataList);
        } catch (DbException e) {
            // DbException is rewrapped so callers handle only BaseCrawlException, with the
            // original kept as the cause.
            throw new BaseCrawlException("保存数据失败: " + e.getMessage(), e);
        }
    }
    
    @Override
    public String getSiteName() {
        return SITE_NAME;
    }
}
