/*
 * Builds one shared MyBatis SqlSessionFactory when the class is first loaded. The static
 * initializer reads database settings from ConfigUtil, creates the market_data, index_data and
 * news_data tables for SQLite or H2 drivers, then builds the factory from mybatis-config.xml with
 * those settings passed as properties. Any failure in this sequence is only logged and leaves the
 * factory null, which getSqlSessionFactory then reports as a DbException on every call. Table
 * creation uses IF NOT EXISTS, so restarting keeps existing rows.
 */
package com.example.crawler.util;

import com.example.crawler.exception.DbException;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyBatisUtil {
    private static final Logger logger = LoggerFactory.getLogger(MyBatisUtil.class);
    /**
     * Assigned only by the static initializer; stays null if anything there threw.
     */
    private static SqlSessionFactory sqlSessionFactory;

    static {
        // Runs once, on first use of the class, and creates the schema before building the factory
        // so the tables exist before any session is opened.
        try {
            // 初始化数据库
            String dbDriver = ConfigUtil.getString("db.driver");
            String dbUrl = ConfigUtil.getString("db.url");
            String dbUsername = ConfigUtil.getString("db.username");
            String dbPassword = ConfigUtil.getString("db.password");

            // 确保数据库文件存在
            if (dbDriver.contains("sqlite")) {
                // The driver class name chooses the branch by substring; a driver matching neither
                // skips table creation and relies on the schema already existing.
                initializeSQLiteDatabase(dbDriver, dbUrl);
            } else if (dbDriver.contains("h2")) {
                // H2数据库会自动创建，但如果表不存在需要手动创建
                initializeH2Database(dbDriver, dbUrl, dbUsername, dbPassword);
            }

            // Loaded from the classpath through MyBatis Resources.
            String resource = "mybatis-config.xml";
            InputStream inputStream = Resources.getResourceAsStream(resource);

            // 准备配置属性
            Properties props = new Properties();
            // The database settings are supplied to the builder as properties, which MyBatis uses
            // to resolve placeholders in the configuration file.
            props.setProperty("db.driver", dbDriver);
            props.setProperty("db.url", dbUrl);
            props.setProperty("db.username", dbUsername);
            props.setProperty("db.password", dbPassword);

            sqlSessionFactory = new SqlSessionFactoryBuilder().build(inputStream, props);
            logger.info("MyBatis SqlSessionFactory初始化成功");
        } catch (Exception e) {
            // The exception is swallowed so the class still loads; the failure surfaces later
            // through getSqlSessionFactory.
            logger.error("MyBatis SqlSessionFactory初始化失败", e);
        }
    }

    private static void initializeSQLiteDatabase(String driver, String url) throws Exception {
        // 提取数据库文件路径
        String dbPath = url.replace("jdbc:sqlite:", "");
        // Everything after the "jdbc:sqlite:" prefix is treated as a file path, e.g.
        // "jdbc:sqlite:db/app.db" gives "db/app.db" with parent "db"; a bare file name has no
        // parent, so no directory is made.
        File dbDir = new File(dbPath).getParentFile();

        // 确保目录存在
        if (dbDir != null && !dbDir.exists()) {
            // SQLite creates the database file on connect but not its missing folders, so the
            // parent is created first.
            dbDir.mkdirs();
            logger.info("创建数据库目录: {}", dbDir.getAbsolutePath());
        }

        // 加载驱动
        Class.forName(driver);

        // 创建连接并初始化表
        try (Connection conn = DriverManager.getConnection(url);
             Statement stmt = conn.createStatement()) {

            // 创建market_data表
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS market_data (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "variety VARCHAR(50) NOT NULL, " +
                "trade_date TEXT NOT NULL, " +
                "open_price DECIMAL(18,4), " +
                "close_price DECIMAL(18,4) NOT NULL, " +
                "high_price DECIMAL(18,4), " +
                "low_price DECIMAL(18,4), " +
                "volume DECIMAL(20,4), " +
                "change_rate DECIMAL(10,4), " +
                "create_time TEXT DEFAULT CURRENT_TIMESTAMP, " +
                "source VARCHAR(50), " +
                "UNIQUE (trade_date, variety)" +
                ")"
            );

            // 创建index_data表
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS index_data (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "index_name VARCHAR(100) NOT NULL, " +
                "date TEXT NOT NULL, " +
                "index_value DECIMAL(18,4) NOT NULL, " +
                "change_rate DECIMAL(10,4), " +
                "stock_name VARCHAR(100), " +
                "stock_price DECIMAL(18,4), " +
                "turnover_rate DECIMAL(10,4), " +
                "create_time TEXT DEFAULT CURRENT_TIMESTAMP, " +
                "source VARCHAR(50), " +
                "UNIQUE (date, index_name)" +
                ")"
            );

            // 创建news_data表
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS news_data (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title VARCHAR(500) NOT NULL, " +
                "content TEXT, " +
                "publish_time TEXT NOT NULL, " +
                "related_commodity VARCHAR(50), " +
                "sentiment VARCHAR(10) NOT NULL, " +
                "create_time TEXT DEFAULT CURRENT_TIMESTAMP, " +
                "source VARCHAR(50), " +
                "UNIQUE (title, publish_time)" +
                ")"
            );

            // Reached only when all three statements succeed; any SQL error propagates up to the
            // static initializer and stops the factory from being built.
            logger.info("SQLite数据库表初始化成功");
        }
    }

    /**
     * Creates the same three tables as the SQLite path but with H2 types: BIGINT AUTO_INCREMENT
     * ids and real DATE and TIMESTAMP columns instead of TEXT. The unique keys are identical in
     * both, so duplicate (trade_date, variety), (date, index_name) or (title, publish_time) rows
     * are rejected either way.
     */
    private static void initializeH2Database(String driver, String url, String username, String password) throws Exception {
        // 加载驱动
        Class.forName(driver);

        // 创建连接并初始化表
        try (Connection conn = DriverManager.getConnection(url, username, password);
             Statement stmt = conn.createStatement()) {

            // 创建market_data表
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS market_data (" +
                "id BIGINT AUTO_INCREMENT PRIMARY KEY, " +
                "variety VARCHAR(50) NOT NULL, " +
                "trade_date DATE NOT NULL, " +
                "open_price DECIMAL(18,4), " +
                "close_price DECIMAL(18,4) NOT NULL, " +
                "high_price DECIMAL(18,4), " +
                "low_price DECIMAL(18,4), " +
                "volume DECIMAL(20,4), " +
                "change_rate DECIMAL(10,4), " +
                "create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "source VARCHAR(50), " +
                "UNIQUE (trade_date, variety)" +
                ")"
            );

            // 创建index_data表
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS index_data (" +
                "id BIGINT AUTO_INCREMENT PRIMARY KEY, " +
                "index_name VARCHAR(100) NOT NULL, " +
                "date DATE NOT NULL, " +
                "index_value DECIMAL(18,4) NOT NULL, " +
                "change_rate DECIMAL(10,4), " +
                "stock_name VARCHAR(100), " +
                "stock_price DECIMAL(18,4), " +
                "turnover_rate DECIMAL(10,4), " +
                "create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "source VARCHAR(50), " +
                "UNIQUE (date, index_name)" +
                ")"
            );

            // 创建news_data表
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS news_data (" +
                "id BIGINT AUTO_INCREMENT PRIMARY KEY, " +
                "title VARCHAR(500) NOT NULL, " +
                "content TEXT, " +
                "publish_time TIMESTAMP NOT NULL, " +
                "related_commodity VARCHAR(50), " +
                "sentiment VARCHAR(10) NOT NULL, " +
                "create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "source VARCHAR(50), " +
                "UNIQUE (title, publish_time)" +
                ")"
            );

            logger.info("H2数据库表初始化成功");
        }
    }

    /**
     * Returns the shared factory; a null factory means static initialization failed, and it is
     * reported here as a DbException instead of failing later with a NullPointerException in the
     * caller.
     */
    public static SqlSessionFactory getSqlSessionFactory() throws DbException {
        if (sqlSessionFactory == null) {
            throw new DbException("SqlSessionFactory未初始化");
        }
        return sqlSessionFactory;
    }
}
