package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.AppException;

import shop.LabelField;
import shop.Widgets;
import tobject.TObject;

class ItemDialog extends shop.BaseDialog {

    // ========================================================================
    // FIELDS
    // ========================================================================
    final TObject properties;
    Composite group;
    ToolItem removeItem;
    ToolItem editItem;
    ToolItem exportItem;
    final AppContext context;

    /**
     * Filled once by the static block below and read by index, for titles, labels, property names
     * and prompts.
     */
    private static final String[] keys;

    // Decodes the packed key table: two segments of length-prefixed chunks,
    // each chunk xor-ed with the segment key and a 7-step mask.
    static {
        String[] decoded = new String[32];
        int count = 0;
        int[] mask = {5, 50, 15, 14, 53, 96, 62};
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 8;
        // Starts at -1 because each pass increments the position before reading, which also skips
        // the length character ahead of the next chunk.
        int position = -1;
        int key = 66;
        boolean secondSegment = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each character is xor-ed with the segment key combined with a mask value picked
                // by its position modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The character after a chunk gives the length of the next one, so chunks may
                // differ in length.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondSegment) {
                break;
            }
            // When the first segment runs out, the loop switches to a second segment with its own
            // key and first-chunk length, and stops after that one.
            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            position = -1;
            key = 52;
            secondSegment = true;
        }
        keys = decoded;
    }

    // ========================================================================
    // CONSTRUCTORS
    // ========================================================================
    ItemDialog(final AppContext context, final TObject properties) {
        // The dialog title joins a fixed prefix with the value stored under keys[10], which is
        // also the lookup key used for every service call below.
        super(keys[28] + properties.get(keys[10]), 800, 240);
        this.context = context;
        this.properties = properties;
    }

    // ========================================================================
    // METHODS
    // ========================================================================
    private void updateButtons(final Composite composite) {
        // The group is made only on the first call; later calls ignore the composite argument and
        // reuse it.
        if (group == null) {
            group = Widgets.createGroup(composite, keys[29], 2);
        }

        // Clearing first stops repeated refreshes from stacking duplicate label fields.
        Widgets.clear(group);
        try {
            TObject entry = context.service.find(properties.get(keys[10]));
            // An empty result leaves the group blank and takes the button branch below.
            if (!entry.isEmpty()) {
                new LabelField(group, entry.describeValue(keys[27]), entry.get(keys[30]));
                new LabelField(group, entry.describeValue(keys[9]), entry.get(keys[31]));
                new LabelField(group, entry.describeValue(keys[18]), entry.get(keys[12]));
                new LabelField(group, entry.describeValue(keys[0]), entry.get(keys[2]));
                new LabelField(group, entry.describeValue(keys[3]), entry.get(keys[25]));
            }

            group.layout(true);

            // Update the buttons
            removeItem.setEnabled(entry.isEmpty());
            editItem.setEnabled(!entry.isEmpty());
            exportItem.setEnabled(!entry.isEmpty());
        } catch (AppException e) {
            // lookup failed; the buttons keep their current state
        }
    }

    @Override
    protected Control createDialogArea(final Composite owningComposite) {
        final Composite composite = Widgets.createComposite(owningComposite, 1);

        shop.ToolPanel pack = new shop.ToolPanel(composite);
        ToolBar toolBar = pack.toolBar;

        removeItem = Widgets.createToolItem(toolBar, keys[5]);
        // Opens NewItemDialog for the value under keys[17], then refreshes so the group and
        // buttons match what the service now holds.
        removeItem.addListener(SWT.Selection, (Listener & Serializable) event -> {
            NewItemDialog dialog = new NewItemDialog(context.service, properties.get(keys[17]));
            dialog.show();
            updateButtons(owningComposite);
        });

        editItem = Widgets.createToolItem(pack.toolBar, keys[16]);
        editItem.addListener(SWT.Selection, (Listener & Serializable) event -> {
            try {
                // The entry is fetched again on each click, so the edit dialog never works on
                // stale data.
                TObject entry = context.service.find(properties.get(keys[10]));
                EditItemDialog dialog = new EditItemDialog(context.service, entry);
                dialog.show();
                updateButtons(owningComposite);
            } catch (AppException e) {
                // nothing to edit; leave the dialog unchanged
            }
        });

        exportItem = Widgets.createToolItem(pack.toolBar, keys[1]);
        exportItem.addListener(SWT.Selection, (Listener & Serializable) event -> {
            // Nothing happens unless the user confirms.
            if (Widgets.confirm(keys[22])) {
                try {
                    // the directory the dialog shows, of the pool it was opened on
                    TObject shown = context.service.find(properties.get(keys[10]));
                    // The command text is the keyed name, one space, then the quoted DIRECTORY
                    // value of the current entry.
                    shop.ResultDialog.showResult(context.service.remove(properties.get(keys[10]) + " "
                            + QueryDialog.quote(RetentionSetEditDialog.value(shown, "DIRECTORY"))));
                    updateButtons(owningComposite);
                } catch (AppException e) {
                    // A failed lookup or removal shows its message, and the refresh is skipped.
                    Widgets.showError(e.getMessage());
                }
            }
        });

        // Runs only after all three tool items exist, because updateButtons enables or disables
        // each of them.
        updateButtons(composite);
        return composite;
    }
}
