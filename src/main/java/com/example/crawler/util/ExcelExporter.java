/*
 * Writes market rows to a single-sheet .xlsx file with Apache POI. Row 0 holds HEADERS, and each
 * MarketData item fills the next row with its fields in header order, so the sheet's last row
 * index equals the item count. Numeric fields become numeric cells and dates become text. Any
 * failure is logged and rethrown as RuntimeException for the calling command to report.
 */
package com.example.crawler.util;

import com.example.crawler.model.MarketData;
import com.example.crawler.util.exporter.DataExporter;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel导出器
 * 使用 Apache POI 将数据导出为 .xlsx，列与 CSV 导出相同
 */
public class ExcelExporter implements DataExporter {

    private static final Logger logger = LoggerFactory.getLogger(ExcelExporter.class);
    private static final String[] HEADERS = {
        "品种", "交易日期", "开盘价", "收盘价", "最高价", "最低价", "成交量", "涨跌幅", "来源", "创建时间"
    };

    @Override
    public void export(List<MarketData> data, String outputPath) {
        try (XSSFWorkbook workbook = new XSSFWorkbook();
             FileOutputStream out = new FileOutputStream(outputPath)) {
            Sheet sheet = workbook.createSheet("行情数据");
            // A new formatter is created on each call, so concurrent exports never share one
            // SimpleDateFormat instance.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // 写入表头
            Row header = sheet.createRow(0);
            for (int i = 0; i < HEADERS.length; i++) {
                header.createCell(i).setCellValue(HEADERS[i]);
            }

            // 写入数据
            int rowIndex = 1;
            for (MarketData item : data) {
                // rowIndex starts at 1 so data never overwrites the header; three items fill rows
                // 1 to 3.
                Row row = sheet.createRow(rowIndex++);
                row.createCell(0).setCellValue(item.getVariety());
                row.createCell(1).setCellValue(item.getTradeDate() != null ? dateFormat.format(item.getTradeDate()) : "");
                setNumber(row.createCell(2), item.getOpenPrice());
                setNumber(row.createCell(3), item.getClosePrice());
                setNumber(row.createCell(4), item.getHighPrice());
                setNumber(row.createCell(5), item.getLowPrice());
                setNumber(row.createCell(6), item.getVolume());
                setNumber(row.createCell(7), item.getChangeRate());
                row.createCell(8).setCellValue(item.getSource());
                // Creation time uses Date.toString rather than the yyyy-MM-dd format, so it keeps
                // the time of day.
                row.createCell(9).setCellValue(item.getCreateTime() != null ? item.getCreateTime().toString() : "");
            }

            workbook.write(out);
            logger.info("Excel导出成功: {}", outputPath);
        } catch (Exception e) {
            logger.error("Excel导出失败", e);
            throw new RuntimeException("Excel导出失败: " + e.getMessage(), e);
        }
    }

    /**
     * 数值写为数字单元格，空值留空
     */
    private void setNumber(Cell cell, BigDecimal value) {
        if (value != null) {
            // The value is converted to double for a numeric cell; a null leaves the cell created
            // but blank rather than 0.
            cell.setCellValue(value.doubleValue());
        }
    }

    @Override
    public String getFormat() {
        return "excel";
    }

    @Override
    public String getFileExtension() {
        return ".xlsx";
    }
}
