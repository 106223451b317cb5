/*
 * Stores and reads index records through MyBatis, each public method opening its own auto-commit
 * SqlSession from the shared factory and closing it before it returns. Records pass DataValidator
 * before any write. save then asks exists, which looks up by date and index name in a second
 * session, and inserts only when nothing matches. batchSave drops invalid rows and sends the rest
 * to one batch insert, and any exception inside a session is rethrown as DbException with its
 * cause.
 */
package com.example.crawler.repository;

import com.example.crawler.exception.DbException;
import com.example.crawler.mapper.IndexDataMapper;
import com.example.crawler.model.IndexData;
import com.example.crawler.util.DataValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指数数据表数据仓库
 */
public class IndexDataRepository {
    private static final Logger logger = LoggerFactory.getLogger(IndexDataRepository.class);
    /**
     * Supplied by the caller; every call opens a fresh session from it, so no session or
     * connection is held between calls.
     */
    private SqlSessionFactory sqlSessionFactory;

    public IndexDataRepository(SqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

    /**
     * 保存单条指数数据
     * @param data 指数数据
     * @return 插入的记录数
     * @throws DbException 数据库异常
     */
    public int save(IndexData data) throws DbException {
        // Invalid data is logged and reported as zero rows instead of thrown, so the return value
        // alone does not tell a rejected record from a duplicate.
        if (!DataValidator.validateIndexData(data)) {
            logger.warn("IndexData数据校验失败，跳过入库: {}", data);
            return 0;
        }

        // Passing true asks MyBatis for auto-commit, so the insert is committed without an
        // explicit commit call.
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            IndexDataMapper mapper = session.getMapper(IndexDataMapper.class);
            
            // 检查数据是否已存在
            if (exists(data)) {
                logger.debug("数据已存在，跳过: {}", data);
                return 0;
            }
            
            int result = mapper.insert(data);
            if (result > 0) {
                logger.debug("成功插入1条IndexData数据");
            }
            return result;
        } catch (Exception e) {
            throw new DbException("插入IndexData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 批量保存指数数据
     * @param dataList 指数数据列表
     * @return 保存的记录数
     * @throws DbException 数据库异常
     */
    public int batchSave(List<IndexData> dataList) throws DbException {
        // Null or empty input returns 0 before any validation runs or any session is opened.
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        }

        // 数据校验
        List<IndexData> validDataList = new ArrayList<>();
        for (IndexData data : dataList) {
            if (DataValidator.validateIndexData(data)) {
                validDataList.add(data);
            } else {
                logger.warn("IndexData数据校验失败，过滤: {}", data);
            }
        }

        // Example: if 2 of 5 records fail validation, 3 go to batchInsert; if all 5 fail, this
        // returns 0 and no session is opened.
        if (validDataList.isEmpty()) {
            logger.warn("所有数据均校验失败，跳过批量入库");
            return 0;
        }

        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            IndexDataMapper mapper = session.getMapper(IndexDataMapper.class);
            // Unlike save, no per-record existence check is made here; the whole filtered list
            // goes to a single mapper call, and its reported count is returned.
            int result = mapper.batchInsert(validDataList);
            logger.info("成功批量插入{}条IndexData数据", result);
            return result;
        } catch (Exception e) {
            throw new DbException("批量插入IndexData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 检查指数数据是否已存在
     * @param data 指数数据
     * @return 是否存在
     * @throws DbException 数据库异常
     */
    public boolean exists(IndexData data) throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            IndexDataMapper mapper = session.getMapper(IndexDataMapper.class);
            // A record counts as existing when a row matches both its date and its index name; a
            // null argument throws NullPointerException here, which the catch turns into
            // DbException.
            IndexData existing = mapper.selectByDateAndIndex(data.getDate(), data.getIndexName());
            return existing != null;
        } catch (Exception e) {
            throw new DbException("检查IndexData数据是否存在失败: " + e.getMessage(), e);
        }
    }

    /**
     * 查询所有指数数据
     * @return 指数数据列表
     * @throws DbException 数据库异常
     */
    public List<IndexData> findAll() throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            IndexDataMapper mapper = session.getMapper(IndexDataMapper.class);
            return mapper.selectAll();
        } catch (Exception e) {
            throw new DbException("查询所有IndexData数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 统计指数数据总数
     * @return 指数数据总数
     * @throws DbException 数据库异常
     */
    public int count() throws DbException {
        try (SqlSession session = sqlSessionFactory.openSession(true)) {
            IndexDataMapper mapper = session.getMapper(IndexDataMapper.class);
            return mapper.count();
        } catch (Exception e) {
            throw new DbException("统计IndexData数据数量失败: " + e.getMessage(), e);
        }
    }
}
