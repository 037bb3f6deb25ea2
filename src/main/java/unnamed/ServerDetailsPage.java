/*
 * Lists servers through the PageContext's session and builds a three-column details view for a
 * selected row. onInit triggers reload, and loadResult stores one settings value in
 * context.settingValue before fetching the result; runLoader then passes that stored value to a
 * ServerLoadTask, so it uses whatever the last loadResult stored. onActivate switches the session
 * to SERVERS mode. New opens an info query and selects the returned row by key, edit opens a
 * status query and refreshes with its outcome, and delete asks for confirmation before removing
 * the row. A ServiceException is shown in an error dialog instead of being thrown.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.LabelField;
import shop.ResultDialog;
import shop.SettingsDialog;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * Shows the details of a server.
 */
class ServerDetailsPage extends BasePage {

    /**
     * Entries are addressed by fixed index below, so each index depends on the order in which the
     * two decode runs fill the 73-slot table.
     */
    private static final String[] strings;

    static {
        String[] table = new String[73];
        // The second run starts at the index the first one returned, so both runs write into one
        // contiguous table.
        int count = decode(table, 0, "", 9, 14);
        decode(table, count, "", 10, 45);
        strings = table;
    }

    /**
     * Decodes the length-prefixed entries of {@code packed} into {@code target}, starting at
     * {@code index}, and returns the next free index.
     */
    private static int decode(String[] target, int index, String packed, int firstLength, int key) {
        // Each character is XORed with key ^ mask[j % 7]; firstLength gives the first entry's
        // length, and each later length is read from the character before that entry.
        int[] mask = {97, 27, 16, 117, 73, 28, 85};
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    ServerDetailsPage(PageContext context, Composite group, String[] tabs) {
        super(group, tabs);
        this.context = context;
    }

    @Override
    protected void onInit() {
        reload();
    }

    @Override
    protected TResult loadResult() {
        try {
            // Both calls share one try block: if reading the settings throws, the fetch is
            // skipped, the message is shown and null is returned.
            context.settingValue = context.session.getSettings().get(strings[44]);
            return context.session.fetchResult();
        } catch (ServiceException exception) {
            Widgets.showError(exception.getMessage());
        }
        return null;
    }

    @Override
    protected void onActivate() {
        context.session.setMode( Mode.SERVERS );
    }

    @Override
    protected TObject getDefinition() {
        return context.session.getDefinition(strings[25]);
    }

    /**
     * session handles every request on this page, and settingValue carries the value read in
     * loadResult over to runLoader.
     */
    final PageContext context;

    @Override
    protected void runLoader() {
        new ServerLoadTask(this, context.session, context.settingValue).start();
    }

    @Override
    protected boolean accept(TObject result) {
        return true;
    }

    @Override
    public void onNew() {
        ServerInfoQuery query = new ServerInfoQuery(context.session);
        if (query.open()) {
            // The same key column is used to read the query result and to select, so the selection
            // moves to the row whose key matches the returned value.
            select(strings[52], query.getResult().get(strings[52]));
        }
    }


    @Override
    public void onEdit(TObject row) {
        ServerStatusQuery statusQuery = new ServerStatusQuery(context.session, row);
        // The dialog's open result is passed straight to refresh, so what the dialog reports
        // decides how the table is refreshed.
        refresh(statusQuery.open());
    }

    @Override
    public void onDelete(TObject row) {
        // The display text of the key goes into the confirmation prompt, while the raw value is
        // what gets passed to remove.
        String name = row.getText(strings[52]);
        SettingsDialog dialog = new SettingsDialog(strings[53] + name);
        if (dialog.openDialog()) {
            try {
                context.session.remove(row.get(strings[52]));
                // Refresh runs only after remove succeeds; on a ServiceException the table is left
                // as it was and the message is shown.
                refresh(true);
            } catch (ServiceException exception) {
                Widgets.showError(exception.getMessage());
            }
        }
    }

    @Override
    protected void createDetails(Composite composite, TObject result) {
        // caption is checked only inside the ratios block below.
        String[] caption = StringTable.get();
        // The server, operations and performance composites are created in this order inside a
        // three-column area, and the afterword composite added at the end spans all three.
        Composite details = createDetailsArea(3);
        Composite server = Widgets.createComposite(details, 2);
        Composite operations = Widgets.createComposite(details, 2);
        Composite performance = Widgets.createComposite(details, 2);

        new LabelField(server, result.getLabel(strings[68]), result.get(strings[52]) ).highlight();
        new LabelField(server, result.getLabel(strings[41]), result.get(strings[19]));
        new LabelField(server, result.getLabel(strings[35]), result.get(strings[17]) );
        new LabelField(server, strings[12], result.get(strings[65]));
        // The boolean is boxed so LabelField receives an object, and the hint is attached to this
        // field only.
        new LabelField(server, strings[5], Boolean.valueOf( result.getBool(strings[47]) )).setHint(strings[56]);
        new LabelField(server, result.getLabel(strings[0]), result.get(strings[59]) );
        new LabelField(server, result.getLabel(strings[64]), DateUtil.formatDate(result.get(strings[22])) );
        new LabelField(server, result.getLabel(strings[51]), result.get(strings[37]) );
        new LabelField(server, result.getLabel(strings[23]), result.get(strings[9]));

        new LabelField(operations, result.getLabel(strings[39]), result.get(strings[71]));
        new LabelField(operations, result.getLabel(strings[49]), result.get(strings[6]));
        // Optional fields are added only when the row has the checked property; in several of
        // these lines the property checked differs from the one displayed.
        if( result.has(strings[66]) ) new LabelField(operations, result.getLabel(strings[70]), Boolean.valueOf( result.getBool(strings[70]) ) );
        if( result.has(strings[21]) ) new LabelField(operations, result.getLabel(strings[26]), result.get(strings[26]) );
        new LabelField(operations, result.getLabel(strings[29]), result.get(strings[42]) );
        new LabelField(operations, result.getLabel(strings[54]), result.get(strings[57]) );
        new LabelField(operations, result.getLabel(strings[50]), result.get(strings[55]) );
        if( result.has(strings[48]) ) new LabelField(operations, strings[11], result.get(strings[20]) );
        new LabelField(operations, strings[69], result.get(strings[10]) );

        new LabelField(performance, result.getLabel(strings[30]), result.get(strings[1]) );
        new LabelField(performance, result.getLabel(strings[38]), result.get(strings[15]) );
        // Larger values are rescaled with a different suffix, and the later check overwrites the
        // earlier one. For example, 150 becomes 2.5, and 7200 passes both checks and ends as
        // 7200/60/60 = 2.0.
        double uptime = result.getRounded(strings[45], 2 );
        String uptimeStr = uptime + strings[46];
        if( uptime > 120 )
            uptimeStr = MyShop.round( uptime / 60, 1 )  + strings[43];
        if( uptime > 3600 )
            uptimeStr = MyShop.round( uptime / 60 / 60, 1 ) + strings[13];
        new LabelField(performance, result.getLabel(strings[63]), uptimeStr );

        ratios: {
            // The three ratios divide by this property's number, so they are computed only when
            // its value rounded to whole units is above zero. For example, 50 over 200 gives 25.0
            // plus the suffix.
            if( result.getRounded(strings[63],0)>0 ){
                Double cpuSar = MyShop.round( 100 * result.getNumber(
                        strings[58] ) / result.getNumber(strings[63]), 2 );
                Double cpuSoft = MyShop.round( 100 * result.getNumber(
                        strings[67] ) / result.getNumber(strings[63]), 2 );
                Double cpuPins = MyShop.round( 100 * result.getNumber(
                        strings[24] ) / result.getNumber(strings[63]), 2 );
                new LabelField(performance, result.getLabel(strings[40]), cpuSar + strings[8] );
                new LabelField(performance, result.getLabel(strings[16]), cpuSoft + strings[33]);
                new LabelField(performance, result.getLabel(strings[3]), cpuPins + strings[33] );
                if( caption == null)
                    break ratios;
                ResultDialog.setContextId("");
            }
            // When the divisor rounds to zero, three fields with empty values keep the same labels
            // in the layout.
            new LabelField(performance, result.getLabel(strings[40]), "");
            new LabelField(performance, result.getLabel(strings[16]), "");
            new LabelField(performance, result.getLabel(strings[3]), "");
        }
        // The remaining optional fields follow the same pattern of checking a property before
        // adding a field.
        if( result.has(strings[61]) ) new LabelField(performance, strings[27], result.get(strings[14]) );

        if( result.has(strings[72]) ) new LabelField(performance, result.getLabel(strings[34]), result.get(strings[34]) );
        if( result.has(strings[2]) ) new LabelField(performance, result.getLabel(strings[36]), result.get(strings[36]) );

        new LabelField(performance, result.getLabel(strings[31]), result.get(strings[60]) );
        if( result.has(strings[18]) )new LabelField(performance, result.getLabel(strings[4]), Boolean.valueOf( result.getBool(strings[4]) ) );


        // Spanning three columns places the afterword fields across the full width of the details
        // area.
        Composite afterword = Widgets.createComposite(details, 2);
        Widgets.setSpan(afterword,3);
        new LabelField(afterword, result.getLabel(strings[7]), result.get(strings[32]));
        new LabelField(afterword, result.getLabel(strings[62]), result.get(strings[28]));
    }

}
