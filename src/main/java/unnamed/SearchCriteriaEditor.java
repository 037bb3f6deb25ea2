package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;
import shop.CheckField;
import shop.ComboField;
import shop.ItemEditor;
import shop.Widgets;
import shop.TablePanel;
import shop.TextField2;

import tobject.TObject;

public class SearchCriteriaEditor extends ItemEditor {
    private static final String[] strings;

    static {
        // Decodes the string table: each chunk is XOR-ed with a rotating mask.
        String[] decoded = new String[56];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        decode:
        while (true) {
            int key = 12;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 58;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 102;
                            break;
                        case 3:
                            mask = 48;
                            break;
                        case 4:
                            mask = 114;
                            break;
                        case 5:
                            mask = 81;
                            break;
                        default:
                            mask = 63;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (charCount > index);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break decode;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            continue decode;
                        }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\u0007';
                        position = -1;
                        break;
                }
                key = 57;
                position++;
                chunk = source.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }

    private final ArrayList<String> choices = new ArrayList<>();
    private final ArrayList<String> keys = new ArrayList<>(List.of(""));
    private final ArrayList<String> labels = new ArrayList<>(List.of(""));
    private final ArrayList<String> selectedItems = new ArrayList<>();
    private final ArrayList<String> operators = new ArrayList<>(Arrays.asList(strings[44], strings[0]));
    private final ArrayList<String> fieldValues = new ArrayList<>(List.of(""));
    private final ArrayList<String> sortOptions = new ArrayList<>(Arrays.asList(strings[35], strings[49]));
    private final ArrayList<String> filterList;
    private ComboField modeCombo;
    private ComboField keyCombo;
    private TablePanel valueList;
    private TablePanel choiceList;
    private CheckField negateCheck;
    private CheckField enabledCheck;
    private ComboField operatorCombo;
    private ComboField valueCombo;
    private CheckField caseSensitiveCheck;
    private CheckField distinctCheck;
    private TextField2 limitField;

    public SearchCriteriaEditor(Session2 session, ArrayList<String> targetFields) throws ServiceException {
        super(session);
        filterList = targetFields;
        choices.addAll(session.listAll().getValues(strings[21]));
        setTitle(strings[25]);
        setHint(strings[52]);
        setRequired(true);
    }

    private void loadKeysAndLabels() throws ServiceException {
        keys.subList(1, keys.size()).clear();
        labels.subList(1, labels.size()).clear();
        Iterator<?> iterator = BranchHandler.listEntries().iterator();
        while (iterator.hasNext()) {
            TObject item = (TObject) iterator.next();
            String key = item.get(strings[16]);
            String label = item.get(strings[10]);
            if (!key.equalsIgnoreCase(strings[45]) &&
                    !label.equalsIgnoreCase(strings[34]) &&
                    !label.equalsIgnoreCase(strings[42])) {
                keys.add(key);
                labels.add(item.get(strings[29]));
            }
        }
    }

    private void loadSelectedItems() throws ServiceException {
        String label = labels.get(keyCombo.getSelectionIndex());
        selectedItems.clear();
        Iterator<?> iterator = BranchHandler.listItems(label).iterator();
        while (iterator.hasNext()) {
            TObject item = (TObject) iterator.next();
            if (!item.valueEqualsAny(strings[32], new String[]{strings[3]}) ||
                    enabledCheck.isSelected()) {
                selectedItems.add(
                        item.get(strings[33]));
            }
        }
    }

    @Override
    public void fillContent(Composite parent) {
        Composite manageBar = Widgets.createComposite(parent, 2);
        manageBar.setLayoutData(new GridData(
                GridData.HORIZONTAL_ALIGN_CENTER));
        modeCombo = new ComboField(manageBar, strings[17], sortOptions, strings[50]);
        modeCombo.setWidth(250);
        Composite editors = Widgets.createFillComposite(parent, 2);
        modeCombo.addListener(SWT.Selection, (Listener & Serializable) selection -> {
            int type = modeCombo.getSelectionIndex();
            Widgets.disposeChildren(editors);
            switch (type) {
                case 0:
                    createFilterControls(editors);
                    break;
                default:
                    createValueControls(editors);
            }
            editors.layout(true);
            initializeBounds();
        });
        modeCombo.notifySelection();
    }

    private void updateListEnabled() {
        valueList.setContainerEnabled(!(enabledCheck.isSelected() || negateCheck.isSelected()));
    }

    private void createFilterControls(Composite parent) {
        try {
            loadKeysAndLabels();
            choiceList = new TablePanel(parent, choices, strings[18], 7);
            choiceList.withValues(filterList);
            choiceList.setHorizontalSpan(2);
            negateCheck = new CheckField(parent, strings[48], false);
            negateCheck.addListener(SWT.Selection, (Listener & Serializable) event -> {
                keyCombo.setEnabled(
                        !negateCheck.isSelected());
                updateListEnabled();
            });
            enabledCheck = new CheckField(parent, strings[11], true);
            enabledCheck.addListener(SWT.Selection, (Listener & Serializable) event -> updateListEnabled());
            keyCombo = new ComboField(parent, strings[55], keys, "");
            keyCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
                try {
                    loadSelectedItems();
                    valueList.setValues(selectedItems);
                    updateListEnabled();
                } catch (ServiceException exc) {
                    setResultMessage(exc.getMessage());
                }
            });
            valueList = new TablePanel(parent, selectedItems, strings[27], 5);
            valueList.setHorizontalSpan(2);
            limitField = new TextField2(parent, strings[31], "", 250);
            operatorCombo = new ComboField(parent, strings[9], operators, strings[13]);
        } catch (ServiceException e) {
            setResultMessage(e.getMessage());
        }
    }

    private void createValueControls(Composite parent) {
        try {
            fieldValues.subList(1, fieldValues.size()).clear();
            fieldValues.addAll(
                    BranchHandler.fetchValues().getValues(
                            strings[47]));
            choiceList = new TablePanel(parent, choices, strings[15], 10);
            choiceList.setHorizontalSpan(2);
            choiceList.withValues(filterList);
            valueCombo = new ComboField(parent, strings[12], fieldValues, "");
            caseSensitiveCheck = new CheckField(parent, strings[22], false);
            distinctCheck = new CheckField(parent, strings[46], false);
            operatorCombo = new ComboField(parent, strings[26], operators, strings[13]);
        } catch (ServiceException e) {
            setResultMessage(e.getMessage());
        }
    }

    @Override
    protected boolean matches(TObject target) {
        target.put(strings[2], choiceList.isReady() ? "" : choiceList.getSelectedText());
        if (isUsable(negateCheck)) {
            target.put(strings[54], negateCheck.getValue(Answer.YES_NO));
        }
        if (isUsable(caseSensitiveCheck)) {
            target.put(strings[53], caseSensitiveCheck.getValue(Answer.YES_NO));
        }
        if (isUsable(keyCombo)) {
            target.put(strings[36], keyCombo.getValue());
        }
        if (isUsable(enabledCheck)) {
            target.put(strings[40], enabledCheck.getValue(Answer.YES_NO));
        }
        if (isUsable(valueList)) {
            target.put(strings[28], valueList.getSelectedText());
        }
        target.put(strings[14], operatorCombo.getValue());
        if (isUsable(valueCombo)) {
            target.put(strings[37], valueCombo.getValue());
        }
        if (isUsable(distinctCheck)) {
            target.put(strings[38], distinctCheck.getValue(Answer.YES_NO));
        }
        if (isUsable(limitField)) {
            target.put(strings[7], limitField.getValue());
        }
        return true;
    }

    @Override
    protected boolean checkInput() {
        if (!matches(target)) {
            return false;
        }
        try {
            matches(BranchHandler.submit(target));
        } catch (ServiceException e) {
            return setResultMessage(e.getMessage());
        }
        return true;
    }
}
