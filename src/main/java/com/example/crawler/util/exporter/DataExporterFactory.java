/*
 * Maps format names to shared exporter instances that are built once when the class loads.
 * getExporter lowercases its argument, so "CSV" and "csv" return the same CsvExporter, and a name
 * with no entry raises IllegalArgumentException.
 */
package com.example.crawler.util.exporter;

import com.example.crawler.util.ExcelExporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 导出器工厂
 * 用于获取指定类型的数据导出器
 */
public class DataExporterFactory {

    private static final Map<String, DataExporter> exporters = new HashMap<>();

    static {
        // 注册所有导出器
        exporters.put("excel", new ExcelExporter());
        // "excel" and "xlsx" resolve to two separate instances of the same class.
        exporters.put("xlsx", new ExcelExporter());
        exporters.put("csv", new CsvExporter());
        exporters.put("json", new JsonExporter());
    }

    /**
     * 获取导出器
     *
     * @param format 格式名称（如 "excel"、"csv"、"json"）
     * @return 导出器实例
     * @throws IllegalArgumentException 如果格式不支持
     */
    public static DataExporter getExporter(String format) {
        // A null format throws NullPointerException here before the lookup.
        DataExporter exporter = exporters.get(format.toLowerCase());
        if (exporter == null) {
            throw new IllegalArgumentException("不支持的导出格式: " + format + "，支持的格式: excel, csv, json");
        }
        return exporter;
    }

    /**
     * 获取所有支持的格式
     *
     * @return 支持的格式列表
     */
    public static String getSupportedFormats() {
        return "excel, csv, json";
    }
}
