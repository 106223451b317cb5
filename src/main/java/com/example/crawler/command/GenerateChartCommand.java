/*
 * Menu command that runs ChartGenerator.generateAllCharts with a new generator on every execution
 * and reports the result on the console. Any exception is logged and printed to stderr and is not
 * rethrown, so the menu keeps running.
 */
package com.example.crawler.command;

import com.example.crawler.visualization.ChartGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图表生成命令
 * 生成价格趋势等可视化图表
 */
public class GenerateChartCommand implements Command {
    private static final Logger logger = LoggerFactory.getLogger(GenerateChartCommand.class);

    @Override
    public void execute() {
        System.out.println("\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        System.out.println("                    生成可视化图表");
        System.out.println("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");

        try {
            System.out.println("[INFO] 正在生成图表...");
            new ChartGenerator().generateAllCharts();
            // This path is a fixed string and is not derived from output.chart.dir, which
            // HtmlReportGenerator reads, so the two can differ when that key is set.
            System.out.println("[INFO] 图表已保存到 output/charts/ 目录");
            logger.info("图表生成命令执行成功");
        } catch (Exception e) {
            logger.error("生成图表失败", e);
            System.err.println("[ERROR] 生成图表失败: " + e.getMessage());
        }
    }

    @Override
    public String getName() {
        return "生成图表";
    }

    @Override
    public String getDescription() {
        return "生成价格趋势等可视化图表";
    }
}
