/*
 * Prints a console summary of all MarketData records in the repository. execute loads every record
 * once and derives everything else from that single list: a total count, counts per variety and
 * per source built by stream grouping, and a sample of the first five rows. The sample shows trade
 * date, variety, close price and source. An empty repository produces only a warning, and any
 * exception is logged and reported on stderr without being rethrown.
 */
package com.example.crawler.command;

import com.example.crawler.model.MarketData;
import com.example.crawler.repository.MarketDataRepository;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查看数据命令
 * 查看数据库中的历史数据
 */
public class ViewDataCommand implements Command {
    private static final Logger logger = LoggerFactory.getLogger(ViewDataCommand.class);
    
    private final MarketDataRepository repository;
    
    public ViewDataCommand(MarketDataRepository repository) {
        this.repository = repository;
    }
    
    @Override
    public void execute() {
        System.out.println("\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        System.out.println("                    查看数据库历史数据");
        System.out.println("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        
        try {
            // All later sections read from this one list, so the totals, the grouped counts and
            // the sample always describe the same snapshot.
            List<MarketData> allData = repository.findAll();
            
            // Returns before any grouping, so the statistics sections never print for an empty
            // table.
            if (allData.isEmpty()) {
                System.out.println("[WARNING] 数据库中没有数据！请先爬取数据。");
                return;
            }
            
            // 按品种统计
            Map<String, Long> varietyCount = allData.stream()
                    .collect(Collectors.groupingBy(MarketData::getVariety, Collectors.counting()));
            
            // 按来源统计
            Map<String, Long> sourceCount = allData.stream()
                    .collect(Collectors.groupingBy(MarketData::getSource, Collectors.counting()));
            
            // Both maps are built before anything is printed. A record with a null variety or
            // source makes groupingBy throw, and the exception lands in the catch below before any
            // statistics appear.
            System.out.println("\n【数据统计】");
            System.out.println("总数据量: " + allData.size() + " 条");
            
            System.out.println("\n【按品种统计】");
            // groupingBy collects into a HashMap, so categories print in no defined order. For
            // example, records with varieties A, A and B print A: 2 and B: 1 in either order.
            varietyCount.forEach((variety, count) -> 
                System.out.println("  " + variety + ": " + count + " 条"));
            
            System.out.println("\n【按来源统计】");
            sourceCount.forEach((source, count) -> 
                System.out.println("  " + source + ": " + count + " 条"));
            
            // 显示前5条数据
            System.out.println("\n【最新5条数据】");
            // Takes the first five records in the order findAll returns them. No sorting is done
            // here, and fewer than five records simply print fewer lines.
            allData.stream()
                    .limit(5)
                    .forEach(data -> System.out.println(
                        "  " + data.getTradeDate() + " | " + 
                        data.getVariety() + " | " +
                        "收盘价: " + data.getClosePrice() + " | " +
                        "来源: " + data.getSource()
                    ));
            
            logger.info("查看数据命令执行成功: total={}", allData.size());
            
        } catch (Exception e) {
            // The message goes to stderr and the command returns normally, so the caller continues
            // after a failed view.
            logger.error("查看数据失败", e);
            System.err.println("[ERROR] 查看数据失败: " + e.getMessage());
        }
    }
    
    @Override
    public String getName() {
        return "查看数据";
    }
    
    @Override
    public String getDescription() {
        return "查看数据库中的历史数据统计";
    }
}
