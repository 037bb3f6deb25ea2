package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;
import app.auth.SessionState;
import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.DateFormats;
import shop.LabelField;
import shop.QueryBuilder;
import shop.ResultDialog;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;

public class FileDirChooserPage extends ResultDialog {
    public String timestamp = "", selectedPath = "", path;
    public boolean recursive = false, flagged;

    private final TObject properties;
    private final boolean dateMode;
    final SearchResultTab store;
    private CheckField recursiveCheck;
    private TextField fileField;
    private DatePicker dateField, timeField;
    private CheckField flagCheck;
    private ComboField pathCombo;

    static private final String[] strings34;

    // Decodes the string table used by this dialog.
    static {
        String[] strings = new String[45];
        int valueOf = 0;
        String signature = "";
        int stringLen = "".length();
        char refreshInt = '\u0007';
        int position = -1;
        outer:
        while (true) {
            int seed = 38;
            position++;
            String colored = signature.substring(position, position + refreshInt);
            int mode = -1;
            while (true) {
                char[] kept = colored.toCharArray();
                int index = 0;
                do {
                    int escaped;
                    switch (index % 7) {
                        case 0:
                            escaped = 51;
                            break;
                        case 1:
                            escaped = 120;
                            break;
                        case 2:
                            escaped = 33;
                            break;
                        case 3:
                            escaped = 1;
                            break;
                        case 4:
                            escaped = 118;
                            break;
                        case 5:
                            escaped = 96;
                            break;
                        default:
                            escaped = 35;
                            break;
                    }
                    kept[index] = (char) (kept[index] ^ (seed ^ escaped));
                    index++;
                } while (index < kept.length);
                String value = new String(kept).intern();
                switch (mode) {
                    case 0:
                        strings[valueOf++] = value;
                        if ((position += refreshInt) < stringLen) {
                            refreshInt = signature.charAt(position);
                            break;
                        }
                        strings34 = strings;
                        break outer;
                    default:
                        strings[valueOf++] = value;
                        if ((position += refreshInt) < stringLen) {
                            refreshInt = signature.charAt(position);
                            continue outer;
                        }
                        signature = "";
                        stringLen = "".length();
                        refreshInt = '\u000b';
                        position = -1;
                        break;
                }
                seed = 56;
                position++;
                colored = signature.substring(position, position + refreshInt);
                mode = 0;
            }
        }
    }

    final ArrayList<String> history;

    /**                        Constructor
     * Creates a file or directory selection dialog to open a directory or file.
     *
     * @param tab        The SearchResultTab which opened this filedialog.
     * @param properties The original search paramters used for the result.
     */
    protected FileDirChooserPage(final SearchResultTab tab, TObject properties) {
        super(strings34[9]);
        this.store = tab;
        path = !SessionState.getInstance().settings.isEmptyValue(strings34[18]) ? SessionState.getInstance().settings.get(strings34[18]) : strings34[12];
        flagged = false;
        history = new ArrayList<>(Arrays.asList(strings34[36], strings34[6], strings34[1], strings34[27]));
        setWidth(1024);

        this.properties = properties;
        dateMode = properties.get(strings34[16]).equalsIgnoreCase(strings34[20]);
        int size = SearchResultTab.names.size();
        if (size > 20) {
            SearchResultTab.names.subList(size - 1, size).clear();
        }
        setAreaTitle(strings34[19]);
    }

    /**                        fillContent
     * Renders the dialog content specific to this dialog type. createDialogDir is called in date mode,
     * createDialogFile otherwise.
     *
     * @param parentComposite The parent composite to render the dialog content in.
     */
    @Override
    public void fillContent(Composite parentComposite)
    {
        if (dateMode)
        {
            flagged = properties.get(strings34[13]).toLowerCase().contains(strings34[15]);
            createDialogDir(parentComposite);
        } else {
            createDialogFile(parentComposite);
        }
    }

    /**                        getLocation
     * Gets the source path of the file from the search properties.
     *
     * @param properties The original search parameters for this files's search.
     * @return The source path of the given file.
     */
    private String getLocation(TObject properties) {
        return store.settings.enabled ? properties.get(strings34[28]).toLowerCase() : properties.get(strings34[14]);
    }

    /**                        createDialogFile
     * Renders a dialog to choose a file.
     *
     * @param parentComposite The parent composite.
     */
    public void createDialogFile(Composite parentComposite) {
        Composite dialog = Widgets.createGrid(parentComposite, 2);

        new LabelField(dialog, strings34[42], properties.get(strings34[0]) + getLocation(properties));
        pathCombo = new ComboField(dialog, strings34[26], history, path).setWidth(80);
        createOptionFields(dialog);
        CheckField fileCheck = new CheckField(dialog, strings34[30], false);
        fileCheck.addListener(SWT.Selection, (Listener & Serializable) e -> fileField.setEditable(fileCheck.isChecked()));

        String dateFormatted;
        if (store.settings.enabled) {
            dateFormatted = DateFormats.formatDate(store.fallback);
        } else {
            dateFormatted = store.fallback;
        }

        if (dateFormatted.equalsIgnoreCase(""))
            dateFormatted = "";

        QueryBuilder stringQuery = new QueryBuilder(SearchResultTab.names)
                .from(strings34[11]).build().where(dateFormatted + properties.get(strings34[0]) + getLocation(properties));
        fileField = new TextField(dialog, stringQuery);
        fileField.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // disable field so it is not edited by user
        fileField.setEditable(false);

    }

    public void createDialogDir(Composite parentComposite) {
        Composite dialog = Widgets.createGrid(parentComposite, 2);

        new LabelField(dialog, strings34[44], properties.get(strings34[38]) + properties.get(strings34[14]));

        recursiveCheck = new CheckField(dialog, strings34[24], true);
        flagCheck = new CheckField(dialog, strings34[10], flagged);


        pathCombo = new ComboField(dialog, strings34[23], history, path);

        createOptionFields(dialog);

        CheckField recFileCheck = new CheckField(dialog, strings34[39], false);

        recFileCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
            fileField.setEditable(recFileCheck.isChecked());
        });


        String dateFormatted;
        if (store.settings.enabled) {
            dateFormatted = DateFormats.formatDate(store.fallback);
        } else {
            dateFormatted = store.fallback.length() <= 1 ?
                    "" : store.fallback;
        }

        QueryBuilder stringQuery = new QueryBuilder(SearchResultTab.names)
                .from(strings34[35]).build().where(dateFormatted + properties.get(strings34[0]) + properties.get(strings34[14]));
        fileField = new TextField(dialog, stringQuery);
        fileField.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fileField.setEditable(false);

        createOptionFields(dialog);

        CheckField timeCheck = new CheckField(dialog, strings34[21], false);

        timeCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
            dateField.setEnabled(timeCheck.isChecked());
            timeField.setEnabled(timeCheck.isChecked());
        });


        LocalDateTime time = LocalDateTime.now().minusHours(24).withMinute(0);

        dateField = new DatePicker(dialog, strings34[33], LocalDate.from(time));
        timeField = new DatePicker(dialog, strings34[22], LocalTime.from(time));

        dateField.setEnabled(false);
        timeField.setEnabled(false);
    }

    @Override
    protected boolean checkInput() {
        if (recursiveCheck != null) {
            recursive = recursiveCheck.isChecked();
        }
        path = pathCombo.getSelected();
        SessionState.getInstance().settings.put(strings34[31], path);

        // Collect and add new paths to path history.
        if (fileField.isFilled()) {
            if (!fileField.getText().isEmpty()) {
                selectedPath = fileField.getText();
                if (!SearchResultTab.names.contains(selectedPath)) {
                    SearchResultTab.names.add(0, selectedPath);
                }
            }
        }

        if (dateMode) {
            if (checkDate(dateField)) {
                timestamp = DatePicker.combine(dateField, timeField).format(Startup.dateFormatter);
            }

        } else if (!dateMode) {
            timestamp = properties.get(strings34[17]);
        }

        if (checkDate(flagCheck)) {
            flagged = flagCheck.isChecked();
        }

        setResultMessage("");
        return true;
    }

}
