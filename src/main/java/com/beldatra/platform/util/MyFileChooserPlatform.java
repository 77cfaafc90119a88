package com.beldatra.platform.util;

import com.beldatra.platform.util.resource.ResPlatformUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A common File Chooser object.
 * <P>
 * File Name                 MyFileChooserPlatform.java
 * </P><P>
 * Class Name                com.beldatra.platform.util.MyFileChooserPlatform
 * </P>
 */
public class MyFileChooserPlatform extends JFileChooser {

    /**
     * the serial version UID.
     */
    private static final long serialVersionUID = -1598585464207008901L;

    /**
     * define invalid the file Name character.
     */
    private String invalidChs = "/*?\"<>|";

    /**
     * Limit on the whole path: parent directory, one separator, the typed name and the filter
     * suffix. removeInvalid checks it on every key event.
     */
    private static final int MAX_PATH_LEN = 255;

    /**
     * construct a MyFileChooserPlatform with a select filePath and invalid input String.
     * @param path The initial directory filePath.
     * @param invalid invalid string.
     */
    public MyFileChooserPlatform(String path, String invalid){
        // A null invalid string keeps the default set in invalidChs.
        super(path);
        if (invalid != null) {
            invalidChs = invalid;
        }
        // Runs after super so the chooser's child components already exist to be searched.
        initInvalidChar();
    }

    /**
     * construct a MyFileChooserPlatform with a select filePath.
     * @param defaultSelectFilePath The initial directory filePath
     */
    public MyFileChooserPlatform(File defaultSelectFilePath){
        super(defaultSelectFilePath);
        initInvalidChar();
    }

    /**
     * construct a MyFileChooserPlatform with a select filePath.
     * @param defaultSelectFilePath The initial directory filePath
     */
    public MyFileChooserPlatform(String defaultSelectFilePath){
        super(defaultSelectFilePath);
        initInvalidChar();
    }

    private JTextField input;
    /**
     * Initialize invalid character.
     */
    private void initInvalidChar() {
        // The first JTextField in depth-first order is taken as the file name field. If none is
        // found, no key check is installed.
        input = getTextField(this);
        if (input != null) {
            // Checks on both press and release, so each key stroke is checked twice.
            input.addKeyListener(new KeyAdapter () { 
                public void keyReleased(KeyEvent e) { 
                    removeInvalid(e);
                }

                @Override
                public void keyPressed(KeyEvent e) {
                    removeInvalid(e);
                    
                }
            });
        }

        // The counter buttonCount starts at 0 and this is its only caller per instance, so exactly
        // the second JButton in depth-first order gets the home tooltip.
        setHomeToolTip(this);
    }

    /**
     * Remove invalid File Name chars or limit total length else.
     * @param e The key event from the file name text field.
     */
    private void removeInvalid(KeyEvent e) { 
        String text = input.getText();
        if (validateFileName(text)) {
            String parentPath = super.getCurrentDirectory().getAbsolutePath();
            String filePath = parentPath + "\\" + input.getText();
            // The suffix of a ProgressFileFilterPlatform, none for the accept-all filter. It is
            // compared against the lower-cased path, so it is added only when missing.
            String fileSuffix = ProgressFileFilterPlatform.dottedSuffix(super.getFileFilter());
            if (!filePath.toLowerCase().endsWith(fileSuffix)) {
                filePath += fileSuffix;
            }
            // Example: with parent "C:\data" (7 chars) and suffix ".ini", a typed name may hold at
            // most 255 - 7 - 1 - 4 = 243 characters.
            if (filePath != null && filePath.length() > MAX_PATH_LEN) {
                JOptionPane.showMessageDialog(this, 
                        ResPlatformUtil.getString("FilePathLengthExceed"));
                // Keeps the typed part from just after the separator up to index 251. That leaves
                // 4 characters for a suffix such as ".ini", so the full path is 255.
                input.setText(filePath.substring(parentPath.length() + 1, 251));
            }
        } else {
            JOptionPane.showMessageDialog(this, ResPlatformUtil.getString("WrongInputChar") + " / * ? \" < > |");
            // Strips the characters of invalidChs.
            input.setText(text.replaceAll("[" + Pattern.quote(invalidChs) + "]", ""));
        }
    }

    /**
     * validate Strings for invalid characters.
     * @param name the name to be validated
     * @return true if no invalid characters, false else
     */
    private boolean validateFileName(String name) {
        // An empty name has no characters to reject and counts as valid.
        for (int i = 0; i < name.length(); i ++) {
            if (invalidChs.indexOf(name.charAt(i)) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * get the text field in this component.
     * @param comp The component
     * @return The text field
     */
    private JTextField getTextField(Component comp) {
        // Depth-first search that returns the first match. Returns null if the tree has no text
        // field.
        if (comp instanceof JTextField) {
            return (JTextField) comp;
        } else if (comp instanceof Container) {
            Container cont = (Container) comp;
            for (int i = 0; i < cont.getComponentCount(); i ++) {
                JTextField field = getTextField(cont.getComponent(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }
    int buttonCount = 0;
    /**
     * Walk the components and set the home tool tip on the second button found.
     * @param comp The component
     */
    private void setHomeToolTip(Component comp) {
        if (comp instanceof JButton) {
            buttonCount++;
            JButton btn = (JButton) comp;
            if (buttonCount == 2) {
                btn.setToolTipText(ResPlatformUtil.getString("Filter.Home"));
            }
        } else if (comp instanceof Container) {
            Container cont = (Container) comp;
            int compCount = cont.getComponentCount();
            for (int i = 0; i < compCount; i ++) {
                setHomeToolTip(cont.getComponent(i));
            }
        }
    }

    /** (non-Javadoc)
     * @see javax.swing.JFileChooser#createDialog(java.awt.Component)
     * Display the File Chooser ALWAYS in the center of screen
     * regardless of the location of the parent panel.</br> 
     */
    protected JDialog createDialog(Component parent) throws HeadlessException {
               JDialog dialog = super.createDialog(parent);
               Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
               Dimension frameSize = dialog.getPreferredSize();
               // Example: a 1920x1080 screen and a 600x400 dialog give a location of (660, 340).
               dialog.setLocation((screenSize.width - frameSize.width)/2,(screenSize.height - frameSize.height)/2);
               return dialog;
           }

}
