/*
 * Holds the state of an activity summary export. It has a Source context on the menu session's
 * server, the distinct activities read at construction, and a default range from the start of
 * yesterday to the last second of today. create builds a DateRangeDialog over the summary columns.
 * Source.search turns the entered dates and activity into a select on the summary table.
 */
package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import app.Startup;

import shop.ConfigFlag;
import shop.TextField;

import tobject.TObject;
import tobject.TResult;

/** The export of a server's activity records over a date range: the dates, the activity filter and the source. */
class DialogModel {
    final Source dataSource;
    // the activities the filter offers
    final List<String> queryInfo = new ArrayList<>();
    TextField textField;
    LocalDateTime startDate = LocalDate.now().minusDays(1).atStartOfDay();
    /**
     * On a day D the default range runs from D-1 00:00:00 to D 23:59:59, because withNano(0) drops
     * the fraction of LocalTime.MAX.
     */
    LocalDateTime endDate = LocalDate.now().atTime(LocalTime.MAX.withNano(0));

    DialogModel(TreeMenuPage menu) throws ServiceException {
        dataSource = new Source(menu.session.getServerRecord());
        // Rows with a blank ACTIVITY are skipped; a failing query makes the constructor throw.
        for (TObject row : dataSource.ask("select distinct activity from summary"))
            if (!row.isEmptyValue("ACTIVITY"))
                queryInfo.add(row.get("ACTIVITY"));
    }

    void create(Composite parent) {
        new DateRangeDialog(this, parent, new String[] {"START_TIME|Start|140", "END_TIME|End|140",
                "ACTIVITY|Activity|140", "NUMBER|No.|60|R", "ENTITY|Entity|150", "SCHEDULE_NAME|Schedule|120",
                "EXAMINED|Examined|80|R", "AFFECTED|Affected|80|R", "FAILED|Failed|70|R", "BYTES|Bytes|110|R",
                "SUCCESSFUL|Successful|70"}, EnumSet.of(ConfigFlag.T_CFG));
    }

    static final class Source extends Context {
        Source(TObject server) throws ServiceException {
            super(server);
        }

        /** A blank activity means all activities. */
        TResult search(String activity, String from, String to) throws ServiceException {
            LocalDate start;
            LocalDate end;
            try {
                start = LocalDate.parse(from, Startup.dateFormatter);
                end = LocalDate.parse(to, Startup.dateFormatter);
            } catch (DateTimeParseException e) {
                // Both texts must match Startup.dateFormatter; otherwise a ServiceException names
                // the text that could not be parsed.
                throw new ServiceException("", "not a date: " + e.getParsedString(), "");
            }
            // The end bound is the day after the end date, so a range D to E selects start_time
            // from D 00:00:00 up to, but not including, E+1 00:00:00, and all of day E is
            // included. LocalDate prints as yyyy-MM-dd.
            String where = " where start_time>='" + start + " 00:00:00' and start_time<'" + end.plusDays(1) + " 00:00:00'";
            if (activity != null && !activity.isBlank())
                where += " and activity='" + activity.trim().toUpperCase().replace("'", "''") + "'";
            return ask("select * from summary" + where);
        }

        /** What the page lists: the server, the list and its command. */
        TObject getTemplate(String kind) {
            // Returns the context's definition for the kind unchanged.
            return getDefinition(kind);
        }
    }
}
