/*
 * Reads all node names and the nodes already associated with a schedule when built. It then opens
 * a dialog of checkboxes, one per node, checked when the node is associated. On OK the checked
 * state is compared with the associations read at the start, and the differences are sent as one
 * define and one delete association command. Success refreshes the session's node-schedule data
 * and closes the dialog; a failure keeps it open with the error.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import shop.ResultDialog;

import tobject.TObject;

/** Chooses the nodes associated with a client schedule: checked nodes are associated, unchecked ones removed. */
class RecordValidator {
    private final Session2 session;
    private final TObject schedule;
    private final List<String> nodes;
    private final List<String> associated = new ArrayList<>();

    /**
     * Both reads happen here, so a failing server stops construction with ServiceException before
     * any dialog exists.
     */
    RecordValidator(Session2 session, TObject schedule) throws ServiceException {
        this.session = session;
        this.schedule = schedule;
        this.nodes = session.getItemNames();
        for (TObject row : session.query(domain(), name()))
            associated.add(row.get("NODE_NAME"));
    }

    private String domain() {
        return schedule.get("POLICY_DOMAIN_NAME");
    }

    private String name() {
        return schedule.get("SCHEDULE_NAME");
    }

    /** True when associations were added or removed. */
    boolean open() {
        return new Window().openDialog();
    }

    private final class Window extends ResultDialog {
        private Table table;

        Window() {
            super("Nodes of schedule " + name());
        }

        @Override
        protected void fillContent(Composite container) {
            setAreaTitle("Nodes that run schedule " + name() + " of domain " + domain());
            table = new Table(container, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
            GridData data = new GridData(GridData.FILL_BOTH);
            data.heightHint = 300;
            table.setLayoutData(data);
            for (String node : nodes) {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(node);
                item.setChecked(associated.contains(node));
            }
        }

        @Override
        protected boolean checkInput() {
            List<String> added = new ArrayList<>();
            List<String> removed = new ArrayList<>();
            for (TableItem item : table.getItems()) {
                // For associated A and B with B and C checked, added is C and removed is A.
                if (item.getChecked() && !associated.contains(item.getText()))
                    added.add(item.getText());
                if (!item.getChecked() && associated.contains(item.getText()))
                    removed.add(item.getText());
            }
            // With no difference nothing is sent, and the dialog stays open with a message.
            if (added.isEmpty() && removed.isEmpty()) {
                setMessage("Nothing was changed.");
                return false;
            }
            String target = NodeDialog.arg(domain()) + " " + NodeDialog.arg(name()) + " ";
            try {
                if (!added.isEmpty())
                    mergeResult(session.findResult("define association " + target + String.join(",", added)));
                if (!removed.isEmpty())
                    mergeResult(session.findResult("delete association " + target + String.join(",", removed)));
            } catch (ServiceException e) {
                setErrorMessage(e.getMessage());
                return false;
            }
            session.refresh(Mode.NODESSCHEDULE);
            setSaveOnOk(true);
            return true;
        }
    }
}
