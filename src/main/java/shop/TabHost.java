package shop;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import tobject.TResult;

// Two tabs over the same rows: FirstTab and SecondTab each show the rows that match their own label.
class TabHost {
    final TResult result;

    TabHost(Composite parent, TResult result, String[] columns, String firstTitle, String secondTitle) {
        this.result = result;
        TabFolder folder = new TabFolder(parent, SWT.NONE);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        new FirstTab(this, tab(folder, firstTitle), columns, EnumSet.of(ConfigFlag.NO_DETAILS));
        new SecondTab(this, tab(folder, secondTitle), columns, EnumSet.of(ConfigFlag.NO_DETAILS));
    }

    private static Composite tab(TabFolder folder, String title) {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(title);
        Composite page = new Composite(folder, SWT.NONE);
        page.setLayout(new GridLayout(1, false));
        item.setControl(page);
        return page;
    }
}
