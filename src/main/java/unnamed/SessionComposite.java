/*
 * A composite whose disposal releases the owning monitor panel's target before the widget itself
 * is disposed.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

class SessionComposite extends Composite {
  SessionComposite(MonitorPanel monitorPanel, Composite parent, int style) {
    super(parent, style);
    this.owner = monitorPanel;
  }

  @Override
  public void dispose() {
    owner.target.release();
    super.dispose();
  }

  final MonitorPanel owner;
}
