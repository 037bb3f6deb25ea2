package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.Widgets;
import shop.QueryBuilder;
import shop.TaskRunner;
import shop.TextField;

import tobject.TObject;
import tobject.TResult;

class FilterPanel extends BasePage {

    final PanelState state;

    FilterPanel(PanelState state, Composite panel, String[] allFieldNames, EnumSet options) {
        super(panel, allFieldNames, options);
        this.state = state;
    }

    @Override
    public void onShow() {
    }

    @Override
    protected void init() {
        createControls();
        createToolbar();

        addButton(strings[10]).addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                new SettingsPage3(state.service, 6).open();
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        });
        addButton(strings[18]).addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                TObject record = new SearchFilterPage(state.service,"").open();
                onSelect(record);
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        });

        state.primaryFilter = new TextField(Shells.active, new QueryBuilder(state.primaryItems).build(strings[14]));
    
        state.primaryFilter.addListener(SWT.Selection, (Listener & Serializable) e -> refresh(true));

        addSeparator();


        state.secondaryFilter = new TextField(Shells.active, new QueryBuilder(state.secondaryItems).build(strings[19]));
        state.secondaryFilter.addListener(SWT.Selection, (Listener & Serializable) e -> refresh(true));

    }
    
    @Override
    protected void fill(Composite panel, TObject record) {
        
    }

    @Override
    protected TResult loadResults() {
        try {
            TResult result = state.service.fetchAll();
            state.secondaryItems.clear();
            state.secondaryItems.add(strings[21]);
            state.secondaryItems.addAll(result.getColumnValues(strings[9]));
            state.secondaryItems.removeIf(String::isEmpty);
            return result;
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
        return null;
    }

    @Override
    protected TObject loadRecord() {
        return state.service.fetchRecord(strings[15]);
    }

    @Override
    public String formatValue(TObject record, String field) {
        if (field.equalsIgnoreCase(strings[23])) {
            return shop.func.DateUtil.formatTime(record.get(field));
        }
        return super.formatValue(record, field);
    }

    @Override
    protected boolean matches(TObject record) {
        return (state.primaryFilter.getSelectionIndex() != 0 ? record.valueEqualsAny(strings[27],
                new String[]{state.primaryFilter.getText()}) : true) && (state.secondaryFilter.getSelectionIndex() != 0 ? record.valueEqualsAny(strings[20],
                new String[]{state.secondaryFilter.getText()}) : true)
                && matchesSearch(record, new String[]{strings[12] , strings[8] 
                    , strings[25] , strings[1] , strings[20] , strings[28] });
    }

    @Override
    public void onSelect(TObject record) {
    }

    @Override
    protected void showReport() {
        new TaskRunner(this, strings[6], state.service.getContext()).start();
    }

    @Override
    public void onDelete(TObject record) {
    }

    private static final String[] strings;

    // Unpacks the string table: two segments of length-prefixed chunks, each chunk XOR-masked
    static {
        String[] decoded = new String[29];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0016';
        int pos = -1;
        int key = 108;
        boolean lastSegment = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastSegment) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            pos = -1;
            key = 107;
            lastSegment = true;
        }
        strings = decoded;
    }
}
