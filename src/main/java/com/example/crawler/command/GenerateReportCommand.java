/*
 * Builds a PDF market report from every IndexData record in the repository. execute reads all
 * records and stops with a warning if there are none. It then renders four chart types through
 * ChartGenerator and passes the records, an empty map and a timestamped path under
 * ./output/report/ to PdfReportGenerator. The chosen path is kept in outputPath so callers can
 * read it afterwards.
 */
package com.example.crawler.command;

import com.example.crawler.model.IndexData;
import com.example.crawler.repository.IndexDataRepository;
import com.example.crawler.util.PdfReportGenerator;
import com.example.crawler.visualization.ChartGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PDF报告生成命令
 */
public class GenerateReportCommand implements Command {
    private static final Logger logger = LoggerFactory.getLogger(GenerateReportCommand.class);
    
    private final IndexDataRepository repository;
    /**
     * Null until execute reaches the PDF step. It is set before generation starts, so it holds a
     * path even if writing that file then fails.
     */
    private String outputPath;
    
    public GenerateReportCommand(IndexDataRepository repository) {
        this.repository = repository;
    }
    
    @Override
    public void execute() {
        System.out.println("\n========================================");
        System.out.println("       Generate PDF Analysis Report");
        System.out.println("========================================");
        
        try {
            // 1. 查询数据
            List<IndexData> allData = repository.findAll();
            
            if (allData.isEmpty()) {
                System.out.println("[WARNING] No data in database! Please crawl data first.");
                return;
            }
            
            // 2. 生成图表
            System.out.println("[INFO] Generating charts...");
            // These calls write the charts to disk, and none of them is given the loaded records.
            ChartGenerator chartGenerator = new ChartGenerator();
            chartGenerator.generatePriceTrendChart();
            chartGenerator.generateVolatilityChart();
            chartGenerator.generateCorrelationChart();
            chartGenerator.generateSentimentChart();
            System.out.println("[INFO] Charts saved to output/charts/ directory");
            
            // 3. 生成PDF报告
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Report names follow commodity_report_yyyyMMdd_HHmmss.pdf, so two runs within the
            // same second produce the same path.
            String outputDir = "./output/report/";
            
            // Creates the folder and any missing parents. The boolean result is ignored, so a
            // folder that already exists causes no error.
            new File(outputDir).mkdirs();
            outputPath = outputDir + "commodity_report_" + timestamp + ".pdf";
            
            System.out.println("[INFO] Generating PDF report...");
            PdfReportGenerator pdfGenerator = new PdfReportGenerator();
            // The path the generator returns, rather than outputPath, is the one turned into an
            // absolute path, printed and logged below.
            String reportPath = pdfGenerator.generateReport(allData, new HashMap<>(), outputPath);
            
            // 4. 输出统计
            File file = new File(reportPath);
            System.out.println("[SUCCESS] PDF report generated successfully!");
            System.out.println("[INFO] File location: " + file.getAbsolutePath());
            System.out.println("[INFO] Report contains " + allData.size() + " records");
            
            logger.info("PDF Report generated: path={}, dataCount={}", reportPath, allData.size());
            
        } catch (Exception e) {
            logger.error("PDF Report generation failed", e);
            System.err.println("[ERROR] PDF report generation failed: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Override
    public String getName() {
        return "Generate PDF Report";
    }
    
    @Override
    public String getDescription() {
        return "Generate professional PDF market analysis report";
    }
    
    public String getOutputPath() {
        return outputPath;
    }
}
