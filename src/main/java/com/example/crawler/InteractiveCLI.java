/*
 * Builds a CrawlerController, two repositories sharing one MyBatis SqlSessionFactory, and a
 * DataBroadcaster, then runs either a numbered menu loop or a one-shot flag-driven mode. The menu
 * path registers command objects under keys "1" to "10" in a CommandInvoker and dispatches each
 * typed choice through it. The flag path builds the same command types directly and runs them in a
 * fixed order: crawl, export, chart, report, then monitor. If initialization fails, the JVM exits
 * with status 1 before any command is registered.
 */
package com.example.crawler;

import com.example.crawler.command.Command;
import com.example.crawler.command.CommandInvoker;
import com.example.crawler.command.CrawlCommand;
import com.example.crawler.command.ExitCommand;
import com.example.crawler.command.ExportDataCommand;
import com.example.crawler.command.GenerateChartCommand;
import com.example.crawler.command.GenerateReportCommand;
import com.example.crawler.command.MonitorCommand;
import com.example.crawler.command.ViewDataCommand;
import com.example.crawler.controller.CrawlerController;
import com.example.crawler.monitor.DataBroadcaster;
import com.example.crawler.repository.IndexDataRepository;
import com.example.crawler.repository.MarketDataRepository;
import com.example.crawler.util.ConfigUtil;
import com.example.crawler.util.MyBatisUtil;

import java.io.File;
import java.util.Scanner;

import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交互式命令行界面
 * 支持用户选择、数据导出、实时监控
 */
public class InteractiveCLI {

    private static final Logger logger = LoggerFactory.getLogger(InteractiveCLI.class);
    /**
     * A single static Scanner over System.in serves every read in the menu loop.
     */
    private static final Scanner scanner = new Scanner(System.in);

    /**
     * Maps menu keys to command objects and is filled once by initializeCommands.
     */
    private final CommandInvoker invoker = new CommandInvoker();
    /**
     * The controller and repositories are assigned inside the constructor's try block. They stay
     * null only if that block fails, and in that case the process exits.
     */
    private CrawlerController controller;
    private MarketDataRepository marketDataRepository;
    private IndexDataRepository indexDataRepository;
    /**
     * Created when the field is initialized, before the constructor body runs. The menu's
     * MonitorCommand and the stop call on exit share this instance, and command mode also passes
     * it to its MonitorCommand.
     */
    private DataBroadcaster broadcaster = new DataBroadcaster();

    public InteractiveCLI() {
        // 初始化MyBatis SqlSessionFactory
        try {
            // Both repositories are built on this one factory.
            SqlSessionFactory sqlSessionFactory = MyBatisUtil.getSqlSessionFactory();
            controller = new CrawlerController();
            marketDataRepository = new MarketDataRepository(sqlSessionFactory);
            indexDataRepository = new IndexDataRepository(sqlSessionFactory);
        } catch (Exception e) {
            logger.error("初始化失败: {}", e.getMessage(), e);
            System.err.println("[ERROR] 系统初始化失败: " + e.getMessage());
            // Exiting here means initializeCommands never runs with null dependencies.
            System.exit(1);
        }
        // This must run after the try block because the command constructors take the controller
        // and repositories.
        initializeCommands();
    }

    /**
     * 初始化命令
     * 注册所有可用的命令到调用器
     */
    private void initializeCommands() {
        // The page count is read once when the command is registered and passed as an int. Every
        // menu crawl therefore uses the value read at startup.
        invoker.registerCommand("1", new CrawlCommand(controller, "jintou", getPageCount()));
        invoker.registerCommand("2", new CrawlCommand(controller, "eastmoney", getPageCount()));
        invoker.registerCommand("3", new CrawlCommand(controller, "tonghuashun", getPageCount()));
        invoker.registerCommand("4", new CrawlCommand(controller, "all", getPageCount()));
        // The menu's export command gets no format argument, unlike the one built in command mode.
        invoker.registerCommand("5", new ExportDataCommand(marketDataRepository));
        invoker.registerCommand("6", new ViewDataCommand(marketDataRepository));
        invoker.registerCommand("7", new GenerateChartCommand());
        invoker.registerCommand("8", new GenerateReportCommand(indexDataRepository));
        invoker.registerCommand("9", new MonitorCommand(broadcaster));
        // Key "10" is the one start treats as exit.
        invoker.registerCommand("10", new ExitCommand());
        logger.info("命令初始化完成，共注册 {} 个命令", invoker.getCommandCount());
    }


    /**
     * 从配置获取爬取页数
     */
    private int getPageCount() {
        // Falls back to 10 when crawl.page.count is not configured. Neither path in this class
        // checks that the value is positive.
        return ConfigUtil.getInt("crawl.page.count", 10);
    }

    /**
     * 启动交互式命令行
     */
    public void start() {
        // Runs on every call to start, before the banner is printed.
        ensureDirectories();
        System.out.println("╔══════════════════════════════════════════════════════════════╗");
        System.out.println("║          大宗商品爬虫系统 v2.0.0 - 交互式模式             ║");
        System.out.println("║        (支持多格式导出/PDF报告/实时监控)                 ║");
        System.out.println("╚══════════════════════════════════════════════════════════════╝");

        // Loops until "10" is chosen, reprinting the menu each time. If stdin closes,
        // Scanner.nextLine throws NoSuchElementException and start ends with that exception.
        while (true) {
            printMainMenu();
            System.out.print("请输入您的选择 (1-10): ");
            String choice = scanner.nextLine().trim();

            // Trimming lets " 3 " match key "3". Validity is decided only by what the invoker has
            // registered.
            if (invoker.isValidKey(choice)) {
                if ("10".equals(choice)) {
                    // The broadcaster is stopped before the exit command runs, and the break then
                    // makes start return.
                    broadcaster.stop();
                    invoker.executeCommand(choice);
                    break;
                } else {
                    invoker.executeCommand(choice);
                }
            } else {
                System.out.println("[ERROR] 无效的选择，请输入 1-10 之间的数字");
            }
        }
    }

    /**
     * 打印主菜单
     */
    private void printMainMenu() {
        System.out.println("\n────────────────────────────────────────────────────────────────");
        System.out.println("                      主菜单");
        System.out.println("────────────────────────────────────────────────────────────────");
        System.out.println("  1. [爬取金投网数据]     爬取金投网的大宗商品数据");
        System.out.println("  2. [爬取东方财富网数据]  爬取东方财富网的大宗商品数据");
        System.out.println("  3. [爬取同花顺财经数据]  爬取同花顺财经的大宗商品数据");
        System.out.println("  4. [爬取所有站点数据]   爬取所有站点的大宗商品数据");
        System.out.println("  5. [数据导出]           导出数据为Excel/CSV/JSON格式");
        System.out.println("  6. [查看数据]           查看数据库中的历史数据统计");
        System.out.println("  7. [生成图表]           生成价格趋势等可视化图表");
        System.out.println("  8. [生成PDF报告]        生成专业的PDF格式分析报告");
        System.out.println("  9. [实时监控大屏]       启动WebSocket实时监控服务");
        System.out.println("  10. [退出系统]          退出大宗商品爬虫系统");
        System.out.println("────────────────────────────────────────────────────────────────");
    }

    /**
     * 确保目录存在
     */
    private void ensureDirectories() {
        // The check skips directories that already exist. mkdirs creates parents as needed, so the
        // order of entries does not matter.
        String[] dirs = {"./output", "./output/charts", "./output/excel", "./output/report", "./data"};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 程序入口
     */
    public static void main(String[] args) {
        // 有参数时进入命令行模式，否则进入交互式菜单
        InteractiveCLI cli = new InteractiveCLI();
        // The constructor, including its database setup, runs before the mode is chosen. Even "-h"
        // therefore needs initialization to succeed.
        if (args.length > 0) {
            cli.runCommandMode(args);
        } else {
            cli.start();
        }
    }

    /**
     * 命令行模式（带参数）
     */
    private void runCommandMode(String[] args) {
        try {
            String site = "all";
            // The site defaults to "all", so the crawl step runs whenever parsing finishes without
            // "-h" or an exception.
            int pageCount = getPageCount();
            boolean analyze = false;
            String exportFormat = null;
            boolean generateReport = false;
            boolean startMonitor = false;

            // 解析命令行参数
            for (int i = 0; i < args.length; i++) {
                // Unlike CrawlMain, unknown flags are silently ignored. A missing value after -s
                // or -p throws ArrayIndexOutOfBoundsException, and a non-numeric page count throws
                // NumberFormatException; the outer catch logs both. Page counts are not
                // range-checked here.
                switch (args[i].toLowerCase()) {
                    case "-s":
                    case "--site":
                        site = args[++i];
                        break;
                    case "-p":
                    case "--pages":
                        pageCount = Integer.parseInt(args[++i]);
                        break;
                    case "-a":
                    case "--analyze":
                        analyze = true;
                        break;
                    case "-e":
                    case "--export":
                        // The format value is optional. "-e json" gives json, while "-e -a" gives
                        // excel and still parses -a as its own flag, because the next argument
                        // starts with "-".
                        if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                            exportFormat = args[++i];
                        } else {
                            exportFormat = "excel";
                        }
                        break;
                    case "-r":
                    case "--report":
                        generateReport = true;
                        break;
                    case "-m":
                    case "--monitor":
                        startMonitor = true;
                        break;
                    case "-h":
                    case "--help":
                        printUsage();
                        // Returning here means no command runs after help is printed.
                        return;
                }
            }

            // 执行命令
            if (site != null) {
                // Steps run in this fixed order whatever the flag order, so "-m -e csv" still
                // crawls first, then exports, then starts the monitor.
                Command crawlCommand = new CrawlCommand(controller, site, pageCount);
                crawlCommand.execute();
            }
            if (exportFormat != null) {
                Command exportCommand = new ExportDataCommand(marketDataRepository, exportFormat);
                exportCommand.execute();
            }
            if (analyze) {
                Command chartCommand = new GenerateChartCommand();
                chartCommand.execute();
            }
            if (generateReport) {
                Command reportCommand = new GenerateReportCommand(indexDataRepository);
                reportCommand.execute();
            }
            if (startMonitor) {
                // The broadcaster is started through this command, and nothing in this path stops
                // it.
                Command monitorCommand = new MonitorCommand(broadcaster);
                monitorCommand.execute();
            }

        } catch (Exception e) {
            // An exception in any step skips all the steps after it.
            logger.error("运行异常", e);
            System.err.println("[ERROR] 运行异常: " + e.getMessage());
        }
    }

    /**
     * 打印使用帮助
     */
    private void printUsage() {
        System.out.println("用法: java -jar commodity-crawler.jar [选项]");
        System.out.println("选项:");
        System.out.println("  -s, --site <站点>     指定爬取站点 (jintou/eastmoney/tonghuashun/all)");
        System.out.println("  -p, --pages <页数>    指定爬取页数 (默认10)");
        System.out.println("  -e, --export [格式]   导出数据 (excel/csv/json，默认excel)");
        System.out.println("  -a, --analyze         生成可视化图表");
        System.out.println("  -r, --report          生成PDF分析报告");
        System.out.println("  -m, --monitor         启动实时监控大屏服务");
        System.out.println("  -h, --help            显示帮助信息");
        System.out.println("\n示例:");
        System.out.println("  java -jar commodity-crawler.jar                    # 启动交互式菜单");
        System.out.println("  java -jar commodity-crawler.jar -s all -p 5        # 爬取所有站点5页");
        System.out.println("  java -jar commodity-crawler.jar -s all -e csv      # 爬取并导出CSV");
        System.out.println("  java -jar commodity-crawler.jar -s all -e json -a   # 爬取+JSON导出+图表");
        System.out.println("  java -jar commodity-crawler.jar -s all -r -m        # 爬取+报告+监控");
    }
}
