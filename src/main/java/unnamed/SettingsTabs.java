package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckField;
import shop.ConfigFlag;
import shop.Widgets;
import shop.TextField;
import shop.ToggleSpinner;

public class SettingsTabs extends AbstractProductForm {
    protected final int limit = 12;

    private static final String[] STRINGS;

    // Decodes the length-prefixed string table in two parts, each with its own key.
    static {
        String[] decoded = new String[65];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 101;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (!lastPart) {
                data = "";
                dataLength = "".length();
                chunkLength = '\u0006';
                position = -1;
                key = 121;
                lastPart = true;
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    public SettingsTabs(Session2 session) throws ServiceException {
        super(session);
        config = session.load(STRINGS[60]);
        this.setTitle(STRINGS[59]);
        this.setDescription(STRINGS[45]);
    }    

    @Override
    public void createContents(Composite container) {
        
        Composite [] pages;
        int pagePosition = 0;
        TabFolder pageFolder = Widgets.createTabFolder(container);
        
        TabItem settingsPage, firstPage, secondPage, thirdPage, fourthPage;
        
        settingsPage = new TabItem(pageFolder, SWT.NONE);
        settingsPage.setText(STRINGS[32]);
        
        pages = new Composite[1+1+3];
        pages[pagePosition++] = this.buildSettingsTab(pageFolder);        
        settingsPage.setControl(pages[pagePosition-1]);
        
        firstPage = new TabItem(pageFolder, SWT.NONE);
        firstPage.setText(STRINGS[57]);
        pages[pagePosition++] = this.buildFirstTable(pageFolder);
        firstPage.setControl(pages[pagePosition-1]);
        
        secondPage = new TabItem(pageFolder, SWT.NONE);
        secondPage.setText(STRINGS[33]);
        pages[pagePosition++] = this.buildSecondTable(pageFolder);
        secondPage.setControl(pages[pagePosition-1]);
        
        thirdPage = new TabItem(pageFolder, SWT.NONE);
        thirdPage.setText(STRINGS[38]);
        pages[pagePosition++] = this.buildThirdTable(pageFolder);
        thirdPage.setControl(pages[pagePosition-1]);
        
        fourthPage = new TabItem(pageFolder, SWT.NONE);
        fourthPage.setText(STRINGS[44]);
        pages[pagePosition++] = this.buildFourthTable(pageFolder);
        fourthPage.setControl(pages[pagePosition-1]);        
    }

    private Composite buildSettingsTab(Composite parentComponent) {

        Composite container = Widgets.createGrid(parentComponent, 2);

        nameBox = new shop.TextField2(container, STRINGS[6], "", 64).grabWidth();
        {
            final String commentText = SettingsPage.getMessage();
            altNameBox = new shop.MultiLineField(container, STRINGS[23], "", 64).grabSpace();

            statusBox = new ToggleSpinner(container, config.getLabel(STRINGS[61]), "",
                    STRINGS[56], "", 1, 9999, STRINGS[10]);
            flagOne = new CheckField(container, STRINGS[43], false);

            addSeparator(container);

            flagFour = new CheckField(container, config.getLabel(STRINGS[7]), false);
            flagFive = new CheckField(container, config.getLabel(STRINGS[48]), false);
            
            addSeparator(container);
            
            flagTwo = new CheckField(container, STRINGS[37], false);
            
            codeBox = new shop.TextField2(container, config.getLabel(STRINGS[54]), "", 255);
            noteBox = new shop.TextField2(container, config.getLabel(STRINGS[62]), "", 255);

            quantityBox = new TextField(container, config.getLabel(STRINGS[30]), valueKeys, STRINGS[64]);

            if(BranchHandler.isEnabled(STRINGS[40])) {
                extraBox = new TextField(container, config.getLabel(STRINGS[36]), rangeKeys, STRINGS[55]);
                if (commentText == null) {
                    priceBox = new TextField(container, config.getLabel(STRINGS[58]), flagKeys, STRINGS[53]);
                }
            } else {
                priceBox = new TextField(container, config.getLabel(STRINGS[58]), flagKeys, STRINGS[53]);
            }
            if(BranchHandler.isEnabled(STRINGS[12])) {
                flagThree = new CheckField(container, STRINGS[29], config.getBool(STRINGS[35]));
            }

            if(BranchHandler.isEnabled(STRINGS[49])) {
                flagSix = new CheckField(container, config.getLabel(STRINGS[3]), config.getBool(STRINGS[34]));
            }
            if(BranchHandler.isEnabled(STRINGS[63])) {
                addSeparator(container);
                
                flagSeven = new CheckField(container, config.getLabel(STRINGS[42]), false);
                flagSeven.addListener(SWT.Selection, (Listener & Serializable) e-> memoBox.setEnabled(flagSeven.isSelected()));
                
                memoBox = new shop.TextField2(container, STRINGS[26], "", 500);
                memoBox.setEnabled(false);
            }
        }
        return container;
    }

    private Composite buildFirstTable(Composite containerBox) {

        Composite container = Widgets.createFilled(containerBox, 1);

        String[] headerFields = {STRINGS[11], STRINGS[20], STRINGS[13]};

        primaryGrid = new FirstTablePanel(this, container, headerFields, EnumSet.of(ConfigFlag.NO_TOOLBAR));
        return container;
    }

    private Composite buildSecondTable(Composite containerBox) {
        Composite container = Widgets.createFilled(containerBox, 1);

        String[] headerFields = {STRINGS[11], STRINGS[9], STRINGS[22], STRINGS[47], STRINGS[39]};

        secondaryGrid = new SecondTablePanel(this, container, headerFields, EnumSet.of(ConfigFlag.NO_TOOLBAR));
        return container;
    }

    private Composite buildThirdTable (Composite containerBox) {
        Composite container = Widgets.createFilled(containerBox, 1);

        String[] headerFields = {STRINGS[5], STRINGS[31], STRINGS[0], STRINGS[50], STRINGS[21]};

        tertiaryGrid = new ThirdTablePanel(this, container, headerFields, EnumSet.of(ConfigFlag.NO_TOOLBAR));

        Table uniqueTable = tertiaryGrid.getTable();
        uniqueTable.addListener(SWT.Selection, (Listener & Serializable) e-> this.copyValue(tertiaryGrid, quaternaryGrid));

        return container;
    }
    private Composite buildFourthTable (Composite containerBox) {
        Composite container = Widgets.createFilled(containerBox,1);

        String [] headerFields = {STRINGS[11], STRINGS[28], STRINGS[20], STRINGS[14], STRINGS[1]};
        quaternaryGrid = new FourthTablePanel(this, container, headerFields, EnumSet.of(ConfigFlag.NO_TOOLBAR));

        Table uniqueTable = quaternaryGrid.getTable();
        uniqueTable.addListener(SWT.Selection, (Listener & Serializable) e-> this.copyValue(quaternaryGrid, tertiaryGrid));

        return container;
    }

    @Override
    protected boolean save() {
        if (!validate(config)) {
            return false;
        }
        try {
            setResult(BranchHandler.store(defaultObject));
            BranchHandler.refresh(defaultObject);
            if(defaultObject.valueEqualsAny(STRINGS[25], new String [] {STRINGS[16]})) {
                BranchHandler.open(defaultObject.get(STRINGS[51]), true);
            }
            return true;
        } catch (ServiceException ex) {return Widgets.showError(ex.getMessage());} } 
}
