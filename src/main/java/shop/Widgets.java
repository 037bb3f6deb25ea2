/*
 * Static factories and setters for SWT widgets, grid layouts, fonts, colours, dialogs and the
 * clipboard. Most composite factories come down to the private composite method, which takes a
 * column count (never below 1), a style and GridData. Many public names are plain aliases of
 * another method. Layout tweaks go through layoutOf and dataOf, which reuse a control's GridLayout
 * or GridData or install a new one. The dialog helpers need the UI thread: off it, shell throws
 * the SWT thread-access error that TaskRunner.load catches.
 */
package shop;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

// Static helpers of the toolkit; composite factories take the number of grid columns.
public class Widgets {

    /**
     * Every composite built here gets a GridLayout with columns of unequal width and at least one
     * column. Under a ScrolledComposite it also becomes the scroller's content and is stretched to
     * the scroller's size both ways.
     */
    private static Composite composite(Composite parent, int columns, int style, GridData data) {
        Composite composite = new Composite(parent, style);
        composite.setLayout(new GridLayout(Math.max(1, columns), false));
        composite.setLayoutData(data);
        if (parent instanceof ScrolledComposite) {
            ScrolledComposite scroller = (ScrolledComposite) parent;
            scroller.setContent(composite);
            scroller.setExpandHorizontal(true);
            scroller.setExpandVertical(true);
        }
        return composite;
    }

    private static GridData fillHorizontal() {
        // Fills the cell's width and takes spare width, but keeps the control's own height,
        // centred vertically.
        return new GridData(SWT.FILL, SWT.CENTER, true, false);
    }

    private static GridData fillBoth() {
        // Fills and takes spare space both in width and in height.
        return new GridData(SWT.FILL, SWT.FILL, true, true);
    }

    public static Composite createGrid(Composite parent, int columns) {
        // The base case most factories delegate to: a composite spanning the row's width, with
        // default margins.
        return composite(parent, columns, SWT.NONE, fillHorizontal());
    }

    /**
     * grid, gridComposite, createGridComposite, createComposite, create and createChild are other
     * names for createGrid.
     */
    public static Composite grid(Composite parent, int columns) {
        return createGrid(parent, columns);
    }

    public static Composite gridComposite(Composite parent, int columns) {
        return createGrid(parent, columns);
    }

    public static Composite createGridComposite(Composite parent, int columns) {
        return createGrid(parent, columns);
    }

    public static Composite createComposite(Composite parent, int columns) {
        return createGrid(parent, columns);
    }

    public static Composite create(Composite parent, int columns) {
        return createGrid(parent, columns);
    }

    public static Composite createChild(Composite parent, int columns) {
        return createGrid(parent, columns);
    }

    public static Composite createColumns(Composite parent, int columns) {
        // Every column then gets the width of the widest one.
        Composite composite = createGrid(parent, columns);
        ((GridLayout) composite.getLayout()).makeColumnsEqualWidth = true;
        return composite;
    }

    public static Composite createForm(Composite parent, int columns) {
        Composite composite = createGrid(parent, columns);
        GridLayout layout = (GridLayout) composite.getLayout();
        // Leaves 10 pixels inside on the left and right and 6 pixels between rows; other settings
        // keep the GridLayout defaults.
        layout.marginWidth = 10;
        layout.verticalSpacing = 6;
        return composite;
    }

    public static Composite createFormComposite(Composite parent, int columns) {
        return createForm(parent, columns);
    }

    public static Composite createSection(Composite parent, int columns) {
        return createForm(parent, columns);
    }

    public static Composite createArea(Composite parent, int columns) {
        // createArea returns a createPanel composite, which fills both ways.
        return createPanel(parent, columns);
    }

    public static Composite createRow(Composite parent, int columns) {
        // No inner margins, so the row's controls line up with its parent's.
        return margins(createGrid(parent, columns), 0, 0);
    }

    public static Composite createRowComposite(Composite parent, int columns) {
        return createRow(parent, columns);
    }

    public static Composite createGridRow(Composite parent, int columns) {
        return createRow(parent, columns);
    }

    public static Composite createHeaderRow(Composite parent, int columns) {
        return createRow(parent, columns);
    }

    public static Composite createListRow(Composite parent, int columns) {
        // Like createRow, but it also fills and takes spare height, so a list inside it can grow.
        Composite composite = createRow(parent, columns);
        composite.setLayoutData(fillBoth());
        return composite;
    }

    public static Composite createColumn(Composite parent, int columns) {
        // Top-aligned and taking only spare width, so columns placed side by side start at the
        // same height.
        return composite(parent, columns, SWT.NONE, new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    public static Composite createPanel(Composite parent, int columns) {
        // createFillPanel, createFilled, createFillComposite, createFillGrid, createRootPanel and
        // createPage are aliases of this.
        return composite(parent, columns, SWT.NONE, fillBoth());
    }

    public static Composite createFillPanel(Composite parent, int columns) {
        return createPanel(parent, columns);
    }

    public static Composite createFilled(Composite parent, int columns) {
        return createPanel(parent, columns);
    }

    public static Composite createFillComposite(Composite parent, int columns) {
        return createPanel(parent, columns);
    }

    public static Composite createFillGrid(Composite parent, int columns) {
        return createPanel(parent, columns);
    }

    public static Composite createRootPanel(Composite parent, int columns) {
        return createPanel(parent, columns);
    }

    public static Composite createPage(Composite parent, int columns) {
        return createPanel(parent, columns);
    }

    public static Composite innerComposite(Composite parent, int columns) {
        // A fill-both panel without inner margins.
        return margins(createPanel(parent, columns), 0, 0);
    }

    public static Composite createSpacerComposite(Composite parent, int columns) {
        // Puts 10-pixel margins on every side of a horizontally filling grid.
        return margins(createGrid(parent, columns), 10, 10);
    }

    private static Composite margins(Composite composite, int width, int height) {
        // Assumes a GridLayout, which every composite from these factories has; any other layout
        // throws ClassCastException.
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.marginWidth = width;
        layout.marginHeight = height;
        return composite;
    }

    public static Composite createBorderedComposite(Composite parent, int columns) {
        // Same as createGrid, but drawn with a border.
        return composite(parent, columns, SWT.BORDER, fillHorizontal());
    }

    public static Composite createButtonBar(Composite parent, int columns) {
        // Aligned to the end of its cell, so the buttons sit at the right of the row.
        return composite(parent, columns, SWT.NONE, new GridData(SWT.END, SWT.CENTER, true, false));
    }

    public static Group createGroup(Composite parent, String title, int columns) {
        // A titled frame with its own grid; a null title is shown as empty.
        Group group = new Group(parent, SWT.NONE);
        group.setText(title == null ? "" : title);
        group.setLayout(new GridLayout(Math.max(1, columns), false));
        group.setLayoutData(fillHorizontal());
        return group;
    }

    public static Group createGroup(Composite parent, int columns) {
        return createGroup(parent, "", columns);
    }

    public static Group createSection(Composite parent, String title, int columns) {
        return createGroup(parent, title, columns);
    }

    public static Group createFrame(Composite parent, String title, int columns) {
        Group group = createGroup(parent, title, columns);
        // Unlike createGroup, the frame also grows vertically.
        group.setLayoutData(fillBoth());
        return group;
    }

    public static Group titledComposite(Composite parent, String title, int columns) {
        return createGroup(parent, title, columns);
    }

    public static TabFolder createTabFolder(Composite parent) {
        TabFolder folder = new TabFolder(parent, SWT.TOP);
        // Tabs on top, filling all the available space.
        folder.setLayoutData(fillBoth());
        return folder;
    }

    public static void clear(Composite composite) {
        // Disposes every child. The composite itself stays and keeps its layout, but it is not
        // laid out again here.
        for (Control child : composite.getChildren())
            child.dispose();
    }

    public static void clearChildren(Composite composite) {
        clear(composite);
    }

    public static void disposeChildren(Composite composite) {
        clear(composite);
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text == null ? "" : text);
        return label;
    }

    public static Label addLabel(Composite parent, String text) {
        return createLabel(parent, text);
    }

    public static String formatCaption(String caption) {
        String text = caption == null ? "" : caption.trim();
        // Trims the caption and adds a colon unless one is there: " Name " gives "Name:", "Name:"
        // stays as it is, and null or blank gives an empty string.
        return text.isEmpty() || text.endsWith(":") ? text : text + ":";
    }

    public static Button createButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text == null ? "" : text);
        return button;
    }

    public static Button createButton(Composite parent) {
        return createButton(parent, "");
    }

    public static Button createButton(Composite parent, int width) {
        Button button = createButton(parent, "");
        // setWidth installs GridData if the button has none, so the width applies at the parent's
        // next layout.
        setWidth(button, width);
        return button;
    }

    // The push button that ends a row of inputs; made when the row has none yet.
    public static Button getControl(Composite row) {
        // Only a last child that is a push button is reused; any other last child, or no child at
        // all, means a new empty push button is appended.
        Control[] children = row.getChildren();
        if (children.length > 0 && children[children.length - 1] instanceof Button
                && (children[children.length - 1].getStyle() & SWT.PUSH) != 0)
            return (Button) children[children.length - 1];
        return createButton(row);
    }

    public static Button button(Composite parent, String text) {
        return createButton(parent, text);
    }

    public static Button button(Composite parent) {
        return createButton(parent, "");
    }

    public static Button createCopyButton(Composite parent) {
        return createButton(parent, "Copy");
    }

    public static ToolItem createToolItem(ToolBar toolBar, String text) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text == null ? "" : text);
        return item;
    }

    public static ToolItem toolItem(ToolBar toolBar, String text) {
        return createToolItem(toolBar, text);
    }

    public static Button createRefreshButton(Composite parent) {
        return createButton(parent, "Refresh");
    }

    public static Label createTitle(Composite parent, String text) {
        Label title = createLabel(parent, text);
        title.setFont(Fonts.TITLE3.getFont());
        return title;
    }

    public static Control emphasize(Control control) {
        control.setFont(boldFont());
        return control;
    }

    public static CounterBox addCounter(Composite parent, String caption, Color color, String value) {
        CounterBox counter = new CounterBox(parent, caption, value);
        // The colour is applied to the counter's text after the counter is built with its caption
        // and value.
        counter.setTextColor(color);
        return counter;
    }

    public static void setSeparatorCount(Label separator, int count) {
        separator.setText(String.valueOf(count));
        // The parent is laid out again with its caches flushed, so the label gets room for the new
        // text.
        separator.getParent().layout(true);
    }

    public static void updateTab(org.eclipse.swt.widgets.TabItem tab, int count) {
        // Strips a trailing count first: "Orders (3)" with count 5 becomes "Orders (5)", and with
        // count 0 just "Orders".
        String title = tab.getText().replaceAll(" \\(\\d+\\)$", "");
        tab.setText(count > 0 ? title + " (" + count + ")" : title);
    }

    public static ToolItem addToolItem(ToolBar toolBar, String text) {
        return createToolItem(toolBar, text);
    }

    public static Label addSpacer(Composite parent, int width) {
        return addSpacer(parent, width, SWT.DEFAULT);
    }

    public static Label addSpacer(Composite parent, int width, int height) {
        Label spacer = new Label(parent, SWT.NONE);
        // The spacer takes no spare space, so it keeps exactly the hinted size; an SWT.DEFAULT
        // height lets the layout decide.
        GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
        data.widthHint = width;
        data.heightHint = height;
        spacer.setLayoutData(data);
        return spacer;
    }

    public static Label addFiller(Composite parent, int width, int columns) {
        Label filler = new Label(parent, SWT.NONE);
        // Takes spare width and spans the given number of columns (at least 1), so cells after it
        // move right or onto the next row.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, Math.max(1, columns), 1);
        data.widthHint = width;
        filler.setLayoutData(data);
        return filler;
    }

    public static Label spacer(Composite parent, int width, int height) {
        return addSpacer(parent, width, height);
    }

    public static GridLayout gridLayout(int columns, int marginWidth, int marginHeight) {
        // The margins apply on all four sides; spacing stays at the GridLayout defaults.
        GridLayout layout = new GridLayout(Math.max(1, columns), false);
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        return layout;
    }

    public static GridLayout createGridLayout(int columns, int marginWidth, int marginHeight) {
        return gridLayout(columns, marginWidth, marginHeight);
    }

    public static GridLayout columnLayout(int columns, int marginWidth, int marginHeight) {
        return gridLayout(columns, marginWidth, marginHeight);
    }

    public static GridLayout gridLayout(int columns, int marginWidth, int marginHeight, int horizontalSpacing,
            int verticalSpacing, boolean equalWidth) {
        // Builds on the three-argument form, then sets the spacing and whether columns share one
        // width.
        GridLayout layout = gridLayout(columns, marginWidth, marginHeight);
        layout.horizontalSpacing = horizontalSpacing;
        layout.verticalSpacing = verticalSpacing;
        layout.makeColumnsEqualWidth = equalWidth;
        return layout;
    }

    public static GridLayout createGridLayout(int columns, int marginWidth, int marginHeight,
            int horizontalSpacing, int verticalSpacing, boolean equalWidth) {
        return gridLayout(columns, marginWidth, marginHeight, horizontalSpacing, verticalSpacing, equalWidth);
    }

    public static GridLayout gridLayout(int columns, int marginLeft, int marginRight, int marginTop,
            int marginBottom, int horizontalSpacing, int verticalSpacing, boolean equalWidth) {
        // The uniform margins start at 0, so only the four given side margins add space.
        GridLayout layout = gridLayout(columns, 0, 0, horizontalSpacing, verticalSpacing, equalWidth);
        layout.marginLeft = marginLeft;
        layout.marginRight = marginRight;
        layout.marginTop = marginTop;
        layout.marginBottom = marginBottom;
        return layout;
    }

    private static GridLayout layoutOf(Composite composite) {
        // An existing GridLayout is reused; any other layout, or none, is replaced by a default
        // one-column GridLayout.
        if (composite.getLayout() instanceof GridLayout)
            return (GridLayout) composite.getLayout();
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        return layout;
    }

    public static GridData gridData() {
        // Returns a new fill-horizontal GridData on every call, so a caller can change it without
        // affecting other controls.
        return fillHorizontal();
    }

    private static GridData dataOf(Control control) {
        // Existing GridData is edited in place; otherwise a default GridData is installed.
        if (control.getLayoutData() instanceof GridData)
            return (GridData) control.getLayoutData();
        GridData data = new GridData();
        control.setLayoutData(data);
        return data;
    }

    public static void setGridColumns(Composite composite, int columns) {
        // The count is clamped to at least 1, then the composite is laid out with its caches
        // flushed so the new column count shows.
        layoutOf(composite).numColumns = Math.max(1, columns);
        composite.layout(true);
    }

    // Sets how many caption/value pairs go on one line in the grids inside a panel.
    public static void resize(Composite panel, int pairs) {
        // Only direct child composites that have a GridLayout change: 3 pairs give 6 columns, and
        // 0 or less gives 2. The panel is then laid out together with all its descendants.
        for (Control child : panel.getChildren())
            if (child instanceof Composite && ((Composite) child).getLayout() instanceof GridLayout)
                ((GridLayout) ((Composite) child).getLayout()).numColumns = 2 * Math.max(1, pairs);
        panel.layout(true, true);
    }

    public static void setColumns(Composite panel, int pairs) {
        resize(panel, pairs);
    }

    public static void adjustLayout(Composite composite, int columns) {
        setGridColumns(composite, columns);
        // The parent is laid out too, since the composite's preferred size can change with its
        // column count.
        composite.getParent().layout(true, true);
    }

    public static void finishGrid(Composite composite, int columns) {
        adjustLayout(composite, columns);
    }

    public static void setSpacing(Composite composite, int spacing) {
        GridLayout layout = layoutOf(composite);
        // Uses the same spacing between columns and between rows.
        layout.horizontalSpacing = spacing;
        layout.verticalSpacing = spacing;
    }

    public static void setMargins(Composite composite, int top, int side) {
        GridLayout layout = layoutOf(composite);
        // A negative top margin becomes 0; the side margin is used as given and applies on both
        // left and right.
        layout.marginTop = Math.max(0, top);
        layout.marginWidth = side;
    }

    public static void indent(Control control, int indent) {
        // The setters from indent to setMinHeight edit the control's GridData through dataOf and
        // do not lay out; the change shows at the next layout.
        dataOf(control).horizontalIndent = indent;
    }

    public static void align(Control control, int alignment) {
        dataOf(control).horizontalAlignment = alignment;
    }

    public static void setSpan(Control control, int columns) {
        dataOf(control).horizontalSpan = columns;
    }

    public static void span(Control control, int columns) {
        setSpan(control, columns);
    }

    public static void setVerticalSpan(Control control, int rows) {
        dataOf(control).verticalSpan = rows;
    }

    public static void setHorizontalSpan(Control control, int columns) {
        setSpan(control, columns);
    }

    public static void setWidth(Control control, int width) {
        dataOf(control).widthHint = width;
    }

    public static void setWidthHint(Control control, int width) {
        setWidth(control, width);
    }

    public static void setHeight(Control control, int height) {
        dataOf(control).heightHint = height;
    }

    public static void setHeightHint(Control control, int height) {
        setHeight(control, height);
    }

    public static void setMinHeight(Control control, int height) {
        dataOf(control).minimumHeight = height;
    }

    public static void adjustButton(Button button, int columns) {
        GridData data = dataOf(button);
        // Right-aligns the button in its cell and spans it over the given number of columns.
        data.horizontalAlignment = SWT.END;
        data.horizontalSpan = columns;
    }

    private static Font derivedFont(Control control, int style, int height) {
        // Uses the first FontData of the control's font. A height of 0 or less keeps the current
        // height, and a negative style keeps the current style.
        FontData data = control.getFont().getFontData()[0];
        return new Font(control.getDisplay(), data.getName(), height > 0 ? height : data.getHeight(),
                style >= 0 ? style : data.getStyle());
    }

    public static void applyStyle(Control control, int style) {
        // Changes only the style: height 0 keeps the size, so SWT.BOLD gives the same font in
        // bold.
        control.setFont(derivedFont(control, style, 0));
    }

    public static void styleText(Control control, int style) {
        applyStyle(control, style);
    }

    public static void setFontSize(Control control, int height) {
        // Changes only the size: style -1 keeps bold or italic as they are.
        control.setFont(derivedFont(control, -1, height));
    }

    public static Font boldFont() {
        // Comes from JFace's shared font registry, so the same Font is returned on every call.
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

    public static Color color(int red, int green, int blue) {
        return new Color(Display.getCurrent(), red, green, blue);
    }

    public static Color systemColor(int id) {
        // Needs the UI thread, since getCurrent is null on any other thread.
        return Display.getCurrent().getSystemColor(id);
    }

    public static Color getColor(int id) {
        return systemColor(id);
    }

    public static Color createColor(int id) {
        return systemColor(id);
    }

    // Off the UI thread a message can't be shown: TaskRunner then runs the page's loader again on the UI thread.
    private static Shell shell() {
        Display display = Display.getCurrent();
        if (display == null) {
            // SWT.error throws an SWTException carrying this code, so a null display never reaches
            // the next line.
            SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
        }
        // May be null when no shell is active; the dialog helpers pass it on, while showStatus
        // returns early.
        return display.getActiveShell();
    }

    public static boolean confirm(String title, String message) {
        // Returns true when Yes is chosen.
        return MessageDialog.openQuestion(shell(), title, message);
    }

    public static boolean confirm(String message) {
        return confirm("Confirm", message);
    }

    // Shows the error and answers false, so that checks can return it.
    public static boolean showError(String message) {
        // A null message is shown as empty.
        MessageDialog.openError(shell(), "Error", message == null ? "" : message);
        return false;
    }

    public static void showInfo(String message) {
        MessageDialog.openInformation(shell(), "Information", message);
    }

    public static void showMessage(String message) {
        showInfo(message);
    }

    public static void showWarning(String message) {
        MessageDialog.openWarning(shell(), "Warning", message);
    }

    public static void showStatus(String message) {
        Shell shell = shell();
        if (shell == null)
            return;
        // A balloon tip with an information icon that hides itself; nothing is shown without an
        // active shell.
        org.eclipse.swt.widgets.ToolTip tip = new org.eclipse.swt.widgets.ToolTip(shell, SWT.ICON_INFORMATION);
        tip.setMessage(message);
        tip.setAutoHide(true);
        tip.setVisible(true);
    }

    public static void copyText(String text) {
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        // The text is placed on the clipboard as plain text, and the Clipboard object is disposed
        // right after.
        clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
    }

    public static void copyToClipboard(String text) {
        copyText(text);
    }
}
