/*
 * Builds an SWT tree whose root shows the menu's title, with one item per view group and one leaf
 * per entry of TreeMenuPage.VIEWS, and starts a Loader that marks the root when the server stops
 * answering. Selecting a leaf calls menu.show with its key, while select moves the highlight to a
 * key from outside. The loader runs from the constructor until cancel is called or the tree is
 * disposed.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import shop.TimedThread;

/** The tree of a server's views; a loader checks in the background whether the server still answers. */
class TreePanel {

    final TreeMenuPage menu;
    final Tree tree;
    final Loader loader;
    private final TreeItem root;
    private final Map<String, TreeItem> items = new HashMap<>();

    TreePanel(TreeMenuPage menu, Composite parent) {
        this.menu = menu;
        Composite box = new TreeComposite(this, parent, SWT.NONE);
        box.setLayout(new FillLayout());
        tree = new Tree(box, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        root = new TreeItem(tree, SWT.NONE);
        root.setText(menu.title);
        Map<String, TreeItem> groups = new HashMap<>();
        TreeMenuPage.VIEWS.forEach((key, view) -> {
            // Groups are made on first use, so views sharing a group name end up under one item.
            TreeItem group = groups.computeIfAbsent(view.group(), name -> {
                TreeItem item = new TreeItem(root, SWT.NONE);
                item.setText(name);
                return item;
            });
            TreeItem item = new TreeItem(group, SWT.NONE);
            item.setText(view.label());
            // Only leaves carry a String key; the root and group items carry none, so the listener
            // ignores clicks on them.
            item.setData(key);
            items.put(key, item);
        });
        root.setExpanded(true);
        groups.values().forEach(group -> group.setExpanded(true));
        tree.addListener(SWT.Selection, (Listener & Serializable) event -> {
            // Skipping the current key keeps a click on the view already shown from showing it
            // again.
            if (event.item != null && event.item.getData() instanceof String key && !key.equals(menu.getCurrent())) {
                menu.show(key);
            }
        });
        loader = new Loader();
        loader.start();
    }

    void select(String key) {
        TreeItem item = items.get(key);
        if (item != null && !tree.isDisposed()) {
            // SWT's setSelection sends no Selection event, so this moves the highlight without
            // calling menu.show.
            tree.setSelection(item);
        }
    }

    class Loader extends TimedThread {
        /**
         * Volatile so a write made by cancel or work on one thread is seen by the thread that
         * reads the flag next.
         */
        private volatile boolean cancelled;
        private volatile boolean reachable = true;

        Loader() {
            super("tree-" + menu.title, 60000, 60000);
        }

        void cancel() {
            cancelled = true;
            requestStop();
        }

        @Override
        protected void work() {
            try {
                // A null server info counts as unreachable, the same as a ServiceException.
                reachable = menu.session.getServerInfo() != null;
            } catch (ServiceException e) {
                reachable = false;
            }
        }

        @Override
        protected void update() {
            // Display.getCurrent and the widget calls need the SWT display thread; the disposed
            // check keeps a late update from touching a closed tree.
            if (!cancelled && !root.isDisposed()) {
                root.setText(reachable ? menu.title : menu.title + " (not reachable)");
                // A null foreground returns the root to the default colour once the server answers
                // again.
                root.setForeground(reachable ? null : Display.getCurrent().getSystemColor(SWT.COLOR_RED));
            }
        }

        @Override
        protected boolean shouldContinue() {
            return !cancelled && !tree.isDisposed();
        }

        @Override
        protected void onBegin() {
        }

        @Override
        protected void onFinish() {
        }
    }
}
