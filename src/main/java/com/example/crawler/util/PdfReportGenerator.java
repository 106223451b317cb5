/*
 * Builds a nine-page A4 PDF report with PDFBox from a list of IndexData records and saves it to a
 * given path. generateReport creates one document, loads the Chinese fonts into two instance
 * fields, then calls the page builders in a fixed order. Each builder appends one page, opens its
 * own content stream and closes it before returning. Pages share layout through addHeading,
 * addText and the two table helpers. These draw at a y coordinate measured up from the page bottom
 * and return the y for the next line, so each caller threads yPos through its calls. Only the
 * market overview and data table pages read the record list.
 */
package com.example.crawler.util;

import com.example.crawler.model.IndexData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PDF报告生成工具类
 */
public class PdfReportGenerator {

    private static final Logger logger = LoggerFactory.getLogger(PdfReportGenerator.class);
    
    // PDF样式常量
    private static final float MARGIN = 50;
    /**
     * Vertical step in points between lines: addHeading moves down 1.5 times this (30 points),
     * while addText and each table row move down once (20 points).
     */
    private static final float LINE_HEIGHT = 20;
    private static final float TITLE_SIZE = 24;
    private static final float HEADING_SIZE = 16;
    private static final float TEXT_SIZE = 12;
    
    /**
     * Set by loadChineseFonts and read by every drawing method, so both must be loaded into the
     * current document before any page method runs.
     */
    private PDType0Font chineseFont;
    private PDType0Font chineseFontBold;

    /**
     * 生成PDF报告
     */
    public String generateReport(List<IndexData> dataList, Map<String, BufferedImage> chartImages, String outputPath) {
        // The document is closed by try-with-resources after saving or on failure. Each page
        // method has already closed its own content stream, which PDFBox needs before the document
        // can be saved.
        try (PDDocument document = new PDDocument()) {
            // 加载中文字体
            loadChineseFonts(document);
            
            // 添加封面
            addCoverPage(document);
            
            // 添加目录
            addTableOfContentsPage(document);
            
            // 添加市场概览
            addMarketOverviewPage(document, dataList);
            
            // 添加价格趋势分析
            addPriceTrendPage(document);
            
            // 添加波动率分析
            addVolatilityPage(document);
            
            // 添加相关性分析
            addCorrelationPage(document);
            
            // 添加情绪分析
            addSentimentPage(document);
            
            // 添加数据表格
            addDataTablePage(document, dataList);
            
            // 添加页脚
            addFooterPage(document);
            
            // 保存PDF
            document.save(outputPath);
            logger.info("PDF Report generated successfully: {}", outputPath);
            
            return outputPath;
            
        } catch (IOException e) {
            logger.error("PDF Report generation failed", e);
            // Any IOException from font loading, drawing or saving is logged and rethrown
            // unchecked, so callers get no path back on failure and see a RuntimeException
            // instead.
            throw new RuntimeException("PDF Report generation failed: " + e.getMessage(), e);
        }
    }

    /**
     * 加载中文字体
     */
    private void loadChineseFonts(PDDocument document) throws IOException {
        // 字体路径取自配置 pdf.font.path，默认Windows黑体
        String fontPath = ConfigUtil.getString("pdf.font.path", "C:/Windows/Fonts/simhei.ttf");  // 黑体
        // The bold path is the same file as the regular one, so the bold field receives a second,
        // separate load of that same font.
        String fontPathBold = fontPath;  // 粗体（使用黑体做粗体）
        
        try {
            // 尝试加载系统字体
            File fontFile = new File(fontPath);
            // A missing regular font aborts the whole report: the IOException passes through the
            // catch below and on to generateReport.
            if (fontFile.exists()) {
                try (FileInputStream fis = new FileInputStream(fontPath)) {
                    // PDType0Font.load embeds the font into this document, which lets showText
                    // render the Chinese strings on every page.
                    chineseFont = PDType0Font.load(document, fis);
                    logger.info("Loaded Chinese font: {}", fontPath);
                }
            } else {
                // 系统字体不存在时直接报错
                throw new IOException("Chinese font not found: " + fontPath);
            }
            
            // 加载粗体
            File boldFontFile = new File(fontPathBold);
            // This checks the same path as above, so it normally succeeds, and the fallback below
            // is used only if the file is gone by this second check.
            if (boldFontFile.exists()) {
                try (FileInputStream fis = new FileInputStream(fontPathBold)) {
                    chineseFontBold = PDType0Font.load(document, fis);
                    logger.info("Loaded Chinese bold font: {}", fontPathBold);
                }
            } else {
                // 如果粗体不存在，使用普通字体
                chineseFontBold = chineseFont;
                logger.info("Using regular font as bold fallback");
            }
            
        } catch (IOException e) {
            logger.error("Failed to load Chinese fonts", e);
            // Rethrown after logging so generateReport's handler also sees it; the failure is
            // therefore logged at both levels.
            throw e;
        }
    }

    /**
     * 添加封面页
     */
    private void addCoverPage(PDDocument document) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageWidth = page.getMediaBox().getWidth();
            float pageHeight = page.getMediaBox().getHeight();

            // 大宗商品市场分析报告 - 居中显示
            contentStream.beginText();
            contentStream.setFont(chineseFontBold, TITLE_SIZE);
            String title = "大宗商品市场分析报告";
            // getStringWidth gives the width in thousandths of the font size, so dividing by 1000
            // and multiplying by the point size yields points. If each of the ten glyphs were 1000
            // units wide, the width is 10000 / 1000 × 24 = 240, and x = (595.28 − 240) / 2 ≈ 177.6
            // on A4.
            float titleWidth = chineseFontBold.getStringWidth(title) / 1000 * TITLE_SIZE;
            // PDF y runs upward from the bottom edge, so pageHeight − 200 places the title
            // baseline 200 points below the top of the page.
            contentStream.newLineAtOffset((pageWidth - titleWidth) / 2, pageHeight - 200);
            contentStream.showText(title);
            contentStream.endText();

            // 副标题
            contentStream.beginText();
            contentStream.setFont(chineseFont, HEADING_SIZE);
            String subtitle = " 专业数据分析";
            // The subtitle's leading space is part of the measured string, so it shifts the
            // centred text slightly.
            float subtitleWidth = chineseFont.getStringWidth(subtitle) / 1000 * HEADING_SIZE;
            contentStream.newLineAtOffset((pageWidth - subtitleWidth) / 2, pageHeight - 250);
            contentStream.showText(subtitle);
            contentStream.endText();

            // 日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = "报告日期：" + sdf.format(new Date());
            contentStream.beginText();
            contentStream.setFont(chineseFont, TEXT_SIZE);
            float dateWidth = chineseFont.getStringWidth(dateStr) / 1000 * TEXT_SIZE;
            contentStream.newLineAtOffset((pageWidth - dateWidth) / 2, pageHeight - 350);
            contentStream.showText(dateStr);
            contentStream.endText();

            // 底部装饰
            String[] decorLines = {
                "========================================",
                "          金投网 | 东方财富 | 同花顺          ",
                "========================================"
            };
            
            // The decoration lines are not measured. Each is placed as if it were 300 points wide,
            // so x = (595.28 − 300) / 2 ≈ 147.6 for all three. Starting 420 points below the top,
            // each line drops by LINE_HEIGHT.
            float yPos = pageHeight - 420;
            for (String line : decorLines) {
                contentStream.beginText();
                contentStream.setFont(chineseFont, 10);
                contentStream.newLineAtOffset((pageWidth - 300) / 2, yPos);
                contentStream.showText(line);
                contentStream.endText();
                yPos -= LINE_HEIGHT;
            }
        }
    }

    /**
     * 添加目录页
     */
    private void addTableOfContentsPage(PDDocument document) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageHeight = page.getMediaBox().getHeight();
            float yPos = pageHeight - MARGIN;

            // 目录标题
            yPos = addHeading(contentStream, yPos, "目    录");
            // After the heading returns 30 points lower, this adds a 40-point gap before the first
            // entry.
            yPos -= LINE_HEIGHT * 2;

            // 目录项
            String[] tocItems = {
                "1. 市场概览 .................................... 3",
                "2. 价格趋势分析 ................................ 4",
                "3. 波动率分析 .................................. 5",
                "4. 相关性分析 .................................. 6",
                "5. 情绪分析 .................................... 7",
                "6. 数据统计表 .................................. 8",
                "7. 免责声明 .................................... 9"
            };

            // The page numbers in the entries are fixed text. They match the order in which
            // generateReport appends pages: cover 1, contents 2, overview 3, through the
            // disclaimer on 9. Reordering or adding those calls means editing these strings.
            for (String item : tocItems) {
                yPos = addText(contentStream, yPos, item);
            }
        }
    }

    /**
     * 添加市场概览页
     */
    private void addMarketOverviewPage(PDDocument document, List<IndexData> dataList) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageHeight = page.getMediaBox().getHeight();
            float yPos = pageHeight - MARGIN;

            // 标题
            yPos = addHeading(contentStream, yPos, "1. 市场概览");
            yPos -= LINE_HEIGHT;

            // 市场数据统计
            yPos = addText(contentStream, yPos, "数据来源：金投网、东方财富、同花顺");
            // dataList must be non-null. An empty list prints zero records, skips the category
            // line and goes straight to the generation time.
            yPos = addText(contentStream, yPos, "总记录数：" + dataList.size() + " 条");
            
            // 按商品类型统计
            if (!dataList.isEmpty()) {
                long goldCount = dataList.stream()
                    .filter(d -> d.getIndexName() != null && (d.getIndexName().contains("黄金") || d.getIndexName().contains("Gold")))
                    .count();
                long silverCount = dataList.stream()
                    .filter(d -> d.getIndexName() != null && (d.getIndexName().contains("白银") || d.getIndexName().contains("Silver")))
                    .count();
                long oilCount = dataList.stream()
                    .filter(d -> d.getIndexName() != null && (d.getIndexName().contains("原油") || d.getIndexName().contains("Oil")))
                    .count();
                // The three counts come from independent name filters, and "other" is whatever
                // remains after subtracting all three. Records with a null name match no filter
                // and land in "other".
                long otherCount = dataList.size() - goldCount - silverCount - oilCount;

                yPos = addText(contentStream, yPos, "商品种类：黄金(" + goldCount + ")、白银(" + silverCount + ")、原油(" + oilCount + ")、其他(" + otherCount + ")");
            }

            // 报告生成时间
            yPos = addText(contentStream, yPos, "报告生成时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
    }

    /**
     * 添加价格趋势页
     */
    private void addPriceTrendPage(PDDocument document) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageHeight = page.getMediaBox().getHeight();
            float yPos = pageHeight - MARGIN;

            // 标题
            yPos = addHeading(contentStream, yPos, "2. 价格趋势分析");
            yPos -= LINE_HEIGHT;

            // 说明
            yPos = addText(contentStream, yPos, "价格趋势图表已生成：");
            // The chart location is printed as fixed text; this page draws no image.
            yPos = addText(contentStream, yPos, "  - 图表文件：output/charts/price_trend.png");
        }
    }

    /**
     * 添加波动率页
     */
    private void addVolatilityPage(PDDocument document) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageHeight = page.getMediaBox().getHeight();
            float yPos = pageHeight - MARGIN;

            // 标题
            yPos = addHeading(contentStream, yPos, "3. 波动率分析");
            yPos -= LINE_HEIGHT;

            // 说明
            yPos = addText(contentStream, yPos, "波动率图表已生成：");
            yPos = addText(contentStream, yPos, "  - 图表文件：output/charts/volatility.png");
        }
    }

    /**
     * 添加相关性页
     */
    private void addCorrelationPage(PDDocument document) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageHeight = page.getMediaBox().getHeight();
            float yPos = pageHeight - MARGIN;

            // 标题
            yPos = addHeading(contentStream, yPos, "4. 相关性分析");
            yPos -= LINE_HEIGHT;

            // 说明
            yPos = addText(contentStream, yPos, "分析不同商品之间的价格相关性有助于发现套利机会。");
            yPos = addText(contentStream, yPos, "相关性图表已生成：");
            yPos = addText(contentStream, yPos, "  - 图表文件：output/charts/correlation.png");
        }
    }

    /**
     * 添加情绪分析页
     */
    private void addSentimentPage(PDDocument document) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageHeight = page.getMediaBox().getHeight();
            float yPos = pageHeight - MARGIN;

            // 标题
            yPos = addHeading(contentStream, yPos, "5. 情绪分析");
            yPos -= LINE_HEIGHT;

            // 说明
            yPos = addText(contentStream, yPos, "分析新闻情绪与价格趋势之间的关系。");
            yPos = addText(contentStream, yPos, "情绪图表已生成：");
            yPos = addText(contentStream, yPos, "  - 图表文件：output/charts/sentiment.png");
        }
    }

    /**
     * 添加数据表格页
     */
    private void addDataTablePage(PDDocument document, List<IndexData> dataList) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageHeight = page.getMediaBox().getHeight();
            float yPos = pageHeight - MARGIN;

            // 标题
            yPos = addHeading(contentStream, yPos, "6. 数据统计表");
            // Starting from 791.89 on A4, the heading leaves 761.89 and this gap leaves 721.89.
            // The header then returns 701.89, and the 5-point gap below brings it to 696.89.
            yPos -= LINE_HEIGHT * 2;

            // 表头
            String[] headers = {"指数名称", "数值", "涨跌幅", "来源"};
            float[] colWidths = {120, 100, 80, 130};
            yPos = drawTableHeader(contentStream, yPos, headers, colWidths);
            yPos -= 5;

            // 数据行（最多显示30条）
            int count = 0;
            for (IndexData data : dataList) {
                // Rows are capped at 30 with no page break. Thirty 20-point rows from 696.89 end
                // at 96.89, and the summary line below sits at 76.89, still above the bottom
                // margin.
                if (count >= 30) break;

                String[] row = {
                    safeString(data.getIndexName()),
                    safeString(data.getIndexValue()),
                    safeString(data.getChangeRate()),
                    safeString(data.getSource())
                };

                yPos = drawTableRow(contentStream, yPos, row, colWidths);
                count++;
            }

            yPos -= LINE_HEIGHT;
            contentStream.beginText();
            contentStream.setFont(chineseFont, 10);
            contentStream.newLineAtOffset(MARGIN, yPos);
            // count is the number of rows actually drawn, so the summary shows the smaller of the
            // list size and 30.
            contentStream.showText("... 共 " + dataList.size() + " 条记录，以上显示前 " + count + " 条 ...");
            contentStream.endText();
        }
    }

    /**
     * 添加页脚页
     */
    private void addFooterPage(PDDocument document) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
            float pageHeight = page.getMediaBox().getHeight();
            float yPos = pageHeight - MARGIN;

            // 标题
            yPos = addHeading(contentStream, yPos, "7. 免责声明");
            yPos -= LINE_HEIGHT * 2;

            // 内容
            yPos = addText(contentStream, yPos, "本报告仅供参考，不构成投资建议。");
            yPos -= LINE_HEIGHT;
            yPos = addText(contentStream, yPos, "投资者应根据自身风险承受能力做出投资决策。");
            yPos = addText(contentStream, yPos, "市场有风险，投资需谨慎。");

            // 版权信息
            yPos -= LINE_HEIGHT * 2;
            yPos = addText(contentStream, yPos, "版权所有：大宗商品爬虫系统");
            yPos = addText(contentStream, yPos, "技术栈：Java + MyBatis + JFreeChart + PDFBox");
        }
    }

    /**
     * 安全获取字符串
     */
    private String safeString(Object obj) {
        // Null fields show the placeholder 无 instead of failing on toString.
        if (obj == null) {
            return "无";
        }
        String str = obj.toString();
        // Strings over 20 characters keep their first 17 plus "...", so a 25-character name
        // becomes 20 characters. drawTableRow later cuts anything over 15 down to 12 plus "...",
        // so no table cell exceeds 15 characters.
        return str.length() > 20 ? str.substring(0, 17) + "..." : str;
    }

    /**
     * 添加标题
     */
    private float addHeading(PDPageContentStream contentStream, float yPos, String text) throws IOException {
        contentStream.beginText();
        contentStream.setFont(chineseFontBold, HEADING_SIZE);
        contentStream.newLineAtOffset(MARGIN, yPos);
        contentStream.showText(text);
        contentStream.endText();
        // The heading is drawn at yPos as its baseline, and the returned y is 30 points lower for
        // the next line.
        return yPos - LINE_HEIGHT * 1.5f;
    }

    /**
     * 添加文本
     */
    private float addText(PDPageContentStream contentStream, float yPos, String text) throws IOException {
        contentStream.beginText();
        contentStream.setFont(chineseFont, TEXT_SIZE);
        contentStream.newLineAtOffset(MARGIN, yPos);
        contentStream.showText(text);
        contentStream.endText();
        // Each call moves down exactly one LINE_HEIGHT, so n calls consume 20 × n points.
        return yPos - LINE_HEIGHT;
    }

    /**
     * 绘制表头
     */
    private float drawTableHeader(PDPageContentStream contentStream, float yPos, 
                                   String[] headers, float[] colWidths) throws IOException {
        // 绘制表格线
        contentStream.setLineWidth(0.5f);
        contentStream.moveTo(MARGIN, yPos);
        // The rule spans the sum of exactly four column widths, which is 430 points with the
        // widths from addDataTablePage. colWidths therefore needs at least four entries.
        contentStream.lineTo(MARGIN + colWidths[0] + colWidths[1] + colWidths[2] + colWidths[3], yPos);
        contentStream.stroke();

        // 表头文字
        float xPos = MARGIN;
        for (int i = 0; i < headers.length; i++) {
            contentStream.beginText();
            contentStream.setFont(chineseFontBold, TEXT_SIZE);
            // Header text sits 3 points below the rule, so the line appears just above the labels.
            contentStream.newLineAtOffset(xPos, yPos - 3);
            contentStream.showText(headers[i]);
            contentStream.endText();
            // x positions accumulate the widths: 50, 170, 270 and 350 for the four columns.
            xPos += colWidths[i];
        }

        return yPos - LINE_HEIGHT;
    }

    /**
     * 绘制表格行
     */
    private float drawTableRow(PDPageContentStream contentStream, float yPos, 
                                String[] row, float[] colWidths) throws IOException {
        float xPos = MARGIN;
        for (int i = 0; i < row.length; i++) {
            contentStream.beginText();
            contentStream.setFont(chineseFont, TEXT_SIZE);
            contentStream.newLineAtOffset(xPos, yPos);
            
            // 截断过长的文本
            String text = row[i];
            // Example: a 16-character value becomes its first 12 characters plus "...", for 15
            // characters; values of 15 or fewer are drawn whole.
            if (text.length() > 15) {
                text = text.substring(0, 12) + "...";
            }
            contentStream.showText(text);
            contentStream.endText();
            xPos += colWidths[i];
        }

        // 绘制底部线
        contentStream.setLineWidth(0.5f);
        // The underline is drawn 3 points below the row baseline, and the next row starts 20
        // points lower, so each row has the rule just beneath its text.
        contentStream.moveTo(MARGIN, yPos - 3);
        contentStream.lineTo(MARGIN + colWidths[0] + colWidths[1] + colWidths[2] + colWidths[3], yPos - 3);
        contentStream.stroke();

        return yPos - LINE_HEIGHT;
    }
}
