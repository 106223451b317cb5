/*
 * Tests the menu commands against a fresh empty database in each test: viewing counts, exporting
 * in each format, the format prompt, PDF report generation and the invoker's key handling. Data
 * comes from real CrawlerController crawls. Exported files are found by parsing the path each
 * command prints.
 */
package com.example.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.crawler.command.Command;
import com.example.crawler.command.CommandInvoker;
import com.example.crawler.command.ExportDataCommand;
import com.example.crawler.command.GenerateReportCommand;
import com.example.crawler.command.ViewDataCommand;
import com.example.crawler.controller.CrawlerController;
import com.example.crawler.repository.IndexDataRepository;
import com.example.crawler.repository.MarketDataRepository;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest {

    private SqlSessionFactory factory;
    private MarketDataRepository market;

    @BeforeEach
    void setUp() throws Exception {
        // A new empty database for every test, so the counts below start from zero.
        factory = TestSupport.emptyDatabase();
        market = new MarketDataRepository(factory);
    }

    @Test
    void viewPrintsTotalAndCountsPerVarietyAndSource() {
        // With no rows, the view command must warn instead of printing totals.
        assertTrue(TestSupport.captureConsole(new ViewDataCommand(market)::execute).contains("[WARNING]"));

        int saved = new CrawlerController().crawl("jintou", 1);
        String out = TestSupport.captureConsole(new ViewDataCommand(market)::execute);
        assertTrue(out.contains("总数据量: " + saved + " 条"), out);
        // The test expects the crawled rows to be split evenly over three varieties, so gold holds
        // one third; with 30 rows that is 10.
        assertTrue(out.contains("黄金: " + saved / 3 + " 条"), out);
        assertTrue(out.contains("金投网: " + saved + " 条"), out);
    }

    @Test
    void exportWritesEveryRowInEachFormatAndNothingForWrongFormat() throws Exception {
        // Export on an empty table must warn and write nothing.
        assertTrue(TestSupport.captureConsole(new ExportDataCommand(market, "csv")::execute).contains("[WARNING]"));
        int saved = new CrawlerController().crawl("jintou", 1);

        Path csv = exportedFile(new ExportDataCommand(market, "csv"));
        // The file holds one header line plus one line per row: 30 rows give 31 lines.
        assertEquals(saved + 1, Files.readAllLines(csv, StandardCharsets.UTF_8).size());

        Path xlsx = exportedFile(new ExportDataCommand(market, "excel"));
        try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx.toFile())) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("品种", sheet.getRow(0).getCell(0).getStringCellValue());
            // getLastRowNum is zero-based with the header at 0, so it equals the row count.
            assertEquals(saved, sheet.getLastRowNum());
            // Column 3 is the close price, which must be a positive number.
            assertTrue(sheet.getRow(1).getCell(3).getNumericCellValue() > 0);
        }

        Path json = exportedFile(new ExportDataCommand(market, "json"));
        JsonArray rows = JsonParser.parseString(Files.readString(json, StandardCharsets.UTF_8)).getAsJsonArray();
        assertEquals(saved, rows.size());
        JsonObject first = rows.get(0).getAsJsonObject();
        // tradeDate must follow the exporter's yyyy-MM-dd Gson date pattern.
        assertTrue(first.get("tradeDate").getAsString().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("金投网", first.get("source").getAsString());

        // Earlier exports in this test created output/excel, so list() is not null here.
        String[] before = new File("output/excel").list();
        String out = TestSupport.captureConsole(new ExportDataCommand(market, "xml")::execute);
        assertTrue(out.contains("不支持的导出格式: xml"), out);
        // An unsupported format must leave the file count in output/excel unchanged.
        assertEquals(before.length, new File("output/excel").list().length);
    }

    @Test
    void exportAsksForFormatAndTakesExcelOnBlankInput() throws Exception {
        new CrawlerController().crawl("jintou", 1);
        // A single blank line on stdin answers the format prompt with the default, excel.
        System.setIn(new java.io.ByteArrayInputStream("\n".getBytes(StandardCharsets.UTF_8)));
        try {
            assertTrue(exportedFile(new ExportDataCommand(market)).toString().endsWith(".xlsx"));
        } finally {
            // Restores the process stdin so later tests are not fed the test stream.
            System.setIn(new java.io.FileInputStream(java.io.FileDescriptor.in));
        }
    }

    @Test
    void reportWritesNinePagePdfFromIndexDataAndNothingWhenEmpty() throws Exception {
        IndexDataRepository index = new IndexDataRepository(factory);
        GenerateReportCommand empty = new GenerateReportCommand(index);
        assertTrue(TestSupport.captureConsole(empty::execute).contains("[WARNING]"));
        // With no index rows no PDF is written, so the output path stays null.
        assertNull(empty.getOutputPath());

        // The eastmoney crawl fills index_data, which the report reads.
        int saved = new CrawlerController().crawl("eastmoney", 1);
        GenerateReportCommand report = new GenerateReportCommand(index);
        TestSupport.captureConsole(report::execute);
        try (PDDocument pdf = PDDocument.load(new File(report.getOutputPath()))) {
            assertEquals(9, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("总记录数：" + saved + " 条"), text);
            assertTrue(text.contains("大宗商品指数"), text);
        }
    }

    @Test
    void invokerRunsRegisteredKeysAndRejectsUnknownOnes() {
        CommandInvoker invoker = new CommandInvoker();
        // A one-element array gives the anonymous class a mutable counter, since captured locals
        // must be effectively final.
        int[] runs = {0};
        invoker.registerCommand("1", new Command() {
            public void execute() { runs[0]++; }
            public String getName() { return "计数"; }
            public String getDescription() { return "计数"; }
        });
        assertTrue(invoker.isValidKey("1"));
        // Keys match as whole strings: registering "1" does not make "11" valid.
        assertFalse(invoker.isValidKey("11"));
        invoker.executeCommand("1");
        assertTrue(TestSupport.captureConsole(() -> invoker.executeCommand("11")).contains("[ERROR]"));
        // Only the valid key ran the command; the unknown key changed nothing.
        assertEquals(1, runs[0]);
        assertEquals(1, invoker.getCommandCount());
    }

    private static Path exportedFile(Command export) {
        String out = TestSupport.captureConsole(export::execute);
        // \S+ stops at the first whitespace, so this lookup needs an export path with no spaces.
        Matcher matcher = Pattern.compile("文件位置: (\\S+)").matcher(out);
        assertTrue(matcher.find(), out);
        return Path.of(matcher.group(1));
    }
}
