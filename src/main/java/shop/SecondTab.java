/*
 * Defines a table page that reads its rows from the owning TabHost's result and uses a row count
 * of ten. It admits an object only when matches succeeds against a single label computed once in
 * the static initializer. The view update, reload, add, remove and detail hooks are empty.
 */
package shop;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

class SecondTab extends BasePage {
    private static final String label;
    final TabHost owner;

    SecondTab(TabHost tabHost, Composite parent, String[] columns, EnumSet flags) {
        // The field is assigned before the superclass constructor runs, so getQueue already sees
        // the owner if the BasePage constructor calls it.
        owner = tabHost;
        super(parent, columns, flags);
    }

    @Override
    protected void initTabs() {
        this.setRowCount(10);
    }

    @Override
    protected void updateView() {}

    @Override
    protected TResult getQueue() {
        // Reads the owner's field on each call, so a reassigned result is picked up.
        return owner.result;
    }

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
            // Positions 0 and 1 of every seven share mask 32, so index 7 and index 8 both use 32;
            // each character is XORed with 107 ^ mask.
            int mask = switch (index % 7) {
                case 0, 1 -> 32;
                case 2 -> 53;
                case 3 -> 19;
                case 4 -> 17;
                case 5 -> 62;
                default -> 11;
            };
            chars[index] = (char) (chars[index] ^ (107 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning lets equal strings share this one instance.
        label = new String(chars).intern();
    }
}
