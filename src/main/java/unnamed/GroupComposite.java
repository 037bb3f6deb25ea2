/*
 * A composite that, when disposed, first has its owning item list panel release its resources and
 * then disposes itself normally.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

class GroupComposite extends Composite {
  GroupComposite(ItemListPanel itemListPanel, Composite composite, int style) {
    super(composite, style);
    this.owner = itemListPanel;
  }

  @Override
  public void dispose() {
    this.owner.disposeResources();
    super.dispose();
  }

  final ItemListPanel owner;
}
