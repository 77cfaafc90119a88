/*
 * Checks the trace log's format. The tracer's static writer is swapped for one over a string, one
 * line is traced, and the whole output is matched against a single expected line.
 */
package com.beldatra.platform.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Job 9: the trace log. */
class DebugTracerPlatformTest {

    @Test
    void writesMessagesAtOrAboveTheDebugLevel() throws Exception {
        StringWriter log = new StringWriter();
        // The field is read and replaced by reflection. The null receiver in get and set works
        // only because the field is static.
        Field writer = DebugTracerPlatform.class.getDeclaredField("osWriter");
        writer.setAccessible(true);
        Object standardOutput = writer.get(null);
        writer.set(null, new PrintWriter(log, true));
        try {
            DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, "Module", "method()", "text");
            DebugTracerPlatform.traceDetail("detail");
        } finally {
            // Restoring in finally keeps later tests from writing into this string, even when a
            // trace call throws.
            writer.set(null, standardOutput);
        }
        // Pattern.quote stops characters in the thread name from acting as regex syntax. Because
        // matches() needs the whole log to match, the traceDetail text must not appear at all.
        String line = "\\[" + Pattern.quote(Thread.currentThread().getName())
            + "\\]\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| DEBUG \\| Module \\| method\\(\\) \\| text"
            + System.lineSeparator();
        assertTrue(log.toString().matches(line), log.toString());
        assertThrows(IllegalArgumentException.class, () -> DebugTracerPlatform.setDebugLevel(5));
    }
}
