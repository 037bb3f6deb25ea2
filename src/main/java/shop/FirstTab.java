/*
 * Defines a table page that reads its rows from the owning TabHost's result and uses a row count
 * of ten. It admits an object only when matches succeeds against one label built once in the
 * static initializer. The view update, reload, add, remove and detail hooks do nothing.
 */
package shop;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

class FirstTab extends BasePage {
    private static final String label;
    final TabHost owner;

    FirstTab(TabHost tabHost, Composite parent, String[] columns, EnumSet flags) {
        // The field is assigned before the superclass constructor runs, so an overridden method
        // such as getQueue already sees the owner if the BasePage constructor calls it.
        owner = tabHost;
        super(parent, columns, flags);
    }

    @Override
    protected void initTabs() {
        this.setRowCount(10);
    }

    @Override
    protected TResult getQueue() {
        // Reads the owner's field on each call rather than keeping a copy, so a reassigned result
        // is seen at once.
        return owner.result;
    }

    @Override
    protected void updateView() {}

    @Override
    public void reload() {}

    @Override
    public void objectAdded(TObject obj) {}

    @Override
    public void objectRemoved(TObject obj) {}

    @Override
    protected boolean accept(TObject obj) {
        // The filter criteria are a one-element array holding the label from the static block.
        return matches(obj, new String[] { label });
    }

    @Override
    protected void createDetails(Composite composite, TObject obj) {}

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            // The mask repeats every seven positions, so index 8 uses the same mask as index 1;
            // each character is XORed with 84 ^ mask.
            int mask = switch (index % 7) {
                case 0 -> 90;
                case 1 -> 55;
                case 2 -> 61;
                case 3 -> 85;
                case 4 -> 13;
                case 5 -> 59;
                default -> 3;
            };
            chars[index] = (char) (chars[index] ^ (84 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes every equal string share this one instance.
        label = new String(chars).intern();
    }
}
