/*
 * Builds a two-tab SWT settings page whose fields start from values in a TObject of settings. The
 * basic tab holds text, query, check, spinner, date and combo fields. The advanced tab holds a
 * sort combo whose selection rebuilds a middle area with time fields, date tables or both.
 * createContents builds both tabs and then fires the sort combo's selection, so the middle area is
 * filled once when the page opens. Every label and setting key is read by index from a static
 * string table built when the class loads, and loadSettings validates the settings before passing
 * them to Checks2.save.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.AppException;
import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.Widgets;
import shop.QueryBuilder;
import shop.SpinnerField;
import shop.TablePanel;
import shop.TextField;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.func.MyShop;

import tobject.TObject;

public class SettingsTabPage extends BaseSettingsPage {

	/**
	 * Stores the settings object that every create method and loadSettings read from; the title
	 * and description come from the string table.
	 */
	public SettingsTabPage(Context context, final TObject settings) throws AppException {
        super(context);
		this.settings = settings;
		setTitle(STRINGS[18]);
		setDescription(STRINGS[57]);
	}

	@Override
	public void createContents(final Composite parent) {
		// The folder fills the width but stays vertically centred without taking extra height.
		final TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(STRINGS[56]);
		tabItem.setControl(createBasicTab(tabFolder));

		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(STRINGS[23]);
		tabItem.setControl(createAdvancedTab(tabFolder));

		// This must run after createAdvancedTab, because sortCombo and its listener are only set
		// up there; firing the selection fills the middle area, which would otherwise stay empty
		// until the user changes the combo.
		sortCombo.notifySelection();
	}

	private Composite createBasicTab(final Composite tabFolder) {
		final Composite composite = Widgets.createForm(tabFolder, 2);

		titleField = new TextField2(composite, STRINGS[26], settings.get(STRINGS[34]));
		final QueryBuilder qb = new QueryBuilder(queryContext).withDefaults().withLabel(settings.getLabel(STRINGS[1])).withValue(settings.get(STRINGS[25]));
		searchField = new TextField(composite, qb);
		searchField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		flagCheck = new CheckField(composite, settings.getLabel(STRINGS[69]), settings.getBool(STRINGS[65]));
		// The repeat count falls back to 5 when the key gives no value, and the spinner is bounded
		// from 1 to 10.
		repeatSpinner = new SpinnerField(composite, settings.getLabel(STRINGS[15]), settings.getIntOrDefault(STRINGS[0], 5), 1, 10);

		Widgets.addLabel(composite, STRINGS[16]);

		final Composite infoComposite = Widgets.createRow(composite, 3);

		startDate = new DatePicker(infoComposite, MyShop.parseDate(settings.get(STRINGS[66]), STRINGS[53]));
		endDate = new DatePicker(infoComposite, settings.getLabel(STRINGS[36]), MyShop.toDate(settings.get(STRINGS[54])));

		Widgets.addLabel(composite, settings.getLabel(STRINGS[60]) + "");
		final Composite timeComposite = Widgets.createRow(composite, 4);
		durationSpinner = new SpinnerField(timeComposite, settings.getInt(STRINGS[17]), 1, 999);
		unitCombo = new ComboField(timeComposite, "", unitLabels, settings.get(STRINGS[19])).setWidth(100);
		// The intersection cast makes the lambda implement both Listener and Serializable, so it
		// can be serialized; the same cast is used for every listener in this class.
		unitCombo.addListener(SWT.Selection, (Listener & Serializable)event -> durationSpinner.setEnabled(!unitCombo.getText().equalsIgnoreCase(STRINGS[9])));
		if (unitCombo.getText().equalsIgnoreCase(STRINGS[55])) {
			durationSpinner.setEnabled(false);
		}
		// The listener only reacts to later selections, so this sets the initial enabled state;
		// because it runs after the check above, its result is what holds when the page opens.
		durationSpinner.setEnabled(!unitCombo.getText().equalsIgnoreCase(STRINGS[51]));

		// The offset spinner is created only when the settings contain this key, and it is bounded
		// from 0 to 1440.
		if (settings.contains(STRINGS[47])) {
			offsetSpinner = new SpinnerField(composite, STRINGS[45], settings.getInt(STRINGS[22]), 0, 1440);
		}

		// When the setting is still at its default, the picker shows today and is disabled;
		// otherwise it shows the stored date-time and can be edited. The check box listener below
		// then toggles the picker.
		final boolean allDay = settings.isDefault(STRINGS[28]);
		Widgets.addLabel(composite, STRINGS[31]);
		final Composite boundComposite = Widgets.createRow(composite, 3);

		final LocalDateTime now = allDay ? LocalDateTime.now() : MyShop.parseDateTime(settings.get(STRINGS[21]));
		// LocalDate.from drops the time of day and keeps only the date.
		startDatePicker = new DatePicker(boundComposite, LocalDate.from(now));
		startDatePicker.setEnabled(!allDay);

		allDayCheck = new CheckField(boundComposite, STRINGS[2], allDay);
		allDayCheck.addListener(SWT.Selection, (Listener & Serializable)event -> startDatePicker.setEnabled(!allDayCheck.isSelected()));

		notesField = new TextField2(composite, settings.getLabel(STRINGS[11]), settings.get(STRINGS[39]), 255);
		return composite;
	}

	private Composite createAdvancedTab(final Composite tabFolder){
		final Composite composite = Widgets.createComposite(tabFolder, 1);

		final Composite topComposite = Widgets.createComposite(composite, 2);
		topComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// The combo's label and its initial value are both read from the same key.
		sortCombo = new ComboField(topComposite, settings.getLabel(STRINGS[63]), sortLabels, settings.get(STRINGS[63]));

		final Composite middleComposite = Widgets.createComposite(composite, 1);
		middleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Each selection rebuilds the middle area. Index 0 gives the time fields, plus the date
		// fields when ConfirmSaveDialog.tabMode() is non-zero; any other index gives only the date
		// fields. For example, index 0 with tabMode 0 shows the time fields alone.
		sortCombo.addListener(SWT.Selection, (Listener & Serializable)event -> {
            int sort = ConfirmSaveDialog.tabMode();

            // The area is cleared first, so each selection starts from an empty area instead of
            // adding to the widgets made before.
            Widgets.clear(middleComposite);

            if (sortCombo.getSelectionIndex() == 0) {
                createTimeFields(middleComposite);
                if (sort != 0) {
                    createDateFields(middleComposite);
                }
            } else {
                createDateFields(middleComposite);
            }

            // Passing true makes SWT drop its cached sizes, so the newly created children are
            // measured again.
            middleComposite.layout(true);
            initializeBounds();
        });

		return composite;
	}

	private void createTimeFields(final Composite composite) {
        int configure = ConfirmSaveDialog.fieldMode();

		final Composite timeComposite = Widgets.createForm(composite, 2);

		// The default check uses one key but the stored value is read from another; a default
		// setting gives 1, and the spinner allows 1 to 999.
		final int defaultInterval = settings.isDefault(STRINGS[27]) ? 1 : settings.getInt(STRINGS[37]);
		intervalSpinner = new SpinnerField(timeComposite, settings.getLabel(STRINGS[37]), defaultInterval, 1, 999);

		// When the setting is not the single listed value, both combos first get fixed initial
		// values. A non-zero fieldMode stops here; otherwise the lines below create a second pair,
		// and the fields then point at that later pair.
		if (!settings.isOneOf(STRINGS[10], new String[]{STRINGS[46]})) {
            primaryCombo = new ComboField(timeComposite, settings.getLabel(STRINGS[3]), labels, STRINGS[7]);
            secondaryCombo = new ComboField(timeComposite, settings.getLabel(STRINGS[30]), values, STRINGS[4]);

            if (configure != 0) {
                return;
            }
        }

		final String defaultPrimary = (settings.isDefault(STRINGS[32])) ? STRINGS[8] : settings.get(STRINGS[32]);
		primaryCombo = new ComboField(timeComposite, settings.getLabel(STRINGS[32]), labels, defaultPrimary);

		// The stored value is used whole when it is one of the two listed values; otherwise the
		// result of MyShop.subString with 3 is used.
		final String secondaryFilter = (settings.isOneOf(STRINGS[13], new String[]{STRINGS[48], STRINGS[35]})) ?
				settings.get(STRINGS[13]) : MyShop.subString(settings.get(STRINGS[13]), 3);
		secondaryCombo = new ComboField(timeComposite, settings.getLabel(STRINGS[13]), values, secondaryFilter);
	}

	private void createDateFields(final Composite composite) {
		final Composite dateComposite = Widgets.createComposite(composite, 5);

		// The default check and the stored value use different keys, and the toggle spinner allows
		// 1 to 31.
		final String range = (settings.isDefault(STRINGS[42])) ? STRINGS[12] : settings.get(STRINGS[38]);
		rangeToggle = new ToggleSpinner(dateComposite, settings.getLabel(STRINGS[38]), range, STRINGS[12], STRINGS[12], 1, 31);

		// All three tables share the same selection column.
		final int tableSelectionColumn = 14;
        primaryTable = new TablePanel(dateComposite, options, settings.getLabel(STRINGS[33]), tableSelectionColumn);
		primaryTable.setSelected(MyShop.toList(settings.get(STRINGS[50]), STRINGS[12]));

		secondaryTable = new TablePanel(dateComposite, secondRows, settings.getLabel(STRINGS[62]), tableSelectionColumn);
		secondaryTable.setSelected(MyShop.toList(settings.get(STRINGS[5]), STRINGS[12]));

		// Two stored values map to other table entries; for example, a value equal to STRINGS[24]
		// (ignoring case) selects STRINGS[20]. Any other value, which leaves the string empty
		// here, falls back to the stored value itself.
		String tertiarySelected = "";
		if (settings.get(STRINGS[13]).equalsIgnoreCase(STRINGS[14])) {
			tertiarySelected = STRINGS[6];
		}
		if (settings.get(STRINGS[13]).equalsIgnoreCase(STRINGS[24])) {
			tertiarySelected = STRINGS[20];
		}
		if (tertiarySelected.isEmpty()) {
			tertiarySelected = settings.get(STRINGS[13]);
		}
		tertiaryTable = new TablePanel(dateComposite, values, settings.getLabel(STRINGS[13]), tableSelectionColumn);
		tertiaryTable.setSelectedValue(tertiarySelected);
	}

	@Override
	protected boolean loadSettings() {
        // Returns false and keeps the page when validation fails; on success the result is
        // whatever Checks2.save returns, and an AppException returns what Widgets.showError gives
        // back.
        try {
            if (!validate(settings)) {
                return false;
            }

            setResult(Checks2.save(settings, sources));
            return true;
        } catch (final AppException e) {
            return Widgets.showError(e.getMessage());
        }
	}

	private static final String[] STRINGS;
	// Decodes the packed string table: two segments, each entry preceded by its length
	static {
        // The table has 70 slots, and count moves forward by one for each decoded entry.
        final String[] table = new String[70];
        int count = 0;
        String packed = "";
        int length = packed.length();
        // The first entry has no length prefix: its size is set here, and an offset of -1 becomes
        // 0 after the first increment.
        int size = '\b';
        int offset = -1;
        int mask = 104;
        boolean lastSegment = false;
        while (true) {
            // After the first entry, this step skips the length character that was just read.
            offset++;
            final char[] chars = packed.substring(offset, offset + size).toCharArray();
            int n = 0;
            do {
                final int keyPart;
                switch (n % 7) {
                    case 0:
                        keyPart = 8;
                        break;
                    case 1:
                        keyPart = 27;
                        break;
                    case 2:
                        keyPart = 58;
                        break;
                    case 3:
                        keyPart = 51;
                        break;
                    case 4:
                        keyPart = 7;
                        break;
                    case 5:
                        keyPart = 125;
                        break;
                    default:
                        keyPart = 41;
                        break;
                }
                // Each character is XORed with mask ^ keyPart, and keyPart repeats every seven
                // positions; in the first segment, position 0 gets 104 ^ 8 = 96, and position 7
                // gets the same value.
                chars[n] = (char)(chars[n] ^ (mask ^ keyPart));
                n++;
            } while (n < chars.length);
            // Interning makes equal entries share one String instance.
            table[count++] = new String(chars).intern();
            offset += size;
            // While the segment has data left, the character at offset gives the length of the
            // next entry.
            if (offset < length) {
                size = packed.charAt(offset);
                continue;
            }
            // Once the second segment is used up the loop stops; otherwise it switches segments
            // with a new starting size and mask.
            if (lastSegment) {
                break;
            }
            packed = "";
            length = packed.length();
            size = '\u001a';
            offset = -1;
            mask = 82;
            lastSegment = true;
        }
        STRINGS = table;
    }
}
