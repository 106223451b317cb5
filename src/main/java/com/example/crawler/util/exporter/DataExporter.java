package com.example.crawler.util.exporter;

import com.example.crawler.model.MarketData;

import java.util.List;

/**
 * 数据导出器接口
 * 支持多种导出格式
 */
public interface DataExporter {

    /**
     * 导出数据
     *
     * @param data 市场数据列表
     * @param outputPath 输出路径
     */
    void export(List<MarketData> data, String outputPath);

    /**
     * 获取支持的格式
     *
     * @return 格式名称（如 "excel"、"csv"、"json"）
     */
    String getFormat();

    /**
     * 获取文件扩展名
     *
     * @return 文件扩展名（如 ".xlsx"）
     */
    String getFileExtension();
}
