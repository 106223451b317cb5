/*
 * Generates synthetic commodity news items and persists them through NewsDataRepository. crawlData
 * requests one batch from generateSimulatedData. That method pairs a random title template with a
 * random commodity, labels the sentiment from keywords in the title, and fills a fixed summary.
 * saveData keeps only NewsData elements and saves them in one batch.
 */
package com.example.crawler.strategy;

import com.example.crawler.exception.BaseCrawlException;
import com.example.crawler.exception.DbException;
import com.example.crawler.model.NewsData;
import com.example.crawler.repository.NewsDataRepository;
import com.example.crawler.util.ConfigUtil;
import com.example.crawler.util.HttpUtil;
import com.example.crawler.util.MyBatisUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同花顺财经爬取策略
 * 爬取大宗商品相关财经新闻数据
 */
public class TongHuaShunCrawlStrategy implements CrawlStrategy {
    
    private static final Logger logger = LoggerFactory.getLogger(TongHuaShunCrawlStrategy.class);
    
    private static final String SITE_NAME = "同花顺财经";
    /**
     * The commodity is chosen independently of the title, so an item's commodity need not match
     * what its title talks about.
     */
    private static final String[] COMMODITIES = {"黄金", "白银", "原油", "大宗商品"};
    
    // 预定义的新闻标题模板
    private static final String[] TITLES = {
        "美联储加息预期升温，金价承压下跌",
        "原油库存意外下降，油价强势反弹",
        "避险情绪升温，黄金突破关键阻力位",
        "白银工业需求强劲，价格有望继续走高",
        "全球供应链紧张，大宗商品价格普涨",
        "美元指数走弱，黄金白银获得支撑",
        "OPEC+维持减产协议，原油供应趋紧",
        "黄金ETF持仓量创历史新高",
        "白银突破30美元大关，创近年新高",
        "大宗商品超级周期来临，能源金属领涨"
    };
    
    private NewsDataRepository repository;
    private Random random = new Random();
    
    public TongHuaShunCrawlStrategy() throws DbException {
        try {
            this.repository = new NewsDataRepository(MyBatisUtil.getSqlSessionFactory());
        } catch (DbException e) {
            logger.error("初始化NewsDataRepository失败", e);
            throw e;
        }
    }
    
    @Override
    public List<?> crawlData(int pageCount) throws BaseCrawlException {
        List<NewsData> allData = new ArrayList<>();
        
        logger.info("开始爬取{}新闻数据", SITE_NAME);
        
        // A single try block covers the whole run: if generation throws, an empty list is
        // returned, while a failure during the pause still leaves the generated items in the
        // result.
        try {
            // Thirty items per page, one per calendar day with weekends included, so pageCount 2
            // yields exactly 60 items.
            List<NewsData> newsDataList = generateSimulatedData(pageCount * 30);
            allData.addAll(newsDataList);
            logger.info("{}爬取完成，获取{}条数据", SITE_NAME, newsDataList.size());
            
            // 随机休眠
            int interval = ConfigUtil.getInt("crawl.request.interval", 2000) + random.nextInt(500);
            HttpUtil.sleep(interval);
            
        } catch (Exception e) {
            logger.warn("爬取{}时发生异常: {}", SITE_NAME, e.getMessage());
        }
        
        logger.info("{}数据爬取完成，共获取{}条数据", SITE_NAME, allData.size());
        return allData;
    }
    
    /**
     * 生成模拟新闻数据
     * @param count 数据条数
     * @return 新闻数据列表
     */
    private List<NewsData> generateSimulatedData(int count) {
        List<NewsData> dataList = new ArrayList<>();
        
        Calendar cal = Calendar.getInstance();
        // The Calendar is advanced before each item, so publish dates run from count-1 days ago
        // through today.
        cal.add(Calendar.DAY_OF_YEAR, -count);
        
        for (int i = 0; i < count; i++) {
            NewsData data = new NewsData();
            data.setSource(SITE_NAME);
            data.setCreateTime(new Date());
            
            cal.add(Calendar.DAY_OF_YEAR, 1);
            data.setPublishTime(cal.getTime());
            
            // 随机选择标题模板
            String title = TITLES[random.nextInt(TITLES.length)] + "（" + 
                          String.format("%tF", cal.getTime()) + "）";
            // The title ends with the publish date in %tF form (four-digit year, month and day
            // joined by hyphens) inside full-width parentheses.
            data.setTitle(title);
            
            // 随机选择相关商品
            String commodity = COMMODITIES[random.nextInt(COMMODITIES.length)];
            data.setRelatedCommodity(commodity);
            
            // 生成情感标签
            String sentiment = analyzeSentiment(title);
            data.setSentiment(sentiment);
            
            // 生成内容摘要
            String content = generateContent(title, commodity);
            data.setContent(content);
            
            dataList.add(data);
        }
        
        return dataList;
    }
    
    /**
     * 分析新闻情感
     */
    private String analyzeSentiment(String text) {
        // Counts how many listed words appear at least once, not how often they appear. The first
        // template contains 承压 and 下跌, giving negative 2 and positive 0, so it returns 利空. A tie,
        // including no matches at all, returns 中性.
        int positiveCount = 0;
        int negativeCount = 0;
        
        String[] positiveWords = {"利好", "上涨", "大涨", "上升", "突破", "走强", "创新高", "强劲", "支撑"};
        String[] negativeWords = {"利空", "下跌", "大跌", "下降", "跌破", "走弱", "创新低", "承压", "紧张"};
        
        for (String word : positiveWords) {
            if (text.contains(word)) {
                positiveCount++;
            }
        }
        
        for (String word : negativeWords) {
            if (text.contains(word)) {
                negativeCount++;
            }
        }
        
        if (positiveCount > negativeCount) {
            return "利好";
        } else if (negativeCount > positiveCount) {
            return "利空";
        } else {
            return "中性";
        }
    }
    
    /**
     * 生成新闻内容摘要
     */
    private String generateContent(String title, String commodity) {
        // Only the title and commodity vary, and the rest of the text is the same for every item.
        return "【" + title + "】\n\n" +
               "市场分析：近期" + commodity + "市场出现明显波动，分析师普遍认为当前价格走势受多重因素影响。" +
               "技术面上，价格已突破关键阻力位，若能有效站稳，后市有望继续走高。基本面上，供应端和需求端的双重作用，" +
               "正在推动价格向新的均衡点移动。\n\n" +
               "操作建议：投资者应密切关注重要数据发布，合理控制仓位，做好风险管理。";
    }
    
    @Override
    public int saveData(List<?> dataList) throws BaseCrawlException {
        // A null or empty list returns 0 without calling the repository.
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        }
        
        try {
            List<NewsData> newsDataList = new ArrayList<>();
            // Elements that are not NewsData are skipped silently, so the saved count can be less
            // than dataList's size.
            for (Object obj : dataList) {
                if (obj instanceof NewsData) {
                    newsDataList.add((NewsData) obj);
                }
            }
            return repository.batchSave(newsDataList);
        } catch (DbException e) {
            // The DbException is rewrapped as BaseCrawlException and kept as its cause.
            throw new BaseCrawlException("保存数据失败: " + e.getMessage(), e);
        }
    }
    
    @Override
    public String getSiteName() {
        return SITE_NAME;
    }
}
