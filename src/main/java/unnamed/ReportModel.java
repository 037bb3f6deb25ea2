/*
 * Holds what the activity log page and its loader share. That is the session, switched to the
 * activity log mode when the model is made, the pickers and search field the page fills in, and
 * the result and error text the loader writes. createPage builds the page over this model with the
 * two columns below.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;
import shop.ConfigFlag;
import shop.DatePicker;
import shop.TextField;

import tobject.TResult;

/**
 * State of a server's activity log page: the period and the text the user chose, the log entries read for them
 * and the server session they come from (rows).
 */
class ReportModel {
    /**
     * Pipe-separated column specs for the page's table.
     */
    private static final String[] COLUMNS = {"DATE_TIME|Date/Time|150", "MESSAGE|Message|800"};

    final Session2 rows;
    // the texts offered for the search field: none, then the message numbers of the entries read
    final ArrayList<String> shell = new ArrayList<>(List.of(""));
    /**
     * The widget fields stay null until the page creates them.
     */
    TextField typeField;
    DatePicker startDate;
    DatePicker startTime;
    DatePicker endDate;
    DatePicker endTime;
    CheckField flagCheck;
    TResult result = new TResult();
    /**
     * Empty until a read fails, then the service's message.
     */
    String errorText = "";

    ReportModel(Session2 session) {
        this.rows = session;
        session.setMode(Mode.ACTLOG);
    }

    FilterPanel2 createPage(Composite parent) {
        return new FilterPanel2(this, parent, COLUMNS, EnumSet.of(ConfigFlag.T_NOREFRESHICON));
    }
}
