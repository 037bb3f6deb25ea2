package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/** A tab of the console's tab folder: its kind, its name (a server name for server tabs) and its content. */
public class BaseTab extends CTabItem {
    public final String name;
    private final TabType type;
    protected Composite content;

    public BaseTab(CTabFolder folder, TabType type, String name) {
        super(folder, SWT.NONE);
        this.type = type;
        this.name = name == null ? "" : name;
        setText(this.name);
    }

    public boolean hasType(TabType tabType) {
        return type == tabType;
    }

    // console tabs are subclasses of the folder's item
    @Override
    protected void checkSubclass() {
    }
}
