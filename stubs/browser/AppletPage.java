/*
 * Stands in for the browser and its Java Plug-in: no browser plug-in runs here. A page whose
 * JavaScript really runs (in Nashorn) and that loads the applets that its script names, as a
 * page's applet tags had the plug-in do.
 */
package browser;

import java.applet.Applet;
import java.awt.FlowLayout;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.swing.JFrame;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * A page and its window. The page script names its applets in a global object, name to class,
 * for example {@code var applets = { saveFile: "com.beldatra.platform.util.SaveFileApplet" }};
 * the page creates each, lets the script see it under its name, holds it, and calls init() then
 * start(); then the script's onload(), when it has one. Calls into the page run one at a time.
 */
public class AppletPage extends JSObject {

    /** The page's JavaScript. */
    private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

    /**
     * Loads the page and its applets.
     * @param script the path of the page script
     * @throws Exception when the script can't be read or run, or an applet can't be created
     */
    public AppletPage(Path script) throws Exception {
        JFrame frame = new JFrame(script.getFileName().toString());
        frame.getContentPane().setLayout(new FlowLayout());
        synchronized (this) {
            engine.eval(new String(Files.readAllBytes(script), "UTF-8"));
            Object applets = engine.get("applets");
            if (applets instanceof Map) {
                for (Map.Entry<?, ?> tag : ((Map<?, ?>) applets).entrySet()) {
                    Applet applet = (Applet) Class.forName(String.valueOf(tag.getValue()))
                        .getDeclaredConstructor().newInstance();
                    hold(applet, this);
                    engine.put(String.valueOf(tag.getKey()), applet);
                    frame.getContentPane().add(applet);
                    applet.init();
                    applet.start();
                }
            }
            frame.setSize(400, 100);
            frame.setVisible(true);
            if (engine.get("onload") != null) {
                call("onload");
            }
        }
    }

    @Override
    public synchronized Object call(String name, Object... args) throws JSException {
        try {
            return ((Invocable) engine).invokeFunction(name, args == null ? new Object[0] : args);
        } catch (Exception e) {
            throw new JSException(name + ": " + e);
        }
    }

    @Override
    public synchronized Object eval(String script) throws JSException {
        try {
            return engine.eval(script);
        } catch (Exception e) {
            throw new JSException(e.toString());
        }
    }

    /**
     * Opens a page.
     * @param args the path of the page script
     * @throws Exception when the page can't be loaded
     */
    public static void main(String[] args) throws Exception {
        new AppletPage(Paths.get(args[0]));
    }
}
