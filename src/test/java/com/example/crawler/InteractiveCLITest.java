/*
 * Drives InteractiveCLI through main in both modes: a scripted menu session in which a bad choice
 * is rejected and the menu is shown again before exit, and a command-line crawl that must add
 * exactly one CSV matching the stored rows.
 */
package com.example.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.crawler.repository.MarketDataRepository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * InteractiveCLI 的菜单与命令行模式；其 Scanner 在类首次加载时读取 System.in，
 * 所以标准输入必须在此之前设置，且其它测试类不引用 InteractiveCLI
 */
class InteractiveCLITest {

    static {
        // The first line is an invalid choice and the second is 10, so the menu should appear
        // exactly twice before the program exits.
        System.setIn(new ByteArrayInputStream("abc\n10\n".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void menuRejectsWrongChoiceShowsMenuAgainAndExitsOnTen() {
        String out = TestSupport.captureConsole(() -> InteractiveCLI.main(new String[0]));
        assertTrue(out.contains("[ERROR] 无效的选择"), out);
        // With limit -1 trailing empty pieces are kept, so the number of parts minus one counts
        // occurrences even when the output ends with the marker.
        assertEquals(2, out.split("主菜单", -1).length - 1, out);
        assertTrue(out.contains("再见"), out);
    }

    @Test
    void commandModeCrawlsThenExportsCsv() throws Exception {
        MarketDataRepository market = new MarketDataRepository(TestSupport.emptyDatabase());
        File excelDir = new File("output/excel");
        excelDir.mkdirs();
        List<String> before = Arrays.asList(excelDir.list());

        TestSupport.captureConsole(() -> InteractiveCLI.main(new String[] {"-s", "jintou", "-p", "1", "-e", "csv"}));

        List<String> added = new ArrayList<>(Arrays.asList(excelDir.list()));
        added.removeAll(before);
        assertEquals(1, added.size(), added.toString());
        assertTrue(added.get(0).endsWith(".csv"), added.get(0));
        int rows = market.findAll().size();
        assertTrue(rows > 0);
        // One header line plus one line per stored market row.
        assertEquals(rows + 1, Files.readAllLines(new File(excelDir, added.get(0)).toPath(), StandardCharsets.UTF_8).size());
    }
}
