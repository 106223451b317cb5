package com.example.crawler.strategy;

import com.example.crawler.exception.BaseCrawlException;

import java.util.List;

/**
 * 爬取策略接口
 * 定义所有爬取策略的标准行为
 */
public interface CrawlStrategy {
    
    /**
     * 爬取数据
     * @param pageCount 爬取页数/数据量
     * @return 爬取到的数据列表
     * @throws BaseCrawlException 爬取异常
     */
    List<?> crawlData(int pageCount) throws BaseCrawlException;
    
    /**
     * 保存数据到数据库
     * @param dataList 要保存的数据列表
     * @return 保存成功的条数
     * @throws BaseCrawlException 保存异常
     */
    int saveData(List<?> dataList) throws BaseCrawlException;
    
    /**
     * 获取策略名称/站点名称
     * @return 站点名称
     */
    String getSiteName();
}
