/*
 * Integration tests for chart output and CrawlMain's argument checks. One test runs the chart
 * command and the report generator against real files; the other captures console output for bad
 * arguments.
 */
package com.example.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.crawler.command.GenerateChartCommand;
import com.example.crawler.visualization.HtmlReportGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ChartAndArgumentTest {

    private static final String[] CHARTS = {
        "price_trend.png", "volatility.png", "correlation.png", "cycle.png", "sentiment.png"
    };

    @Test
    void chartCommandWritesFivePngsAndHtmlReportShowsThem() throws Exception {
        // Deleting the PNGs first means the reads below prove that this run wrote them.
        for (String chart : CHARTS) {
            new File("output/charts", chart).delete();
        }
        new GenerateChartCommand().execute();
        String html = Files.readString(Path.of(new HtmlReportGenerator().generateHtmlReport()), StandardCharsets.UTF_8);
        for (String chart : CHARTS) {
            byte[] png = Files.readAllBytes(Path.of("output/charts", chart));
            // The first two bytes must match the start of the PNG signature.
            assertEquals((byte) 0x89, png[0]);
            assertEquals('P', png[1]);
            // The report must link each chart by its bare file name.
            assertTrue(html.contains("src=\"" + chart + "\""), chart);
        }
    }

    @Test
    void crawlMainRejectsBadPageCountAndUnknownOptionWithUsage() {
        // Each bad argument must print an error together with the usage text.
        String zeroPages = TestSupport.captureConsole(() -> CrawlMain.main(new String[] {"-p", "0"}));
        assertTrue(zeroPages.contains("[ERROR] 参数错误: 页数必须大于0") && zeroPages.contains("用法:"), zeroPages);

        String notNumber = TestSupport.captureConsole(() -> CrawlMain.main(new String[] {"-p", "abc"}));
        assertTrue(notNumber.contains("页数必须为数字") && notNumber.contains("用法:"), notNumber);

        String unknown = TestSupport.captureConsole(() -> CrawlMain.main(new String[] {"-a", "--bogus"}));
        assertTrue(unknown.contains("未知参数: --bogus") && unknown.contains("用法:"), unknown);
        // An unknown option must stop CrawlMain before any crawl starts.
        assertTrue(!unknown.contains("开始爬取"), unknown);
    }
}
