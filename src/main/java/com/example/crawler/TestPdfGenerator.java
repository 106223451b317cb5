/*
 * Standalone check that builds 30 IndexData rows, ten each for three index names with stepped
 * values and change rates. It passes them with an empty map to PdfReportGenerator, which writes to
 * a timestamped file under ./output/report/. On success it prints the absolute form of the path
 * the generator returns, and on any exception it prints the message and the stack trace.
 */
package com.example.crawler;

import com.example.crawler.model.IndexData;
import com.example.crawler.util.PdfReportGenerator;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * PDF中文生成测试
 */
public class TestPdfGenerator {

    public static void main(String[] args) {
        try {
            System.out.println("开始测试中文PDF生成...");

            // 创建测试数据
            List<IndexData> testData = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                IndexData data = new IndexData();
                data.setIndexName("黄金现货");
                // Values step by 10 from 2300 to 2390. The rates i*0.5 are exact in binary, so
                // they come out as 0, 0.5, … 4.5.
                data.setIndexValue(new BigDecimal(2300 + i * 10));
                data.setChangeRate(new BigDecimal(i * 0.5));
                data.setSource("金投网");
                // Each row is stamped with the current time when it is created.
                data.setDate(new Date());
                testData.add(data);
            }

            // 添加更多不同指数
            for (int i = 0; i < 10; i++) {
                IndexData data = new IndexData();
                data.setIndexName("白银现货");
                data.setIndexValue(new BigDecimal(28.0 + i * 0.5));
                // new BigDecimal(double) keeps the double's exact binary expansion, and 0.3 is not
                // exact in binary. For i=1 the rate is therefore a long decimal near -0.3 rather
                // than -0.3 itself; i=0 gives zero.
                data.setChangeRate(new BigDecimal(-i * 0.3));
                data.setSource("东方财富");
                data.setDate(new Date());
                testData.add(data);
            }

            for (int i = 0; i < 10; i++) {
                IndexData data = new IndexData();
                data.setIndexName("原油期货");
                // Values run from 78 to 87. The rates i*0.2 carry long binary expansions for the
                // same reason as the silver rows.
                data.setIndexValue(new BigDecimal(78 + i * 1));
                data.setChangeRate(new BigDecimal(i * 0.2));
                data.setSource("同花顺");
                data.setDate(new Date());
                testData.add(data);
            }

            System.out.println("创建了 " + testData.size() + " 条测试数据");

            // 生成PDF
            String outputDir = "./output/report/";
            new File(outputDir).mkdirs();
            // The millisecond timestamp in the file name keeps repeated runs from overwriting each
            // other.
            String outputPath = outputDir + "chinese_report_" + System.currentTimeMillis() + ".pdf";

            System.out.println("正在生成中文PDF: " + outputPath);

            PdfReportGenerator pdfGenerator = new PdfReportGenerator();
            // The second argument is an empty map. The returned string is the path printed below.
            String result = pdfGenerator.generateReport(testData, new HashMap<>(), outputPath);

            System.out.println("中文PDF生成成功！");
            System.out.println("文件位置: " + new File(result).getAbsolutePath());

        } catch (Exception e) {
            System.err.println("PDF生成失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
