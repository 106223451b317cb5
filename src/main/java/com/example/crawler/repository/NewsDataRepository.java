/*
 * Stores and reads news records through MyBatis, with every public method opening its own
 * auto-commit SqlSession from the injected factory and closing it on return. Both write paths
 * first run DataValidator. save additionally looks for an existing row with the same title and
 * publish time in a separate session and skips the insert when one exists. batchSave sends all
 * valid records to one batch insert. Queries by commodity and counts by sentiment forward their
 * argument to the mapper, and all errors are rethrown as DbException with the cause attached.
 */
package com.example.crawler.repository;

import com.example.crawler.exception.DbException;
import com.example.crawler.mapper.NewsDataMapper;
import com.example.crawler.model.NewsData;
import com.example.crawler.util.DataValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资讯数据表数据仓库
 */
public class NewsDataRepository {
    private static final Logger logger = LoggerFactory.getLogger(NewsDataRepository.class);
    /**
     * Sessions are never stored; each method opens one from this factory and closes it before
     * returning.
     */
    private SqlSessionFactory sqlSessionFactory;

    public NewsDataRepository(SqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

    /**
     * 保存单条资讯数据
     * @param data 资讯数据
     * @return 插入的记录数
     * @throws DbException 数据库异常
     */
    public int save(NewsData data) throws DbException {
        // Rejected records return 0 and are logged at warn level, so a 0 can mean either invalid
        // or already present.
        if (!DataValidator.validateNewsData(data)) {
            logger.warn("NewsData数据校验失败，跳过入库: {}", data);
            return 0;
        }

        // Auto-commit is enabled, so a successful insert needs no explicit commit.
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            NewsDataMapper mapper = session.getMapper(NewsDataMapper.class);
            
            // 检查数据是否已存在
            if (exists(data)) {
                logger.debug("数据已存在，跳过: {}", data);
                return 0;
            }
            
            int result = mapper.insert(data);
            if (result > 0) {
                logger.debug("成功插入1条NewsData数据");
            }
            return result;
        } catch (Exception e) {
            throw new DbException("插入NewsData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 批量保存资讯数据
     * @param dataList 资讯数据列表
     * @return 保存的记录数
     * @throws DbException 数据库异常
     */
    public int batchSave(List<NewsData> dataList) throws DbException {
        // Null or empty input returns 0 immediately, with no validation and no session.
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        }

        // 数据校验
        List<NewsData> validDataList = new ArrayList<>();
        // Each record is checked on its own; failures are logged and dropped, not thrown, so one
        // bad item does not stop the rest.
        for (NewsData data : dataList) {
            if (DataValidator.validateNewsData(data)) {
                validDataList.add(data);
            } else {
                logger.warn("NewsData数据校验失败，过滤: {}", data);
            }
        }

        // Example: with 6 items of which 2 fail, 4 reach batchInsert; with all 6 failing, this
        // branch returns 0 and the database is never opened.
        if (validDataList.isEmpty()) {
            logger.warn("所有数据均校验失败，跳过批量入库");
            return 0;
        }

        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            NewsDataMapper mapper = session.getMapper(NewsDataMapper.class);
            // No title-and-time lookup happens on the batch path, and the returned value is the
            // row count batchInsert reports.
            int result = mapper.batchInsert(validDataList);
            logger.info("成功批量插入{}条NewsData数据", result);
            return result;
        } catch (Exception e) {
            throw new DbException("批量插入NewsData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 检查资讯数据是否已存在
     * @param data 资讯数据
     * @return 是否存在
     * @throws DbException 数据库异常
     */
    public boolean exists(NewsData data) throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            NewsDataMapper mapper = session.getMapper(NewsDataMapper.class);
            // Two news records are treated as the same when title and publish time both match; a
            // null argument raises NullPointerException here, which the catch converts to
            // DbException.
            NewsData existing = mapper.selectByTitleAndTime(data.getTitle(), data.getPublishTime());
            return existing != null;
        } catch (Exception e) {
            throw new DbException("检查NewsData数据是否存在失败: " + e.getMessage(), e);
        }
    }

    /**
     * 查询所有资讯数据
     * @return 资讯数据列表
     * @throws DbException 数据库异常
     */
    public List<NewsData> findAll() throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            NewsDataMapper mapper = session.getMapper(NewsDataMapper.class);
            return mapper.selectAll();
        } catch (Exception e) {
            throw new DbException("查询所有NewsData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 根据商品名称查询资讯数据
     * @param commodity 商品名称
     * @return 资讯数据列表
     * @throws DbException 数据库异常
     */
    public List<NewsData> findByCommodity(String commodity) throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            NewsDataMapper mapper = session.getMapper(NewsDataMapper.class);
            // The commodity name is forwarded as given, and the list returned is exactly what the
            // mapper produces.
            return mapper.selectByCommodity(commodity);
        } catch (Exception e) {
            throw new DbException("按商品查询NewsData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 统计指定情感的资讯数量
     * @param sentiment 情感类型
     * @return 资讯数量
     * @throws DbException 数据库异常
     */
    public int countBySentiment(String sentiment) throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            NewsDataMapper mapper = session.getMapper(NewsDataMapper.class);
            // The sentiment value is passed through without checking, so which values count is
            // decided by the mapper's query.
            return mapper.countBySentiment(sentiment);
        } catch (Exception e) {
            throw new DbException("统计NewsData数据数量失败: " + e.getMessage(), e);
        }
    }
}
