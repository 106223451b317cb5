/*
 * Command-line entry point that prints a banner, creates the log and chart directories, parses the
 * flags into a CrawlCommand holder, and then crawls through CrawlerController. It crawls every
 * site when the site is "all" and otherwise one named site, then prints how many rows were saved.
 * When the analyze flag is set, charts are generated before the HTML report and the chart
 * directory is printed. Parameter errors print the message followed by the usage text, and any
 * other exception is logged and written to stderr.
 */
package com.example.crawler;

import com.example.crawler.controller.CrawlerController;
import com.example.crawler.exception.ParamException;
import com.example.crawler.util.ConfigUtil;
import com.example.crawler.visualization.ChartGenerator;
import com.example.crawler.visualization.HtmlReportGenerator;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 爬虫主程序入口
 * 支持命令行参数解析
 */
public class CrawlMain {

    /**
     * Used only to log unexpected exceptions caught in main.
     */
    private static final Logger logger = LoggerFactory.getLogger(CrawlMain.class);

    public static void main(String[] args) {
        System.out.println("========================================");
        System.out.println("      大宗商品爬虫系统 v1.0.0");
        System.out.println("========================================");

        // 确保输出目录存在
        ensureDirectories();

        // 解析命令行参数
        try {
            // Parsing runs before the controller is built, so bad arguments never create a
            // controller. ensureDirectories has already run, though, so the directories exist even
            // when parsing fails or help is shown.
            CrawlCommand command = parseCommand(args);

            // 创建控制器并执行
            CrawlerController controller = new CrawlerController();
            int totalSaved = 0;

            // The site is compared case-insensitively, so "ALL" also goes to crawlAll. Any other
            // value, including an unknown site name, is passed to crawl exactly as typed.
            if ("all".equalsIgnoreCase(command.getSite())) {
                System.out.println("\n[INFO] 开始爬取所有站点数据...");
                totalSaved = controller.crawlAll(command.getPageCount());
            } else {
                System.out.println("\n[INFO] 开始爬取 " + command.getSite() + " 数据...");
                totalSaved = controller.crawl(command.getSite(), command.getPageCount());
            }

            System.out.println("[INFO] 爬取完成，共保存 " + totalSaved + " 条数据");

            // 执行数据分析
            if (command.isAnalyze()) {
                System.out.println("\n[INFO] 开始生成可视化分析图表...");
                // Charts are generated first and the HTML report second. The printed directory is
                // read again from config with the same key and default that ensureDirectories
                // uses.
                ChartGenerator chartGenerator = new ChartGenerator();
                chartGenerator.generateAllCharts();

                HtmlReportGenerator htmlReportGenerator = new HtmlReportGenerator();
                htmlReportGenerator.generateHtmlReport();
                System.out.println("[INFO] 可视化图表生成完成，输出目录: " +
                        ConfigUtil.getString("output.chart.dir", "./output/charts/"));
            }

            System.out.println("\n========================================");
            System.out.println("          任务执行完成");
            System.out.println("========================================");

        } catch (ParamException e) {
            System.err.println("[ERROR] 参数错误: " + e.getMessage());
            printUsage();
        } catch (Exception e) {
            logger.error("系统运行异常", e);
            System.err.println("[ERROR] 系统运行异常: " + e.getMessage());
        }
    }

    /**
     * 解析命令行参数
     */
    private static CrawlCommand parseCommand(String[] args) throws ParamException {
        // Defaults are set before the loop: site "all", page count from crawl.page.count (or 10),
        // and analysis off. Each flag overrides its default, and a repeated flag wins with its
        // last value, so "-p 3 -p 7" gives 7.
        CrawlCommand command = new CrawlCommand();
        command.setSite("all");
        command.setPageCount(ConfigUtil.getInt("crawl.page.count", 10));
        command.setAnalyze(false);

        for (int i = 0; i < args.length; i++) {
            // Flags match case-insensitively, so "-S" works, but their values keep their case. The
            // args[++i] calls below move past the consumed value so it is not read as a flag.
            switch (args[i].toLowerCase()) {
                case "-s":
                case "--site":
                    // If "-s" is the last argument, no value follows and a ParamException is
                    // thrown.
                    if (i + 1 < args.length) {
                        command.setSite(args[++i]);
                    } else {
                        throw new ParamException("缺少站点参数值");
                    }
                    break;
                case "-p":
                case "--pages":
                    if (i + 1 < args.length) {
                        try {
                            // parseInt rejects non-digits and values outside the int range, for
                            // example "abc" or "99999999999", and both become a ParamException.
                            command.setPageCount(Integer.parseInt(args[++i]));
                        } catch (NumberFormatException e) {
                            throw new ParamException("页数必须为数字");
                        }
                    } else {
                        throw new ParamException("缺少页数参数值");
                    }
                    break;
                case "-a":
                case "--analyze":
                    command.setAnalyze(true);
                    break;
                case "-h":
                case "--help":
                    printUsage();
                    // Help exits with status 0 at once, so no later arguments are checked and no
                    // crawl runs.
                    System.exit(0);
                    break;
                default:
                    throw new ParamException("未知参数: " + args[i]);
            }
        }

        // The check runs after the loop so it covers the configured default too. "-p 0", "-p -2"
        // or a config value of 0 with no -p are all rejected.
        if (command.getPageCount() <= 0) {
            throw new ParamException("页数必须大于0");
        }

        return command;
    }

    /**
     * 打印帮助信息
     */
    private static void printUsage() {
        System.out.println("\n用法: java -jar commodity-crawler.jar [选项]");
        System.out.println("\n选项:");
        System.out.println("  -s, --site <站点>    指定爬取站点 (jintou/eastmoney/tonghuashun/all)");
        System.out.println("                       默认值: all");
        System.out.println("  -p, --pages <数量>   指定爬取页数");
        System.out.println("                       默认值: 10");
        System.out.println("  -a, --analyze        执行数据分析并生成可视化图表");
        System.out.println("  -h, --help           显示帮助信息");
        System.out.println("\n示例:");
        System.out.println("  java -jar commodity-crawler.jar -s jintou -p 5");
        System.out.println("  java -jar commodity-crawler.jar -s all -p 10 -a");
        System.out.println("  java -jar commodity-crawler.jar -a");
    }

    /**
     * 确保必要的目录存在
     */
    private static void ensureDirectories() {
        String logDir = ConfigUtil.getString("output.log.dir", "./logs/");
        String chartDir = ConfigUtil.getString("output.chart.dir", "./output/charts/");

        // mkdirs also creates missing parent directories. Its boolean result is ignored, so a
        // failure to create a directory is not reported here.
        new File(logDir).mkdirs();
        new File(chartDir).mkdirs();
    }

    /**
     * 爬取命令内部类
     */
    private static class CrawlCommand {
        /**
         * Filled only by parseCommand. Once parseCommand returns, site is non-null and pageCount
         * is greater than zero.
         */
        private String site;
        private int pageCount;
        private boolean analyze;

        public String getSite() { return site; }
        public void setSite(String site) { this.site = site; }
        public int getPageCount() { return pageCount; }
        public void setPageCount(int pageCount) { this.pageCount = pageCount; }
        public boolean isAnalyze() { return analyze; }
        public void setAnalyze(boolean analyze) { this.analyze = analyze; }
    }
}
