/*
 * Each test gets a fresh in-memory H2 database through a numbered URL, drives ActionRunner on it
 * and checks the rows with plain JDBC on separate connections. ActionRunner is given the bare URL,
 * while the test connections add DB_CLOSE_DELAY=-1, which keeps the database alive after its last
 * connection closes.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

// The store over an in-memory H2 database, with the schema it ships. Only calls whose results are plain values:
// the row classes (tobject.TResult, TObject) keep hidden strings and stop when they load.
class ActionRunnerTest {

    private static int count = 0;

    /**
     * JUnit makes a new instance for each test method, so the counter names a separate database
     * for each test and row ids start anew; the figures test relies on its ids running from 1 to
     * 4.
     */
    private final String url = "jdbc:h2:mem:store" + (++count);
    private final ActionRunner store = new ActionRunner(url);

    private Connection db() throws SQLException {
        return DriverManager.getConnection(url + ";DB_CLOSE_DELAY=-1", "sa", "");
    }

    @Test
    void settingsAreReadFromTheStoreWithAFallback() throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO settings (section, name, setting_value) VALUES ('', 'smtp.host', 'localhost')")) {
            ps.executeUpdate();
        }
        // A stored setting is returned, and a missing name gives the fallback, here through
        // getString.
        assertEquals("localhost", store.getSetting("smtp.host", "none"));
        assertEquals("none", store.getString("smtp.port", "none"));
    }

    @Test
    void objectsAreCreatedFoundAndUpdatedByKindAndName() {
        assertNull(store.findId("node", "alpha"));
        Long id = store.create("server1", "node", "first node", "alpha", 1);
        assertNotNull(id);
        assertEquals(id, store.findId("node", "alpha"));
        assertNull(store.findId("schedule", "alpha"));
        assertTrue(store.update(id, "server1", "beta", "a", "b", 2));
        assertEquals(id, store.findId("node", "beta"));
        // An update of an id that has no row reports false and creates nothing.
        assertFalse(store.update(id + 100, "server1", "gamma", "", "", 0));
    }

    @Test
    void optionsWithoutARowAreDisabled() throws SQLException {
        // The same store answers differently after the insert, so the option is read from the
        // table on each call.
        assertFalse(store.option(7).isEnabled());
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO options (id, name, enabled) VALUES (7, 'reports', TRUE)")) {
            ps.executeUpdate();
        }
        assertTrue(store.option(7).isEnabled());
    }

    @Test
    void aCommandKeepsItsResult() throws SQLException {
        Long id = store.addCommand(3, "query node", "/tmp");
        // The long id is narrowed to int here; the result and a finished timestamp are then
        // written to the command's row.
        store.setCommandResult(id.intValue(), "MSG0001I done");
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
                "SELECT result, finished FROM commands WHERE id = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("MSG0001I done", rs.getString(1));
                assertNotNull(rs.getTimestamp(2));
            }
        }
    }

    @Test
    void figuresByDateAreDeletedByTheIdsThatATextListsAndMailsOneByOne() throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement("INSERT INTO reports (type, name) VALUES (2, ?)")) {
            for (int i = 0; i < 4; i++) {
                ps.setString(1, "mail " + i);
                ps.executeUpdate();
                store.saveReport(1, 3.0, 1.0, i, 0L, 1);
            }
        }
        // The text lists ids 1 and 3 in brackets, so of the four figures only 2 and 4 remain, and
        // no report row is touched.
        store.deleteAll("[1, 3]");
        assertEquals(2, count("SELECT COUNT(*) FROM figures"));
        assertEquals(0, count("SELECT COUNT(*) FROM figures WHERE id IN (1, 3)"));
        assertEquals(4, count("SELECT COUNT(*) FROM reports"));
        assertTrue(store.delete(EventType.REPORT, 2));
        // A second delete of the same report finds nothing and reports false.
        assertFalse(store.delete(EventType.REPORT, 2));
        assertEquals(3, count("SELECT COUNT(*) FROM reports"));
    }

    @Test
    void theCollectorsFiguresAreKeptApartFromTheMails() throws SQLException {
        // With 2 as the last argument, the figure is stored with store id 1, type 2 and amount 4,
        // but no report row is written.
        store.saveReport(1, 3.0, 1.0, 4, 0L, 2);
        assertEquals(0, count("SELECT COUNT(*) FROM reports"));
        assertEquals(1, count("SELECT COUNT(*) FROM figures WHERE store_id = 1 AND type = 2 AND amount = 4"));
    }

    private int count(String sql) throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            // Every query given here is a COUNT without grouping, so one row always comes back.
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void theSchemaIsCreatedOnlyOnce() {
        store.create("s", "node", "", "alpha", 0);
        // A second runner on the same URL still finds the row written by the first, so its schema
        // set-up does not wipe existing tables.
        ActionRunner again = new ActionRunner(url);
        assertNotNull(again.findId("node", "alpha"));
    }
}
