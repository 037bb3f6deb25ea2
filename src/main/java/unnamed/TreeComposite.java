/*
 * A composite that cancels its owning tree panel's loader when disposed, so loading stops before
 * the widget goes away.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

class TreeComposite extends Composite {
  TreeComposite(TreePanel treePanel, Composite parent, int style) {
    super(parent, style);
    this.owner = treePanel;
  }

  @Override
  public void dispose() {
    this.owner.loader.cancel();
    super.dispose();
  }

  final TreePanel owner;
}
