/*
 * A composite that makes its owning dashboard view refresh when it is disposed, before its own SWT
 * disposal runs.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

class CloseComposite extends Composite {
  CloseComposite(DashboardView owner, Composite parent, int style) {
    super(parent, style);
    this.owner = owner;
  }

  @Override
  public void dispose() {
    this.owner.refresh();
    super.dispose();
  }

  final DashboardView owner;
}
