/*
 * Menu command that writes every stored market row to a timestamped file in one of the exporter
 * formats. execute first gets an exporter, either from the fixed format or from a console prompt.
 * It then loads all rows from the repository, builds the output path from the exporter's extension
 * and hands the list to the exporter. The format is resolved before the data check, so an
 * unsupported format fails without touching the disk, and the prompt appears even when the table
 * is empty. Failures are caught and printed rather than thrown.
 */
package com.example.crawler.command;

import com.example.crawler.model.MarketData;
import com.example.crawler.repository.MarketDataRepository;
import com.example.crawler.util.exporter.DataExporter;
import com.example.crawler.util.exporter.DataExporterFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据导出命令
 * 将市场行情数据导出为 Excel/CSV/JSON 文件
 */
public class ExportDataCommand implements Command {
    private static final Logger logger = LoggerFactory.getLogger(ExportDataCommand.class);
    private static final String DEFAULT_FORMAT = "excel";

    private final MarketDataRepository repository;
    /**
     * null 表示执行时向用户询问格式
     */
    private final String format;

    public ExportDataCommand(MarketDataRepository repository) {
        this(repository, null);
    }

    public ExportDataCommand(MarketDataRepository repository, String format) {
        this.repository = repository;
        this.format = format;
    }

    @Override
    public void execute() {
        System.out.println("\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        System.out.println("                    数据导出");
        System.out.println("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");

        try {
            // For an unknown name the factory throws IllegalArgumentException, which is caught
            // below before any directory or file is created.
            DataExporter exporter = DataExporterFactory.getExporter(format != null ? format : askFormat());

            List<MarketData> allData = repository.findAll();
            if (allData.isEmpty()) {
                System.out.println("[WARNING] 数据库中没有数据！请先爬取数据。");
                return;
            }

            // Every format is written to this one directory; mkdirs returns quietly when the
            // directory already exists.
            String outputDir = "./output/excel/";
            new File(outputDir).mkdirs();
            // The stamp has one-second resolution, so two exports of the same format in the same
            // second get the same path.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String outputPath = outputDir + "market_data_" + timestamp + exporter.getFileExtension();

            System.out.println("[INFO] 正在导出" + exporter.getFormat() + "文件...");
            exporter.export(allData, outputPath);

            System.out.println("[SUCCESS] 数据导出成功！");
            System.out.println("[INFO] 文件位置: " + new File(outputPath).getAbsolutePath());
            System.out.println("[INFO] 共导出 " + allData.size() + " 条数据");
            logger.info("数据导出命令执行成功: path={}, count={}", outputPath, allData.size());

        } catch (IllegalArgumentException e) {
            // 不支持的格式：打印工厂给出的提示，不导出
            logger.warn("数据导出失败: {}", e.getMessage());
            System.err.println("[ERROR] " + e.getMessage());
        } catch (Exception e) {
            // Exporter errors land here with their message; ExcelExporter and JsonExporter wrap
            // their errors as RuntimeException.
            logger.error("数据导出失败", e);
            System.err.println("[ERROR] 数据导出失败: " + e.getMessage());
        }
    }

    /**
     * 询问导出格式；空行或没有输入时使用 excel
     */
    private String askFormat() {
        System.out.print("请选择导出格式 (" + DataExporterFactory.getSupportedFormats() + "，回车默认" + DEFAULT_FORMAT + "): ");
        // The Scanner is left open because closing it would also close System.in; when no line is
        // left, the method falls back to the default.
        Scanner scanner = new Scanner(System.in);
        String input = scanner.hasNextLine() ? scanner.nextLine().trim() : "";
        return input.isEmpty() ? DEFAULT_FORMAT : input;
    }

    @Override
    public String getName() {
        return "数据导出";
    }

    @Override
    public String getDescription() {
        return "导出数据为Excel/CSV/JSON格式";
    }
}
