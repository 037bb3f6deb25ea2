package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.CheckField;
import shop.ComboField;
import shop.ColorName;
import shop.CounterBox;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;
import shop.QueryBuilder;
import shop.TextField;
import shop.func.DateUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class QueryPage2 extends BasePage {

    final QueryState state;

    QueryPage2(QueryState state, Composite shell, String[] header) {
        super(shell, header);
        this.state = state;
    }

    @Override
    protected void initControls() {
        addButton(strings[23]).addListener(SWT.Selection, (Listener & Serializable) e -> new ResultWindow(state.session).open());
        state.counter = new CounterBox(Shells.shell, strings[11], "").build();
        state.check = new CheckField(Shells.parent, strings[39], true);
        state.check.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        addSeparator();
        state.combo = new ComboField(Shells.parent, strings[32], state.comboItems, strings[38]);
        state.combo.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        addSeparator();
        QueryBuilder filter = new QueryBuilder(state.queryFields).label(strings[25]).fields(state.queryFields);
        state.textField = new TextField(Shells.parent, filter);
        state.textField.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        finishControls();
    }

    @Override
    protected void updateCount() {
        TResult result = getResult();
        if (!result.isEmpty()) {
            long showed = result.stream().filter(obj -> obj.getBool(strings[7])).count();
            Double percent = MyShop.round(Double.valueOf((showed * 100L) / (double) result.size()), 1);
            state.counter.setValue(showed + strings[30] + percent + "");
        }
        Shells.shell.layout();
    }

    @Override
    protected TResult fetchResult() {
        try {
            return state.session.loadResult(false);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        return null;
    }

    @Override
    protected boolean matchesFilter(TObject obj) {
        int type;
        if (state.textField.intValue() != 0 && !obj.matchesAny(strings[34], new String[]{state.textField.getText()}))
            return false;

        type = state.combo.intValue();

        // Combo index 0 keeps every row; 1 to 3 keep only rows matching that option
        boolean firstOption = obj.getInt(strings[8]) == 2 && type == 1;
        boolean secondOption = obj.getInt(strings[17]) == 0 && type == 2;
        boolean thirdOption = obj.getInt(strings[17]) == 1 && type == 3;
        if (type != 0 && !firstOption && !secondOption && !thirdOption)
            return false;
        if (state.check.isChecked() && !obj.getBool(strings[28]))
            return false;

        return matchesSearch(obj, new String[]{strings[20], strings[6], strings[19], strings[29], strings[18]});
    }

    @Override
    public String formatValue(TObject obj, String key) {
        if (key.matches(strings[21])) return DateUtil.formatTime(obj.get(key));
        if (key.equalsIgnoreCase(strings[16])) return DateFormats.describe(obj);
        if (key.equalsIgnoreCase(strings[1])) {
            if (obj.getBool(strings[0])) return strings[37];
            return DateFormats.format(obj, key, 96);
        }
        if (key.equalsIgnoreCase(strings[27])) return obj.get(key).toLowerCase();
        return obj.get(key);
    }

    @Override
    protected Color colorFor(TObject obj, String key) {
        if (key.equalsIgnoreCase(strings[3]) && obj.getBool(strings[7]))
            return ColorName.RED.getColor();
        if (key.equalsIgnoreCase(strings[13]) && obj.get(strings[17]).equals(""))
            return ColorName.YELLOW2.getColor();
        return null;
    }

    @Override
    protected void showDialog() {
        new EditorDialog(this, state.session).open();
    }

    @Override
    protected void fillRow(Composite rowComp, TObject obj) {
        Composite sub = createDetailArea();
        DateFormats.addLink(state.session, sub, obj.get(strings[10]));
        DateFormats.addDetail(state.session, sub, obj.get(strings[6]));
        new LabelField(sub, strings[15], obj.get(strings[14]));
    }

    @Override
    public void onRowSkipped(TObject obj) {
    }

    @Override
    public void onRowBound(TObject obj) {
    }

    @Override
    public void onDispose() {
    }

    // ── String decryption ────────────────────────────────────────────

    private static final String[] strings;

    static {
        String[] decoded = new String[41];
        int count = 0;
        String data = "";
        int chunkLength = '\u0005';
        int key = 52;
        // Two encoded blocks of length-prefixed chunks, each decoded with its own key
        for (int block = 0; block < 2; block++) {
            int length = data.length();
            int pos = -1;
            while (true) {
                pos++;
                decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
                pos += chunkLength;
                if (pos >= length) break;
                chunkLength = data.charAt(pos);
            }
            data = "";
            chunkLength = '\u0004';
            key = 27;
        }
        strings = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 82;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (chars.length > index);
        return new String(chars).intern();
    }
}
