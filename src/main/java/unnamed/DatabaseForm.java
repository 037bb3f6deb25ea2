/*
 * Builds an edit dialog for one item that the session looks up by name, with a set of input
 * widgets chosen by the item's type. A static initializer fills the shared keys table once, and
 * every field name, label and type tag is read from it by index. fillContent compares the item's
 * type with entries of keys and calls the matching build method, which creates widgets into the
 * form's fields. checkInput later validates the item and stores it through BranchHandler, keeping
 * the stored result as the dialog result. A static layouts array is shared by all instances.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import lombok.SneakyThrows;

import shop.CheckField;
import shop.ComboField;
import shop.SpinnerField;
import shop.Widgets;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.ResultDialog;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

public class DatabaseForm extends BaseForm {
  /**
   * Replaces the shared array outright; the static initializer sets a two-slot array and
   * fillContent may later swap in a one-slot array.
   */
  public static void setLayouts(ResultDialog[] layout) {
    layouts = layout;
  }

  private static ResultDialog[] layouts;

  /**
   * Filled once during class initialization and never reassigned; indexes used below must stay
   * below 68.
   */
  private static final String[] keys;

  static {
    // The two decodeKeys calls fill consecutive slots, the second starting at the count the first
    // returns.
    String[] decoded = new String[68];
    // Runs before decoding, so getLayouts returns a two-slot array from class load until something
    // replaces it.
    setLayouts(new ResultDialog[2]);
    int count = decodeKeys(decoded, 0, "", '\t', 56);
    decodeKeys(decoded, count, "", '\u0011', 60);
    keys = decoded;
  }

  // The first chunk has a fixed length; every later chunk is preceded by a char holding its length.
  private static int decodeKeys(String[] target, int count, String data, char firstLength, int key) {
    int length = data.length();
    char chunkLength = firstLength;
    // Starts at -1 so the increment at the loop top lands on 0 for the first chunk; later it steps
    // past the length char.
    int index = -1;
    while (true) {
      index++;
      // Example with firstLength 9: the first chunk is chars 0 to 8, index becomes 9, the length
      // is read from char 9, and the next chunk starts at 10.
      char[] chars = data.substring(index, index + chunkLength).toCharArray();
      int position = 0;
      // A do-while, so each chunk must hold at least one char.
      do {
        int mask;
        switch (position % 7) {
          case 0:
            mask = 12;
            break;
          case 1:
            mask = 58;
            break;
          case 2:
            mask = 102;
            break;
          case 3:
            mask = 46;
            break;
          case 4:
            mask = 27;
            break;
          case 5:
            mask = 34;
            break;
          default:
            mask = 112;
            break;
        }
        // Each char is XORed with key ^ mask, the mask cycling every seven positions; for key 56
        // at position 8 (8 % 7 = 1, mask 58) the factor is 56 ^ 58 = 2.
        chars[position] = (char) (chars[position] ^ (key ^ mask));
        position++;
      } while (position < chars.length);
      // Interning makes equal entries share one String instance.
      target[count++] = new String(chars).intern();
      index += chunkLength;
      // The returned count is where the next call continues writing.
      if (index >= length) {
        return count;
      }
      chunkLength = data.charAt(index);
    }
  }

  /**
   * The db argument supplies only the value under keys[29]; the form edits the item the session
   * finds, not db itself.
   */
  public DatabaseForm(Session2 session, TObject db) throws ServiceException {
    super(session);
    item = session.findItem(db.get(keys[29]));
    setMessage(keys[2]);
    setTitle(keys[5]);
  }

  // Builds the fields that belong to the item's type.
  @Override
  public void fillContent(Composite content) {
    // Relies on the constructor having set item; a null type value would fail on the comparisons
    // below.
    String type = this.item.get(keys[9]);
    Composite cols = Widgets.createColumns(content, 2);
    // Separate ifs rather than else-if: the type is compared case-insensitively against each tag
    // in turn, and when none matches the two-column area stays empty.
    if (type.equalsIgnoreCase(keys[36]))
      buildTypeA(cols);
    if (type.equalsIgnoreCase(keys[44]))
      buildTypeB(cols);
    if (type.equalsIgnoreCase(keys[10]))
      buildTypeC(cols);
    if (type.equalsIgnoreCase(keys[51]))
      buildTypeD(cols);
    if (type.equalsIgnoreCase(keys[14]))
      buildTypeE(cols);
    if (type.equalsIgnoreCase(keys[25]))
      buildTypeF(cols);
    if (type.equalsIgnoreCase(keys[15]))
      buildTypeG(cols);
    if (type.equalsIgnoreCase(keys[49]))
      buildTypeK(cols);
    if (type.equalsIgnoreCase(keys[8]))
      buildTypeH(cols);
    if (type.equalsIgnoreCase(keys[11]))
      buildTypeI(cols);
    if (type.equalsIgnoreCase(keys[1]))
      buildTypeJ(cols);
    if (type.equalsIgnoreCase(keys[12]))
      buildTypeL(cols);
    if (type.equalsIgnoreCase(keys[28]))
      buildTypeM(cols);
    if (type.equalsIgnoreCase(keys[26]))
      buildTypeN(cols);
    if (type.equalsIgnoreCase(keys[45]))
      buildTypeO(cols);
    // Swaps the shared static array, so every later getLayouts caller sees the one-slot array.
    if (ResultDialog.getContextId() != null)
      setLayouts(new ResultDialog[1]);
  }

  /**
   * The initial text stays empty when the keys[7] value is empty; otherwise it is the keys[41]
   * value as a string, which the tooltip also shows formatted in FormatUtil.MB units.
   */
  private TextField2 createSecretField(Composite parent) {
    String initial = "";
    if (!item.isEmptyValue(keys[7]))
      initial = "" + item.get(keys[41]);
    TextField2 secret = new TextField2(parent, keys[32], initial, 15);
    secret.setToolTip(FormatUtil.format(item.get(keys[41]), FormatUtil.MB));
    secret.setHint(keys[54]);
    return secret;
  }

  private void createRangeSpinners(Composite parent) {
    // Both spinners span 0 to 9999 with the same keys[35] suffix; the second takes its label from
    // keys[16] but its value from keys[52].
    rangeSpinner = new SpinnerField(parent, item.describeValue(keys[40]), item.getInt(keys[40]), 0, 9999, keys[35]);
    countSpinner = new SpinnerField(parent, item.describeValue(keys[16]), item.getInt(keys[52]), 0, 9999, keys[35]);
  }

  private void createMemoField(Composite parent) {
    // The memo value is bounded to 0 to 4096.
    memoSpinner = new ToggleSpinner(parent, item.describeValue(keys[42]), item.get(keys[42]), keys[17], keys[60], 0, 4096);
  }

  private void createCommonFields(Composite parent) {
    // Not kept in a field, so this value is shown but not read back by this class.
    new TextField2(parent, item.describeValue(keys[31]), item.get(keys[31]));
    nameField = new TextField2(parent, item.describeValue(keys[29]), item.get(keys[29]));
    categoryCombo = new ComboField(parent, item.describeValue(keys[61]), extraKeys, item.get(keys[55]));
  }

  /**
   * Types A, C, D, F and K follow one pattern and differ only in the list offered by the mode
   * combo.
   */
  private void buildTypeA(Composite parent) {
    createCommonFields(parent);
    modeCombo = new ComboField(parent, item.describeValue(keys[57]), typeAModes, item.get(keys[57]));
    secretField = createSecretField(parent);
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  private void buildTypeB(Composite parent) {
    createCommonFields(parent);
    // Preselects the fixed keys[34] entry instead of a value taken from the item.
    aliasCombo = new ComboField(parent, item.describeValue(keys[43]), rangeNames, keys[34]);
    modeCombo = new ComboField(parent, item.describeValue(keys[57]), flagNames, item.get(keys[57]));
    secretField = createSecretField(parent);
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    createRangeSpinners(parent);
    createMemoField(parent);
    limitCombo = new ComboField(parent, item.describeValue(keys[13]), dateNames, item.get(keys[13]));
  }

  private void buildTypeC(Composite parent) {
    createCommonFields(parent);
    modeCombo = new ComboField(parent, item.describeValue(keys[57]), typeCModes, item.get(keys[57]));
    secretField = createSecretField(parent);
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  private void buildTypeD(Composite parent) {
    createCommonFields(parent);
    modeCombo = new ComboField(parent, item.describeValue(keys[57]), typeDModes, item.get(keys[57]));
    secretField = createSecretField(parent);
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  /**
   * Type E skips the common fields; the size text stays empty when the keys[39] value is empty.
   */
  private void buildTypeE(Composite parent) {
    nameField = new TextField2(parent, item.describeValue(keys[29]), item.get(keys[29]));
    descriptionField = new TextField2(parent, item.describeValue(keys[59]), item.get(keys[56]), 255);
    sizeField = new TextField2(parent, keys[3], !item.isEmptyValue(keys[39]) ? item.get(keys[47]) + "" : "", 15);
    sizeField.getControl().setToolTipText(FormatUtil.format(item.get(keys[47]), FormatUtil.MB));
    createMemoField(parent);
  }

  private void buildTypeF(Composite parent) {
    createCommonFields(parent);
    modeCombo = new ComboField(parent, item.describeValue(keys[57]), typeFModes, item.get(keys[57]));
    secretField = createSecretField(parent);
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  /**
   * Lombok's SneakyThrows lets checked exceptions leave without a throws clause, though the list
   * load below catches its own failure.
   */
  @SneakyThrows
  private void buildTypeG(Composite parent) {
    nameField = new TextField2(parent, item.describeValue(keys[29]), item.get(keys[29]));
    try {
      // When loading fails the combo is not created and the name field still shows.
      TResult result = BranchHandler.loadList();
      parentCombo = new ComboField(parent, item.describeValue(keys[37]), result.getColumnValues(keys[64]), item.get(keys[38]));
    } catch (ServiceException serviceException) {
      // the combo is left out when the list cannot be loaded
    }
    // The grade combo appears only when the item carries keys[18].
    if (item.hasKey(keys[18]))
      gradeCombo = new ComboField(parent, item.describeValue(keys[66]), sizeNames, item.get(keys[66]));
  }

  private void buildTypeH(Composite parent) {
    nameField = new TextField2(parent, item.describeValue(keys[29]), item.get(keys[29]));
    // Unlike the range spinners, this one starts at 1 and has no suffix.
    maxSpinner = new SpinnerField(parent, item.describeValue(keys[42]), item.getInt(keys[42]), 1, 4096);
    // Stored in secretText, not secretField, as in types M and N.
    secretText = createSecretField(parent);
    positionField = new TextField2(parent, item.describeValue(keys[22]), item.get(keys[63]), 200);
    flagCheck = new CheckField(parent, item.describeValue(keys[27]), item.getBool(keys[19]));
  }

  private void buildTypeI(Composite parent) {
    createCommonFields(parent);
    secretField = createSecretField(parent);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  private void buildTypeJ(Composite parent) {
    createCommonFields(parent);
    modeCombo = new ComboField(parent, item.describeValue(keys[57]), typeJModes, item.get(keys[57]));
    // Type J adds a benefit combo and ends with a limit combo, like type B.
    benefitCombo = new ComboField(parent, item.describeValue(keys[0]), benefitNames, item.get(keys[46]));
    secretField = createSecretField(parent);
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    createRangeSpinners(parent);
    createMemoField(parent);
    limitCombo = new ComboField(parent, item.describeValue(keys[24]), dateNames, item.get(keys[13]));
  }

  private void buildTypeK(Composite parent) {
    createCommonFields(parent);
    modeCombo = new ComboField(parent, item.describeValue(keys[57]), typeKModes, item.get(keys[57]));
    secretField = createSecretField(parent);
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  private void buildTypeL(Composite parent) {
    createCommonFields(parent);
    secretField = createSecretField(parent);
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  private void buildTypeM(Composite parent) {
    createCommonFields(parent);
    secretText = createSecretField(parent);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  /**
   * Type N builds its own set: two level spinners limited to 1 to 1000 plus password, range and
   * max fields, without the common fields.
   */
  private void buildTypeN(Composite parent) {
    nameField = new TextField2(parent, item.describeValue(keys[48]), item.get(keys[29]));
    queryCombo = new ComboField(parent, item.describeValue(keys[20]), queryNames, item.get(keys[21]));
    secretText = createSecretField(parent);
    firstLevelSpinner = new SpinnerField(parent, item.describeValue(keys[65]), item.getInt(keys[58]), 1, 1000, keys[62]);
    secondLevelSpinner = new SpinnerField(parent, item.describeValue(keys[4]), item.getInt(keys[6]), 1, 1000, keys[67]);
    passwordField = new TextField2(parent, item.describeValue(keys[33]), item.get(keys[23]), 8);
    rangeSpinner = new SpinnerField(parent, item.describeValue(keys[30]), item.getInt(keys[40]), 0, 9999, keys[35]);
    maxSpinner = new SpinnerField(parent, item.describeValue(keys[50]), item.getInt(keys[42]), 1, 4096);
  }

  private void buildTypeO(Composite parent) {
    createCommonFields(parent);
    // Type O offers skipNames as modes and places the password field before the secret field.
    modeCombo = new ComboField(parent, item.describeValue(keys[53]), skipNames, item.get(keys[57]));
    passwordField = new TextField2(parent, item.describeValue(keys[23]), item.get(keys[23]), 8);
    secretField = createSecretField(parent);
    createRangeSpinners(parent);
    createMemoField(parent);
  }

  @Override
  @SneakyThrows
  protected boolean checkInput() {
    // A failed validation returns false before anything is stored.
    if (!validate(this.item)) {
      return false;
    }
    try {
      this.setResult(BranchHandler.store(this.item, owner));
      return true;
    } catch (ServiceException e) {
      // On a store failure the dialog's outcome is whatever showError returns.
      return Widgets.showError(e.getMessage());
    }
  }

  /**
   * Returns the shared array itself, so writes into it are seen by every caller.
   */
  public static ResultDialog[] getLayouts() {
    return layouts;
  }
}
