/*
 * Repository and crawler tests on a fresh empty database. A full crawl must fill all three tables,
 * and a same-day recrawl must add no rows. The save methods must skip stored or invalid rows.
 * Helpers build minimal model objects dated now.
 */
package com.example.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.crawler.controller.CrawlerController;
import com.example.crawler.model.IndexData;
import com.example.crawler.model.MarketData;
import com.example.crawler.model.NewsData;
import com.example.crawler.repository.IndexDataRepository;
import com.example.crawler.repository.MarketDataRepository;
import com.example.crawler.repository.NewsDataRepository;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CrawlTest {

    private SqlSessionFactory factory;
    private final CrawlerController controller = new CrawlerController();

    @BeforeEach
    void setUp() throws Exception {
        factory = TestSupport.emptyDatabase();
    }

    @Test
    void crawlAllFillsEveryTableAndRecrawlAddsNoDuplicateDay() throws Exception {
        MarketDataRepository market = new MarketDataRepository(factory);
        IndexDataRepository index = new IndexDataRepository(factory);
        NewsDataRepository news = new NewsDataRepository(factory);

        // crawlAll's return value must equal the rows found across all three tables afterwards.
        int saved = controller.crawlAll(1);
        int marketRows = market.findAll().size();
        int indexRows = index.count();
        assertTrue(marketRows > 0 && indexRows > 0 && !news.findAll().isEmpty());
        assertEquals(saved, marketRows + indexRows + news.findAll().size());
        // Gold must hold one third of the market rows, as in CommandTest.
        assertEquals(marketRows / 3, market.countByVariety("黄金"));

        // 同一天再爬一次：仍报告保存条数，但同一天同一品种不产生第二行
        assertTrue(controller.crawl("jintou", 1) > 0);
        assertTrue(controller.crawl("eastmoney", 1) > 0);
        assertEquals(marketRows, market.findAll().size());
        assertEquals(indexRows, index.count());

        // 最新的排在最前
        List<MarketData> all = market.findAll();
        assertFalse(all.get(0).getTradeDate().before(all.get(all.size() - 1).getTradeDate()));
    }

    @Test
    void unknownSiteSavesNothing() {
        // An unrecognized site key must save zero rows rather than throw.
        assertEquals(0, controller.crawl("foo", 1));
    }

    @Test
    void saveSkipsStoredRowAndBatchSaveDropsInvalidRows() throws Exception {
        MarketDataRepository market = new MarketDataRepository(factory);
        MarketData gold = marketData("黄金", "450.5");
        assertFalse(market.exists(gold));
        assertEquals(1, market.save(gold));
        // The same variety on the same day counts as stored even with a different close price.
        assertTrue(market.exists(marketData("黄金", "451")));
        assertEquals(0, market.save(marketData("黄金", "451")));
        // A negative close price is rejected and save returns 0.
        assertEquals(0, market.save(marketData("白银", "-1")));

        MarketData noDate = marketData("原油", "75");
        noDate.setTradeDate(null);
        // batchSave returns only the saved count: the dated silver row is kept and the row with no
        // trade date is dropped.
        assertEquals(1, market.batchSave(List.of(marketData("白银", "5800"), noDate)));
        assertEquals(1, market.findByVariety("白银").size());
        assertEquals(0, market.countByVariety("原油"));

        IndexDataRepository index = new IndexDataRepository(factory);
        // 86_400_000 ms is 24 hours, so this index date lies one day ahead and batchSave must save
        // 0 rows for it.
        IndexData future = indexData(new Date(System.currentTimeMillis() + 86_400_000L));
        assertEquals(0, index.batchSave(List.of(future)));
        assertEquals(1, index.save(indexData(new Date())));
        // A second save with the same index name and day is refused.
        assertEquals(0, index.save(indexData(new Date())));
        assertEquals(1, index.count());

        NewsDataRepository news = new NewsDataRepository(factory);
        NewsData item = newsData("利好");
        assertEquals(1, news.save(item));
        // Saving the same news object twice stores it only once.
        assertEquals(0, news.save(item));
        // Only one of the two new items may be stored; together with the first item, two rows
        // relate to gold.
        assertEquals(1, news.batchSave(List.of(newsData("看涨"), newsData("利空"))));
        assertEquals(1, news.countBySentiment("利好"));
        assertEquals(2, news.findByCommodity("黄金").size());
    }

    /**
     * Builds a row with only variety, the current date, close price and source; the other prices
     * stay null.
     */
    private static MarketData marketData(String variety, String close) {
        MarketData data = new MarketData();
        data.setVariety(variety);
        data.setTradeDate(new Date());
        data.setClosePrice(new BigDecimal(close));
        data.setSource("测试");
        return data;
    }

    /**
     * Builds an index row with a name, the given date and a fixed value; the stock fields stay
     * null.
     */
    private static IndexData indexData(Date date) {
        IndexData data = new IndexData();
        data.setIndexName("黄金概念");
        data.setDate(date);
        data.setIndexValue(new BigDecimal("5000"));
        return data;
    }

    /**
     * The title embeds the sentiment, so items with different sentiments get different titles; all
     * items relate to gold.
     */
    private static NewsData newsData(String sentiment) {
        NewsData data = new NewsData();
        data.setTitle("金价" + sentiment);
        data.setPublishTime(new Date(System.currentTimeMillis() - 1000));
        data.setSentiment(sentiment);
        data.setRelatedCommodity("黄金");
        return data;
    }
}
