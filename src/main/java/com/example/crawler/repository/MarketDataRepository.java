/*
 * Stores and reads market records through MyBatis, with each public method opening a short-lived
 * auto-commit SqlSession from the injected factory. Writes are gated by DataValidator. The
 * single-record path checks for an existing row by trade date and variety before inserting and
 * returns 0 when one is found. The batch path inserts every record that passed validation in one
 * call without that lookup. Lookups and counts by variety pass the given name straight to the
 * mapper, and every failure surfaces as DbException wrapping the original exception.
 */
package com.example.crawler.repository;

import com.example.crawler.exception.DbException;
import com.example.crawler.mapper.MarketDataMapper;
import com.example.crawler.model.MarketData;
import com.example.crawler.util.DataValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 市场数据表数据仓库
 */
public class MarketDataRepository {
    private static final Logger logger = LoggerFactory.getLogger(MarketDataRepository.class);
    /**
     * Only the factory is kept; sessions are opened per call and closed by try-with-resources, so
     * instances share no open session state.
     */
    private SqlSessionFactory sqlSessionFactory;

    public MarketDataRepository(SqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

    /**
     * 保存单条市场数据
     * @param data 市场数据
     * @return 插入的记录数
     * @throws DbException 数据库异常
     */
    public int save(MarketData data) throws DbException {
        // A failed check returns 0 with a warning instead of throwing, the same result a duplicate
        // produces.
        if (!DataValidator.validateMarketData(data)) {
            logger.warn("MarketData数据校验失败，跳过入库: {}", data);
            return 0;
        }

        // Auto-commit session: the insert below is committed as soon as it runs.
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            MarketDataMapper mapper = session.getMapper(MarketDataMapper.class);
            
            // 检查数据是否已存在
            if (exists(data)) {
                logger.debug("数据已存在，跳过: {}", data);
                return 0;
            }
            
            int result = mapper.insert(data);
            if (result > 0) {
                logger.debug("成功插入1条MarketData数据");
            }
            return result;
        } catch (Exception e) {
            throw new DbException("插入MarketData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 批量保存市场数据
     * @param dataList 市场数据列表
     * @return 保存的记录数
     * @throws DbException 数据库异常
     */
    public int batchSave(List<MarketData> dataList) throws DbException {
        // A null or empty list short-circuits to 0 without touching the database.
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        }

        // 数据校验
        List<MarketData> validDataList = new ArrayList<>();
        // Invalid records are filtered out one by one and logged, while the valid ones keep their
        // original order.
        for (MarketData data : dataList) {
            if (DataValidator.validateMarketData(data)) {
                validDataList.add(data);
            } else {
                logger.warn("MarketData数据校验失败，过滤: {}", data);
            }
        }

        // Example: a list of 4 where every record fails validation ends here with 0, while one
        // where 1 fails sends 3 records on.
        if (validDataList.isEmpty()) {
            logger.warn("所有数据均校验失败，跳过批量入库");
            return 0;
        }

        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            MarketDataMapper mapper = session.getMapper(MarketDataMapper.class);
            // No duplicate lookup is done in the batch path, and the count logged and returned is
            // whatever batchInsert reports.
            int result = mapper.batchInsert(validDataList);
            logger.info("成功批量插入{}条MarketData数据", result);
            return result;
        } catch (Exception e) {
            throw new DbException("批量插入MarketData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 检查市场数据是否已存在
     * @param data 市场数据
     * @return 是否存在
     * @throws DbException 数据库异常
     */
    public boolean exists(MarketData data) throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            MarketDataMapper mapper = session.getMapper(MarketDataMapper.class);
            // Identity for market data is trade date plus variety; calling with null throws
            // NullPointerException on this line, which is caught and rethrown as DbException.
            MarketData existing = mapper.selectByDateAndVariety(data.getTradeDate(), data.getVariety());
            return existing != null;
        } catch (Exception e) {
            throw new DbException("检查MarketData数据是否存在失败: " + e.getMessage(), e);
        }
    }

    /**
     * 查询所有市场数据
     * @return 市场数据列表
     * @throws DbException 数据库异常
     */
    public List<MarketData> findAll() throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            MarketDataMapper mapper = session.getMapper(MarketDataMapper.class);
            return mapper.selectAll();
        } catch (Exception e) {
            throw new DbException("查询所有MarketData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 根据品种查询市场数据
     * @param variety 品种名称
     * @return 市场数据列表
     * @throws DbException 数据库异常
     */
    public List<MarketData> findByVariety(String variety) throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            MarketDataMapper mapper = session.getMapper(MarketDataMapper.class);
            // The variety string is passed unchanged, so how null or differently cased names match
            // depends on the mapper's query.
            return mapper.selectByVariety(variety);
        } catch (Exception e) {
            throw new DbException("按品种查询MarketData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 统计指定品种的市场数据数量
     * @param variety 品种名称
     * @return 市场数据数量
     * @throws DbException 数据库异常
     */
    public int countByVariety(String variety) throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            MarketDataMapper mapper = session.getMapper(MarketDataMapper.class);
            // Returns the mapper's count as an int; a query failure becomes DbException instead of
            // a default of 0.
            return mapper.countByVariety(variety);
        } catch (Exception e) {
            throw new DbException("统计MarketData数据数量失败: " + e.getMessage(), e);
        }
    }
}
