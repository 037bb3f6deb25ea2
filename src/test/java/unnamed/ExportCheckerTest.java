/*
 * Checks that ExportChecker accepts only a bare table name and builds a select over it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// The occupancy page reads the SQL table its settings name only when the name is a plain table name.
class ExportCheckerTest {

    @Test
    void aPlainTableNameIsReadWhole() {
        ExportChecker checker = new ExportChecker(" occupancy ");
        assertTrue(checker.isValid());
        // The name is trimmed before it goes into the query.
        assertEquals("select * from occupancy", checker.select());
    }

    @Test
    void aNameThatCarriesMoreThanATableIsRefused() {
        // Anything beyond the name, such as a semicolon with a second statement or a where clause,
        // makes the name invalid, and so does an empty or null name.
        assertFalse(new ExportChecker("occupancy; delete from nodes").isValid());
        assertFalse(new ExportChecker("occupancy where 1=1").isValid());
        assertFalse(new ExportChecker("").isValid());
        assertFalse(new ExportChecker(null).isValid());
    }
}
