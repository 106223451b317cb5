/*
 * Builds a static HTML page in the chart directory that shows the five PNG charts, each with its
 * title in its own section, plus a generation timestamp. The directory comes from
 * output.chart.dir, with ./output/charts/ as the default. Images are referenced by bare file name,
 * so the report only shows them while it sits next to the PNGs. The method does not check that the
 * images exist.
 */
package com.example.crawler.visualization;

import com.example.crawler.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTML报告生成器
 * 在图表目录中生成一个展示 ChartGenerator 所存五张图表的网页
 */
public class HtmlReportGenerator {

    private static final Logger logger = LoggerFactory.getLogger(HtmlReportGenerator.class);

    /**
     * 图表文件名与标题，文件名与 ChartGenerator 保存的一致
     */
    private static final String[][] CHARTS = {
        {"price_trend.png", "大宗商品价格趋势对比"},
        {"volatility.png", "大宗商品波动特征分析"},
        {"correlation.png", "黄金与原油价格相关性分析"},
        {"cycle.png", "大宗商品季节性周期分析"},
        {"sentiment.png", "舆情与价格联动分析"}
    };

    /**
     * 生成HTML报告
     *
     * @return 报告文件路径
     */
    public String generateHtmlReport() throws IOException {
        File outputDir = new File(ConfigUtil.getString("output.chart.dir", "./output/charts/"));
        // mkdirs lets the report be written even when no chart run has created the directory yet.
        outputDir.mkdirs();

        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html lang=\"zh-CN\">\n<head>\n<meta charset=\"UTF-8\">\n")
            .append("<title>大宗商品数据分析报告</title>\n")
            .append("<style>body{font-family:sans-serif;background:#f5f5f5;margin:0;padding:20px}")
            .append("h1{text-align:center}section{background:#fff;margin:20px auto;padding:16px;max-width:1240px}")
            .append("img{max-width:100%}</style>\n</head>\n<body>\n")
            .append("<h1>大宗商品数据分析报告</h1>\n")
            .append("<p style=\"text-align:center\">生成时间：")
            .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
            .append("</p>\n");
        for (String[] chart : CHARTS) {
            html.append("<section>\n<h2>").append(chart[1]).append("</h2>\n")
                .append("<img src=\"").append(chart[0]).append("\" alt=\"").append(chart[1]).append("\">\n")
                .append("</section>\n");
        }
        html.append("</body>\n</html>\n");

        File reportFile = new File(outputDir, "report.html");
        // writeString creates or truncates report.html, so each run replaces the previous report.
        Files.writeString(reportFile.toPath(), html, StandardCharsets.UTF_8);
        logger.info("HTML报告已生成: {}", reportFile.getAbsolutePath());
        // getPath keeps the configured form, so with the default directory the result is a
        // relative path resolved against the working directory.
        return reportFile.getPath();
    }
}
