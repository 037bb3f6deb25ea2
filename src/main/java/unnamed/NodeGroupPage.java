/*
 * Shows the node-group entries of the node currently chosen in the parent NodeView, sharing that
 * view's session and nodeName. loadData titles the container group with the node name and queries
 * rows whose NODE_NAME matches it. populate fills the detail area from an item looked up by a
 * field of the selected row. initListeners builds the controls, then adds a button that runs an
 * ActionRunner for the node and passes its result to onSelect.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class NodeGroupPage extends BasePage {

    final Composite container;
    final NodeView parent;
    /**
     * Labels and field keys used by index throughout the page; filled once by the static block
     * below.
     */
    private static final String[] TEXTS;

    // decodes the obfuscated string table
    static {
        final String[] strings = new String[17];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\t';
        int offset = -1;
        int key = 82;
        boolean lastBlock = false;
        while (true) {
            offset++;
            final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                // The mask repeats every 7 characters, so it depends only on the position within
                // the chunk.
                switch (pos % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                // For example, with key 82 a character at position 8 takes mask 102 (8 % 7 = 1)
                // and is XORed with 82 ^ 102 = 52.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            // The character after each chunk gives the next chunk's length, and the offset++ at
            // the top of the loop steps past it.
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first block runs out, the loop switches once to a second block with its own
            // key and first chunk length; running out again ends the loop.
            data = "";
            dataLength = "".length();
            chunkLength = '\b';
            offset = -1;
            key = 107;
            lastBlock = true;
        }
        TEXTS = strings;
    }

    NodeGroupPage(final NodeView parent, final Composite tabs, final String[] tabTexts, final Composite container) {
        super(tabs, tabTexts);
        this.parent = parent;
        this.container = container;
    }

    @Override
    protected void initListeners() {
        // Controls are built before the button is added to them.
        initControls();
        // The intersection cast makes the method-reference listener serializable.
        addButton(TEXTS[8]).addListener(SWT.Selection, (Listener & Serializable) this::onEvent);
    }

    @Override
    protected void refresh() {
        parent.session.reload(Mode.NODEGROUP);
    }

    @Override
    protected TResult loadData() {
        // With an empty node name nothing is queried, the group title stays unchanged and null is
        // returned; the cast assumes the container is a Group.
        if (!parent.nodeName.isEmpty()) {
            ((Group) container).setText(TEXTS[9] + parent.nodeName);
            return parent.session.query(parent.nodeName).filterEquals("NODE_NAME", parent.nodeName);
        }
        return null;
    }

    @Override
    protected TObject fetchItem() {
        return parent.session.getObject(TEXTS[3]);
    }

    @Override
    protected void startEditor() {
        new NodeGroupEditor(parent, this, parent.session).open();
    }

    @Override
    protected boolean isAccepted(TObject item) {
        return true;
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onSelect(TObject obj) {
    }

    @Override
    public void onChange(TObject obj) {
    }

    @Override
    protected void populate(Composite parent, TObject obj) {
        Composite tabArea = getDetailArea();
        try {
            // The populate parameter named parent hides the field, so this.parent reaches the
            // session. If the lookup returns null, no labels are added.
            TObject sitem = this.parent.session.lookup(obj.get(TEXTS[0]));
            if (sitem != null) {
                DateFormats.addDateLabel(this.parent.session, tabArea, sitem.get(TEXTS[2]));
                DateFormats.addTimeLabel(this.parent.session, tabArea, obj.get(TEXTS[13]));
                new LabelField(tabArea, TEXTS[10], sitem.get(TEXTS[6]));
                new LabelField(tabArea, TEXTS[15], sitem.get(TEXTS[5]));
            }
        } catch (ServiceException ignored) {
            // lookup errors leave the details empty
        }
    }

    private void onEvent(final Event e) {
        try {
            // A failing run shows its message through Widgets.showError instead of propagating.
            onSelect(new ActionRunner(parent.session, parent.nodeName).run());
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }
}
