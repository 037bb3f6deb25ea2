package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

import app.Startup;
import app.UserRole;

import app.auth.SessionState;

import shop.BasePage;
import shop.CheckField;
import shop.ConfigFlag;
import shop.DateFormats;
import shop.Widgets;
import shop.ItemEditor;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ProductSelectionPage extends ItemEditor {

    BasePage grid;
    final TResult pendingRows = new TResult();
    CheckField selection;
    private static final String[] strings;

    // Decodes the string table from length-prefixed, XOR-masked chunks.
    static {
        String[] decoded = new String[25];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0002';
        int index = -1;
        int key = 119;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u001a';
            index = -1;
            key = 19;
            lastPart = true;
        }
        strings = decoded;
    }

    public ProductSelectionPage(TObject item) {
        super(strings[15]);
        String name = item.getText(strings[5]);
        setTitle(strings[18] + name);
        this.item = item;
    }

    @Override
    public void fillContent(Composite parent) {
        buildView(parent);
    }

    private void buildView(Composite parent) {
        this.buildTable(parent);
    }

    private boolean isListed(Integer integer) {
        TObject transaction = Startup.pendingOps.searchObj(strings[0], String.valueOf(integer));
        return transaction.getBool(strings[17]) && transaction.getBool(strings[12]);
    }

    private void loadResults() {

        for (TObject transaction : SessionState.getInstance().getResults()) {
            final int key = transaction.getInt(strings[2]);
            if (isListed(key)) {
                try {
                    TResult additiveOrders = new Session2(
                            DateFormats.find(key)).listClients();
                    additiveOrders.forEach((additiveOrder) -> {
                        additiveOrder.put(strings[6], key).
                                put(strings[16], transaction.get(strings[21]).
                                toUpperCase());
                    });
                    pendingRows.append(additiveOrders);

                } catch (ServiceException ex) {
                    // rows that fail to load are skipped
                }
            }

        }
    }

    private void buildTable(Composite parent) {
        loadResults();
        ArrayList<String> listData = new ArrayList<>();
        ArrayList<String> keyData = new ArrayList<>();

        for (TObject session : Startup.sessionStore.findEntries(item.getInt(strings[1]))) {

            if (session.isFlagSet(strings[24])) {
                continue;
            }

            for (String clause : MyShop.splitValues(session.get(strings[10]))) {
                listData.add(session.getInt(strings[6])
                        + "" + clause.toUpperCase());
                keyData.add(session.getInt(strings[6])
                        + "" + clause.toUpperCase());
            }

        }

        pendingRows.forEach((pendingRow) -> {
            listData.remove(pendingRow.getInt(strings[13]) + "" + pendingRow.get(strings[14]));
        });

        TResult transientRows = new TResult();
        listData.forEach((t) -> {
            String[] data = t.split("");
            TObject transaction = DateFormats.find(Integer.parseInt(data[0]));
            if (!transaction.isEmpty()) {
                TObject extraRow = new TObject();
                extraRow.put(strings[6], data[0]);
                extraRow.put(strings[9], data[1]);
                extraRow.put(strings[8], transaction.
                        get(strings[5]).toUpperCase());
                transientRows.add(extraRow);
            }
        });

        TResult rows = new TResult();
        rows.append(transientRows);
        rows.append(pendingRows);
        rows.addColumn(strings[22], "");

        Composite buffer = Widgets.createPanel(parent, 1);

        String[] columns = {strings[11], strings[3], strings[23],
            strings[7], strings[19]};

        grid = new ActionPanel(
                this, buffer, columns, EnumSet.of(ConfigFlag.NO_TOOLBAR), rows);

        TableItem[] items = grid.getTable(
        ).getItems();
        for (TableItem tableItem : items) {
            final TObject rowItem = (TObject) tableItem.
                    getData();
            if (keyData.contains(rowItem.getInt(
                    strings[6]) + "" + rowItem.get(strings[9]))) {
                tableItem.setChecked(true);
                grid.addChecked(rowItem.getId());
            }
        }

    }

    private void saveSelection(TObject session) {
        if (UserRole.fromId(session.getInt(strings[4])) == UserRole.CLIENT) {
            final ArrayList<Integer> orderKeys = new ArrayList<>();
            final Map<Integer, String> orderNames = new LinkedHashMap<>();
            for (TObject row : grid.getCheckedRows()) {

                final Integer orderKey = row.getInt(strings[6]);
                if (!orderKeys.contains(orderKey)) {
                    orderKeys.add(orderKey);
                }

                String units = orderNames.containsKey(orderKey)
                        ? orderNames.get(orderKey) + "" + row.get(strings[9]) :
                        row.get(strings[9]);

                orderNames.put(orderKey, units);
            }

            final Integer keySession = session.getInt(strings[1]);
            Startup.sessionStore.clearEntries(keySession);
            orderKeys.forEach((orderKey) -> {
                Startup.sessionStore.addEntry(keySession, orderKey);
            });

            orderNames.forEach((orderKey, orderName) -> {
                Startup.sessionStore.addValue(keySession, orderKey, orderName);
            });

        }
    }

    @Override
    protected boolean checkInput() {

        if (isValid(grid)) {
            TResult additiveOrders = grid.getCheckedRows();
            if (String.join("",
                    additiveOrders.getColumnValues(strings[9])).length() > 5000) {
                return Widgets.showError(strings[20]);
            }

        }
        saveSelection(item);

        return true;
    }

    @Override
    protected boolean matches(TObject session) {
        return true;
    }

}
