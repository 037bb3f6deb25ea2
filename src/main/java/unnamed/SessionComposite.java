package unnamed;

import org.eclipse.swt.widgets.Composite;

class SessionComposite extends Composite {
  SessionComposite(MonitorPanel monitorPanel, Composite composite, int k) {
    super(composite, k);
    this.owner = monitorPanel;
  }

  @Override
  public void dispose() {
    owner.target.release();
    super.dispose();
  }

  final MonitorPanel owner;
}
