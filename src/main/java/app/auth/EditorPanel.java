package app.auth;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckField;
import shop.ColorName;
import shop.CounterBox;
import shop.DateFormats;
import shop.BasePage;
import shop.TaskRunner;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

import unnamed.ObjectRegistry;

class EditorPanel extends BasePage {

    final EditorModel model;

    EditorPanel(EditorModel model, Composite parent, String[] tabs) {
        // assigned before the superclass constructor runs
        this.model = model;
        super(parent, tabs);
    }

    @Override
    protected void createControls() {
        prepareControls();

        model.firstFilter = new CheckField(filterArea.composite,
                strings[8],
                model.firstFilterState);
        model.firstFilter.addListener(SWT.Selection, (Listener & Serializable) event ->
                model.refresh());

        model.secondFilter = new CheckField(filterArea.composite,
                strings[1],
                model.secondFilterState);
        model.secondFilter.addListener(SWT.Selection, (Listener & Serializable) event ->
                model.refresh());

        model.thirdFilter = new CheckField(filterArea.composite,
                strings[2],
                model.thirdFilterState);
        model.thirdFilter.addListener(SWT.Selection, (Listener & Serializable) event ->
                model.refresh());
    }

    @Override
    protected TResult getResult() {
        return model.query.result;
    }

    @Override
    protected TObject getTarget() {
        return ObjectRegistry.lookup(strings[14]);
    }

    @Override
    protected void execute() {
        new TaskRunner(this, strings[18]).start();
    }

    @Override
    public String formatValue(TObject data, String propertyId) {
        if (propertyId.equalsIgnoreCase(strings[0]))
            return DateUtil.formatTime(data.get(propertyId));
        if (propertyId.equalsIgnoreCase(strings[25]))
            return DateFormats.format(data.get(propertyId));
        return data.get(propertyId);
    }

    @Override
    protected boolean checkState(TObject data) {

        String opcode = data.get(strings[22])
                .toUpperCase();

        // rows of a kind whose filter box is unchecked are hidden
        if (!model.secondFilter.isSelected()
                && opcode.equals(strings[5]))
            return false;

        if (!model.firstFilter.isSelected()
                && opcode.equals(strings[12]))
            return false;

        if (!model.thirdFilter.isSelected()
                && opcode.equals(strings[17]))
            return false;

        return matchesFilter(data, new String[] { strings[26], strings[27], strings[19] });
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onAttach(TObject data) {

    }

    @Override
    public void onDetach(TObject data) {
    }

    @Override
    protected Color getForeground(TObject data, String propertyId) {
        if (propertyId.equalsIgnoreCase(strings[22]))
            return DateFormats.colorFor(data.get(propertyId));
        return null;
    }

    @Override
    protected Color getBackground(TObject data, String propertyId) {
        if (propertyId.equalsIgnoreCase(strings[22]))
            return ColorName.WHITE.color();
        return null;
    }

    @Override
    protected Font getFont(TObject data, String propertyId) {
        if (propertyId.equalsIgnoreCase(strings[16]))
            return highlightFont;
        return null;
    }

    @Override
    protected void createPanel(Composite panel, TObject data) {
        Composite counterPanel = detailComposite();
        new CounterBox(counterPanel,
                data.describeValue(strings[7]),
                DateFormats.format(data.get(strings[25])));
    }

    private static final String[] strings;
    // Decodes the string table: chunks of the first part use key 78, of the second part key 13.
    static {
        String[] decoded = new String[28];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000f';
        int position = -1;
        int key = 78;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 13;
            secondPart = true;
        }
        strings = decoded;
    }
}
