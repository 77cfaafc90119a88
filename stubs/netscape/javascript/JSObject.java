/*
 * Stands in for the browser's Java Plug-in (LiveConnect): no plug-in runs here. The window of a
 * page is given by the page stand-in, browser.AppletPage, which holds the applets it loaded.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A JavaScript object of the page; getWindow gives the window of the page that holds an applet.
 */
public abstract class JSObject {

    /** The window of the page that holds each applet. */
    private static final Map<Applet, JSObject> windows =
        Collections.synchronizedMap(new WeakHashMap<Applet, JSObject>());

    /**
     * Calls the page's global JavaScript function of that name.
     * @param name the function's name
     * @param args its arguments
     * @return its result
     */
    public abstract Object call(String name, Object... args) throws JSException;

    /**
     * Evaluates a script in the page.
     * @param script the JavaScript text
     * @return its result
     */
    public abstract Object eval(String script) throws JSException;

    /**
     * @param applet an applet on a page
     * @return the window of the page that holds the applet
     */
    public static JSObject getWindow(Applet applet) throws JSException {
        JSObject window = windows.get(applet);
        if (window == null) {
            throw new JSException("No page holds the applet " + applet);
        }
        return window;
    }

    /**
     * The page puts an applet on itself, so that getWindow answers its window.
     * @param applet the applet
     * @param window the page's window
     */
    protected static void hold(Applet applet, JSObject window) {
        windows.put(applet, window);
    }
}
