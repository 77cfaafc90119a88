/*
 * Calls page functions through callJS. A known function's result comes back; an unknown name gives
 * null rather than an exception.
 */
package com.beldatra.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Job 7: the page's functions called through SaveFileApplet.callJS. */
class PageTest {

    @Test
    void callsThePagesFunctionAndReturnsItsResult() throws Exception {
        SaveFileApplet saveFile = (SaveFileApplet) Person.page().eval("saveFile");
        // "area 12" for 3 and 4 shows that both arguments reach the script.
        assertEquals("area 12", saveFile.callJS("area", new Object[] {3, 4}));
        assertNull(saveFile.callJS("noSuchFunction", new Object[] {3, 4}));
    }
}
