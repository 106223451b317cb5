/*
 * Builds five JFreeChart charts from generated or fixed sample values and writes each as a
 * 1200×600 PNG under ./output/charts/, resolved against the working directory. Each public
 * generate method builds a dataset, creates the chart, applies the shared font setup through
 * configureChartFont, restyles the plot and renderer, then calls saveChart. Each method catches
 * and logs its own exceptions, so generateAllCharts keeps going past a failed chart. All random
 * values come from one seeded Random field shared across methods, so the numbers a chart gets
 * depend on which charts ran before it on the same instance.
 */
package com.example.crawler.visualization;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图表生成器
 * 使用JFreeChart生成各类数据可视化图表
 */
public class ChartGenerator {

    private static final Logger logger = LoggerFactory.getLogger(ChartGenerator.class);
    private static final String OUTPUT_DIR = "./output/charts/";
    /**
     * Seed 42 makes a new instance produce the same sequence, but the methods consume that
     * sequence in call order. generateCorrelationChart called alone therefore gets different
     * points than it does after generatePriceTrendChart has already drawn 180 values.
     */
    private Random random = new Random(42); // 固定种子以获得可重复的结果

    /**
     * 获取中文字体
     */
    private Font getChineseFont() {
        // The font family is requested by name. If the system lacks it, AWT falls back to a
        // default family, and the Chinese glyphs then depend on that substitute.
        return new Font("SimSun", Font.PLAIN, 14);
    }

    /**
     * 配置图表字体为中文
     */
    private void configureChartFont(JFreeChart chart) {
        // Must run after the chart is built, because it reads the existing title text and axes. It
        // replaces the title object rather than changing the old one's font. Axis fonts are set
        // for XY and category plots only; any other plot type gets only the title and legend
        // fonts.
        Font font = getChineseFont();

        // 设置标题字体
        chart.setTitle(new TextTitle(chart.getTitle().getText(), font));

        // 设置图例字体
        if (chart.getLegend() != null) {
            chart.getLegend().setItemFont(font);
        }

        // 设置坐标轴字体
        if (chart.getPlot() instanceof XYPlot) {
            XYPlot plot = (XYPlot) chart.getPlot();
            if (plot.getDomainAxis() != null) {
                plot.getDomainAxis().setLabelFont(font);
                plot.getDomainAxis().setTickLabelFont(font);
            }
            if (plot.getRangeAxis() != null) {
                plot.getRangeAxis().setLabelFont(font);
                plot.getRangeAxis().setTickLabelFont(font);
            }
        }

        if (chart.getPlot() instanceof CategoryPlot) {
            CategoryPlot plot = (CategoryPlot) chart.getPlot();
            if (plot.getDomainAxis() != null) {
                plot.getDomainAxis().setLabelFont(font);
                plot.getDomainAxis().setTickLabelFont(font);
            }
            if (plot.getRangeAxis() != null) {
                plot.getRangeAxis().setLabelFont(font);
                plot.getRangeAxis().setTickLabelFont(font);
            }
        }
    }

    /**
     * 生成价格趋势对比图
     */
    public void generatePriceTrendChart() {
        try {
            // 创建模拟数据系列
            XYSeries goldSeries = createSimulatedSeries("黄金", 450.0, 20.0, 30);
            XYSeries silverSeries = createSimulatedSeries("白银", 5800.0, 300.0, 30);
            XYSeries oilSeries = createSimulatedSeries("原油", 75.0, 5.0, 30);

            // 创建数据集合
            XYSeriesCollection dataset = new XYSeriesCollection();
            dataset.addSeries(goldSeries);
            dataset.addSeries(silverSeries);
            dataset.addSeries(oilSeries);

            // 创建图表
            JFreeChart chart = ChartFactory.createXYLineChart(
                "大宗商品价格趋势对比",
                "日期",
                "价格",
                dataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
            );

            // 配置字体
            configureChartFont(chart);

            // 自定义样式
            XYPlot plot = (XYPlot) chart.getPlot();
            // This renderer replaces the default one from createXYLineChart. Series indexes 0, 1
            // and 2 follow the addSeries order above, so reordering the series shifts the colors.
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

            // 设置不同品种的颜色和样式
            renderer.setSeriesPaint(0, new Color(255, 140, 0)); // 橙色 - 黄金
            renderer.setSeriesStroke(0, new BasicStroke(2.0f));
            renderer.setSeriesLinesVisible(0, true);
            renderer.setSeriesShapesVisible(0, false);

            renderer.setSeriesPaint(1, new Color(128, 128, 128)); // 灰色 - 白银
            renderer.setSeriesStroke(1, new BasicStroke(2.0f));
            renderer.setSeriesLinesVisible(1, true);
            renderer.setSeriesShapesVisible(1, false);

            renderer.setSeriesPaint(2, new Color(34, 139, 34)); // 绿色 - 原油
            renderer.setSeriesStroke(2, new BasicStroke(2.0f));
            renderer.setSeriesLinesVisible(2, true);
            renderer.setSeriesShapesVisible(2, false);

            // Swapping the renderer after configureChartFont keeps the fonts, because those were
            // set on the title, legend and axes rather than on the renderer.
            plot.setRenderer(renderer);
            plot.setBackgroundPaint(Color.WHITE);
            plot.setDomainGridlinePaint(new Color(200, 200, 200));
            plot.setRangeGridlinePaint(new Color(200, 200, 200));

            chart.setBackgroundPaint(Color.WHITE);

            // 保存图表
            saveChart(chart, "price_trend.png");
            logger.info("价格趋势对比图生成完成");

        } catch (Exception e) {
            logger.error("生成价格趋势图失败", e);
        }
    }

    /**
     * 生成波动特征分析图
     */
    public void generateVolatilityChart() {
        try {
            // 创建数据集合
            DefaultCategoryDataset dataset = new DefaultCategoryDataset();

            // 模拟不同品种在不同时段的波动率
            String[] periods = {"常规时段", "节假日", "重大事件"};

            // 黄金
            dataset.addValue(2.5, "黄金", periods[0]);
            dataset.addValue(3.0, "黄金", periods[1]);
            dataset.addValue(3.8, "黄金", periods[2]);

            // 白银
            dataset.addValue(3.2, "白银", periods[0]);
            dataset.addValue(3.8, "白银", periods[1]);
            dataset.addValue(4.8, "白银", periods[2]);

            // 原油
            dataset.addValue(4.5, "原油", periods[0]);
            dataset.addValue(5.4, "原油", periods[1]);
            dataset.addValue(6.8, "原油", periods[2]);

            // 创建图表
            JFreeChart chart = ChartFactory.createBarChart(
                "大宗商品波动特征分析",
                "时段类型",
                "波动率(%)",
                dataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
            );

            // 配置字体
            configureChartFont(chart);

            // 自定义样式
            CategoryPlot plot = (CategoryPlot) chart.getPlot();
            // The cast holds because createBarChart supplies a BarRenderer. Series 0, 1 and 2 are
            // gold, silver and oil because row keys take the order of their first addValue call.
            BarRenderer renderer = (BarRenderer) plot.getRenderer();

            // 设置不同品种的颜色
            renderer.setSeriesPaint(0, new Color(255, 140, 0)); // 橙色 - 黄金
            renderer.setSeriesPaint(1, new Color(128, 128, 128)); // 灰色 - 白银
            renderer.setSeriesPaint(2, new Color(34, 139, 34)); // 绿色 - 原油

            plot.setBackgroundPaint(Color.WHITE);
            plot.setDomainGridlinePaint(new Color(200, 200, 200));
            plot.setRangeGridlinePaint(new Color(200, 200, 200));

            chart.setBackgroundPaint(Color.WHITE);

            // 保存图表
            saveChart(chart, "volatility.png");
            logger.info("波动特征分析图生成完成");

        } catch (Exception e) {
            logger.error("生成波动特征图失败", e);
        }
    }

    /**
     * 生成相关性分析图（散点图）
     */
    public void generateCorrelationChart() {
        try {
            // 创建模拟数据 - 黄金与原油的相关性
            XYSeries goldSeries = createSimulatedSeries("黄金", 450.0, 10.0, 50);
            XYSeries oilSeries = createSimulatedSeries("原油", 75.0, 3.0, 50);

            // 创建数据集合
            XYSeriesCollection dataset = new XYSeriesCollection();
            dataset.addSeries(goldSeries);
            dataset.addSeries(oilSeries);

            // 创建散点图
            JFreeChart chart = ChartFactory.createScatterPlot(
                "黄金与原油价格相关性分析",
                "日期索引",
                "价格",
                dataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
            );

            // 配置字体
            configureChartFont(chart);

            // 自定义样式
            XYPlot plot = (XYPlot) chart.getPlot();
            // The line-and-shape renderer keeps the scatter look only because the calls below turn
            // lines off and shapes on for both series.
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

            // 设置不同品种的颜色和标记
            renderer.setSeriesPaint(0, new Color(255, 140, 0)); // 橙色 - 黄金
            renderer.setSeriesPaint(1, new Color(34, 139, 34)); // 绿色 - 原油
            renderer.setSeriesShapesVisible(0, true);
            renderer.setSeriesShapesVisible(1, true);
            renderer.setSeriesLinesVisible(0, false);
            renderer.setSeriesLinesVisible(1, false);

            plot.setRenderer(renderer);
            plot.setBackgroundPaint(Color.WHITE);

            chart.setBackgroundPaint(Color.WHITE);

            // 保存图表
            saveChart(chart, "correlation.png");
            logger.info("相关性分析图生成完成");

        } catch (Exception e) {
            logger.error("生成相关性分析图失败", e);
        }
    }

    /**
     * 生成周期规律分析图（柱状图）
     */
    public void generateCycleChart() {
        try {
            // 创建数据集合
            DefaultCategoryDataset dataset = new DefaultCategoryDataset();

            // 模拟12个月的数据
            String[] months = {"1月", "2月", "3月", "4月", "5月", "6月",
                             "7月", "8月", "9月", "10月", "11月", "12月"};

            // 黄金价格月均值（模拟数据）
            double[] goldPrices = {445, 448, 452, 455, 450, 448, 452, 458, 462, 460, 455, 458};

            // 原油价格月均值（模拟数据）
            double[] oilPrices = {72, 74, 76, 78, 80, 82, 85, 88, 85, 80, 76, 74};

            // The loop bound must match the 12-entry arrays. Within each month gold is added
            // before oil, so gold is row 0 and oil row 1, matching the paints below.
            for (int i = 0; i < 12; i++) {
                dataset.addValue(goldPrices[i], "黄金", months[i]);
                dataset.addValue(oilPrices[i], "原油", months[i]);
            }

            // 创建图表
            JFreeChart chart = ChartFactory.createBarChart(
                "大宗商品季节性周期分析",
                "月份",
                "平均价格",
                dataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
            );

            // 配置字体
            configureChartFont(chart);

            // 自定义样式
            CategoryPlot plot = (CategoryPlot) chart.getPlot();
            BarRenderer renderer = (BarRenderer) plot.getRenderer();

            // 设置不同品种的颜色
            renderer.setSeriesPaint(0, new Color(255, 140, 0)); // 橙色 - 黄金
            renderer.setSeriesPaint(1, new Color(34, 139, 34)); // 绿色 - 原油

            plot.setBackgroundPaint(Color.WHITE);
            plot.setDomainGridlinePaint(new Color(200, 200, 200));
            plot.setRangeGridlinePaint(new Color(200, 200, 200));

            chart.setBackgroundPaint(Color.WHITE);

            // 保存图表
            saveChart(chart, "cycle.png");
            logger.info("周期规律分析图生成完成");

        } catch (Exception e) {
            logger.error("生成周期规律图失败", e);
        }
    }

    /**
     * 生成舆情联动分析图
     */
    public void generateSentimentChart() {
        try {
            // 创建时间序列数据
            TimeSeries priceSeries = new TimeSeries("涨跌幅");
            TimeSeries positiveSeries = new TimeSeries("利好新闻数");
            TimeSeries negativeSeries = new TimeSeries("利空新闻数");

            // 模拟30天的数据
            for (int i = 0; i < 30; i++) {
                // Day i is (30 − i) days before now, so i = 0 is 30 days back and i = 29 is one
                // day back. The current day is never plotted, and the dates move with the system
                // clock while the values stay seeded.
                Day day = new Day(new Date(System.currentTimeMillis() - (30L - i) * 24 * 60 * 60 * 1000));

                // 模拟涨跌幅（-5 到 +5 之间）
                priceSeries.add(day, (random.nextDouble() - 0.5) * 10);

                // 模拟新闻数量（利好 0-9 条，利空 0-4 条）
                positiveSeries.add(day, random.nextInt(10));
                negativeSeries.add(day, random.nextInt(5));
            }

            // 创建数据集合
            TimeSeriesCollection dataset = new TimeSeriesCollection();
            dataset.addSeries(priceSeries);
            dataset.addSeries(positiveSeries);
            dataset.addSeries(negativeSeries);

            // 创建时间序列图
            JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "舆情与价格联动分析",
                "日期",
                "数值",
                dataset,
                true,
                true,
                false
            );

            // 配置字体
            configureChartFont(chart);

            // 自定义样式
            XYPlot plot = (XYPlot) chart.getPlot();
            // The cast holds because createTimeSeriesChart uses a DateAxis for the domain.
            DateAxis domainAxis = (DateAxis) plot.getDomainAxis();
            // The override makes tick labels show year-month-day instead of the axis's automatic
            // date format.
            domainAxis.setDateFormatOverride(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));

            // 设置不同系列的颜色
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
            // Colors are keyed by addSeries order: 0 is the change, 1 the positive count and 2 the
            // negative count.
            renderer.setSeriesPaint(0, new Color(34, 139, 34)); // 绿色 - 涨跌幅
            renderer.setSeriesStroke(0, new BasicStroke(2.0f));
            renderer.setSeriesPaint(1, new Color(255, 140, 0)); // 橙色 - 利好新闻
            renderer.setSeriesStroke(1, new BasicStroke(2.0f));
            renderer.setSeriesPaint(2, new Color(220, 20, 60)); // 红色 - 利空新闻
            renderer.setSeriesStroke(2, new BasicStroke(2.0f));

            plot.setRenderer(renderer);
            plot.setBackgroundPaint(Color.WHITE);

            chart.setBackgroundPaint(Color.WHITE);

            // 保存图表
            saveChart(chart, "sentiment.png");
            logger.info("舆情联动分析图生成完成");

        } catch (Exception e) {
            logger.error("生成舆情联动图失败", e);
        }
    }

    /**
     * 创建模拟数据系列
     *
     * @param name 系列名称
     * @param basePrice 基础价格
     * @param variance 波动范围
     * @param count 数据点数量
     * @return XYSeries 数据系列
     */
    private XYSeries createSimulatedSeries(String name, double basePrice, double variance, int count) {
        XYSeries series = new XYSeries(name);
        double currentPrice = basePrice;
        double trend = 0;

        // Builds a random walk at x = 0..count−1, and count 0 yields an empty series. Each step
        // adds a uniform shock in [−variance, variance) plus a trend that drifts by up to
        // ±0.15·variance per step.
        for (int i = 0; i < count; i++) {
            // 模拟价格波动
            double randomChange = (random.nextDouble() - 0.5) * variance * 2;
            trend += (random.nextDouble() - 0.5) * variance * 0.3;
            // Keeps the trend within ±variance. With variance 20, it stays in [−20, 20] even after
            // many steps in the same direction, so a single step moves the price by less than 40.
            trend = Math.max(-variance, Math.min(variance, trend));

            // After each move the running price is clamped to 60%–140% of basePrice. With
            // basePrice 450 the series stays between 270 and 630, and it can sit on a bound for
            // several steps.
            currentPrice += randomChange + trend;

            // 确保价格在合理范围内
            if (currentPrice < basePrice * 0.6) currentPrice = basePrice * 0.6;
            if (currentPrice > basePrice * 1.4) currentPrice = basePrice * 1.4;

            series.add(i, currentPrice);
        }

        logger.info("创建模拟数据系列: {}, 数据点数量: {}", name, series.getItemCount());
        return series;
    }

    /**
     * 保存图表到文件
     *
     * @param chart JFreeChart对象
     * @param filename 文件名
     */
    private void saveChart(JFreeChart chart, String filename) throws IOException {
        // Missing parent directories are created on every call. The file names are fixed, so each
        // run writes to the same five paths.
        File outputDir = new File(OUTPUT_DIR);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        File outputFile = new File(outputDir, filename);
        // An IOException from writing propagates to the calling generate method, which logs it.
        ChartUtils.saveChartAsPNG(outputFile, chart, 1200, 600);
        logger.info("图表已保存: {}", outputFile.getAbsolutePath());
    }

    /**
     * 生成所有图表
     */
    public void generateAllCharts() {
        logger.info("开始生成所有可视化图表...");

        // The volatility and cycle charts use fixed values and draw nothing from the generator.
        // Only the trend, correlation and sentiment charts consume it, in this order.
        generatePriceTrendChart();
        generateVolatilityChart();
        generateCorrelationChart();
        generateCycleChart();
        generateSentimentChart();

        logger.info("所有可视化图表生成完成");
    }
}
