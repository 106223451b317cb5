/*
 * Runs a crawl for one site code by getting a strategy from the factory, fetching the requested
 * pages and then saving them. The whole sequence is retried only when a NetworkException is
 * thrown, with sleeps between attempts that grow exponentially and are read from configuration.
 * Any other exception ends the attempts at once, and the method then returns 0. crawlAll calls
 * crawl for three fixed site codes in turn and sums their saved counts, so a failure on one site
 * does not stop the others.
 */
package com.example.crawler.controller;

import com.example.crawler.exception.BaseCrawlException;
import com.example.crawler.exception.NetworkException;
import com.example.crawler.strategy.CrawlStrategy;
import com.example.crawler.strategy.CrawlStrategyFactory;
import com.example.crawler.util.ConfigUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 爬虫控制器
 * 负责调度不同网站的爬虫策略，实现异常隔离和重试机制
 */
public class CrawlerController {
    private static final Logger logger = LoggerFactory.getLogger(CrawlerController.class);

    /**
     * 执行指定网站的爬取任务
     *
     * @param siteCode  网站代码
     * @param pageCount 爬取页数
     * @return 成功保存的数据条数
     */
    public int crawl(String siteCode, int pageCount) {
        int totalSaved = 0;

        // 获取重试配置
        int retryCount = ConfigUtil.getInt("crawl.retry.count", 3);
        long initialDelay = ConfigUtil.getLong("crawl.retry.delay.initial", 1000);
        long delayMultiplier = ConfigUtil.getLong("crawl.retry.delay.multiplier", 2);

        // retryCount is the total number of attempts, not extra retries: with the default of 3 the
        // strategy is created and run at most three times, and a value of 0 or less skips the loop
        // and returns 0.
        for (int retry = 0; retry < retryCount; retry++) {
            try {
                // 创建对应的爬取策略
                CrawlStrategy strategy = CrawlStrategyFactory.createStrategy(siteCode);
                logger.info("开始执行{}爬虫任务，爬取{}页", strategy.getSiteName(), pageCount);

                // 执行爬取
                List<?> dataList = strategy.crawlData(pageCount);
                logger.info("爬取完成，获取{}条数据", dataList.size());

                // 保存数据
                int saved = strategy.saveData(dataList);
                totalSaved += saved;
                logger.info("数据保存完成，成功保存{}条", saved);

                // The first attempt that gets through both crawling and saving returns at once, so
                // totalSaved equals that attempt's saved count.
                return totalSaved;

            } catch (NetworkException e) {
                logger.error("网络异常: {}，第{}次重试", e.getMessage(), retry + 1);
                // No sleep follows the final attempt, because no retry comes after it.
                if (retry < retryCount - 1) {
                    // Math.pow returns a double, which is cast to long. With the defaults 1000 and
                    // 2, the waits are 1000 ms after the first failure and 2000 ms after the
                    // second.
                    long delay = initialDelay * (long) Math.pow(delayMultiplier, retry);
                    logger.info("等待{}毫秒后重试...", delay);
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag for callers and leaves the loop, so the
                        // method returns 0.
                        Thread.currentThread().interrupt();
                        logger.warn("等待重试被中断");
                        break;
                    }
                } else {
                    logger.error("已达到最大重试次数({})，停止爬取", retryCount);
                }
            } catch (BaseCrawlException e) {
                // Crawl failures that are not network errors are not retried.
                logger.error("爬虫任务异常: {}", e.getMessage());
                break;
            } catch (Exception e) {
                // Any other exception, including runtime ones thrown by a strategy, also ends the
                // attempts without a retry.
                logger.error("未知异常: ", e);
                break;
            }
        }

        // Reached only after every attempt failed or was cut short, so totalSaved is still 0 here.
        return totalSaved;
    }

    /**
     * 执行所有网站的爬取任务
     *
     * @param pageCount 每个网站爬取的页数
     * @return 总共保存的数据条数
     */
    public int crawlAll(int pageCount) {
        int totalSaved = 0;

        // 获取所有支持的网站代码
        String[] sites = {"jintou", "eastmoney", "tonghuashun"};

        // Sites run one after another on the calling thread; crawl catches exceptions itself, so a
        // failing site adds 0 and the next one still runs.
        for (String site : sites) {
            logger.info("========== 开始爬取 {} ==========", site);
            int saved = crawl(site, pageCount);
            totalSaved += saved;
            logger.info("========== {}爬取完成，累计保存{}条 ==========", site, totalSaved);
        }

        return totalSaved;
    }
}
