package com.example.crawler.mapper;

import com.example.crawler.model.NewsData;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 新闻数据Mapper接口
 */
@Mapper
public interface NewsDataMapper {

    /**
     * 插入单条新闻数据
     */
    int insert(NewsData newsData);

    /**
     * 批量插入新闻数据
     */
    int batchInsert(List<NewsData> newsDataList);

    /**
     * 查询所有新闻数据
     */
    List<NewsData> selectAll();

    /**
     * 根据商品查询
     */
    List<NewsData> selectByCommodity(@Param("commodity") String commodity);

    /**
     * 根据时间范围查询
     */
    List<NewsData> selectByDateRange(@Param("startDate") Date startDate,
                                      @Param("endDate") Date endDate);

    /**
     * 根据标题和发布时间查询
     */
    NewsData selectByTitleAndTime(@Param("title") String title,
                                   @Param("publishTime") Date publishTime);

    /**
     * 按情感倾向统计新闻数量
     */
    int countBySentiment(@Param("sentiment") String sentiment);

    /**
     * 删除所有新闻数据
     */
    int deleteAll();
}
