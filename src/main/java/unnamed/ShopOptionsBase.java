package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import shop.ComboField;
import shop.ItemEditor;
import shop.Widgets;
import shop.SpinnerField;
import shop.TextField2;
import tobject.TObject;
import tobject.TResult;

abstract class ShopOptionsBase extends ItemEditor {
  protected ComboField sizeSetting;
  final TResult results;
  protected TextField2 modeSetting;
  protected ComboField labelSetting;
  protected SpinnerField limitSetting;
  protected String title;
  protected SpinnerField timeoutSetting;
  final ArrayList<String> primaryValues;
  final ArrayList<String> secondaryValues;
  final ArrayList<String> tertiaryValues;
  protected ComboField retrySetting;
  
  protected final ArrayList<String> pageCountValues;
  protected ComboField pageSizeSetting;
  protected final ArrayList<String> sortValues;
  protected TextField2 thresholdSetting;
  protected ComboField enabledSetting;
  ComboField extraSetting;
  final ArrayList<String> loadedItems;
  protected final ArrayList<String> filterValues;
  private static final String[] STRINGS;

  // Builds the string table from the encoded data
  static {
    String[] table = new String[33];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    char chunkLength = '\u0007';
    int pos = -1;
    decode: while (true) {
      int key = 34;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        int unusedStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int keyCopy = key;
        int pending;
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            int remaining = limit;
            char[] bufferRef = buffer;
            int keyRef = keyCopy;
            limit = remaining;
            if (remaining <= index) {
              String decoded = new String(buffer).intern();
              int limitRef = limit;
              switch (currentStage) {
                case 0:
                  table[count++] = decoded;
                  if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    break;
                  }
                  STRINGS = table;
                  break decode;
                default:
                  table[count++] = decoded;
                  if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    continue decode;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u0003';
                  pos = -1;
                  break;
              }
              key = 76;
              pos++;
              chunk = data.substring(pos, pos + chunkLength);
              stage = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int mixKey = keyCopy;
          char[] target = buffer;
          int slot = index;
          while (true) {
            char[] targetCopy = target;
            int slotCopy = slot;
            int mixKeyCopy = mixKey;
            char original = target[slot];
            int salt;
            switch (index % 7) {
              case 0:
                salt = 52;
                break;
              case 1:
                salt = 76;
                break;
              case 2:
                salt = 40;
                break;
              case 3:
                salt = 62;
                break;
              case 4:
                salt = 35;
                break;
              case 5:
                salt = 68;
                break;
              default:
                salt = 121;
                break;
            }
            targetCopy[slotCopy] = (char) (original ^ (mixKeyCopy ^ salt));
            index++;
            if (keyCopy != 0) {
              pending = 1;
              break;
            }
            mixKey = keyCopy;
            target = buffer;
            slot = keyCopy;
          }
        }
      }
    }
  }

  ShopOptionsBase(Context context) throws ServiceException {
    super(context);
    boolean flag = ConfigFlags.isEnabled();
    results = new TResult();
    primaryValues = new ArrayList<String>(Arrays.asList(new String[] {STRINGS[23], STRINGS[16]}));
    secondaryValues = new ArrayList<String>(Arrays.asList(new String[] {STRINGS[15], STRINGS[10]}));
    tertiaryValues = new ArrayList<String>(Arrays.asList(new String[] {STRINGS[18], STRINGS[30], STRINGS[17]}));
    pageCountValues = new ArrayList<String>(Arrays.asList(new String[] {"", STRINGS[19], STRINGS[24], STRINGS[3]}));
    sortValues = new ArrayList<String>(Arrays.asList(new String[] {"", STRINGS[4], STRINGS[0], STRINGS[7]}));
    filterValues = new ArrayList<String>(Arrays.asList(new String[] {STRINGS[31], STRINGS[2], STRINGS[13], STRINGS[12]}));
    loadedItems = new ArrayList<String>();
    this.setActive(true);

    results.add(new TObject().putString(STRINGS[29], STRINGS[26]));
    results.add(new TObject().putString(STRINGS[28], STRINGS[28]));
    results.add(new TObject().putString(STRINGS[27], STRINGS[8]));
    for (TObject stylesheet : context.listObjects(true)) {
      loadedItems.add(stylesheet.get(STRINGS[25]));
      if (!flag) {
        Widgets.showInfo("");
        break;
      }
    }
  }

  @Override
  protected boolean matches(TObject newDefault) {
    if (!isValid(modeSetting))
      return false;
    newDefault.put(STRINGS[6], title);
    newDefault.put(STRINGS[9], modeSetting.getValue());
    newDefault.put(STRINGS[32], labelSetting.getSelectedValue());
    if (isValidNumber(limitSetting))
      newDefault.put(STRINGS[11], limitSetting.getValue());
    if (isValidNumber(timeoutSetting))
      newDefault.put(STRINGS[21], timeoutSetting.getValue());
    if (hasText(thresholdSetting))
      newDefault.put(STRINGS[5], thresholdSetting.getValue());
    if (hasSelection(extraSetting))
      newDefault.put(STRINGS[14], extraSetting.getValue());
    if (hasSelection(enabledSetting))
      newDefault.put(STRINGS[1], enabledSetting.getValue());
    newDefault.put(STRINGS[22], retrySetting.getValue());
    newDefault.put(STRINGS[20], pageSizeSetting.getValue());
    return true;
  }
}
