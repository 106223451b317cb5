/*
 * Static configuration lookup. config.properties is loaded once from the classpath in a static
 * block, and every getter checks a JVM system property with the same key first. Numeric getters
 * fall back to the caller's default when the key is missing or is not an integer.
 */
package com.example.crawler.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置读取工具类
 * 启动时从类路径读取一次 config.properties；同名的JVM系统属性（-Dkey=value）优先
 */
public class ConfigUtil {
    private static final Logger logger = LoggerFactory.getLogger(ConfigUtil.class);
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = ConfigUtil.class.getClassLoader().getResourceAsStream("config.properties")) {
            if (in == null) {
                logger.warn("未找到配置文件 config.properties，使用默认配置");
            } else {
                // Reading through a UTF-8 Reader keeps non-ASCII values intact; Properties.load on
                // a raw stream would decode the bytes as ISO-8859-1.
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }
        } catch (Exception e) {
            // A load failure is swallowed, which leaves properties empty, so lookups fall back to
            // system properties and defaults.
            logger.error("读取配置文件失败", e);
        }
    }

    private ConfigUtil() {
    }

    /**
     * 获取字符串配置，不存在时返回 null
     */
    public static String getString(String key) {
        return System.getProperty(key, properties.getProperty(key));
    }

    public static String getString(String key, String defaultValue) {
        String value = getString(key);
        return value != null ? value : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        // The long is narrowed by a cast, so a value beyond int range keeps only its low 32 bits;
        // for example, 4294967297 becomes 1.
        return (int) getLong(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        String value = getString(key);
        try {
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            logger.warn("配置项{}不是整数: {}，使用默认值{}", key, value, defaultValue);
            return defaultValue;
        }
    }
}
