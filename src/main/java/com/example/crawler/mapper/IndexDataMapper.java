package com.example.crawler.mapper;

import com.example.crawler.model.IndexData;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 指数数据Mapper接口
 */
@Mapper
public interface IndexDataMapper {

    /**
     * 插入单条指数数据
     */
    int insert(IndexData indexData);

    /**
     * 批量插入指数数据
     */
    int batchInsert(List<IndexData> indexDataList);

    /**
     * 查询所有指数数据
     */
    List<IndexData> selectAll();

    /**
     * 根据指数名称查询
     */
    List<IndexData> selectByIndexName(@Param("indexName") String indexName);

    /**
     * 根据日期范围查询
     */
    List<IndexData> selectByDateRange(@Param("startDate") Date startDate,
                                       @Param("endDate") Date endDate);

    /**
     * 根据日期和指数名称查询
     */
    IndexData selectByDateAndIndex(@Param("date") Date date,
                                    @Param("indexName") String indexName);

    /**
     * 统计指数数据总数
     */
    int count();

    /**
     * 删除所有指数数据
     */
    int deleteAll();
}
