package unnamed;

import org.eclipse.swt.widgets.Composite;

class TreeComposite extends Composite {
  TreeComposite(TreePanel treePanel, Composite composite, int k) {
    super(composite, k);
    this.owner = treePanel;
  }

  @Override
  public void dispose() {
    this.owner.loader.cancel();
    super.dispose();
  }

  final TreePanel owner;
}
