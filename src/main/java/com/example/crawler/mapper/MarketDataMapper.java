package com.example.crawler.mapper;

import com.example.crawler.model.MarketData;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 市场行情数据Mapper接口
 */
@Mapper
public interface MarketDataMapper {

    /**
     * 插入单条行情数据
     */
    int insert(MarketData marketData);

    /**
     * 批量插入行情数据
     */
    int batchInsert(List<MarketData> marketDataList);

    /**
     * 查询所有行情数据
     */
    List<MarketData> selectAll();

    /**
     * 根据品种查询
     */
    List<MarketData> selectByVariety(@Param("variety") String variety);

    /**
     * 根据日期范围查询
     */
    List<MarketData> selectByDateRange(@Param("startDate") Date startDate,
                                        @Param("endDate") Date endDate);

    /**
     * 根据日期和品种查询
     */
    MarketData selectByDateAndVariety(@Param("tradeDate") Date tradeDate,
                                       @Param("variety") String variety);

    /**
     * 按品种统计行情数据条数
     */
    int countByVariety(@Param("variety") String variety);

    /**
     * 删除所有行情数据
     */
    int deleteAll();
}
