/*
 * Presents a two-tab SWT form for editing a TObject record taken from the context, then copies the
 * form's values back into that record and saves it through Checks2. The constructor fills the
 * choice lists (types, categories, tags, owners) first, and createContents later builds widgets
 * over those same lists. Changing the type combo or the active checkbox rebuilds selectedIds and
 * pushes it into itemList. On confirmation, checkInput runs matches, which checks the required
 * inputs and writes each widget's value under a key from the messages table; the save happens only
 * if matches returns true.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppException;
import app.Answer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckField;
import shop.ComboField;
import shop.DateFormats;
import shop.DatePicker;
import shop.Widgets;
import shop.ItemEditor;
import shop.TablePanel;
import shop.TextField2;
import shop.ToggleSpinner;

import tobject.TObject;

public class ItemEditPage extends ItemEditor {

    private final TObject item;
    private TextField2 nameField;
    private TablePanel categoryList;
    private TablePanel tagList;
    private ComboField typeCombo;
    private TablePanel itemList;
    private ToggleSpinner amountSpinner;
    private CheckField activeCheck;
    private CheckField archivedCheck;
    private TextField2 noteField;
    private ComboField statusCombo;
    private ComboField priorityCombo;
    private DatePicker endTimeField;
    private DatePicker startDateField;
    private TablePanel locationList;
    private CheckField enabledCheck;
    private ComboField groupCombo;
    private ComboField ownerCombo;
    
    /**
     * typeNames and typeIds are parallel lists appended together in loadTypes; the combo shows
     * typeNames while refreshItems reads typeIds at the combo's selection index, so both must keep
     * the same order and length.
     */
    private final ArrayList<String> typeNames = new ArrayList<>();
    /**
     * Shared between refreshItems, which clears and refills it, and itemList, which is built over
     * it and later handed it again through setValues.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    private final ArrayList<String> typeIds = new ArrayList<>();
    private final ArrayList<String> categoryItems = new ArrayList<>();
    private final ArrayList<String> tagItems = new ArrayList<>();

    private final ArrayList<String> typeChoices;
    private final ArrayList<String> priorityChoices;
    private final ArrayList<String> locationChoices;
    private final ArrayList<String> ownerChoices;
    private final ArrayList<String> groupChoices;
    private final ArrayList<String> statusChoices;
    
    /**
     * Text table filled once by the static initializer; its entries serve as labels, choice values
     * and record keys, always looked up by fixed index.
     */
    private static final String[] messages;
    
    static {
        // The result array has room for 88 entries, and the highest index used elsewhere in the
        // class is 87.
        String[] decoded = new String[88];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 5;
        int position = -1;
        int key = 70;
        boolean secondPart = false;
        
        while (true) {
            // Starting at -1 makes the first run begin at offset 0; after a run, position sits on
            // the length character that follows it, and this increment steps past that character.
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            
            for (int index = 0; index < chars.length; index++) {
                // The mask for each character combines the pass key with a table entry chosen by
                // the character's index modulo 7, so indexes 2 and 9 use the same entry.
                chars[index] ^= (char) (key ^ xorKey(index % 7));
            }
            
            decoded[count++] = new String(chars).intern();
            
            // each part is followed by the length of the next one
            position += partLength;
            if (position < dataLength) {
                // A character that follows a run gives the length of the next run; the first run
                // of each pass instead uses the fixed length set before it (5 for the first pass,
                // 11 for the second).
                partLength = data.charAt(position);
                continue;
            }
            
            // A second input string is read only once: after it runs out the loop stops, and
            // entries from both passes go into the same array in order.
            if (secondPart) {
                break;
            }
            
            secondPart = true;
            data = "";
            dataLength = data.length();
            partLength = 11;
            position = -1;
            key = 50;
        }
        
        messages = decoded;
    }
    

    public ItemEditPage(Context context) throws AppException {
        super(context);
        
        // The lists must exist before loadTypes and loadOwners run, and before createContents
        // builds the combos over them; the blank first entry in some lists gives a "no choice"
        // option.
        typeChoices = new ArrayList<>(Arrays.asList
        ("", messages[9], messages[39], messages[15]));
        priorityChoices = new ArrayList<>(Arrays.asList
        ("", messages[34], messages[17], messages[28]));
        locationChoices = new ArrayList<>(Arrays.asList
        (messages[22], messages[26], messages[5]));
        // The blank entry here is dropped straight away, because loadOwners clears the list before
        // filling it.
        ownerChoices = new ArrayList<>(List.of(""));
        groupChoices = new ArrayList<>(Arrays.asList
        (messages[25], messages[52], messages[85]));
        statusChoices = new ArrayList<>(Arrays.asList
        (messages[50], messages[86]));
        
        item = context.getObject(messages[3]);
        
        loadTypes();
        categoryItems.addAll(context.getCategories());
        tagItems.addAll(context.getSettings().getList(messages[4]));
        loadOwners();
        
        setTitle(messages[87]);
        setMessage(messages[7]);
        setEditMode(true);
    }
    
    /**
     * Builds a list with no duplicates, in first-seen order; the contains check makes each add a
     * linear scan.
     */
    private void loadOwners() throws AppException {
        ownerChoices.clear();
        
        for (TObject tObject : Checks2.getOwners()) {
            String member = tObject.get(messages[76]);
            if (!ownerChoices.contains(member)) {
                ownerChoices.add(member);
            }
            
        }
        
    }

    private void loadTypes() throws AppException {
        for (TObject tObject : Checks2.getTypes()) {

            String type = tObject.get(messages[13]);
            String status = tObject.get(messages[78]);

            // Records whose status matches this value are skipped through the empty branch, as are
            // records whose type matches either of the two excluded values.
            if (status.equalsIgnoreCase(messages[1])) {
            } else if (!type.equalsIgnoreCase(messages[40]) && !type.equalsIgnoreCase(messages[32])) {
                typeNames.add(tObject.get(messages[19]));
                typeIds.add(tObject.get(messages[59]));
            }
        }
    }

    private void refreshItems() throws AppException {
        selectedIds.clear();

        // The combo's selection index maps straight into typeIds, which depends on the parallel
        // ordering kept by loadTypes.
        String selectedTypeId = typeIds.get(typeCombo.getSelectionIndex());

        // A blank id leaves selectedIds empty, so the listeners then clear itemList.
        if (selectedTypeId.isBlank()) {
            return;
        }

        for (TObject tObject : Checks2.getItems(selectedTypeId)) {

            // When checked, only records whose field matches the value tested here are kept, and
            // their ids are read from one key; when unchecked, every record is kept and read from
            // a different key.
            if (activeCheck.isChecked()) {
                if (tObject.get(messages[51]).equalsIgnoreCase(messages[45])) {
                    selectedIds.add(tObject.get(messages[80]));
                }
            } else if (!activeCheck.isChecked()) {
                selectedIds.add(tObject.get(messages[75]));
            }
        }
    }

    @Override
    public void createContents(Composite parent) {
        TabFolder tabs = new TabFolder(parent, SWT.NONE);
        tabs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        TabItem mainTab = new TabItem(tabs, SWT.NONE);
        mainTab.setText(messages[77]);
        mainTab.setControl(buildFirstTab(tabs));

        TabItem categoryTab = new TabItem(tabs, SWT.NONE);
        categoryTab.setText(messages[12]);
        categoryTab.setControl(buildSecondTab(tabs));
    }

    private Control buildFirstTab(Composite parent) {

        Composite root = Widgets.createPanel(parent, 1);

        Composite topRow = Widgets.createSection(root, 2);
 
        nameField = new TextField2(topRow, item.describeValue(messages[63]), "", 30).required();

        typeCombo = new ComboField(topRow, messages[62], typeNames, "");
        // The listener cannot throw the checked AppException, so the error is shown in a dialog.
        // The intersection cast makes the lambda Serializable.
        typeCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                refreshItems();
                itemList.setValues(selectedIds);
            } catch (AppException ex) {
                Widgets.showError(ex.getMessage());
            }
        });

        /* İKİNCİ SATIR */
        Composite bottomRow = Widgets.createColumns(root, 2);

        Composite col1 = Widgets.createSection(bottomRow, 2);

        Composite col2 = Widgets.createSection(bottomRow, 2);

        // The list starts empty because selectedIds is filled only once a type is chosen.
        itemList = new TablePanel(col1, selectedIds, messages[64], 8);
        itemList.setHorizontalSpan(2);
 
        activeCheck = new CheckField(col1, messages[2], true);
        activeCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                refreshItems();
                itemList.setValues(selectedIds);
            } catch (AppException ex) {
                Widgets.showError(ex.getMessage());
            }
        });

        // The spinner is limited to the range 0 to 30000.
        amountSpinner = new ToggleSpinner(col1, 
                             item.describeValue(messages[81]), messages[53], messages[29],
                             messages[8], 0, 30000, messages[72]);
 
        archivedCheck = new CheckField(col1, messages[27], false);

        statusCombo = new ComboField(col1, messages[16], typeChoices, "");

        priorityCombo = new ComboField(col1, messages[18], priorityChoices, messages[56]);

        locationList = new TablePanel(col2, locationChoices, messages[84], 8);
        locationList.setHorizontalSpan(2);
        // The first location is checked by default; this relies on locationChoices having at least
        // one entry, and the constructor gives it three.
        locationList.getTable().getItem(0).setChecked(true);
 
        Composite dateRow = Widgets.createPanel(col2, 4);
        dateRow.setLayoutData(new GridData(SWT.FILL, 
                        SWT.CENTER, 
                       true, 
                      false, 
                         2, 
                         1));
 
        // One timestamp seeds both pickers, and matches later rejoins their date and time.
        LocalDateTime now = Checks2.now(false);

        startDateField = new DatePicker(dateRow, messages[10], LocalDate.from(now));

        endTimeField = new DatePicker(dateRow, messages[46], LocalTime.from(now));

        groupCombo = new ComboField(col2, messages[82],
                        groupChoices, messages[54]);

        ownerCombo = new ComboField(col2, messages[36], ownerChoices, "");

        enabledCheck = new CheckField(col2, messages[20], false);

        noteField = new TextField2(col2, item.describeValue(messages[30]), "", 255);

        return root;
    }

    private Composite buildSecondTab(Composite parent) {

        Composite root = Widgets.createPanel(parent, 1);

        Composite statusRow = Widgets.createPanel(root, 2);

        // This local combo hides the field of the same name; matches reads the field set in
        // buildFirstTab, not this one.
        ComboField statusCombo = new ComboField(statusRow, messages[47], statusChoices, messages[74]);
        
        statusCombo.addListener(SWT.Selection, (Listener & Serializable) listener -> {
            // Picking the matching option enables the category list and disables the tag list; any
            // other option does the reverse, so only one list is editable at a time.
            boolean isCategorySelected = statusCombo.getSelection().equalsIgnoreCase(messages[83]);

            categoryList.setContainerEnabled(isCategorySelected);
            tagList.setContainerEnabled(!isCategorySelected);
        });

        Composite rowLists = Widgets.createListRow(root, 2);

        categoryList = new TablePanel(rowLists, categoryItems, messages[0], 14);
        
        tagList = new TablePanel(rowLists, tagItems, messages[79], 14);
        // The tag list starts disabled, leaving only the category list active until the combo
        // changes.
        tagList.setContainerEnabled(false);

        return root;
    }
    
    /**
     * Writes into the given record as it validates, so values put before a failed check stay in
     * the record; checkInput passes the page's own item.
     */
    @Override
    protected boolean matches(TObject item) {
        
        if (!isFilled(nameField)) return false;
        item.put(messages[66], nameField.getText());

        ArrayList<String> selectedValues = new ArrayList<>();

        if (hasChecked(categoryList)) {
            selectedValues.addAll(categoryList.getSelectedValues());
        }
        if (hasChecked(tagList)) {
            selectedValues.addAll(tagList.getSelectedValues());
        }

        if (selectedValues.isEmpty()) {
            showInvalid(categoryList.getTable(), messages[37]);
            return false;
        }

        // Category values come before tag values, so categories A and B with tag C are stored as
        // "A,B,C".
        item.put(messages[74], String.join(",", selectedValues));

        if (!isSelected(typeCombo)) {
            return false;
        }
        item.put(messages[58], typeCombo.getSelection());

        // When nothing is checked the key is left untouched, keeping any value the record already
        // had.
        if (hasChecked(itemList)) {
            item.put(messages[33], itemList.getSelectedText());
        }

        item.put(messages[65], amountSpinner.getValue());
        item.put(messages[60], activeCheck.getAnswer(Answer.YES_NO));
        item.put(messages[6], noteField.getText());
        item.put(messages[43], archivedCheck.getAnswer(Answer.YES_NO));
        item.put(messages[57], statusCombo.getSelection());
        item.put(messages[23], priorityCombo.getSelection());

        LocalDateTime combined = DatePicker.combine(startDateField, endTimeField);
        
        // The combined value is stored as two separate strings, one for the date and one for the
        // time.
        item.put(messages[44], combined.format(DateFormats.DATE)
        );
        item.put(messages[42], combined.format(DateFormats.TIME)
        );

        item.put(messages[71], locationList.getSelectedText());
        item.put(messages[48], groupCombo.getSelection());
        item.put(messages[68], ownerCombo.getSelection());
        item.put(messages[41], enabledCheck.getAnswer(Answer.YES_NO));

        return true;
    }

    @Override
    protected boolean checkInput() {

        if (!matches(item)) {
            return false;
        }
        
        try {
            Checks2.save(item);
        } catch (AppException ex) {
            return Widgets.showError(ex.getMessage());
        }
        
        showInfo(messages[31]);
        
        return true;
    }
    
    /**
     * Seven-entry mask table; callers pass index modulo 7, so case 6 is reached only through the
     * default branch.
     */
    private static int xorKey(int pos) {
        switch (pos) {
            case 0:
                return 60;
            case 1:
                return 8;
            case 2:
                return 77;
            case 3:
                return 99;
            case 4:
                return 36;
            case 5:
                return 104;
            default:
                return 81;
        }
    }

}
