package com.beldatra.platform.util;

import com.beldatra.platform.util.resource.ResPlatformUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import sun.awt.AppContext;

/**
 * Open a file for multiple plug-in instance, limited .ini or .txt file only.
 * <P>
 * File Name                 OpenFileApplet.java
 * </P><P>
 * Class Name                com.beldatra.platform.util.OpenFileApplet
 * </P>
 */
public class OpenFileApplet extends JApplet {
    
    /**
     * Version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The module name for trace log.
     */
    private static final String moduleName = "OpenFileApplet";

    /**
     * The currently open file path string.
     */
    private String filePath = null;

    
    /**
     * Max file size allowed to read in bytes, 500 KB.
     */
    private static final int FILE_SIZE_LIMIT = 500 * 1024;

    
    /**
     * Esemble init() method as JApplet.
     */
    public void init() {        
        // Every init starts a guard thread; only one at a time serves the task queue.
        new Thread(new GuardThreadPlatform()).start();

        // ask the page to move the focus
        JSObject win = JSObject.getWindow(this);
        // The page must define a global setIEfocus function.
        win.call("setIEfocus");
    }

    
    /**
     * Open file method that allow JavaScript to call, 
     * guarantee the UI is running at unique thread.
     */
    public void jsCallBackOpenFileTask() {
        // queue the task on the guard thread,
        // but show the UI component in the event dispatch thread
        GuardThreadPlatform.addRun(new Runnable() {
            public void run() {
                // readFile shows Swing dialogs, so it must run on the event dispatch thread. Off
                // that thread it is posted with invokeLater and this task returns before the file
                // is read.
                if (SwingUtilities.isEventDispatchThread()) {
                    readFile();
                } else {
                    Runnable doSwingWork = new Runnable() {
                        public void run() {
                            readFile();
                        }
                    };
                    SwingUtilities.invokeLater(doSwingWork);
                }
            }
        });
    }

    /**
     * Show the file choose dialog.
     * 
     * @return The selected file object.
     */
    private File selectFile() {
        File file = null;

        // Opens at the last chosen directory. On the first use filePath is null and the chooser
        // uses its default directory.
        final MyFileChooserPlatform fileChooser = new MyFileChooserPlatform(getFilePath(), null);
        fileChooser.setOpaque(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        // Without the accept-all filter the active filter is always a ProgressFileFilterPlatform.
        fileChooser.setAcceptAllFileFilterUsed(false);

        // first : ini file
        ProgressFileFilterPlatform iniFilter = new ProgressFileFilterPlatform("ini", "ini files(.ini)");
        fileChooser.addChoosableFileFilter(iniFilter);

        // second : txt file
        ProgressFileFilterPlatform txtFilter = new ProgressFileFilterPlatform("txt", "text files(.txt)");
        fileChooser.addChoosableFileFilter(txtFilter);

        int state = fileChooser.showOpenDialog(this);
        if (state == JFileChooser.CANCEL_OPTION) {
            return file;
        }
            
        file = fileChooser.getSelectedFile();
        // Remembers the directory so the next open starts there.
        setFilePath(file.getParent());

        // The size is in bytes: 500 * 1024 = 512000.
        if (file.length() > FILE_SIZE_LIMIT) {
            JOptionPane.showMessageDialog(null, ResPlatformUtil.getString("FileExceedError"));
            // Dropping the cached bundle makes the next message load under the current default
            // locale.
            ResPlatformUtil.release();
            return null;
        }
            
        return file;
    }
    
    /**
     * Read txt or ini file for open file method.
     */
    private void readFile() {
        // Must come before any dialog or message, so the bundle and the chooser use the page's
        // language.
        ResPlatformUtil.release();
        setJreLanguage();
        
        BufferedReader reader;
        StringBuffer fileContent = new StringBuffer();
        reader = null;
        
        try { 
            // select the file
            File file = selectFile();
            if (file == null) {
                return;
            }

            // read with the platform default encoding
            reader = new BufferedReader(new FileReader(file));
            int intC;
            while ((intC = reader.read()) != -1) {
                char c = (char)intC;
                // The check runs before each append, so up to 512001 characters are kept before
                // the limit trips. It counts characters, not bytes.
                if (fileContent.length() > FILE_SIZE_LIMIT) {
                    throw new IOException("Input too long.");
                }
                fileContent.append(c);
            }
        } catch (FileNotFoundException ex) {
            // input directory or disk is not exist
            JOptionPane.showMessageDialog(null, 
                    ResPlatformUtil.getString("CannotAccessDirectory"));
            ResPlatformUtil.release();
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, moduleName, "readFile()",
                    "file not found exception, " + ex.getMessage());
            return;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ResPlatformUtil.getString("ReadFileError"));
            ResPlatformUtil.release();
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, moduleName, "readFile()",
                    "read file IOException : " + ex.getMessage());
            return;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, moduleName,
                            "readFile()", "close file IOException : " + ex.getMessage());
                }
            }
        }

        // pass content to javascript method to show the content
        this.evalJS("javaCallBack_OpenFile(\"" + escape(fileContent.toString()) + "\")");
    }

    /**
     * For different end user may using different language, and the prerequisite of locale support
     * by java.util.ResourceBundle is that the java.util.Locale.getDefault() is set correctly, 
     * so here the locale is set to the language the page reports.
     */
    private void setJreLanguage() {
        DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, moduleName, "setJreLanguage()", 
                "before setJreLanguage: " + Locale.getDefault());
        
        JSObject win = JSObject.getWindow(this);
        String lang = (String) win.call("getLanguage");
        
        Locale newLocale;
        // Only "cn", in any case, selects Chinese. Any other value, including null, selects US
        // English.
        if ("cn".equalsIgnoreCase(lang)) {
            newLocale = Locale.CHINA;
        } else {
            newLocale = Locale.US;
        }
        
        if (!newLocale.equals(Locale.getDefault())) {
            DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, moduleName, "setJreLanguage()",
                    "newLocale is not equals locale.getdefault " + Locale.getDefault());
            Locale.setDefault(newLocale);
            // Swing components created after this, such as the file chooser, take this locale as
            // their default.
            AppContext.getAppContext().put("JComponent.defaultLocale", newLocale);
        }
        
        DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, moduleName, "setJreLanguage()",
                "after setJreLanguage: " + Locale.getDefault());
    }
    
    
    /**
     * Callback JavaScript global function.
     * 
     * @param command javascript call back
     * @return The result string of the call back.
     */
    public String evalJS(String command) {
        // Returns "" when there is no window or when eval fails. A non-string result fails the
        // cast and also lands in the catch.
        String result = "";
        try {
            JSObject jsObj = JSObject.getWindow(this);
            if (jsObj != null) {
                result = (String) jsObj.eval(command);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, ResPlatformUtil.getString("JavaCallJsError"));
            ResPlatformUtil.release();
            DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, moduleName, "evalJS()", "-----" + e.getMessage());
        }
        return result;
    }

    /**
     * Encodes a string like the JavaScript escape() function:
     * every character that is not a letter or digit is written as
     * %XX, or %uXXXX above 0xFF.
     *  
     * @param src The source string.
     * @return The encoded string.
     */
    public static String escape(String src) {
        int i = 0;
        char j = '0';
        StringBuffer tmp = new StringBuffer();
        // Six characters per input character covers the longest form, %uXXXX.
        tmp.ensureCapacity(src.length() * 6);
        int length = src.length();
        for (i = 0; i < length; i++) {
            j = src.charAt(i);
            // Non-ASCII letters and digits also pass unchanged. Examples: space gives %20, newline
            // gives %0a, and 中 (0x4E2D) gives %u4e2d.
            if (Character.isDigit(j) || Character.isLowerCase(j)
                    || Character.isUpperCase(j)) {
                tmp.append(j);
            } else if (j < 256) {
                tmp.append("%");
                if (j < 16) {
                    tmp.append("0");
                }
                tmp.append(Integer.toString(j, 16));
            } else {
                tmp.append("%u");
                if (j < 0x1000) {
                    tmp.append("0");
                }
                tmp.append(Integer.toString(j, 16));
            }
        }
        return tmp.toString();
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * @return the filePath
     */
    public String getFilePath() {
        return filePath;
    }

}
