package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import shop.ImageCache;
import shop.Widgets;

public class SessionListTab extends BaseTab {
  public SessionListTab(CTabFolder folder) {
    super(folder, TabType.TSMLIST, labels[0]);
    this.setShowClose(false);
    this.setImage(ImageCache.getImage(labels[1]));
  }

  public void showContent() {
    content = buildContent(getParent());
    setControl(content);
  }

  private Composite buildContent(Composite parent) {
    final Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(new GridData(GridData.FILL_BOTH));
    panel.setLayout(Widgets.gridLayout(2, 0, 0, 0, 0, 0, 0, false));

    final Composite left = new Composite(panel, SWT.NONE);
    left.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true));
    left.setLayout(new FillLayout());

    final Composite right = new Composite(panel, SWT.NONE);
    right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    right.setLayout(new FillLayout());

    new Colors(left, right);

    return panel;
  }

  private static final String[] labels;

  static {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0007';
    int position = -1;

    // packed block is a sequence of length-prefixed parts
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;

      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 21;
            break;
          case 1:
            key = 98;
            break;
          case 2:
            key = 87;
            break;
          case 3:
            key = 22;
            break;
          case 4:
            key = 81;
            break;
          case 5:
            key = 73;
            break;
          default:
            key = 60;
            break;
        }
        chars[index] = (char) (chars[index] ^ (36 ^ key));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();

      if ((position += partLength) < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }

      break;
    }

    labels = decoded;
  }
}
