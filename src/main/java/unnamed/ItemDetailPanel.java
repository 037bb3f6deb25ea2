package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class ItemDetailPanel extends shop.BasePage {

    final ShopContext owner;
    private static final String[] STRINGS;

    // Decodes the packed string table: each chunk is XORed with a block key and a rotating mask
    static {
        String[] strings = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0012';
        int position = -1;
        int key = 62;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            key = 35;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    ItemDetailPanel(ShopContext owner, Composite parent, String[] header) {
        this.owner = owner;
        super(parent, header);
    }

    @Override
    protected void init() {
        button(STRINGS[0]).addListener(SWT.Selection, (Listener & Serializable) this::openEditPage);
        button(STRINGS[14]).addListener(SWT.Selection, (Listener & Serializable) this::openNewPage);
    }

    @Override
    protected TResult loadResult() {
        try {
            return owner.target.query();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return null;
        }
    }

    @Override
    protected TObject createObject() {
        return owner.target.newObject(STRINGS[28]);
    }

    @Override
    protected void refresh() {
        new RowRefresher(this, owner.target).run();
    }

    @Override
    protected boolean matches(TObject row) {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public void copy(TObject selection) {
        display(new ObjectCopier(selection, owner.target).open());
    }

    @Override
    public void delete(TObject selection) {
        String id = selection.getText(STRINGS[8]);
        if (Widgets.confirm(STRINGS[18] + id)) {
            try {
                TResult result = owner.target.remove(selection.get(STRINGS[8]),
                        selection.get(STRINGS[19]));
                shop.ResultDialog.showResult(result);
                display(result.first());
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }
    }

    @Override
    protected void fillDetails(Composite parent, TObject detail) {
        Composite right = detailArea();

        new shop.LabelField(right, detail.describeValue(STRINGS[1]), detail.get(STRINGS[8])).highlight();
        shop.DateFormats.addDateField(owner.target, right, detail.get(STRINGS[9]));
        new shop.LabelField(right, detail.describeValue(STRINGS[23]), detail.get(STRINGS[4]));
        new shop.LabelField(right, detail.describeValue(STRINGS[31]), detail.get(STRINGS[2]));
        new shop.LabelField(right, detail.describeValue(STRINGS[27]),
                detail.get(STRINGS[25]) + STRINGS[20]);
        new shop.LabelField(right, detail.describeValue(STRINGS[11]), detail.get(STRINGS[17]));
        new shop.LabelField(right, detail.describeValue(STRINGS[24]), detail.get(STRINGS[3]));
        new shop.LabelField(right, detail.describeValue(STRINGS[26]), detail.get(STRINGS[21]));
        new shop.LabelField(right, detail.describeValue(STRINGS[29]), detail.get(STRINGS[32]));
        new shop.LabelField(right, detail.describeValue(STRINGS[34]), detail.get(STRINGS[10]));
    }

    private void openEditPage(Event e) {
        try {
            display(new ItemEditPage(owner.target).open());
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }

    private void openNewPage(Event e) {
        try {
            display(new NewObjectFactory(owner.target).open());
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }
}
