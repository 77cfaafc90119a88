/*
 * Opens files into the page. The script calls jsCallBackOpenFileTask and Person picks a file. The
 * text then lands in the page's opened variable, or a warning dialog shows instead.
 */
package com.beldatra.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import browser.AppletPage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: open a file into the page. */
class OpenFileAppletTest {

    @TempDir
    Path dir;

    @Test
    void handsTheTextToThePageAndRefusesAFileOver500KbInItsLanguage() throws Exception {
        AppletPage page = Person.page();
        // A newline, Chinese and Arabic characters check that the UTF-8 bytes come back as the
        // same text.
        String text = "LST ALM:;\n中 ، done";
        Files.write(dir.resolve("out.txt"), text.getBytes("UTF-8"));
        page.eval("openFile.jsCallBackOpenFileTask()");
        Person.choose(dir.resolve("out.txt").toString());
        assertEquals(text, Person.await(() -> page.eval("opened")));

        // 500 × 1024 + 1 = 512001 bytes, one byte over the limit.
        Files.write(dir.resolve("big.txt"), new byte[500 * 1024 + 1]);
        page.eval("opened = null; language = 'cn'; openFile.jsCallBackOpenFileTask()");
        Person.choose(dir.resolve("big.txt").toString());
        assertEquals(Person.text("FileExceedError", Locale.CHINA), Person.answer(0));
        // An empty invokeAndWait drains earlier event-thread work. Any late hand-off to the page
        // would therefore have happened before opened is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertNull(page.eval("opened"));
    }

    @Test
    void refusesAFolder() throws Exception {
        Person.page().eval("openFile.jsCallBackOpenFileTask()");
        // Choosing the folder itself must warn rather than open it.
        Person.choose(dir.toString());
        assertEquals(Person.text("CannotAccessDirectory", Locale.US), Person.answer(0));
    }
}
