package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;

import shop.CheckField;
import shop.ComboField;
import shop.DateFormats;
import shop.DatePicker;
import shop.FieldBase;
import shop.ItemEditor;
import shop.TablePanel;
import shop.TextField2;

import tobject.TObject;
import tobject.TResult;

/**
 * Options page with a type selection
 * Provides extra fields per selected type
 */
public class ExportOptionsPage extends ItemEditor {

    // backing lists for the selection fields
    private final ArrayList<String> typeOptions = new ArrayList<>(Arrays.asList(STRINGS[5], STRINGS[53]));
    private final ArrayList<String> modeOptions = new ArrayList<>(Arrays.asList(STRINGS[54], STRINGS[36], STRINGS[79], STRINGS[18], STRINGS[60], STRINGS[0], STRINGS[7]));
    private final ArrayList<String> sourceLabels = new ArrayList<>(List.of(""));
    private final ArrayList<String> sourceValues = new ArrayList<>(List.of(""));
    private final ArrayList<String> selectedItems = new ArrayList<>();
    private final ArrayList<String> columnNames = new ArrayList<>(List.of(""));
    private final ArrayList<String> statusOptions = new ArrayList<>(Arrays.asList(STRINGS[44], STRINGS[69]));

    private ComboField typeCombo;
    private FieldBase modeCombo;
    private CheckField flagCheck;
    private ComboField sourceCombo;
    private TablePanel itemList;
    private CheckField enabledCheck;
    private FieldBase textField;
    private CheckField includeCheck;
    private CheckField requiredCheck;
    private DatePicker startDate;
    private DatePicker startTime;
    private DatePicker endDate;
    private DatePicker endTime;

    private ComboField statusCombo;
    private FieldBase keyCombo;
    private CheckField strictCheck;
    private CheckField archiveCheck;
    private CheckField activeCheck;
    private CheckField rangeCheck;

    private static final String[] STRINGS;

    // decodes the obfuscated string table
    static {
        String[] strings = new String[81];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\t';
        int position = -1;
        int key = 113;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            strings[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0007';
            position = -1;
            key = 52;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    public ExportOptionsPage(Session2 session) throws ServiceException {
        super(session);
        columnNames.addAll(session.getConfig().getList(STRINGS[9]));
        loadSources();
        setCaption(STRINGS[58]);
        setInfo(STRINGS[62]);
        setActive(true);
    }

    private void loadSources() throws ServiceException {
        for (TObject field : Checks2.listSources()) {
            String tableName = field.get(STRINGS[45]);
            String columnType = field.get(STRINGS[33]);
            if (!tableName.equalsIgnoreCase(STRINGS[52])
                    && !columnType.equalsIgnoreCase(STRINGS[48])
                    && !columnType.equalsIgnoreCase(STRINGS[23])) {
                sourceLabels.add(tableName);
                sourceValues.add(field.get(STRINGS[72]));
            }
        }
    }

    private void loadTargets() throws ServiceException {
        String view = sourceValues.get(sourceCombo.getSelectionIndex());
        selectedItems.clear();
        for (TObject row : Checks2.listFields(view)) {
            if (!row.get(STRINGS[28]).equalsIgnoreCase(STRINGS[43]) || enabledCheck.isChecked())
                selectedItems.add(row.get(STRINGS[40]));
        }
    }

    private void createDateFields(Composite parent) {
        Composite group = shop.Widgets.createGroup(parent, STRINGS[20], 2);

        Composite checkArea = shop.Widgets.createComposite(group, 2);
        rangeCheck = new CheckField(checkArea, STRINGS[47], false);
        rangeCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
            boolean state = rangeCheck.isChecked();
            startDate.setEnabled(state);
            startTime.setEnabled(state);
            endDate.setEnabled(state);
            endTime.setEnabled(state);
        });

        Composite pickers = shop.Widgets.createComposite(group, 4);
        startDate = new DatePicker(pickers, STRINGS[19], LocalDate.of(1990, 1, 1));
        startTime = new DatePicker(pickers, STRINGS[34], LocalTime.of(0, 0, 0));
        endDate = new DatePicker(pickers, STRINGS[22], LocalDate.now());
        endTime = new DatePicker(pickers, STRINGS[2], LocalTime.now());

        startDate.setEnabled(false);
        startTime.setEnabled(false);
        endDate.setEnabled(false);
        endTime.setEnabled(false);
    }

    @Override
    public void fillContent(Composite parent) {
        Composite wrapper = shop.Widgets.createComposite(parent, 2);
        wrapper.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        typeCombo = new ComboField(wrapper, STRINGS[8], typeOptions, STRINGS[46])
                .withWidth(250);

        Composite dynamicArea = shop.Widgets.createPanel(parent, 2);
        typeCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
            shop.Widgets.clear(dynamicArea);
            if (typeCombo.getSelectionIndex() == 0)
                createOptionFields(dynamicArea);
            else
                createAltFields(dynamicArea);
            dynamicArea.layout(true);
            initializeBounds();
        });
        typeCombo.notifyChanged();
    }

    private void refreshVisibility() {
        itemList.setContainerEnabled(!enabledCheck.isChecked() && !flagCheck.isChecked());
    }

    private void createOptionFields(Composite parent) {
        modeCombo = new ComboField(parent, STRINGS[78], modeOptions, STRINGS[71]);

        flagCheck = new CheckField(parent, STRINGS[24], false);
        flagCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
            sourceCombo.setEnabled(!flagCheck.isChecked());
            refreshVisibility();
        });

        enabledCheck = new CheckField(parent, STRINGS[10], true);
        enabledCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
            refreshVisibility();
        });

        sourceCombo = new ComboField(parent, STRINGS[61], sourceLabels, "");
        sourceCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                loadTargets();
                itemList.setValues(selectedItems);
                refreshVisibility();
            } catch (ServiceException ex) {
                shop.Widgets.showError(ex.getMessage());
            }
        });

        itemList = new TablePanel(parent, selectedItems, STRINGS[75], 5);
        itemList.setHorizontalSpan(2);

        textField = new TextField2(parent, STRINGS[15], "", 250);
        statusCombo = new ComboField(parent, STRINGS[57], statusOptions, STRINGS[38]);
        includeCheck = new CheckField(parent, STRINGS[1], false);

        createDateFields(parent);
    }

    private void createAltFields(Composite parent) {
        keyCombo = new ComboField(parent, STRINGS[66], columnNames, "");

        modeCombo = new ComboField(parent, STRINGS[80], modeOptions, STRINGS[71]);

        requiredCheck = new CheckField(parent, STRINGS[13], false);
        strictCheck = new CheckField(parent, STRINGS[4], false);

        statusCombo = new ComboField(parent, STRINGS[25], statusOptions, STRINGS[38]);
        archiveCheck = new CheckField(parent, STRINGS[14], false);
        activeCheck = new CheckField(parent, STRINGS[37], false);

        includeCheck = new CheckField(parent, STRINGS[67], false);

        createDateFields(parent);
    }

    @Override
    protected boolean matches(TObject obj) {
        obj.put(STRINGS[50], modeCombo.getValue());
        if (isPresent(flagCheck))
            obj.put(STRINGS[41], flagCheck.getValue(Answer.YES_NO));
        if (isPresent(requiredCheck))
            obj.put(STRINGS[27], requiredCheck.getValue(Answer.YES_NO));
        if (isPresent(sourceCombo))
            obj.put(STRINGS[73], sourceCombo.getValue());
        if (isPresent(enabledCheck))
            obj.put(STRINGS[55], enabledCheck.getValue(Answer.YES_NO));
        if (isPresent(itemList))
            obj.put(STRINGS[63], itemList.getSelected());

        obj.put(STRINGS[76], statusCombo.getValue());
        if (isPresent(keyCombo))
            obj.put(STRINGS[26], keyCombo.getValue());
        if (isPresent(strictCheck))
            obj.put(STRINGS[11], strictCheck.getValue(Answer.YES_NO));
        if (isPresent(includeCheck))
            obj.put(STRINGS[77], includeCheck.getValue(Answer.YES_NO));

        if (rangeCheck.isChecked()) {
            LocalDateTime from = DatePicker.combine(startDate, startTime);
            obj.put(STRINGS[74], from.format(DateFormats.DATE_FORMAT));
            obj.put(STRINGS[31], from.format(DateFormats.TIME_FORMAT));

            LocalDateTime to = DatePicker.combine(endDate, endTime);
            obj.put(STRINGS[17], to.format(DateFormats.DATE_FORMAT));
            obj.put(STRINGS[68], to.format(DateFormats.TIME_FORMAT));
        }

        if (isPresent(activeCheck))
            obj.put(STRINGS[56], activeCheck.getValue(Answer.YES_NO));
        if (isPresent(archiveCheck))
            obj.put(STRINGS[51], archiveCheck.getValue(Answer.YES_NO));
        if (isPresent(textField))
            obj.put(STRINGS[12], textField.getValue());

        return true;
    }

    @Override
    protected boolean checkInput() {
        if (!matches(currentObject)) return false;
        try {
            TResult result = isPresent(keyCombo)
                    ? Checks2.processWithKey(currentObject)
                    : Checks2.process(currentObject);
            showResult(result);
            return true;
        } catch (ServiceException e) {
            return shop.Widgets.showError(e.getMessage());
        }
    }
}
