package unnamed;

import java.util.EnumSet;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.CounterBox;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class SearchResultsPanel extends shop.BasePage {

    final TResult result;
    final String title;
    final EditorHost2 parent;
    private static final String[] STRINGS;

    // Decodes the packed string table: each chunk is XORed with a block key and a rotating mask
    static {
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001f';
        int position = -1;
        int key = 37;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 68;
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
            chunkLength = '\u0003';
            position = -1;
            key = 61;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    SearchResultsPanel(EditorHost2 parent, Composite composite, String[] header, EnumSet features, TResult result, String title) {
        this.parent = parent;
        this.result = result;
        this.title = title;
        super(composite, header, features);
    }

    @Override
    protected void init() {
        if(result.size() >= 10_000) {
            Widgets.showError(STRINGS[0]);
        }
        clearHeader();
        new CounterBox(header.area, STRINGS[5], title + STRINGS[1]).highlight();
        new CounterBox(header.area, STRINGS[2], parent.description).highlight();
        layoutHeader();
    }

    @Override
    protected TResult loadResult() {
        return result;
    }

    @Override
    protected void refresh() {
        new RowLoader(parent, this, parent.service).run();
    }

    @Override
    public void reset() {
    }

    @Override
    public String formatCell(TObject row, String column) {
        final String value = row.get(column);
        if(value.contains(STRINGS[4]) || value.contains(STRINGS[3])) {
            return row.formatDoubleOr(column, value);
        }
        return super.formatCell(row, column);
    }

    @Override
    public void copy(TObject selection) {
    }

    @Override
    public void delete(TObject selection) {
    }

    @Override
    protected boolean matches(TObject row) {
        String query = filterText();
        if(query.isBlank()) {
            return true;
        }
        for(Map.Entry e : row) {
            if(row.get((String) e.getKey()).toLowerCase().contains(query)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void fillDetails(Composite parent, TObject detail) {
    }

}
