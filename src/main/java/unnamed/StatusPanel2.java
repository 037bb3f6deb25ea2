package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ColorName;
import shop.ComboField;
import shop.CounterBox;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;
import shop.QueryBuilder;
import shop.TaskRunner;
import shop.TextField;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class StatusPanel2 extends BasePage {
    final OptionsPage state;

    StatusPanel2(OptionsPage state, final Composite parentComposite, final String[] content) {
        // set before the base constructor, which may already build the controls
        this.state = state;
        super(parentComposite, content);
    }

    @Override
    protected void buildControls() {
        this.beginFilterRow();
        state.editor = new ComboField(shells.filterPanel, strings[5], DateFormats.rangeOptions, strings[6]).withWidth(120);
        state.editor.addListener(SWT.Selection, (Listener & Serializable) event -> this.reload(true));
        this.addSpacer();
        state.secondTextField = new TextField(shells.filterPanel, new QueryBuilder(state.secondList).withDefault(strings[35]));
        state.secondTextField.addListener(SWT.Selection, (Listener & Serializable) event -> this.refresh());
        this.addSpacer();
        state.firstTextField = new TextField(shells.filterPanel, new QueryBuilder(state.firstList).withDefault(strings[23]));
        state.firstTextField.addListener(SWT.Selection, (Listener & Serializable) event -> this.refresh());
        state.firstCounterBox  = new CounterBox(shells.statusPanel, strings[27], "").create();
        state.secondCounterBox  = new CounterBox(shells.statusPanel, strings[21], "").create();
    }

    @Override
    protected TResult fetchResult() {
        try {
            state.result = state.target.fetch(state.editor == null ? 14 : state.editor.getIntValue());
            return state.result;
        } catch (final ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        return null;
    }

    @Override
    protected void startLoad() {
        state.target.open(Mode.NODESSHORT);
    }

    @Override
    protected void updateLabels() {
        TResult result = getCurrentResult();
        state.firstCounterBox.setValue(FormatUtil.formatNumber(result.sumLong(strings[4])) + strings[15]);
        state.secondCounterBox.setValue(FormatUtil.convertWithUnit(result.sumDouble(strings[10]), FormatUtil.MB));
        shells.statusPanel.layout(true);
    }

    @Override
    protected boolean isValid(TObject p) {
        if (!state.firstTextField.isBlank() && !p.valueEqualsAny(strings[29], new String[]{state.firstTextField.getText()})) return false;
        if (state.secondTextField != null) {
            if (!state.secondTextField.isBlank() && state.sourceResult.findRowByKeys(strings[24], p.get(strings[24]), strings[14], state.secondTextField.getText()).isEmpty()) return false;
        }
        return matchesSearch(p, new String[]{strings[24], strings[17], strings[22]});
    }

    @Override
    protected void fillDetails(final Composite parent, final TObject p) {
        final Composite left = this.addDetailColumn();
        DateFormats.addPrimaryRow(state.target, left, p.get(strings[38]));
        DateFormats.addSecondaryRow(state.target, left, p.get(strings[36]));
        new LabelField(left, strings[13], p.get(strings[33]));
        new LabelField(left, strings[32], p.get(strings[2]));
        new LabelField(left, strings[7], p.formatLong(strings[34]));
        new LabelField(left, strings[0], FormatUtil.convertWithUnit(p.get(strings[30]), FormatUtil.MB));
    }

    @Override
    protected void onClose() {
        new TaskRunner(this, strings[9], state.target.getContext()).start();
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onSelect(final TObject item) {
    }

    @Override
    public void onRefresh(final TObject item) {
    }

    @Override
    protected Color colorFor(final TObject rowItem, final String columnName) {
        if (columnName.equalsIgnoreCase(strings[31])) {
            if (rowItem.isEmptyValue(columnName)) {
                return null;
            } else if (Math.abs(rowItem.getDouble(columnName)) < 30) {
                return ColorName.DARKGREEN.toColor();
            } else if (rowItem.getDouble(columnName) > 0) {
                return ColorName.RED.toColor();
            } else {
                return ColorName.BLUE.toColor();
            }
        }
        return null;
    }

    @Override
    public String formatValue(final TObject rowItem, final String columnName) {
        if (columnName.equalsIgnoreCase(strings[10])) {
            return FormatUtil.convert(rowItem.get(columnName), FormatUtil.MB);
        } else if (columnName.equalsIgnoreCase(strings[39]) && !rowItem.isEmptyValue(columnName)) {
            if (Math.abs(rowItem.getDouble(columnName)) < 30) {
                return strings[26];
            } else if (rowItem.getDouble(columnName) > 0) {
                return ""+FormatUtil.convert(rowItem.get(columnName), FormatUtil.MB);
            } else {
                return ""+FormatUtil.convert(Math.abs(rowItem.getDouble(columnName)), FormatUtil.MB);
            }
        } else if (columnName.equalsIgnoreCase(strings[4])) {
            return rowItem.formatLong(columnName);
        } else {
            return rowItem.get(columnName);
        }
    }

    private static final String[] strings;

    // unpacks the string table from its two encoded blocks
    static {
        String[] decoded = new String[40];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0005';
        int offset = -1;
        int seed = 6;
        boolean lastBlock = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u000b';
            offset = -1;
            seed = 118;
            lastBlock = true;
        }
        strings = decoded;
    }
}
