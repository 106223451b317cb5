/*
 * Serializes the whole market row list with one shared Gson instance into a pretty-printed UTF-8
 * JSON array at outputPath. Errors are logged and rethrown as RuntimeException.
 */
package com.example.crawler.util.exporter;

import com.example.crawler.model.MarketData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON导出器
 * 将数据导出为 UTF-8 编码的 JSON 数组，日期格式 yyyy-MM-dd
 */
public class JsonExporter implements DataExporter {

    private static final Logger logger = LoggerFactory.getLogger(JsonExporter.class);
    /**
     * The date pattern applies to every Date field, so createTime also loses its time of day;
     * field names become the JSON keys.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd")
            .setPrettyPrinting()
            .create();

    @Override
    public void export(List<MarketData> data, String outputPath) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8)) {
            // Gson leaves out null fields by default, so a row with no volume has no volume key.
            GSON.toJson(data, writer);
            logger.info("JSON导出成功: {}", outputPath);
        } catch (Exception e) {
            logger.error("JSON导出失败", e);
            throw new RuntimeException("JSON导出失败: " + e.getMessage(), e);
        }
    }

    @Override
    public String getFormat() {
        return "json";
    }

    @Override
    public String getFileExtension() {
        return ".json";
    }
}
