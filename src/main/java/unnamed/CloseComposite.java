package unnamed;

import org.eclipse.swt.widgets.Composite;

class CloseComposite extends Composite {
  CloseComposite(DashboardView dashboardView, Composite composite, int k) {
    super(composite, k);
    this.owner = dashboardView;
  }

  @Override
  public void dispose() {
    this.owner.refresh();
    super.dispose();
  }

  final DashboardView owner;
}
