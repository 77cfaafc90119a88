/*
 * Saves through SaveFileApplet's callbacks and reads the resulting files. Each call queues work on
 * the guard thread, so a test makes its calls, waits in done() until the queue has drained, and
 * only then reads the files. Closing a task with isTaskClosed for its type ends continuous
 * writing. The cases cover once and continuous records, a failing task, a file that can't be
 * opened, a split at 10 MB, and CSV files split every 30000 rows.
 */
package com.beldatra.platform.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import browser.AppletPage;

import com.beldatra.platform.util.resource.ResPlatformUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Jobs 5, 6 and 10: save text output and report rows, the work run in order on one guard thread,
 * from a page that holds all three applets.
 */
class SaveFileAppletTest {

    @TempDir
    Path dir;

    private AppletPage page;

    private SaveFileApplet saveFile;

    @BeforeEach
    void loadPage() throws Exception {
        // Each test gets a fresh page and fresh applets. The saveFile applet is taken from the
        // script by its name.
        page = Person.page();
        saveFile = (SaveFileApplet) page.eval("saveFile");
    }

    /** Waits until the guard thread has run all that is queued. */
    private static void done() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch task is queued behind all earlier work. Since the guard thread runs tasks in
        // order, its countDown means everything before it has run. The wait is bounded at 60 s.
        GuardThreadPlatform.addRun(latch::countDown);
        assertTrue(latch.await(60, TimeUnit.SECONDS));
    }

    private List<String> lines(String name) throws Exception {
        // Reading as UTF-8 lets the Chinese records compare correctly.
        return Files.readAllLines(dir.resolve(name), UTF_8);
    }

    @ParameterizedTest
    @ValueSource(strings = {"1", "2"})
    void savesOneRecordAtATimeThenContinuously(String type) throws Exception {
        String once = dir.resolve("once.txt").toString();
        String continuous = dir.resolve("continuous.txt").toString();
        saveFile.jsCallBack_isCreatedFile(type, once, "中 1", "1");
        // Mode "1" saves one record per call, and two such calls to the same file both appear in
        // it.
        saveFile.jsCallBack_isCreatedFile(type, once, "中 2", "1");
        for (int i = 1; i <= 3; i++) {
            // Mode "2" writes continuously into one file until isTaskClosed ends the task of that
            // type.
            saveFile.jsCallBack_isCreatedFile(type, continuous, "record " + i, "2");
        }
        saveFile.jsCallBack_isTaskClosed(type);
        done();
        assertEquals(List.of("中 1", "中 2"), lines("once.txt"));
        assertEquals(List.of("record 1", "record 2", "record 3"), lines("continuous.txt"));
    }

    @Test
    void goesOnAfterATaskFails() throws Exception {
        // The replacement throws once and puts the original back, so only the first save fails.
        page.eval("var encoding = getSaveEncoding;"
            + " getSaveEncoding = function () { getSaveEncoding = encoding; throw 'busy'; }");
        saveFile.jsCallBack_isCreatedFile("1", dir.resolve("once.txt").toString(), "lost", "1");
        saveFile.jsCallBack_isCreatedFile("1", dir.resolve("once.txt").toString(), "saved", "1");
        done();
        // "lost" is absent but "saved" is written, so one failing task does not stop the guard
        // thread.
        assertEquals(List.of("saved"), lines("once.txt"));
    }

    @Test
    void showsAnErrorAndKeepsStandardOutputWhenTheFileCannotBeOpened() throws Exception {
        PrintStream stdout = System.out;
        // Standard output goes to a throwaway stream while the opens fail. The final checkError
        // then tells whether it still works; finally restores it.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            Files.write(dir.resolve("plain"), new byte[0]);
            // plain is a regular file, so no path under it can be created. Both the type 5
            // one-time save and the continuous save hit this.
            String blocked = dir.resolve("plain").resolve("out.txt").toString();
            saveFile.jsCallBack_isCreatedFile("5", blocked, "history", "1");
            assertEquals(ResPlatformUtil.getString("FileWriteError"), Person.answer(0));
            saveFile.jsCallBack_isCreatedFile("1", blocked, "continuous", "2");
            saveFile.jsCallBack_isTaskClosed("1");
            assertEquals(ResPlatformUtil.getString("FileWriteError"), Person.answer(0));
            done();
            System.out.print("open");
            // checkError stays false only if the failed saves left System.out usable.
            assertFalse(System.out.checkError());
        } finally {
            System.setOut(stdout);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"1", "2"})
    void goesOnInOneNewFileAt10Mb(String type) throws Exception {
        // Twelve records of about 1 MB each pass the 10 MB limit once, so exactly one extra file
        // appears.
        String megabyte = "x".repeat(1 << 20);
        for (int i = 1; i <= 12; i++) {
            saveFile.jsCallBack_isCreatedFile(type, dir.resolve("out.txt").toString(), i + megabyte, "2");
        }
        saveFile.jsCallBack_isCreatedFile("5", dir.resolve("history.txt").toString(), "after", "1");
        saveFile.jsCallBack_isTaskClosed(type);
        done();
        assertEquals(List.of("after"), lines("history.txt"));
        List<String> files;
        try (Stream<Path> list = Files.list(dir)) {
            files = list.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
        // The files are out.txt, history.txt and one continuation file. The continuation file's
        // name isn't fixed here, so it is found by removing the other two.
        assertEquals(3, files.size(), files.toString());
        files.removeAll(List.of("out.txt", "history.txt"));
        List<String> records = new ArrayList<>(lines("out.txt"));
        records.addAll(lines(files.get(0)));
        // Stripping the x padding leaves each record's number. All twelve appear once and in order
        // across the two files.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"),
            records.stream().map(r -> r.replace("x", "")).collect(Collectors.toList()));
    }

    @Test
    void savesCsvRowsUnderTheirHeaderAndGoesOnInANewFileEvery30000Rows() throws Exception {
        saveFile.jsCallBack_isTaskClosed("3");
        // The first argument is the header. other.csv gets e once, above both rows.
        saveFile.jsCallBack_saveCSVfile("e", "other 1", dir.resolve("other.csv").toString());
        saveFile.jsCallBack_saveCSVfile("e", "other 2", dir.resolve("other.csv").toString());
        saveFile.jsCallBack_isTaskClosed("3");
        String report = dir.resolve("report.csv").toString();
        // A header that differs from the last one is written as its own line. Here c,d follows row
        // 1 inside report.csv.
        List<String> expected = new ArrayList<>(List.of("a,b", "row 1", "c,d"));
        saveFile.jsCallBack_saveCSVfile("a,b", "row 1", report);
        for (int i = 2; i <= 30001; i++) {
            saveFile.jsCallBack_saveCSVfile("c,d", "row " + i, report);
            expected.add("row " + i);
        }
        saveFile.jsCallBack_isTaskClosed("3");
        done();
        // report.csv holds two header lines and 30000 rows, 30002 lines in all. Row 30001 starts
        // report_1.csv, which repeats the current header c,d.
        assertEquals(expected.subList(0, 30002), lines("report.csv"));
        assertEquals(List.of("c,d", "row 30001"), lines("report_1.csv"));
        assertEquals(List.of("e", "other 1", "other 2"), lines("other.csv"));
    }
}
