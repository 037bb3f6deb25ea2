/*
 * Lists activity log entries between two picked days for one event's node, or for its schedule
 * when the node is empty. createDialogArea builds the date, limit and Read controls and the table,
 * then calls read at once. read runs DateRangeTask with this dialog, which leaves its rows in
 * result. It then rebuilds the table's columns and rows from those rows.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import shop.BaseDialog;
import shop.DatePicker;
import shop.SpinnerField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The activity log entries of an event's node (or schedule) between two days. */
class DataDialog extends BaseDialog {
    final Session2 service;
    final TObject record;
    TResult result = new TResult();
    private DatePicker from;
    private DatePicker to;
    private SpinnerField limit;
    private Table table;

    DataDialog(Session2 service, TObject record) {
        super("Activity log of " + record.getNonEmpty("NODE_NAME", record.get("SCHEDULE_NAME")), 1000, 640);
        this.service = service;
        this.record = record;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        Composite bar = Widgets.createGrid(panel, 7);
        // Starts with the span from the start of yesterday to the end of today.
        from = new DatePicker(bar, "From", LocalDate.now().minusDays(1));
        to = new DatePicker(bar, "To", LocalDate.now());
        limit = new SpinnerField(bar, "Entries", 500, 10, 10000);
        Widgets.createButton(bar, "Read").addListener(SWT.Selection, (Listener & Serializable) e -> read());
        table = new Table(panel, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        // read uses the table and all three fields, so it can only run after they are created.
        read();
        return panel;
    }

    // the task reads in this thread: the dialog waits for its entries
    private void read() {
        new DateRangeTask(this, from.getStartOfDay(), to.getEndOfDay(), limit.getNumber()).generate();
        table.removeAll();
        for (TableColumn c : table.getColumns())
            c.dispose();
        // Columns come from the first row's keys, and later rows are read by the same keys. An
        // empty result leaves the table with no columns and no rows.
        List<String> keys = new ArrayList<>();
        if (!result.isEmpty())
            result.first().forEach(e -> keys.add(e.getKey()));
        for (String key : keys)
            new TableColumn(table, SWT.LEFT).setText(key.charAt(0) + key.substring(1).toLowerCase().replace('_', ' '));
        for (TObject row : result) {
            TableItem item = new TableItem(table, SWT.NONE);
            for (int i = 0; i < keys.size(); i++)
                item.setText(i, row.get(keys.get(i)));
        }
        for (TableColumn c : table.getColumns())
            c.pack();
    }
}
