/*
 * Provides a server's retention pages with one session, its details and its node names. The
 * constructor reads both once and shows any error. buildSecondTab() lists the nodes, groups,
 * members and file spaces a rule names, and buildThirdTab() lists the retention sets that mention
 * the rule's name. Both pages render through one plain SWT table helper.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** Host of a server's retention pages (retention sets and retention rules). */
class AppContext4 {
    final Session2 api;
    // the values the filter of the set list offers: the server's node names
    final List<String> session = new ArrayList<>();
    /**
     * The session's details, or an empty object when reading them failed.
     */
    final TObject settings;
    TextField filterField;
    TabItem secondTab;
    TabItem thirdTab;

    AppContext4(TreeMenuPage menu) {
        this.api = menu.session;
        TObject status = new TObject();
        try {
            // If getDetails fails, getItemNames is never called, so the node list stays empty too.
            status = api.getDetails();
            session.addAll(api.getItemNames());
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        this.settings = status;
    }

    Control buildSecondTab(Composite parent, TObject rule) {
        TResult members = new TResult();
        for (Map.Entry<String, Value> e : rule) {
            String key = e.getKey();
            // Only keys containing NODE, GROUP, MEMBER or FILESPACE are kept.
            if (!key.contains("NODE") && !key.contains("GROUP") && !key.contains("MEMBER") && !key.contains("FILESPACE"))
                continue;
            // A value "N1, N2" under a kept key gives two rows, each with TYPE set to that key's
            // description and NAME set to one name.
            for (String name : e.getValue().stringValue.split("[,\\s]+"))
                if (!name.isBlank())
                    members.add(new TObject().put("TYPE", rule.describeValue(key)).put("NAME", name));
        }
        return table(parent, members, "TYPE", "NAME");
    }

    Control buildThirdTab(Composite parent, TObject rule) {
        TResult sets = new TResult();
        // The rule's name is taken as the value of its first column.
        String name = rule.isEmpty() ? "" : rule.iterator().next().getValue().stringValue;
        try {
            for (TObject set : api.getRetentionSets())
                for (Map.Entry<String, Value> e : set)
                    if (!name.isEmpty() && e.getValue().stringValue.equalsIgnoreCase(name)) {
                        sets.add(set);
                        break;
                    }
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        List<String> keys = new ArrayList<>();
        // The columns are the first six keys of the first matching set; with no match the table
        // has no columns.
        if (!sets.isEmpty())
            for (Map.Entry<String, Value> e : sets.first())
                if (keys.size() < 6)
                    keys.add(e.getKey());
        return table(parent, sets, keys.toArray(new String[0]));
    }

    private static Control table(Composite parent, TResult rows, String... keys) {
        Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Column headings come from the first row's describeValue; with no rows, an empty object
        // supplies them.
        TObject labels = rows.isEmpty() ? new TObject() : rows.first();
        for (String key : keys) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(labels.describeValue(key));
            column.setWidth(140);
        }
        for (TObject row : rows) {
            String[] cells = new String[keys.length];
            for (int i = 0; i < keys.length; i++)
                cells[i] = row.get(keys[i]);
            new TableItem(table, SWT.NONE).setText(cells);
        }
        return table;
    }
}
