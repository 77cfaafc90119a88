package com.beldatra.platform.util;

import browser.AppletPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The tests' page, and a person who answers the applets' dialogs: types into them and presses
 * their own buttons.
 */
final class Person {

    private Person() {
    }

    /** @return a new page holding the three applets, which records what they call back */
    static AppletPage page() throws Exception {
        return new AppletPage(Paths.get("src/test/resources/recording-page.js"));
    }

    /** @return the bundle's text, English or Chinese */
    static String text(String key, Locale locale) {
        return ResourceBundle.getBundle("com.beldatra.platform.util.resource.ResPlatform", locale,
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_CLASS))
            .getString(key);
    }

    /** @return the value, once it is neither null nor false; fails after 30 s */
    static <T> T await(Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(20)) {
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain");
            }
        }
    }

    /** @return the result of the work, done on the event thread */
    static <T> T onEdt(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    /** @return the components of that type in the tree, in depth-first order */
    static <T> List<T> all(Component comp, Class<T> type, List<T> found) {
        if (type.isInstance(comp)) {
            found.add(type.cast(comp));
        }
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                all(child, type, found);
            }
        }
        return found;
    }

    /** @return the component of that type in the dialog showing now, once one shows */
    static <T extends Component> T showing(Class<T> type) throws Exception {
        return await(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    List<T> found = all(window, type, new ArrayList<>());
                    if (!found.isEmpty()) {
                        return found.get(0);
                    }
                }
            }
            return null;
        }));
    }

    /** @return the file name field of the showing chooser */
    static JTextField nameField() throws Exception {
        return all(showing(JFileChooser.class), JTextField.class, new ArrayList<>()).get(0);
    }

    /** Types the name into the showing chooser and presses its Save or Open button. */
    static void choose(String name) throws Exception {
        JFileChooser chooser = showing(JFileChooser.class);
        onEdt(() -> {
            all(chooser, JTextField.class, new ArrayList<>()).get(0).setText(name);
            return null;
        });
        press(chooser, chooser.getUI().getApproveButtonText(chooser));
    }

    /** Presses the showing chooser's Cancel button. */
    static void cancel() throws Exception {
        JFileChooser chooser = showing(JFileChooser.class);
        press(chooser, UIManager.getString("FileChooser.cancelButtonText", chooser.getLocale()));
    }

    /** @return the message of the showing option pane, after pressing its button of that index */
    static String answer(int button) throws Exception {
        JOptionPane pane = showing(JOptionPane.class);
        return onEdt(() -> {
            all(pane, AbstractButton.class, new ArrayList<>()).get(button).doClick();
            return String.valueOf(pane.getMessage());
        });
    }

    private static void press(Container dialog, String label) throws Exception {
        onEdt(() -> {
            for (AbstractButton button : all(dialog, AbstractButton.class, new ArrayList<>())) {
                if (label.equals(button.getText())) {
                    button.doClick();
                    return null;
                }
            }
            throw new AssertionError("no button " + label);
        });
    }
}
