package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.Startup;

import shop.CheckField;
import shop.TextField;
import shop.TextField2;
import shop.SpinnerField;
import shop.ToggleSpinner;
import shop.ChoiceList;
import shop.Icons;
import shop.ConfigFlag;
import shop.SettingsDialog;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class SessionPage extends RecordFormBase {

    private final ArrayList<String> sharedItems = new ArrayList<>();
    private final TResult sourceResult;
    private final boolean advanced;
    private final boolean readOnly;
    // the node as the server has it, the node with the user's changes (ItemEditor.validate), its schedules
    TObject settings;
    final TObject incoming = defaultObject;
    ColumnFormatPage columnPage;

    public SessionPage(Context context, TObject control) throws ServiceException {
        super(control.get(strings23[64]), context);
        this.settings = context.find(control.get(strings23[4]));
        this.sourceResult = context.findResult(Mode.NODESSCHEDULE.command() + " where node_name="
                + Session2.quoted(control.get(strings23[111]).toUpperCase()));
        this.sharedItems.addAll(sourceResult.column(strings23[99]));
        this.advanced = settings.get(strings23[87]).equalsIgnoreCase(strings23[60]);
        this.readOnly = settings.get(strings23[45]).equalsIgnoreCase(strings23[80]);
        setTitle(strings23[123]);
        setDescription(strings23[67]);
    }

    @Override
    public void fillContent(Composite panel) {
        TabFolder tabs = Widgets.createTabFolder(panel);
        GridData tabData = new GridData(GridData.FILL_HORIZONTAL);
        tabData.heightHint = 480;
        tabs.setLayoutData(tabData);
        TabItem settingsTab = new TabItem(tabs, SWT.NONE);
        settingsTab.setText(strings23[129]);
        settingsTab.setControl(createSettingsTab(tabs));
        TabItem commandTab = new TabItem(tabs, SWT.NONE);
        commandTab.setText(strings23[93]);
        commandTab.setControl(createCommandTab(tabs));
    }

    private Composite createSettingsTab(Composite parent) {

        ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);

        Composite panel = Widgets.createGrid(scroller, 2);
        scroller.setContent(panel);

        primaryField = new TextField2(panel, strings23[14], settings.get(strings23[111]));

        idField = new TextField(panel, strings23[2], filterItems, settings.get(strings23[27]));
        idField.setWidth(200);
        idField.addListener(SWT.Selection, (Listener & Serializable) event -> {
            name = idField.getValue();
            columnPage.setChanged(true);
        });

        categoryField = new TextField(panel, settings.label(strings23[34]), notes, settings.get(strings23[6]));
        categoryField.setWidth(200);
        startDate = new TextField(panel, settings.label(strings23[31]), extraNotes, settings.get(strings23[31]));
        startDate.setWidth(200);
        groupField = new TextField(panel, settings.label(strings23[90]), rateKeys, settings.get(strings23[57]));

        if(settings.has(strings23[46]))
            extraField = new TextField(panel, settings.label(strings23[91]), countKeys, settings.get(strings23[91]));
        else
            subgroupField = new TextField(panel, settings.label(strings23[39]), statusKeys, (! settings.get(strings23[51]).equalsIgnoreCase(strings23[82])) ? settings.get(strings23[39]) : strings23[79]);

        urgentFlag = new CheckField(panel, strings23[40], settings.getBool(strings23[19]));
        listField = new ToggleSpinner(panel, settings.label(strings23[98]), (! settings.isEmpty(strings23[74])) ? settings.get(strings23[98]) : "", strings23[109], "", 1, 9999);
        listField.setValue(Integer.parseInt(code));
        yesNoFlag = new CheckField(panel, settings.label(strings23[11]), settings.getBool(strings23[119]));
        if(advanced) {
            optionList = new ToggleSpinner(panel, settings.label(strings23[38]), settings.get(strings23[78]), strings23[115], "", 1, 999);
            optionList.setValue(1);
        }

        if(advanced) {
            reasonField = new TextField(panel, settings.label(strings23[72]), requiredKeys, settings.get(strings23[23]));
            unitField = new TextField(panel, settings.label(strings23[35]), detailKeys, settings.get(strings23[0]));
        }

        if(session.hasOption(strings23[18])) {

            String type = describeType(settings);
            addSeparator(panel);

            levelField = new TextField(panel, strings23[94], sortKeys, type);
            levelField.addListener(SWT.Selection, (Listener & Serializable) event -> {
                attachments.setEnabled(levelField.getValue().equalsIgnoreCase(strings23[81]));
            });

            attachments = new SpinnerField(panel, strings23[117], (! settings.isEmpty(strings23[32])) ?
                    settings.getInt(strings23[32]) : 6, 6, 8808, strings23[127]);
            attachments.setEnabled(type.equalsIgnoreCase(strings23[5]));
            addSeparator(panel);
        }

        endDate = new TextField(panel, settings.label(strings23[54]), mandatoryKeys, settings.get(strings23[20]));
        ownerField = new TextField(panel, settings.label(strings23[101]), mandatoryKeys, settings.get(strings23[21]));
        approvedFlag = new CheckField(panel, settings.label(strings23[124]), settings.getBool(strings23[84]));
        activeFlag = new CheckField(panel, settings.label(strings23[24]), settings.getBool(strings23[62]));

        if(! readOnly) {

        addSeparator(panel);
        secondFlag = new CheckField(panel, settings.label(strings23[42]), settings.get(strings23[36]).equalsIgnoreCase(strings23[29]));
        secondFlag.addListener(SWT.Selection, (Listener & Serializable) event -> {
            thirdField.setEnabled(secondFlag.isChecked());
        });

        String second = strings23[108];
        if(settings.matchesAny(strings23[105], new String[]{strings23[59]})) second = strings23[96];
        if(settings.matchesAny(strings23[126], new String[]{strings23[128]})) second = strings23[92];

        thirdField = new TextField(panel, strings23[112], optionalKeys, second);
        thirdField.setEnabled(secondFlag.isChecked());
        addSeparator(panel);

    }

        itemList = new ToggleSpinner(panel, strings23[97], settings.get(strings23[22]), strings23[73], "", 1, 65000);
        typeField = new TextField(panel, settings.label(strings23[56]), summaryKeys, settings.get(strings23[113]));
        secondaryField = new TextField(panel, settings.label(strings23[75]), dateKeys, settings.get(strings23[83]));
        accountField = new TextField(panel, settings.label(strings23[63]), choiceKeys, settings.get(strings23[71]));
        accountField.addListener(SWT.Selection, (Listener & Serializable) event -> {
            boolean custom = accountField.getValue().equalsIgnoreCase(strings23[26]);
            rangeFrom.setEnabled(custom);
            rangeTo.setEnabled(custom);
        });

        rangeFrom = new TextField2(panel, strings23[103], settings.get(strings23[95]), 255);
        rangeTo = new TextField2(panel, strings23[118], settings.get(strings23[100]), 5);
        rangeTo.shrink();

        if(settings.has(strings23[70]) && ! session.hasOption(strings23[66]))
            noteField = new TextField(panel, settings.label(strings23[37]), codeKeys, settings.get(strings23[37]));

        if(advanced)
            fourthField = new TextField(panel, settings.label(strings23[125]), amountKeys, settings.get(strings23[50]));

    if(session.hasOption(strings23[77])) {

        if(! readOnly)
            includeFlag = new CheckField(panel, settings.label(strings23[104]), settings.getBool(strings23[89]));

        exemptFlag = new CheckField(panel, settings.label(strings23[102]), settings.getBool(strings23[9]));

    }

    choiceField = new TextField2(panel, settings.label(strings23[47]), settings.get(strings23[44]), 255);
    remarkField = new TextField2(panel, strings23[30], settings.get(strings23[114]), 255);
    codeField = new TextField2(panel, settings.label(strings23[110]), settings.get(strings23[49]), 255);

    if(session.hasOption(strings23[77]))
        rangeStart = new TextField2(panel, settings.label(strings23[86]), settings.get(strings23[130]), 200);

    accountField.fireChange();
    scroller.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    return scroller;
}

    private Composite createCommandTab(Composite parent) {

        Composite panel = Widgets.createPanel(parent, 1);
        ChoiceList items = ChoiceList.getOrCreateByName(Icons.DEFAULT, new String[]{
                strings23[120], strings23[121], strings23[28], strings23[15],
                strings23[43], strings23[106], strings23[76], strings23[8]})
                .setFlags(EnumSet.of(ConfigFlag.T_NOREFRESHICON));
        columnPage = new ColumnFormatPage(this, panel, items);
        columnPage.setValues(strings23[121], sourceResult.column(strings23[121]));
        return panel;
    }

    @Override
    protected boolean checkInput() {

        if(! validate(settings))
            return false;

        String reference = settings.get(strings23[111]);

        if(new SettingsDialog(strings23[7] + reference).open() != org.eclipse.jface.window.Window.OK)
            return false;

        try {

            session.readValues(settings, incoming);

            if(! settings.get(strings23[19]).equalsIgnoreCase(incoming.get(strings23[19]))) {

                TResult result = (incoming.getBool(strings23[19])) ?
                        session.enable(incoming.get(strings23[111])):
                        session.disable(incoming.get(strings23[111]));
                checkResult(result);
            }

            if(! settings.get(strings23[31]).equalsIgnoreCase(incoming.get(strings23[31]))) {

                if(! settings.isEmpty(strings23[31]))
                    session.detach(settings.get(strings23[31]), incoming.get(strings23[111]));

                if(! incoming.isEmpty(strings23[31]))
                    checkResult(session.attach(incoming.get(strings23[31]), incoming.get(strings23[111])));
            }

            if(settings.get(strings23[27]).equalsIgnoreCase(incoming.get(strings23[27]))) {

                ArrayList<String> result = columnPage.getData().column(strings23[121]);

                for(String element : result) {

                    if(! sharedItems.contains(element))
                        checkResult(session.addShare(incoming.get(strings23[27]), incoming.get(strings23[111]), element));
                }

                for(String element : sharedItems) {

                    if(! result.contains(element))
                        checkResult(session.removeShare(incoming.get(strings23[27]), incoming.get(strings23[111]), element));
                }
            }

            else
                for(String element : columnPage.getData().column(strings23[121]))
                    checkResult(session.addShare(incoming.get(strings23[27]), incoming.get(strings23[111]), element));

            if(isShown(levelField)) {

                int previous = (isActive(attachments)) ? settings.getInt(strings23[32]): 0;
                int current = (isActive(attachments)) ? incoming.getInt(strings23[32]): 0;

                String latest = (isShown(levelField)) ? describeType(settings): "";
                String update = (isShown(levelField)) ? levelField.getValue(): "";

                if(! latest.equalsIgnoreCase(update) || previous != current)
                    session.updateLevel(incoming.get(strings23[111]), incoming.get(strings23[107]), current);
            }

            Long identifier = Startup.sessionStore.findId(session.catalog, settings.get(strings23[111]));

            if(identifier == null)
                identifier = Startup.sessionStore.create(session.server, session.catalog, settings.get(strings23[13]),
                        settings.get(strings23[111]), settings.getInt(strings23[33]));

            Startup.sessionStore.update(identifier, session.server, incoming.get(strings23[111]), incoming.get(strings23[41]),
                    incoming.get(strings23[116]), incoming.getInt(strings23[3]));
            reference = settings.get(strings23[111]);
            showStatus(strings23[10] + reference + strings23[53]);

            return true;

        } catch (ServiceException exp) {
            Widgets.showError(exp.getMessage());
            return false;
        }
    }

private final static String[] strings23;

// Decodes the string table: two segments, each with its own seed
static {
    String[] strings = new String[131];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 13;
    int position = -1;
    int seed = 55;
    boolean secondSegment = false;
    while(true) {
        position++;
        char[] chars = data.substring(position, position + chunkLength).toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (seed ^ key(index)));
            index++;
        } while(index < chars.length);

        strings[count++] = new String(chars).intern();

        position += chunkLength;
        if(position < dataLength) {
            chunkLength = data.charAt(position);
            continue;
        }

        if(secondSegment)
            break;

        secondSegment = true;
        data = "";
        dataLength = data.length();
        chunkLength = '\u0007';
        position = -1;
        seed = 93;
    }
    strings23 = strings;
}

    private static int key(int i) {
  switch(i % 7)
  {
  case 0:
    return 107;
  case 1:
    return 21;
  case 2:
    return 38;
  case 3:
    return 25;
  case 4:
    return 39;
  case 5:
    return 22;
  case 6:
    return 78;
  }
  return 0;
}

}
