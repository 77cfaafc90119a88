/*
 * Drives the save-file chooser as a user would. Each test loads a fresh page and has its script
 * call jsCallBack_chooseFileTask with a language and options. Person then answers the chooser and
 * its warning dialogs. The test checks the page's heard array, the field texts and the files in a
 * temporary folder.
 */
package com.beldatra.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import browser.AppletPage;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2, 3, 4 and 8: choose a save file, check the typed name, keep the lock screen awake. */
class FileChooseAppletTest {

    @TempDir
    Path dir;

    private AppletPage page;

    private void choose(String language, String prefixType, String format, String chooseType)
        throws Exception {
        page = Person.page();
        // The arguments are quoted into script text, so none may hold a single quote. Setting the
        // language global first is what makes the cn test get Chinese dialogs.
        page.eval("language = '" + language + "'; fileChoose.jsCallBack_chooseFileTask('"
            + prefixType + "', 'report', '" + format + "', '" + chooseType + "')");
    }

    /** @return what the page heard, once it heard that many calls */
    private Object heard(int calls) throws Exception {
        // heard.join() gives a comma-joined string, so "UTF-8,txt" means two calls. Until that
        // many calls arrive the expression is false, and await keeps polling.
        return Person.await(() -> page.eval("heard.length >= " + calls + " && heard.join()"));
    }

    /** Sets the name field's text and sends the field a key press, as typing does. */
    private static void type(JTextField field, String text) {
        // Swing components must be touched on the event thread. setText alone fires no key event,
        // so a KEY_PRESSED carrying the last character follows it.
        SwingUtilities.invokeLater(() -> {
            field.setText(text);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
        });
    }

    @Test
    void createsTheTxtFileAndCallsThePageBack() throws Exception {
        choose("en", "1", "TXT", "0");
        // prefixType "1" proposes the bare name report.
        assertEquals("report", Person.nameField().getText());
        Person.choose(dir.resolve("report").toString());
        // The page first hears UTF-8, then the suffix of the chosen format. The file is created
        // empty.
        assertEquals("UTF-8,txt", heard(2));
        Path file = dir.resolve("report.txt");
        assertEquals(0, Files.size(file));
        // eval returns the applet object itself, so Java can read its filename. The filename is
        // the full path with the added suffix.
        assertEquals(file.toString(), ((FileChooseApplet) page.eval("fileChoose")).getFilename());
    }

    @Test
    void namesTheCsvFileWithTheTime() throws Exception {
        choose("en", "0", "CSV", "0");
        String name = Person.nameField().getText();
        // prefixType "0" appends a timestamp: a four-digit group, then five two-digit groups, all
        // joined by dashes.
        assertTrue(name.matches("report_\\d{4}(-\\d\\d){5}"), name);
        Person.choose(dir.resolve(name).toString());
        assertEquals("UTF-8,csv", heard(2));
        assertTrue(Files.exists(dir.resolve(name + ".csv")));
    }

    @Test
    void confirmsBeforeEmptyingAnExistingFile() throws Exception {
        // The old content lets the last assertion prove the file was emptied, not merely left in
        // place.
        Files.write(dir.resolve("report.txt"), "old".getBytes());
        choose("en", "1", "TXT", "0");
        String warning = "report.txt" + Person.text("RepeatFileWarning", Locale.US);
        Person.choose(dir.resolve("report").toString());
        // Button 1 turns the overwrite down and the chooser shows again. Button 0 on the second
        // try accepts, so heard holds UTF-8 twice before txt.
        assertEquals(warning, Person.answer(1));
        Person.choose(dir.resolve("report").toString());
        assertEquals(warning, Person.answer(0));
        assertEquals("UTF-8,UTF-8,txt", heard(3));
        assertEquals(0, Files.size(dir.resolve("report.txt")));
    }

    @Test
    void refusesAHiddenFileInChineseAndCancelFocusesThePage() throws Exception {
        Files.write(dir.resolve(".hidden.txt"), "old".getBytes());
        choose("cn", "1", "TXT", "0");
        // The leading dot makes the name hidden. The warning joins two bundle texts.
        Person.choose(dir.resolve(".hidden").toString());
        assertEquals(Person.text("HiddenFileWarning", Locale.CHINA)
            + Person.text("ChooseAnotherFile", Locale.CHINA), Person.answer(0));
        // With chooseType "0", cancelling makes the page hear focus. With "1", as in the next
        // test, it hears unchecked.
        Person.cancel();
        assertEquals("UTF-8,focus", heard(2));
    }

    @Test
    void refusesAPathOver255AndCancelUnchecksTheBox() throws Exception {
        choose("en", "1", "TXT", "1");
        // 250 letters plus the folder path and the .txt suffix exceed 255 characters.
        Person.choose(dir.resolve("a".repeat(250)).toString());
        assertEquals(Person.text("FilePathLengthExceed", Locale.US), Person.answer(0));
        Person.cancel();
        assertEquals("UTF-8,unchecked", heard(2));
    }

    @Test
    void anotherFormatKeepsTheTypedSuffixAndChecksItsLength() throws Exception {
        choose("en", "1", "INI", "0");
        JTextField field = Person.nameField();
        // With INI no suffix is added. Typing 250 letters triggers the length warning on the key
        // press, before any Save.
        type(field, "a".repeat(250));
        assertEquals(Person.text("FilePathLengthExceed", Locale.US), Person.answer(0));
        // The typed .txt is kept as the suffix, so the file is report.txt.
        Person.choose(dir.resolve("report.txt").toString());
        assertEquals("UTF-8,txt", heard(2));
        assertTrue(Files.exists(dir.resolve("report.txt")));
    }

    @Test
    void keyInTheNameFieldStripsInvalidCharactersAndRefreshesTheLockScreen() throws Exception {
        choose("en", "1", "TXT", "0");
        JTextField field = Person.nameField();
        type(field, "a*b|c");
        assertTrue(Person.answer(0).startsWith(Person.text("WrongInputChar", Locale.US)));
        // The field's text must be read on the event thread, hence onEdt inside await.
        Person.await(() -> Person.onEdt(() -> "abc".equals(field.getText())));
        Person.await(() -> page.eval("refreshed > 0"));
        Person.cancel();
    }

    @Test
    void keyInTheNameFieldStripsTheChooserOwnInvalidCharacters() throws Exception {
        // showSaveDialog blocks, so the chooser is started on the event thread without waiting.
        // '#' is passed as an extra invalid character.
        SwingUtilities.invokeLater(() -> new MyFileChooserPlatform(dir.toString(), "#").showSaveDialog(null));
        JTextField field = Person.nameField();
        type(field, "a#b");
        assertTrue(Person.answer(0).startsWith(Person.text("WrongInputChar", Locale.US)));
        Person.await(() -> Person.onEdt(() -> "ab".equals(field.getText())));
        Person.cancel();
    }
}
