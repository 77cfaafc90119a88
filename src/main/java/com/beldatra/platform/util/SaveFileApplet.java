/*
 * Saves text records and CSV rows sent from the hosting web page to local files, and applies the
 * page's chosen encoding to each write. Most page callbacks hand a Runnable to
 * GuardThreadPlatform.addRun, a thread of which is started in init; each Runnable first asks the
 * page for the save encoding, then calls a writer. Text saving has two modes: mode "1" opens a
 * file in append mode, writes one record and closes it; mode "2" keeps one PrintWriter open across
 * calls and moves to a new temp-named sibling file once 10 MB is reached. MML and ASY saves share
 * osWriterMml, currentFile and fileSize, alarm saves use the static osWriterAlm, currentFileAlm
 * and fileSizeAlm, and history saves use only a local writer. CSV saving keeps one
 * FileOutputStream open, writes the header whenever it changes, and starts a numbered file every
 * 30000 rows; jsCallBack_isTaskClosed queues the matching close for each kind of writer.
 */
package com.beldatra.platform.util;

import com.beldatra.platform.util.resource.ResPlatformUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Web保存MML\告警\Asy.
 */
public class SaveFileApplet extends JApplet {

    private static final long serialVersionUID = 1L;
    /**
     * Module name passed to every DebugTracerPlatform.trace call in this class.
     */
    private static final String moduleName = "SaveFileApplet";

    /**
     * Appended after every record, and in continuous MML/ASY mode also substituted for each "\n"
     * inside the content.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Writer kept open between continuous-mode MML and ASY calls; null means the next continuous
     * call opens a file through createFile.
     */
    private transient PrintWriter osWriterMml;
    /**
     * Static, so it is shared by every instance of this class loaded by the same class loader;
     * closeFileStreamAlm is static so it can reach this field.
     */
    private static PrintWriter osWriterAlm;
    /**
     * File behind osWriterMml in continuous mode; null makes checkFileSize open the caller's path
     * as given.
     */
    private transient File currentFile;
    private static File currentFileAlm;
    // 最多存储数据最大值 10M
    private static int maxFileLength = 10485760;
    /**
     * Characters appended to currentFile since it was opened, not encoded bytes, so checkFileSize
     * also checks the on-disk length; reset to 0 by createFile.
     */
    private transient long fileSize = 0;
    private transient long fileSizeAlm = 0;
    /**
     * Path used when a caller passes an empty file name.
     */
    private String filename = "C:\\Web LMT\\output\\mml\\default.txt";
    private Boolean chkBoxState = Boolean.FALSE;

    //save csv
    private byte[] lastBinHead;
    /**
     * Encoded bytes of the latest CSV row, written by autoSaveMsg after any header.
     */
    private byte[] lastedBin;
    /**
     * Header text plus line separator that was last encoded; reset to "" whenever csvout is
     * closed, so the next row in a new file counts as a new header and writes it again.
     */
    private String lastColHead = "";
    private String lastedRpt = "";
    /**
     * True when the header bytes must be written before the next row; set both by a header change
     * and by checkFileNum at each file boundary.
     */
    private boolean isNewHead = true;
    /**
     * Open CSV output; null means the next saveCSVfile call creates, or truncates, the caller's
     * file.
     */
    private FileOutputStream csvout;
    /**
     * Rows per CSV file before checkFileNum moves to a numbered file.
     */
    private static final int MAX_CSV_ROWS = 30000;
    /**
     * Rows written since csvout was opened on the base name; it keeps counting across numbered
     * files and picks the file suffix.
     */
    private long fileRowNo = 0;
    /**
     * Base CSV name from which the numbered file names are derived.
     */
    private String autoSaveFile = "C:\\Web LMT\\output\\mml\\default.csv";

    /**
     * Id of the worker thread that last ran a CSV save; close type 3 compares it with its own
     * thread only to decide what to trace.
     */
    private long threadId = 0;
    /**
     * When true, the next queued CSV save closes csvout before writing, so that row starts a fresh
     * file.
     */
    private boolean closeStream = false;

    /**
     * Starts as the JVM default encoding and is replaced with the page's choice by setSaveEncode
     * before each queued write.
     */
    private String contentEncoding = System.getProperty("file.encoding");

    /**
     * Set after any CSV write or file-switch failure; while true, queued CSV saves return at once,
     * until close type 3 clears it.
     */
    private boolean fileWriteError = false;

    /**
     * 对applet 加载 线程进行启动
     */
    @Override
	public void init() {
        // Starts a GuardThreadPlatform thread; the save work in the callbacks below is handed to
        // GuardThreadPlatform.addRun.
        new Thread(new GuardThreadPlatform()).start();
    }

    public void setSaveEncode() {
        // Calls the page's getSaveEncoding function; an empty answer keeps the current encoding,
        // so a page answering "UTF-8" switches later writers to UTF-8 while "" leaves them as they
        // were.
        JSObject win = JSObject.getWindow(this);
        String encodeTemp = (String) win.call("getSaveEncoding");
        String encode = "".equals(encodeTemp) ? contentEncoding : encodeTemp;
        setContentEncoding(encode);
    }

    /**
      * 根据type判断保存类型
      */
    public void jsCallBack_isCreatedFile(
        String sType,
        String sFileNamePara,
        String sContentPara,
        String sModePara) {
        // A null or empty name falls back to the default path in filename.
        String sFileNameTemp =
            sFileNamePara != null && !sFileNamePara.equals("")
                ? sFileNamePara
                : filename;

        // Each type is tested on its own: "1" MML, "2" alarm, "3" ASY, "5" history; any other
        // value, including "4", writes nothing.
        if ("1".equals(sType)) {
            try {
                jsCallBack_isTaskCreated_MML(
                    sModePara,
                    sFileNameTemp,
                    sContentPara);
            } catch (InterruptedException e) {
                // An InterruptedException from queuing is only traced; the record is not saved and
                // the page is not told.
                DebugTracerPlatform.trace(
                    DebugTracerPlatform.EXCEPTION,
                    moduleName,
                    "jsCallBack_isTaskCreated_MML()",
                    "Can not run function: jsCallBack_isTaskCreated_MML-"
                        + "----"
                        + e.getMessage());
            }
        }
        if ("2".equals(sType)) {
            try {
                jsCallBack_isTaskCreated_ALM(
                    sModePara,
                    sFileNameTemp,
                    sContentPara);
            } catch (InterruptedException e) {
                DebugTracerPlatform.trace(
                    DebugTracerPlatform.EXCEPTION,
                    moduleName,
                    "jsCallBack_isTaskCreated_ALM()",
                    "Can not run function: jsCallBack_isTaskCreated_ALM-"
                        + "----"
                        + e.getMessage());
            }
        }
        if ("3".equals(sType)) {
            try {
                jsCallBack_isTaskCreated_ASY(
                    sModePara,
                    sFileNameTemp,
                    sContentPara);
            } catch (InterruptedException e) {
                DebugTracerPlatform.trace(
                    DebugTracerPlatform.EXCEPTION,
                    moduleName,
                    "jsCallBack_isTaskCreated_ASY()",
                    "Can not run function: jsCallBack_isTaskCreated_ASY-"
                        + "----"
                        + e.getMessage());
            }
        }
        if ("4".equals(sType)) {
            DebugTracerPlatform.trace(
                DebugTracerPlatform.DEBUG_TRACE,
                moduleName,
                "jsCallBack_isTaskCreated()",
                "-----type=4 is a empty function");
        }
        // History saving takes no mode: every type 5 record is opened, appended and closed on its
        // own.
        if ("5".equals(sType)) {
            try {
                jsCallBack_isTaskCreated_HIS(
                    sFileNameTemp,
                    sContentPara);
            } catch (InterruptedException e) {
                DebugTracerPlatform.trace(
                    DebugTracerPlatform.EXCEPTION,
                    moduleName,
                    "jsCallBack_isTaskCreated_HIS()",
                    "Can not run function: jsCallBack_isTaskCreated_HIS-"
                        + "----"
                        + e.getMessage());
            }
        }
    }

    public boolean jsCallBack_isTaskCreated_MML(
        final String sMode,
        final String sFileName,
        final String sContent)
        throws InterruptedException {
        // The write runs later inside the queued Runnable, so the true returned below only means
        // the job was handed over, not that the file was written.
        GuardThreadPlatform.addRun(new Runnable() {
            @Override
            public void run() {
                // The encoding is fetched when the job runs, so each record uses whatever the page
                // reports at that moment.
                setSaveEncode();  // self encode
                writeFile(sMode, sFileName, sContent);
            }
        });
        return true;
    }

    public boolean jsCallBack_isTaskCreated_ALM(
        final String sMode,
        final String sFileName,
        final String sContent)
        throws InterruptedException {
        GuardThreadPlatform.addRun(new Runnable() {
            @Override
            public void run() {
                setSaveEncode();  // self encode
                writeAlm(sMode, sFileName, sContent);
            }
        });
        return true;
    }

    /**
     * ASY saves go through the same writeFile path as MML, so continuous ASY and MML saves share
     * one writer and one size counter.
     */
    public boolean jsCallBack_isTaskCreated_ASY(
        final String sMode,
        final String sFileName,
        final String sContent)
        throws InterruptedException {
        GuardThreadPlatform.addRun(new Runnable() {
            @Override
            public void run() {
                setSaveEncode();  // self encode
                writeFile(sMode, sFileName, sContent);
            }
        });
        return true;
    }

    // save for history scene.
    public boolean jsCallBack_isTaskCreated_HIS(final String sFileName,
                                                final String sContent)
        throws InterruptedException {
        // Queues a one-shot append that shares no writer with the MML or alarm paths.
        GuardThreadPlatform.addRun(new Runnable() {
            @Override
            public void run() {
                setSaveEncode();  // self encode
                writeFileHisEvery(sFileName, sContent);
            }
        });
        return true;
    }

    /**
     * Opens the file in append mode so that repeated one-shot writes add to it. If the file cannot
     * be opened, an error dialog is shown and a console writer is returned, so the record goes to
     * standard output. If the encoding is unsupported, the stream is closed and getConsoleWriter
     * is tried with that same encoding, which then also fails and returns null; for example,
     * encoding "XYZ" ends with callers tracing "Fail to create OutputStreamWriter" and returning.
     */
    private OutputStreamWriter getFileWriter(File file) {
        FileOutputStream stream = null;
        OutputStreamWriter oWriter = null;
        try {
            stream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            popupMessageDialog(ResPlatformUtil.getString("FileWriteError"),
                               ResPlatformUtil.getString("SaveFileError"), 2);
            return getConsoleWriter();
        }

        try {
            oWriter =
                new OutputStreamWriter(stream, getContentEncoding());
            return oWriter;
        } catch (UnsupportedEncodingException ex) {
            try {
                stream.close();
            } catch (IOException ex2) {
                return getConsoleWriter();
            }
            return getConsoleWriter();
        }
    }

    private OutputStreamWriter getConsoleWriter() {

        // Returns null when the current encoding is not supported, which callers check for.
        OutputStreamWriter oWriter = null;
        try {
            oWriter =
                new OutputStreamWriter(
                    getConsoleStream(),
                    getContentEncoding());
        } catch (UnsupportedEncodingException ex) {
            return null;
        }

        return oWriter;
    }

    /**
     * Standard output for records whose file can't be opened; closing it leaves standard output
     * open.
     */
    private static OutputStream getConsoleStream() {
        return new FilterOutputStream(System.out) {
            @Override
            public void close() throws IOException {
                flush();
            }
        };
    }

    /**
     * Synchronized on this instance like the other writers, so queued jobs never write into one
     * another. A null record becomes a single space, so every call adds at least one line.
     */
    private  synchronized void writeFileHisEvery(String sFileName,String sContentPara) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(sContentPara != null ? sContentPara : " ");
        buffer.append(LINE_SEPARATOR);
        String sFilePathParaTemp = "".equals(sFileName) ? filename : sFileName;
        File currentFileHis = new File(sFilePathParaTemp);
        OutputStreamWriter oStreamWriter = getFileWriter(currentFileHis);

        if (null == oStreamWriter) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "writeFileHisEvery()",
                                      "Fail to create OutputStreamWriter: " +  sFileName);
            return;
        }

        // Auto-flush is on, but the explicit flush and checkError below are what report a failed
        // write.
        PrintWriter osWriterHis = new PrintWriter(oStreamWriter, true);

        osWriterHis.write(buffer.toString());
        osWriterHis.flush();
        // PrintWriter swallows IOExceptions; checkError flushes and reports any earlier failure,
        // which is shown as an error dialog instead of being thrown.
        if (osWriterHis.checkError()) {
            popupMessageDialog(ResPlatformUtil.getString("FileWriteError"),
                               ResPlatformUtil.getString("SaveFileError"), 2);
        }

        // On the console fallback this close only flushes, because getConsoleStream overrides
        // close.
        osWriterHis.close();
        osWriterHis = null;

        currentFileHis = null;
    }

    /**
     * Modes other than "1" and "2" are ignored.
     */
    public void writeAlm(String sMode, String sFileNamePara, String sContentPara) {
        if ("1".equals(sMode)) {
            writeFileAlmEvery(sFileNamePara, sContentPara);
        }

        if ("2".equals(sMode)) {
            writeFileAlmContinue(sFileNamePara, sContentPara);
        }
    }

    /**
     * Closes any open continuous alarm writer first, so a one-shot alarm save ends a running
     * continuous session.
     */
    private synchronized void writeFileAlmEvery(String sFileName, String sContentPara) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(sContentPara != null ? sContentPara : " ");
        buffer.append(LINE_SEPARATOR);
        closeFileStreamAlm();

        String sFilePathParaTemp =
            "".equals(sFileName) ? filename : sFileName;
        currentFileAlm = new File(sFilePathParaTemp);

        OutputStreamWriter oStreamWriter = getFileWriter(currentFileAlm);

        if (null == oStreamWriter) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "writeFileAlmEvery()",
                                      "Fail to create OutputStreamWriter: " +  sFileName);
            return;
        }

        osWriterAlm = new PrintWriter(oStreamWriter, true);

        osWriterAlm.write(buffer.toString());
        osWriterAlm.flush();
        if (osWriterAlm.checkError()) {
            popupMessageDialog(ResPlatformUtil.getString("FileWriteError"),
                               ResPlatformUtil.getString("SaveFileError"), 2);
        }

        osWriterAlm.close();
        osWriterAlm = null;
        // Clearing the file means the next continuous alarm call opens the caller's path again
        // instead of resuming the old one.
        currentFileAlm = null;
    }

    /**
     * checkFileSizeAlm opens or switches the file before anything is written, and the size is
     * counted before writing. Unlike the MML path, "\n" in the content is not converted.
     */
    private synchronized void writeFileAlmContinue(String sFileNamePara, String sContentPara) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(sContentPara != null ? sContentPara : " ");
        buffer.append(LINE_SEPARATOR);
        // The limit is checked against what was already written: with fileSizeAlm at 10485700, a
        // 100-character record is still written to the current file, making the count 10485800,
        // and only the next call switches files.
        checkFileSizeAlm(sFileNamePara);
        recordSizeAlm(buffer);

        osWriterAlm.write(buffer.toString());
        osWriterAlm.flush();
        if (osWriterAlm.checkError()) {
            popupMessageDialog(ResPlatformUtil.getString("FileWriteError"),
                               ResPlatformUtil.getString("SaveFileError"), 2);
        }
    }

    private void recordSizeAlm(StringBuffer buffer) {
        // Counts characters, not encoded bytes.
        fileSizeAlm += buffer.length();
    }

    private void checkFileSizeAlm(String sFileNamePara) {
        // With no current file, the caller's path is opened as given. With a file that exists on
        // disk and whose counted size or actual length has reached maxFileLength (10485760, that
        // is 10 × 1024 × 1024), a new sibling file is created. Otherwise the open writer is
        // reused.
        if (null == currentFileAlm) {
            createNewFileAlm(sFileNamePara, "1");

        } else if (  (null != currentFileAlm) && currentFileAlm.isFile()
                   && ( (fileSizeAlm >= maxFileLength)
                       || (currentFileAlm.length() >= maxFileLength))) {
            createNewFileAlm(sFileNamePara, "2");
        }
    }

    private void createNewFileAlm(String sFileNamePara, String saveType) {
        // Closes the old writer and resets the counter before choosing the next file.
        closeFileStreamAlm();
        fileSizeAlm = 0;

        if ("1".equals(saveType)) {
            currentFileAlm = new File(sFileNamePara);
        }
        if ("2".equals(saveType)) {
            File dirFile = new File(sFileNamePara);
            String filenameTemp = dirFile.getName();

            // Goes on only if the parent directory already exists or can be created.
            if (!(dirFile.getParentFile().mkdirs() || dirFile.getParentFile().isDirectory())) {
                return;
            }

            // Drops the last four characters, for example "alarm.txt" becomes "alarm".
            filenameTemp = filenameTemp.substring(0, filenameTemp.length() - 4);

            // File.createTempFile rejects prefixes shorter than three characters, so "ab.txt"
            // gives the prefix "ab_add_".
            if (filenameTemp.length() < 3) {
                filenameTemp = filenameTemp + "_add_";
            }
            try {
                // createTempFile creates a new file in the same directory whose name is the
                // prefix, a generated number and ".txt"; the createNewFile call after it finds
                // that file already present and returns false.
                currentFileAlm = File.createTempFile(filenameTemp,
                    ".txt", dirFile.getParentFile());
                currentFileAlm.createNewFile();
            } catch (IOException e) {
                DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                          moduleName,
                                          "writeFileAlmEvery()",
                                          "Fail to create File: " + sFileNamePara);
                return;
            }
        }
        // getFileWriter may hand back a console writer, in which case continuous alarm records go
        // to standard output until the next switch.
        OutputStreamWriter oStreamWriter = getFileWriter(currentFileAlm);

        if (null == oStreamWriter) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "writeFileAlmEvery()",
                                      "Fail to create OutputStreamWriter: " +  sFileNamePara);
            return;
        }

        osWriterAlm = new PrintWriter(oStreamWriter, true);

    }

    /**
     * Same dispatch as writeAlm, but with the MML writer state.
     */
    public void writeFile(String sMode, String sFileNamePara, String sContentPara) {
        if ("1".equals(sMode)) {
            writeFileEvery(sFileNamePara, sContentPara);
        }
        if ("2".equals(sMode)) {
            writeFileContinue(sFileNamePara, sContentPara);
        }
    }

    /**
     * Closes any continuous MML/ASY writer first, so a one-shot save ends that session and the
     * next continuous call reopens the caller's path.
     */
    private synchronized void writeFileEvery(String sFileName, String sContentPara) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(sContentPara != null ? sContentPara : " ");
        buffer.append(LINE_SEPARATOR);

        String sFilePathParaTemp =
            "".equals(sFileName) ? filename : sFileName;
        closeFileStream();
        currentFile = new File(sFilePathParaTemp);

        OutputStreamWriter oStreamWriter = getFileWriter(currentFile);
        if (null == oStreamWriter) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "writeFileEvery()",
                                      "Fail to create OutputStreamWriter: " + sFileName);
            return;
        }
        osWriterMml = new PrintWriter(oStreamWriter, true);

        osWriterMml.write(buffer.toString());
        osWriterMml.flush();
        if (osWriterMml.checkError()) {
            popupMessageDialog(ResPlatformUtil.getString("FileWriteError"),
                               ResPlatformUtil.getString("SaveFileError"), 2);
        }

        osWriterMml.close();
        osWriterMml = null;
        currentFile = null;
    }

    /**
     * Converts each "\n" to the platform separator, so on Windows "a\nb" is written as "a\r\nb",
     * and then opens or switches the file before the write, as in the alarm path.
     */
    private synchronized void writeFileContinue(String sFileNamePara, String sContentPara) {
        String content = sContentPara != null
            ? sContentPara.replaceAll("\n", LINE_SEPARATOR) : null;

        StringBuffer buffer = new StringBuffer();
        buffer.append(content != null ? content : " ");
        buffer.append(LINE_SEPARATOR);
        // The limit is checked before counting this record, so the file that crosses 10 MB takes
        // this whole record and the next call switches files.
        checkFileSize(sFileNamePara);
        recordSize(buffer);

        osWriterMml.write(buffer.toString());
        osWriterMml.flush();
        if (osWriterMml.checkError()) {
            popupMessageDialog(ResPlatformUtil.getString("FileWriteError"),
                               ResPlatformUtil.getString("SaveFileError"), 2);
        }
    }

    /**
     * Runs on the caller's thread and queues the close, so any saves queued earlier are handled
     * first. Type "1" closes the shared MML/ASY writer, type "2" the alarm writer, and type "3"
     * the CSV stream. Returns true without waiting.
     */
    public boolean jsCallBack_isTaskClosed(final String sType) {
        // Cancels any pending request to close the CSV stream before the next row.
        setCloseStream(false);
        if ("1".equals(sType)) {
            GuardThreadPlatform.addRun(new Runnable() {
                @Override
                public void run() {
                    if (null != osWriterMml) {
                        osWriterMml.flush();
                        osWriterMml.close();
                        osWriterMml = null;
                    }
                    // Clearing the file makes the next continuous save open the caller's path
                    // afresh.
                    currentFile = null;
                }
            });
        }
        if ("2".equals(sType)) {
            GuardThreadPlatform.addRun(new Runnable() {
                @Override
                public void run() {
                    if (null != osWriterAlm) {
                        osWriterAlm.flush();
                        osWriterAlm.close();
                        osWriterAlm = null;
                    }
                    currentFileAlm = null;
                }
            });
        }

        if ("3".equals(sType)) {
            GuardThreadPlatform.addRun(new Runnable() {
                @Override
                public void run() {
                    // Clears the CSV error flag so that a later CSV session can write again.
                    fileWriteError = false;
                    // Both branches end with csvout null and lastColHead empty; the first also
                    // traces that the closing thread is not the one that last saved a row.
                    if (getThreadId() != Thread.currentThread().getId()) {
                        DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                                  moduleName,
                                                  "jsCallBack_isTaskClosed()",
                                                  " thread is different , now to close the stream  ----"
                                                      + Thread.currentThread().
                                                      getName());
                         try {
                             if (null != csvout) {
                                 csvout.close();
                             }
                         } catch (IOException e) {
                             DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                 moduleName,
                                 "jsCallBack_isTaskClosed()",
                                 "close stream error. IOException  ----" + e.getMessage());
                         } finally {
                             csvout = null;
                             lastColHead = "";
                         }

                    } else {

                        if (null != csvout) {
                            try {

                                csvout.close();
                            } catch (IOException e) {
                                DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                    moduleName,
                                    "addRun()",
                                    "Can not close csvout: -----" + e.getMessage());
                                csvout = null;
                            }
                        }

                        csvout = null;
                        lastColHead = "";
                    }
                }
            });
        }

        return true;
    }

    private void recordSize(StringBuffer buffer) {
        // Counts characters, not encoded bytes.
        fileSize += buffer.length();
    }

    private void checkFileSize(String sFileNamePara) {
        // Same decision as checkFileSizeAlm: open the caller's path when no file is current,
        // otherwise switch to a new sibling once the counted size or the on-disk length reaches
        // maxFileLength.
        if (null == currentFile) {
            createFile(sFileNamePara, "1");

        } else if (  (null != currentFile) && currentFile.isFile()
                   && ( (fileSize >= maxFileLength) ||
                       (currentFile.length() >= maxFileLength))) {
            createFile(sFileNamePara, "2");
        }
    }

    /**
     * Closes the old writer and resets the counter, then picks the target file: the caller's path
     * for type "1", or a temp-named sibling for type "2". It opens the target in append mode. If
     * the file cannot be opened, it creates the parent directories and retries once; when that
     * does not succeed, it writes records to standard output through a console writer and shows an
     * error dialog.
     */
    private void createFile(String sFileNamePara, String saveType) {
        closeFileStream();
        fileSize = 0;
        if ("1".equals(saveType)) {
            currentFile = new File(sFileNamePara);
        }
        if ("2".equals(saveType)) {
            File dirFile = new File(sFileNamePara);
            String filenameTemp = dirFile.getName();

            if (dirFile.getParentFile().mkdirs() || dirFile.getParentFile().isDirectory()) {
                // Drops the last four characters of the name, for example "mml.txt" becomes "mml";
                // a prefix shorter than three characters gets "_add_" because createTempFile needs
                // at least three.
                filenameTemp = filenameTemp.substring(0,
                    filenameTemp.length() - 4);

                if (filenameTemp.length() < 3) {
                    filenameTemp = filenameTemp + "_add_";
                }
                try {
                    currentFile = File.createTempFile(filenameTemp,
                        ".txt",
                        dirFile.getParentFile());
                    currentFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                          moduleName,
                                          "createFile()",
                                          "mkdirs file: -----" +
                                          dirFile.getParent() +
                                          "failed.");
            }
        }

        FileOutputStream stream = null;
        try {

            // Append mode, so reopening an existing path adds to it.
            stream = new FileOutputStream(currentFile, true);

            try {
                osWriterMml = new PrintWriter(new OutputStreamWriter(stream,
                    getContentEncoding()), true);

            } catch (UnsupportedEncodingException e) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    return;
                }
                DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                          moduleName,
                                          "createFile()",
                                          " UnsupportedEncodingException.  -----" +
                                          e.getMessage());
                return;
            }
        } catch (FileNotFoundException e) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "createFile()",
                                      sFileNamePara + " not found. " +
                                      " -----" + e.getMessage());

            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "createFile()",
                                      "create directory \"" +
                                      currentFile.getParent() +
                                      "\" for the file -----" + sFileNamePara);

            // mkdirs returns true only when it created the directories; when they already existed
            // or could not be made, control falls to the console fallback below.
            if (currentFile.getParentFile().mkdirs()) {
                try {
                    currentFile.createNewFile();
                    stream = new FileOutputStream(currentFile, true);
                    osWriterMml = new PrintWriter(new OutputStreamWriter(stream,
                        getContentEncoding()), true);

                    return;
                } catch (IOException e1) {
                    DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                              moduleName,
                                              "createFile()",
                                              " create new file -----" +
                                              sFileNamePara + " failed, " +
                                              "print records on the console");
                    try {
                        if (null != stream) {
                            stream.close();
                        }
                    }
                    catch (IOException ex) {
                        DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                            moduleName,
                            "createFile()",
                            " IOException.  -----" + ex.getMessage());
                    }

                    try {
                        // The new file could not be created, so records go to standard output
                        // through a stream whose close only flushes.
                        osWriterMml = new PrintWriter(new
                            OutputStreamWriter(getConsoleStream(),
                                               getContentEncoding()), true);
                        popupMessageDialog(ResPlatformUtil.getString("FileWriteError"),
                                           ResPlatformUtil.getString("SaveFileError"), 2);
                        return;

                    } catch (UnsupportedEncodingException e2) {
                        DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                            moduleName,
                            "createFile()",
                            " UnsupportedEncodingException.  -----" +
                            e2.getMessage());
                        return;
                    }
                }
            }

            // Reached when the directories were not created; records go to standard output from
            // here on.
            try {
                osWriterMml = new PrintWriter(new OutputStreamWriter(getConsoleStream(),
                    getContentEncoding()), true);
                popupMessageDialog(ResPlatformUtil.getString("FileWriteError"),
                                   ResPlatformUtil.getString("SaveFileError"), 2);
            } catch (UnsupportedEncodingException e1) {
                DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                          moduleName,
                                          "createFile()",
                                          " UnsupportedEncodingException.  -----" +
                                          e1.getMessage());
            }

            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "createFile()",
                                      " make directory for the file -----" +
                                      sFileNamePara + " failed, " +
                                      "print records on the console");
        }
    }

    private void closeFileStream() {
        // PrintWriter.close also closes the underlying file stream.
        if (null != osWriterMml) {
            osWriterMml.flush();
            osWriterMml.close();
            osWriterMml = null;
        }
    }

    private static void closeFileStreamAlm() {
        if (null != osWriterAlm) {
            osWriterAlm.flush();
            osWriterAlm.close();
            osWriterAlm = null;
        }
    }

    public void setChkBoxState(Boolean chkBoxState) {
        this.chkBoxState = chkBoxState;
    }

    public Boolean getChkBoxState() {
        return chkBoxState;
    }

    /**
     * 调用页面里的方法
     */
    public Object callJS(String command, Object[] args) {
        // Result stays null when there is no window object or the page call throws a JSException,
        // which is traced.
        Object result = null;
        try {
            JSObject jso = JSObject.getWindow(this);
            if (null != jso) {
                result = jso.call(command, args);
            }
        } catch (JSException e) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "callJS()",
                                      "-----" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queues one CSV row. The job skips everything after a failure, records its thread id, closes
     * csvout first when setCloseStream(true) was called, refreshes the encoding, and then writes
     * the row.
     */
    public void jsCallBack_saveCSVfile(final String sHead, final String sRow,
                                       final String sFilename) throws
        InterruptedException {
        GuardThreadPlatform.addRun(new Runnable() {
            @Override
            public void run() {
                // Stays set after a failure until close type 3 clears it, so later rows are
                // dropped instead of raising a dialog for each one.
                if (false != fileWriteError) {
                    return;
                }
                setThreadId(Thread.currentThread().getId());
                // Closing here and resetting the header makes saveCSVfile create the file again,
                // truncating it, with the header on top.
                if (true == isCloseStream()) {
                    try {
                        if (null != csvout) {
                            csvout.close();
                        }
                    } catch (IOException e) {
                        DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                            moduleName,
                            "jsCallBack_saveCSVfile()",
                            "close stream error. IOException  ----" + e.getMessage());
                    }
                    csvout = null;
                    lastColHead = "";
                }
              setSaveEncode();  // self encode
                saveCSVfile(sHead, sRow, sFilename);
            }
        });
    }

    public void saveCSVfile(String sHeadPara, String sReportPara,
                            String sFileNamePara) {
        // The header and the row are each given a trailing line separator; the header is
        // re-encoded only when its text differs from the last one.
        String newColHead = sHeadPara + LINE_SEPARATOR;
        lastedRpt = sReportPara + LINE_SEPARATOR;
        //为显示标题
        isNewHead = !lastColHead.equals(newColHead);
        // A changed header is written before this row even in the middle of a file.
        if (true == isNewHead) {
            lastColHead = newColHead;
            try {
                // On a default locale whose language is "zh", CSV text is encoded as GB2312
                // whatever encoding the page chose; otherwise the page encoding is used.
                if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()))
                    lastBinHead = lastColHead.getBytes("GB2312");
                else
                  lastBinHead = lastColHead.getBytes(getContentEncoding());
            } catch (UnsupportedEncodingException e) {
                DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                          moduleName,
                                          "saveCSVfile()",
                                          " UnsupportedEncodingException-1." +
                                          "  -----" +
                                          e.getMessage());
            }
        }

        try {
          if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()))
              lastedBin = lastedRpt.getBytes("GB2312");
          else
            lastedBin = lastedRpt.getBytes(getContentEncoding());
        } catch (UnsupportedEncodingException e) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "saveCSVfile()",
                                      " UnsupportedEncodingException-2." +
                                      "  -----" +
                                      e.getMessage());
        }

        try {
            // Opens without append, so an existing file is overwritten. This happens only when no
            // stream is open, and it restarts the row count and records the base name for numbered
            // files.
            if (null == csvout) {
                csvout = new FileOutputStream(sFileNamePara);
                autoSaveFile = sFileNamePara;
                fileRowNo = 0;
            }

        } catch (FileNotFoundException e) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "saveCSVfile()",
                                      "Can not create file: " + sFileNamePara +
                                      "-----" + e.getMessage());
          popupMessageDialog(
              ResPlatformUtil.getString("FileWriteError"),
              ResPlatformUtil.getString("SaveFileError"), 2);
            return;
        }
        // Writes the header if needed and then the row, moving to a numbered file every
        // MAX_CSV_ROWS rows.
        autoSaveMsg(MAX_CSV_ROWS);
    }

    /**
     * 判断是否需要换文件写
     * @param maxRows
     * 根据fileRowNo(要写的文件序号计算起始序号)
     */
    private void checkFileNum(int maxRows) {
        // With maxRows 30000: row 1 gives fileNo 0 and remainder 0, so the header is flagged but
        // the base file is kept; row 30001 gives fileNo 1 and remainder 0, so "report.csv" is
        // closed and "report_1.csv" is opened; row 60001 opens "report_2.csv". Any other row
        // changes nothing.
        fileRowNo++;
        int fileNo = (int) ( (fileRowNo - 1) / maxRows);
        if (fileNo >= 0 && (fileRowNo - 1) % maxRows == 0) {
            try {
                if (fileNo > 0) {
                    // The number goes before the last dot, so "out.v2.csv" becomes "out.v2_1.csv".
                    int index = autoSaveFile.lastIndexOf(".");
                    String newFileName = autoSaveFile.substring(0, index) +
                        "_" +
                        fileNo +
                        autoSaveFile.substring(index, autoSaveFile.length());
                    csvout.close();
                    csvout = new FileOutputStream(newFileName);
                }
                // Each file, the first and every numbered one, starts with the header.
                isNewHead = true;
            } catch (IOException e) {
                DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                    moduleName,
                    "checkFileNum()",
                    "can not create new output steam-----" + e.getMessage());
                // Stops later queued rows until close type 3 resets the flag.
                fileWriteError = true;
              popupMessageDialog(
                  ResPlatformUtil.getString("FileWriteError"),
                  ResPlatformUtil.getString("SaveFileError"), 2);
            }
        }
    }

    /**
     * The header must be written before the row; if the header write fails, the row is not
     * attempted. Any write failure sets fileWriteError and shows one dialog.
     */
    private void autoSaveMsg(int maxRows) {
      //为自动保存的场景
        checkFileNum(maxRows);
        if (true == isNewHead) {
            try {
                csvout.write(lastBinHead);

                isNewHead = false;
            } catch (IOException e) {
                DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                          moduleName,
                                          "autoSaveMsg()",
                                          "can not write lastBinHead ----" +
                                          e.getMessage());
                fileWriteError = true;
              popupMessageDialog(
                  ResPlatformUtil.getString("FileWriteError"),
                  ResPlatformUtil.getString("SaveFileError"), 2);
                return;
            }
        }
        try {
            // lastedBin holds the row encoded by saveCSVfile for this same call.
            csvout.write(lastedBin);

        } catch (IOException e) {
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
                                      moduleName,
                                      "autoSaveMsg()",
                                      "can not write lastedBin----" +
                                      e.getMessage());
            fileWriteError = true;
          popupMessageDialog(
              ResPlatformUtil.getString("FileWriteError"),
              ResPlatformUtil.getString("SaveFileError"), 2);
            return;
        }

    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getThreadId() {
        return threadId;
    }

  /**
   * Type 2 shows an error dialog with a title; any other type shows a plain message. invokeLater
   * runs the dialog on the Swing event thread and does not wait for it, so the save job carries
   * on.
   */
  private void popupMessageDialog(final String message,
    final String title,
    final int type) {
    Runnable doSwingWork = new Runnable() {
      @Override
      public void run() {
        if (1 == type)
          JOptionPane.showMessageDialog(null, message);
        else if (2 == type)
          JOptionPane.showMessageDialog(null, message, title,
                                        JOptionPane.ERROR_MESSAGE);
        else
          JOptionPane.showMessageDialog(null, message);
      }
    };
    SwingUtilities.invokeLater(doSwingWork);
  }

    /**
     * Set true to make the next queued CSV save close the current stream first;
     * jsCallBack_isTaskClosed sets it back to false.
     */
    public void setCloseStream(boolean closeStream) {
        this.closeStream = closeStream;
    }

    public boolean isCloseStream() {
        return closeStream;
    }


}
