package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppException;
import app.Answer;
import org.eclipse.swt.SWT;
import shop.BasePage;
import shop.CheckField;
import shop.ItemEditor;
import shop.MultiLineField;
import shop.ResultDialog;
import shop.SpinnerField;
import shop.TextField;
import shop.TextField2;
import shop.ToggleSpinner;

import tobject.TObject;
import tobject.TResult;

abstract class RecordFormBase extends ItemEditor {
    final ArrayList<String> requiredKeys;
    final ArrayList<String> optionalKeys;
    final ArrayList<String> mandatoryKeys;
    final ArrayList<String> choiceKeys;
    final ArrayList<String> listKeys;
    final ArrayList<String> codeKeys;
    final ArrayList<String> notes;
    Context session;
    final ArrayList<String> filterItems;
    final ArrayList<String> extraNotes;
    final ArrayList<String> summaryKeys;
    final ArrayList<String> detailKeys;
    final ArrayList<String> dateKeys;
    final ArrayList<String> amountKeys;
    final ArrayList<String> rateKeys;
    final ArrayList<String> statusKeys;
    final ArrayList<String> countKeys;
    TextField extraField;
    MultiLineField optionField;
    TextField2 primaryField;
    TextField idField;
    TextField secondaryField;
    CheckField enabledFlag;
    CheckField secondFlag;
    final ArrayList<String> limitKeys;
    TextField thirdField;
    TextField fourthField;
    TextField2 choiceField;
    TextField categoryField;
    ToggleSpinner listField;
    TextField ratioField;
    ToggleSpinner optionList;
    CheckField yesNoFlag;
    TextField2 codeField;
    TextField2 rangeStart;
    TextField2 rangeFrom;
    TextField2 rangeTo;
    TextField2 remarkField;
    TextField unitField;
    TextField reasonField;
    CheckField activeFlag;
    CheckField approvedFlag;
    CheckField urgentFlag;
    CheckField confirmFlag;
    TextField noteField;
    TextField periodField;
    TextField typeField;
    TextField accountField;
    ToggleSpinner itemList;
    String name;
    String code;
    TextField startDate;
    TextField endDate;
    TextField ownerField;
    TextField groupField;
    TextField subgroupField;
    CheckField includeFlag;
    CheckField exemptFlag;
    TextField levelField;
    SpinnerField attachments;
    final ArrayList<String> sortKeys;
    final int maxLength;
    private static final String[] keys;

    RecordFormBase(String name, Context context) throws AppException {
        super(context);
        this.session = context;
        String[] stringArray = new String[]{keys[3], keys[64], keys[13]};
        this.requiredKeys = new ArrayList<String>(Arrays.asList(stringArray));
        int[] flags = FileLock2.getFlags();
        stringArray = new String[]{keys[66], keys[67], keys[28]};
        this.optionalKeys = new ArrayList<String>(Arrays.asList(stringArray));
        stringArray = new String[]{keys[48], keys[84], keys[66]};
        this.mandatoryKeys = new ArrayList<String>(Arrays.asList(stringArray));
        stringArray = new String[]{keys[42], keys[80]};
        this.choiceKeys = new ArrayList<String>(Arrays.asList(stringArray));
        stringArray = new String[]{keys[70], keys[63]};
        this.listKeys = new ArrayList<String>(Arrays.asList(stringArray));
        stringArray = new String[]{keys[48], keys[36], keys[78]};
        this.codeKeys = new ArrayList<String>(Arrays.asList(stringArray));
        this.notes = new ArrayList<String>(List.of(""));
        this.filterItems = new ArrayList();
        this.extraNotes = new ArrayList<String>(List.of(""));
        stringArray = new String[]{keys[76], keys[47], keys[51]};
        this.summaryKeys = new ArrayList<String>(Arrays.asList(stringArray));
        stringArray = new String[]{keys[72], keys[7]};
        this.detailKeys = new ArrayList<String>(Arrays.asList(stringArray));
        stringArray = new String[]{keys[34], keys[91]};
        this.dateKeys = new ArrayList<String>(Arrays.asList(stringArray));
        stringArray = new String[]{keys[66], keys[4], keys[24], keys[49]};
        this.amountKeys = new ArrayList<String>(Arrays.asList(stringArray));
        int[] savedFlags = flags;
        try {
            stringArray = new String[]{keys[88], keys[39]};
            this.rateKeys = new ArrayList<String>(Arrays.asList(stringArray));
            stringArray = new String[]{keys[84], keys[48], keys[60], keys[90]};
            this.statusKeys = new ArrayList<String>(Arrays.asList(stringArray));
            stringArray = new String[]{keys[25], keys[59]};
            this.countKeys = new ArrayList<String>(Arrays.asList(stringArray));
            stringArray = new String[]{keys[62], keys[14]};
            this.limitKeys = new ArrayList<String>(Arrays.asList(stringArray));
            stringArray = new String[]{keys[44], keys[43], keys[0]};
            this.sortKeys = new ArrayList<String>(Arrays.asList(stringArray));
            this.maxLength = 200;
            this.addStyle(SWT.MAX);
            this.name = name;
            this.loadFilteredItems();
            this.notes.addAll(context.getNoteRecords().getColumnValues(keys[46]));
            this.extraNotes.addAll(context.getExtraNoteRecords().getColumnValues(keys[30]));
            this.code = context.getSettings(true).get(keys[56]);
            this.setEditable(true);
            if (ResultDialog.getContextId() != null) {
                FileLock2.setFlags(new int[1]);
            }
        } catch (AppException appException) {
            throw RecordFormBase.unwrap(appException);
        }
    }

    private void loadFilteredItems() throws AppException {
        TResult tResult = Checks2.loadItems(true);
        tResult.removeWhere(tObject -> tObject.get(keys[16]).equalsIgnoreCase(keys[37]));
        this.filterItems.addAll(tResult.getColumnValues(keys[20]));
    }

    protected String describeType(TObject tObject) {
        int kind = tObject.isEmptyValue(keys[87]) ? 2 : tObject.getInt(keys[45]);
        String string = keys[6];
        if (kind == 0) {
            string = keys[65];
        }
        if (kind == 1) {
            string = keys[58];
        }
        return string;
    }

    // copies the visible form fields into the record
    @Override
    protected boolean matches(TObject tObject) {
        tObject.put(keys[12], this.idField.getText());
        if (!this.hasInput(this.idField)) {
            return false;
        }
        if (!this.hasInput(this.primaryField)) {
            return false;
        }
        tObject.put(keys[85], this.primaryField.getInput());
        if (this.isShown(this.optionField)) {
            if (!this.hasInput(this.optionField)) {
                return false;
            }
            tObject.put(keys[79], this.optionField.getContent());
        }
        if (this.isShown(this.confirmFlag)) {
            tObject.put(keys[73], this.confirmFlag.getAnswer(Answer.YES_NO));
        }
        if (this.isShown(this.categoryField)) {
            tObject.put(keys[1], this.categoryField.getText());
        }
        tObject.put(keys[54], this.choiceField.getInput());
        tObject.put(keys[68], this.listField.getSelection());
        tObject.put(keys[77], this.activeFlag.getAnswer(Answer.YES_NO));
        tObject.put(keys[86], this.approvedFlag.getAnswer(Answer.YES_NO));
        if (this.isShown(this.urgentFlag)) {
            tObject.put(keys[9], this.urgentFlag.getAnswer(Answer.YES_NO));
        }
        if (this.isShown(this.noteField)) {
            tObject.put(keys[61], this.noteField.getText());
        }
        tObject.put(keys[17], this.itemList.getSelection());
        if (this.isShown(this.reasonField)) {
            tObject.put(keys[55], this.reasonField.getText());
        }
        tObject.put(keys[83], this.typeField.getText());
        if (this.hasInput(this.optionList)) {
            tObject.put(keys[35], this.optionList.getSelection());
        }
        tObject.put(keys[32], this.yesNoFlag.getAnswer(Answer.YES_NO));
        tObject.put(keys[31], this.codeField.getInput());
        if (this.isShown(this.rangeStart)) {
            tObject.put(keys[11], this.rangeStart.getInput());
        }
        if (this.isShown(this.rangeFrom)) {
            tObject.put(keys[8], this.rangeFrom.getInput());
            tObject.put(keys[52], this.rangeTo.getInput());
        }
        tObject.put(keys[29], this.remarkField.getInput());
        if (this.isShown(this.unitField)) {
            tObject.put(keys[75], this.unitField.getText());
        }
        if (this.isShown(this.secondaryField)) {
            tObject.put(keys[10], this.secondaryField.getText());
        }
        if (this.isShown(this.periodField)) {
            tObject.put(keys[82], this.periodField.getText());
        }
        if (this.isShown(this.ratioField)) {
            tObject.put(keys[50], this.ratioField.getText());
        }
        tObject.put(keys[71], this.accountField.getText());
        tObject.put(keys[18], this.startDate.getText());
        if (this.isShown(this.endDate)) {
            tObject.put(keys[22], this.endDate.getText());
        }
        if (this.isShown(this.ownerField)) {
            tObject.put(keys[19], this.ownerField.getText());
        }
        if (this.isShown(this.enabledFlag)) {
            tObject.put(keys[38], this.enabledFlag.isChecked() ? keys[81] : keys[89]);
        }
        if (this.isShown(this.secondFlag) && !tObject.get(keys[53]).equalsIgnoreCase(keys[40])) {
            tObject.put(keys[57], this.secondFlag.isChecked() ? keys[21] : keys[23]);
        }
        if (this.isShown(this.secondFlag) && this.secondFlag.isChecked() && tObject.get(keys[2]).equalsIgnoreCase(keys[33])) {
            tObject.put(keys[57], keys[21]);
        }
        if (this.isShown(this.thirdField)) {
            tObject.put(keys[2], this.thirdField.getText());
        }
        if (this.isShown(this.fourthField)) {
            tObject.put(keys[69], this.fourthField.getText());
        }
        if (this.isShown(this.groupField)) {
            tObject.put(keys[15], this.groupField.getText());
            if (this.isShown(this.subgroupField)) {
                tObject.put(keys[26], this.subgroupField.getText());
            }
            if (this.isShown(this.extraField)) {
                tObject.put(keys[41], this.extraField.getText());
            }
        }
        if (this.isShown(this.includeFlag)) {
            tObject.put(keys[74], this.includeFlag.getAnswer(Answer.YES_NO));
        }
        if (this.isShown(this.exemptFlag)) {
            tObject.put(keys[5], this.exemptFlag.getAnswer(Answer.YES_NO));
        }
        if (this.isShown(this.levelField)) {
            tObject.put(keys[45], this.levelField.getText());
        }
        if (this.hasInput(this.attachments)) {
            tObject.put(keys[27], this.attachments.getNumber());
        }
        return true;
    }

    private static AppException unwrap(AppException appException) {
        return appException;
    }

    // decodes the packed string table into keys
    static {
        String[] decoded = new String[92];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer: while (true) {
            int seed = 122;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int seedCopy = seed;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int seedValue = seedCopy;
                        limit = limitCopy;
                        if (limitCopy <= charIndex) {
                            String text = new String(buffer).intern();
                            int end = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    keys = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\n';
                                    offset = -1;
                                    break;
                            }
                            seed = 99;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int mask = seedCopy;
                    char[] target = buffer;
                    int position = charIndex;
                    while (true) {
                        char[] output = target;
                        int at = position;
                        int xorKey = mask;
                        char original = target[position];
                        int salt;
                        switch (charIndex % 7) {
                            case 0:
                                salt = 50;
                                break;
                            case 1:
                                salt = 73;
                                break;
                            case 2:
                                salt = 11;
                                break;
                            case 3:
                                salt = 26;
                                break;
                            case 4:
                                salt = 9;
                                break;
                            case 5:
                                salt = 92;
                                break;
                            default:
                                salt = 26;
                                break;
                        }
                        output[at] = (char) (original ^ (xorKey ^ salt));
                        charIndex++;
                        if (seedCopy != 0) {
                            decoding = 1;
                            break;
                        }
                        mask = seedCopy;
                        target = buffer;
                        position = seedCopy;
                    }
                }
            }
        }
    }
}
