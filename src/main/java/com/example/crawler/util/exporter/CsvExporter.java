/*
 * Writes a list of market records to a UTF-8 CSV file at the given path: one header row, then one
 * row per record with ten comma-separated fields. Text fields pass through escapeCsv and the trade
 * date through formatDate, while numeric fields are appended in their string form. Any failure
 * while opening or writing is logged and rethrown as a RuntimeException that keeps the original
 * cause.
 */
package com.example.crawler.util.exporter;

import com.example.crawler.model.MarketData;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CSV导出器
 * 负责将数据导出为CSV格式
 */
public class CsvExporter implements DataExporter {

    private static final Logger logger = LoggerFactory.getLogger(CsvExporter.class);
    /**
     * Date-only pattern, so any time-of-day part of a trade date is dropped from the output.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void export(List<MarketData> data, String outputPath) {
        // Try-with-resources closes and flushes the buffered writer on both success and failure,
        // and FileOutputStream creates the file or truncates an existing one at outputPath.
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8))) {

            // 写入UTF-8 BOM
            writer.write('\ufeff');

            // 写入表头
            writer.write("品种,交易日期,开盘价,收盘价,最高价,最低价,成交量,涨跌幅,来源,创建时间");
            writer.newLine();

            // 写入数据
            for (MarketData item : data) {
                // Appends must follow the ten header columns in order. Null text fields and a
                // missing create time become empty cells, so every row keeps ten fields.
                StringBuilder sb = new StringBuilder();
                sb.append(escapeCsv(item.getVariety())).append(",");
                sb.append(escapeCsv(formatDate(item.getTradeDate()))).append(",");
                sb.append(item.getOpenPrice()).append(",");
                sb.append(item.getClosePrice()).append(",");
                sb.append(item.getHighPrice()).append(",");
                sb.append(item.getLowPrice()).append(",");
                sb.append(item.getVolume()).append(",");
                sb.append(item.getChangeRate()).append(",");
                sb.append(escapeCsv(item.getSource())).append(",");
                sb.append(escapeCsv(item.getCreateTime() != null ? item.getCreateTime().toString() : ""));

                writer.write(sb.toString());
                writer.newLine();
            }

            logger.info("CSV导出成功: {}", outputPath);
        } catch (Exception e) {
            logger.error("CSV导出失败", e);
            // A null list also ends up here, because it fails in the loop with
            // NullPointerException and is wrapped the same way as an I/O error.
            throw new RuntimeException("CSV导出失败: " + e.getMessage(), e);
        }
    }

    /**
     * 格式化日期
     */
    private String formatDate(Date date) {
        return date != null ? DATE_FORMAT.format(date) : "";
    }

    /**
     * 转义CSV特殊字符
     */
    private String escapeCsv(String value) {
        if (value == null) {
            return "";
        }
        // Wraps a value containing a comma, a quote or a newline in quotes and doubles each inner
        // quote, so a,"b becomes "a,""b". Other values pass through unchanged.
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    @Override
    public String getFormat() {
        return "csv";
    }

    @Override
    public String getFileExtension() {
        return ".csv";
    }
}
