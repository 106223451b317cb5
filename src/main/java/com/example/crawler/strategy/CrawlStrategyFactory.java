/*
 * Maps a site code to a new strategy instance on every call. Each site accepts two aliases. A
 * blank or unknown code raises ParamException, and building a strategy can raise DbException
 * because each strategy creates its repository in its constructor.
 */
package com.example.crawler.strategy;

import com.example.crawler.exception.DbException;
import com.example.crawler.exception.ParamException;

/**
 * 爬取策略工厂
 * 根据站点标识创建对应的爬取策略实例
 */
public class CrawlStrategyFactory {
    
    /**
     * 私有构造函数，防止实例化
     */
    private CrawlStrategyFactory() {
    }
    
    /**
     * 根据站点标识创建对应的爬取策略
     * @param siteCode 站点标识 (jintou, tonghuashun, eastmoney)
     * @return 爬取策略实例
     * @throws ParamException 参数异常
     * @throws DbException 数据库异常
     */
    public static CrawlStrategy createStrategy(String siteCode) throws ParamException, DbException {
        if (siteCode == null || siteCode.trim().isEmpty()) {
            throw new ParamException("站点标识不能为空");
        }
        
        // Lower-casing lets "EastMoney" or "EAST" select the same strategy as "eastmoney".
        switch (siteCode.toLowerCase()) {
            case "jintou":
            case "gold":
                return new JinTouCrawlStrategy();
            
            case "tonghuashun":
            case "ths":
                return new TongHuaShunCrawlStrategy();
            
            case "eastmoney":
            case "east":
                return new EastMoneyCrawlStrategy();
            
            default:
                throw new ParamException("不支持的站点标识: " + siteCode);
        }
    }
}
