/*
 * Runs one crawl job through CrawlerController and reports the outcome on the console and in the
 * log. The site key chooses the path: "all", in any letter case, goes to crawlAll, and any other
 * key goes to crawl for that one site, both with the same page count. The number of saved records
 * the controller returns is kept, so callers can read it after execute finishes.
 */
package com.example.crawler.command;

import com.example.crawler.controller.CrawlerController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据爬取命令
 * 执行爬虫数据采集任务
 */
public class CrawlCommand implements Command {
    private static final Logger logger = LoggerFactory.getLogger(CrawlCommand.class);
    
    private final CrawlerController controller;
    private final String site;
    private final int pageCount;
    /**
     * Stays 0 until a crawl succeeds. A failed crawl keeps the previous value, because the
     * assignment is skipped when the controller throws.
     */
    private int savedCount;
    
    public CrawlCommand(CrawlerController controller, String site, int pageCount) {
        this.controller = controller;
        this.site = site;
        this.pageCount = pageCount;
    }
    
    @Override
    public void execute() {
        System.out.println("\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        System.out.println("                    " + getName());
        System.out.println("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        
        try {
            if ("all".equalsIgnoreCase(site)) {
                System.out.println("[INFO] 开始爬取所有站点数据...");
                savedCount = controller.crawlAll(pageCount);
            } else {
                System.out.println("[INFO] 开始爬取 " + getSiteDisplayName(site) + " 数据...");
                savedCount = controller.crawl(site, pageCount);
            }
            
            System.out.println("[INFO] 爬取完成，共保存 " + savedCount + " 条数据");
            logger.info("爬取命令执行成功: site={}, pages={}, saved={}", site, pageCount, savedCount);
            
        } catch (Exception e) {
            // Any failure is logged with its stack trace and shown briefly on stderr. It is not
            // rethrown, so the caller carries on normally.
            logger.error("爬取命令执行失败", e);
            System.err.println("[ERROR] 爬取失败: " + e.getMessage());
        }
    }
    
    @Override
    public String getName() {
        return "all".equalsIgnoreCase(site) ? "爬取所有站点数据" : "爬取" + getSiteDisplayName(site) + "数据";
    }
    
    @Override
    public String getDescription() {
        return "爬取" + ("all".equalsIgnoreCase(site) ? "所有站点" : getSiteDisplayName(site)) + "的大宗商品数据";
    }
    
    public int getSavedCount() {
        return savedCount;
    }
    
    /**
     * Maps the three known site keys, compared in lower case, to display names and shows an
     * unknown key as given. The site must not be null, since toLowerCase is called on it and
     * getName relies on this method too.
     */
    private String getSiteDisplayName(String site) {
        switch (site.toLowerCase()) {
            case "jintou": return "金投网";
            case "eastmoney": return "东方财富网";
            case "tonghuashun": return "同花顺财经";
            default: return site;
        }
    }
}
