/*
 * A console tab with a kind and a never-null name, which disposes its content control when the tab
 * itself is disposed.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/** A tab of the console's tab folder: its kind, its name (a server name for server tabs) and its content. */
public class BaseTab extends CTabItem {
    public final String name;
    private final TabType type;
    protected Composite content;

    public BaseTab(CTabFolder folder, TabType type, String name) {
        super(folder, SWT.NONE);
        this.type = type;
        // A null name becomes empty, so both the tab text and name comparisons never see null.
        this.name = name == null ? "" : name;
        setText(this.name);
        // the folder only hides a closed tab's content: dispose it, so that its pollers and pages stop
        addListener(SWT.Dispose, (Listener & Serializable) e -> {
            // The content may never have been set, or may already be gone with its parent.
            if (content != null && !content.isDisposed())
                content.dispose();
        });
    }

    public boolean hasType(TabType tabType) {
        return type == tabType;
    }

    // console tabs are subclasses of the folder's item
    @Override
    protected void checkSubclass() {
    }
}
