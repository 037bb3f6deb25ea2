/*
 * A four-tab SWT settings page: an input form, a check tab whose lower section is rebuilt from a
 * combo selection, a toolbar tab and a summary tab. Every visible text and lookup key is read by
 * fixed index from the static labels array, which the static initializer fills once. The
 * constructor looks up the settings object, and buildContents then builds the tabs in order. load
 * checks the settings and applies an update built from them, returning false on either failure.
 * The static cachedStrings array is shared by all instances and decides whether list fields are
 * followed by choice fields.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckField;
import shop.ComboField;
import shop.ConfigFlag;
import shop.DatePicker;
import shop.QueryBuilder;
import shop.ResultDialog;
import shop.TablePanel;
import shop.TextField;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.Widgets;

import tobject.TObject;

public class TabbedSettingsPage2 extends BasePage2 {

	/**
	 * Null after class loading, and set by buildContents to a two-element array when
	 * ResultDialog.getContextId() is non-null. refreshSections only tests it against null and
	 * never reads its contents.
	 */
	private static String[] cachedStrings;

    /**
     * An array of length 47, filled once at class load. Texts are addressed by position, so
     * changing the order of the encoded chunks changes what every index shows.
     */
    private static final String[] labels;

    // Decodes the label table: two encoded parts, each made of length-prefixed chunks
    // xor-ed with a per-part key and a 7-entry mask cycle.
    static {
        final String[] decoded =
            new String[47];
        int count = 0;
        // Runs before any instance exists, so the shared cache starts out null.
        setCachedStrings(null);
        String encoded = "";
        int encodedLength =
            encoded.length();
        // The length of the first chunk is given here. Each later chunk's length is the char
        // stored just after the previous chunk. Starting position at -1 makes the first ++position
        // read from index 0. A 16-char first chunk is substring(0, 16), its next length sits at
        // index 16, and the second chunk starts at 17.
        char chunkLength = '\u0010';
        int position = -
            1;
        int key = 82;
        boolean lastPart = false;
        while (true) {
            final String chunk =
                encoded
                    .substring(++position, position + chunkLength);
            final char[] chars =
                chunk.toCharArray();
            int index =
                0;
            do {
                final int mask;
                // The mask repeats every 7 chars and is XOR-ed together with the part key. For
                // example, index 8 gives 8 % 7 = 1, so mask 79, and that char is XOR-ed with 82 ^
                // 79 in the first part.
                switch (index % 7) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 77;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 125;
                    break;
                }
                chars[index] =
                    (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so equal labels share one instance. The two parts together must hold no
            // more than 47 chunks, or this store runs past the array.
            decoded[count++] =
                new String(
                    chars)
                    .intern();
            // Advances past the chunk just decoded. While still inside the current part, the char
            // there is the next chunk length. At the end of the first part it switches to the
            // second part, and after the second part it stops.
            if (
                (
                    position +=
                        chunkLength) <
                    encodedLength)
            {
                chunkLength =
                    encoded
                        .charAt(
                            position);
            }
            else if (!lastPart)
            {
                // The second part starts again at position -1, with its own key of 91 and a first
                // chunk length of 8.
                encoded = "";
                encodedLength =
                    encoded.length();
                chunkLength =
                    '\b';
                position = -
                    1;
                key = 91;
                lastPart = true;
            }
            else
            {
                break;
            }
        }
        labels =
            decoded;
    }

	public TabbedSettingsPage2(final Session2 context) {
		super(context);

        // settings must be set here, because every tab builder calls settings.describeValue.
        settings =
            context.lookup(labels[45]);
        setPageTitle(labels[36]);
        setPageDescription(labels[13]);
    }

    @Override
	public void buildContents(final Composite parent) {
		final TabFolder folder = Widgets.createTabFolder(parent);
        String[] flags =
            getCachedStrings();

		final TabItem inputItem = new TabItem(folder, SWT.NONE);
        inputItem.setText(
            labels[38]);
        inputItem.setControl(
            buildInputTab(folder));

		final TabItem checkItem = new TabItem(folder, SWT.NONE);
        checkItem.setText(
            labels[27]);
        checkItem.setControl(
            buildCheckTab(folder));

		final TabItem toolbarItem = new TabItem(folder, SWT.NONE);
        toolbarItem.setText(
            labels[40]);
        toolbarItem.setControl(
            buildToolbarTab(folder));

		final TabItem summaryItem = new TabItem(folder, SWT.NONE);
        summaryItem.setText(
            labels[16]);
        summaryItem.setControl(
            buildSummaryTab(folder));

        // Runs after buildCheckTab has already called refreshSections, so a newly set cache only
        // affects later combo selections and pages built afterwards.
        if (
            ResultDialog.getContextId() !=
                null)
        {
            setCachedStrings(new String[2]);
        }
    }

    /**
     * Two-column form. optionalCheck is only created when BranchHandler.hasFeature reports the
     * feature.
     */
    private Composite buildInputTab(final Composite parent)
    {
        final Composite content = Widgets.createFormComposite(parent, 2);

        titleField = new TextField2(content,
            labels[1], "", 30).mandatory();
        checkField = new CheckField(content, settings.describeValue(
            labels[6]), false);
        // The spinner is given the bounds 1 and 30,000.
        amountSpinner = new ToggleSpinner(content, labels[0],
            labels[5], labels[39], labels[15], 1, 30_000);
        startDate = new DatePicker(content, labels[7], LocalDate.now());
        // Seconds are zeroed so the preset time has only hours and minutes.
        startTime = new DatePicker(content, labels[10],
                LocalTime.now().withSecond(0));

        if (
            BranchHandler.hasFeature(labels[32]))
        {
            optionalCheck = new CheckField(content, settings.describeValue(
                labels[2]), true);
        }

        noteField = new TextField2(content, settings.describeValue(
            labels[23]), "", 255);

        return content;
    }

    private Composite buildCheckTab(final Composite parent)
	{
		final Composite content = Widgets.createComposite(parent, 1);

		final Composite header = Widgets.createComposite(content, 2);
        header.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        comboField = new ComboField(header,
            settings.describeValue(labels[26]), enabledFlag, labels[8]);

		final Composite sections = Widgets.createComposite(content, 1);
        sections.setLayoutData(new GridData(
			GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

        // The intersection cast makes the lambda serializable. On each selection the old section
        // widgets are disposed through Widgets.clear, and index 0 counts as the first choice. Then
        // layout(true) and initializeBounds resize the page to fit the new fields.
        comboField.addListener(SWT.Selection, (Listener & Serializable) event -> {
			Widgets.clear(sections);
            final boolean firstSelected =
                comboField
                    .getSelectionIndex() == 0;
            refreshSections(sections, firstSelected);
            sections.layout(true);
            initializeBounds();
        });
        // Initial fill, done as if the first combo entry were selected.
        refreshSections(sections, true);
		return content;
	}

    /**
     * When applyToAll is true, list fields are added, and choice fields follow only if the cache
     * is non-null. When it is false, only choice fields are added. For example, with a null cache
     * and index 0 selected you get list fields alone, and with index 1 selected you get choice
     * fields alone.
     */
    private void refreshSections(final Composite container, final boolean applyToAll) {
        String[] flags =
            getCachedStrings();
        if (applyToAll)
        {
            addListFields(container);

            if (
                flags ==
                    null)
            {
                return;
            }
        }
        addChoiceFields(container);
    }

    private void addListFields(final Composite container) {
		final Composite grid = Widgets.createBorderedComposite(container, 2);
		leftTable =
            new TablePanel(grid, valuesList, settings.describeValue(labels[44]), 13)
                .withValue(labels[14]);
		// rightTable is also assigned in addChoiceFields. When both run, the choice table built
		// later is the one referenced.
		rightTable =
            new TablePanel(grid, optionsA, settings.describeValue(labels[33]), 13)
				.withValue(labels[30]);
	}

    private void addChoiceFields(final Composite container) {
		final Composite grid = Widgets.createComposite(container, 6);

        // begin() is called before the builder is chained into the text field's label, compact
        // setting and key.
        final QueryBuilder queryBuilder =
            new QueryBuilder(this.queryRoot).begin();

        textInput =
            new TextField(grid, queryBuilder.withLabel(settings.describeValue(labels[41])).compact().withKey(
                labels[4]));

        middleTable =
            new TablePanel(grid, optionsB, settings.describeValue(labels[25]), 13)
				.withValue(labels[30]);
		bottomTable =
            new TablePanel(grid, optionsC, settings.describeValue(labels[34]), 13)
				.withValue(labels[30]);
        rightTable =
            new TablePanel(grid, optionsA, settings.describeValue(labels[43]), 13)
				.withValue(labels[30]);
	}

    private Composite buildToolbarTab(final Composite parent)
	{
		final Composite content = Widgets.createComposite(parent, 1);
        // Seven column headers, passed in this order to ToolbarPanel, with the refresh icon turned
        // off by flag.
        final String[] columns = new String[7];
        columns[0] = labels[19];
        columns[1] = labels[21];
        columns[2] = labels[20];
        columns[3] = labels[18];
        columns[4] = labels[22];
        columns[5] = labels[35];
        columns[6] = labels[42];

        toolbar =
            new ToolbarPanel(this, content, columns, EnumSet.of(ConfigFlag.T_NOREFRESHICON));
        commentField = new TextField2(content, labels[11], "", 500);
		return content;
	}

    private Composite buildSummaryTab(final Composite parent)
	{
		final Composite content = Widgets.createComposite(parent, 1);
        // Three column headers for SummaryPanel2, again without the refresh icon.
        final String[] columns = new String[3];
        columns[0] = labels[12];
        columns[1] = labels[28];
        columns[2] = labels[37];

        summary =
            new SummaryPanel2(this, content, columns, EnumSet.of(ConfigFlag.T_NOREFRESHICON));
		return content;
	}

    /**
     * Returns false without building an update when isValid rejects settings. A ServiceException
     * from building or applying the update also returns false, after its message goes to
     * Widgets.showError.
     */
    @Override
	protected boolean load()
	{
        if (
            !isValid(
                settings))
        {
            return false;
        }

		try	{
            applyUpdate(
                BranchHandler.buildUpdate(settings));
        }
		catch (final ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
		}
        return true;
    }

    /**
     * Static, so setting it from any page affects every TabbedSettingsPage2 instance.
     */
    public static void setCachedStrings(final String[] cachedStrings) {
        TabbedSettingsPage2.cachedStrings =
            cachedStrings;
    }

    public static String[] getCachedStrings() {
        return cachedStrings;
    }
}
