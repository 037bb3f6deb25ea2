/*
 * A BasePage whose filter area holds an unlocked-only check box and a counter. Its data load runs
 * the home panel's reload in a TaskRunner and returns a clone of the node table. Its row check
 * drops locked nodes when the box is set.
 */
package app.auth;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.CheckField;
import shop.CounterBox;
import shop.TaskRunner;

import tobject.TObject;
import tobject.TResult;

/** The home panel's table: the nodes of the client user's servers, optionally only the unlocked ones. */
class ResultPage extends BasePage {
    private final HomePanel home;

    ResultPage(HomePanel home, Composite parent, String[] columns) {
        // set first: the base constructor may call back into this page
        this.home = home;
        super(parent, columns);
    }

    protected void createControls() {
        home.filter = new CheckField(filterArea.composite, "Unlocked nodes only", false);
        home.filter.addListener(SWT.Selection, (Listener & Serializable) event -> reload(false));
        home.counter = new CounterBox(filterArea.statusArea, "");
    }

    protected void execute() {
        new TaskRunner(this, "Inventory").start();
    }

    protected TResult loadData() {
        home.reload();
        return home.statTable.clone();
    }

    protected boolean checkState(TObject row) {
        // Rows pass when the box is missing or clear. Otherwise only rows whose LOCKED value
        // starts with N or n, such as "No", pass.
        return home.filter == null || !home.filter.isSelected() || row.get("LOCKED").toUpperCase().startsWith("N");
    }
}
