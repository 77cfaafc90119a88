/*
 * Stands in for the browser's Java Plug-in (LiveConnect): no plug-in runs here. Thrown when a call
 * into the page fails, as the plug-in's JSException was.
 */
package netscape.javascript;

/**
 * A call into the page's JavaScript failed: a missing function, a script error, or an applet that
 * no page holds. The message tells which.
 */
public class JSException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public JSException(String message) {
        super(message);
    }
}
