/*
 * Builds Sources with and without the console system properties and checks the host, ports and
 * mode it reports.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Where the start serves: settings that point at this machine unless they are set.
class SourcesTest {

    @AfterEach
    void clear() {
        // System properties are shared by the whole process, so they are cleared after each test
        // to keep the defaults test independent of test order.
        System.clearProperty("console.mode");
        System.clearProperty("console.port");
        System.clearProperty("console.web.port");
    }

    @Test
    void withoutSettingsTheConsoleServesOnThisMachine() {
        Sources sources = new Sources();
        assertEquals("localhost", sources.getHost());
        assertEquals(4567, sources.getPort());
        assertEquals(8080, sources.getWebPort());
        assertEquals("", sources.getMode());
    }

    @Test
    void settingsOverrideAndAPortThatIsNoNumberFallsBack() {
        System.setProperty("console.mode", " dev ");
        System.setProperty("console.port", "9000");
        // A port that is not a number gives 8080, the same as no setting, instead of failing; the
        // mode, meanwhile, is trimmed.
        System.setProperty("console.web.port", "http");
        Sources sources = new Sources();
        assertEquals("dev", sources.getMode());
        assertEquals(9000, sources.getPort());
        assertEquals(8080, sources.getWebPort());
    }
}
