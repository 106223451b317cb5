/*
 * Test helpers: emptyDatabase deletes every row of the market, index and news tables and returns
 * MyBatisUtil's factory, and captureConsole collects all console output printed while an action
 * runs.
 */
package com.example.crawler;

import com.example.crawler.mapper.IndexDataMapper;
import com.example.crawler.mapper.MarketDataMapper;
import com.example.crawler.mapper.NewsDataMapper;
import com.example.crawler.util.MyBatisUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 测试辅助：清空内存数据库、捕获控制台输出
 */
final class TestSupport {

    private TestSupport() {
    }

    static SqlSessionFactory emptyDatabase() throws Exception {
        SqlSessionFactory factory = MyBatisUtil.getSqlSessionFactory();
        // An auto-commit session makes the deletes persist without an explicit commit.
        try (SqlSession session = factory.openSession(true)) {
            session.getMapper(MarketDataMapper.class).deleteAll();
            session.getMapper(IndexDataMapper.class).deleteAll();
            session.getMapper(NewsDataMapper.class).deleteAll();
        }
        return factory;
    }

    /**
     * 运行 action，返回其间 System.out 与 System.err 的全部输出
     */
    static String captureConsole(Runnable action) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Both streams share one UTF-8 buffer, so output keeps its interleaved order and decodes
        // back with the same charset.
        PrintStream capture = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
