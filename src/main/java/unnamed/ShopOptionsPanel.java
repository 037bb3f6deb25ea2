package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;
import shop.DatePicker;
import shop.ComboField;
import shop.SpinnerField;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;

public class ShopOptionsPanel extends ShopPanelBase {
  private static final String[] STRINGS;

  // Builds the string table from the encoded data
  static {
    String[] table = new String[50];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    char chunkLength = '\u000e';
    int pos = -1;
    decode: while (true) {
      int key = 104;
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
                  chunkLength = '\u0007';
                  pos = -1;
                  break;
              }
              key = 102;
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
                salt = 21;
                break;
              case 1:
                salt = 20;
                break;
              case 2:
                salt = 67;
                break;
              case 3:
                salt = 38;
                break;
              case 4:
                salt = 12;
                break;
              case 5:
                salt = 115;
                break;
              default:
                salt = 13;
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

  public ShopOptionsPanel(Context context, TObject defaultObject) throws ServiceException {
    super(context);
    this.defaultObject = defaultObject;
    setKey(STRINGS[0]);
    setTitle(STRINGS[38] + this.defaultObject.get(STRINGS[43]));
  }

  private void addCommonControls(Composite comp) {
    dateField = new DatePicker(comp, defaultObject.caption(STRINGS[42]), MyShop.parseDate(defaultObject.get(STRINGS[27])));
    textField = new TextField2(comp, defaultObject.caption(STRINGS[41]), defaultObject.get(STRINGS[35]), 255);
  }
  
  private void addFirstLayoutControls(Composite comp) {
    new TextField2(comp, defaultObject.caption(STRINGS[44]), defaultObject.get(STRINGS[44]));
    titleField = new TextField2(comp, defaultObject.caption(STRINGS[43]), defaultObject.get(STRINGS[43]));
    checkField = new CheckField(comp, defaultObject.caption(STRINGS[16]), defaultObject.getBool(STRINGS[16]));
    pageCountField = new SpinnerField(comp, defaultObject.caption(STRINGS[19]), defaultObject.getInt(STRINGS[19]), 1, 99);
    String interval = (defaultObject.get(STRINGS[2]).equalsIgnoreCase(STRINGS[32])) ? STRINGS[17] : defaultObject.get(STRINGS[2]);
    intervalField = new ToggleSpinner(comp, defaultObject.caption(STRINGS[2]), interval, STRINGS[33], STRINGS[17], 60, 1440, STRINGS[31]);
    addCommonControls(comp);      
  }
  
  private void addSecondLayoutControls(Composite comp) {
    new TextField2(comp, defaultObject.caption(STRINGS[14]), defaultObject.get(STRINGS[44]));
    titleField = new TextField2(comp, defaultObject.caption(STRINGS[28]), defaultObject.get(STRINGS[43]));
    checkField = new CheckField(comp, defaultObject.caption(STRINGS[13]), defaultObject.getBool(STRINGS[16]));
    pageSizeField = new SpinnerField(comp, defaultObject.caption(STRINGS[47]), defaultObject.getInt(STRINGS[1]), 1, 99);
    String interval = (defaultObject.get(STRINGS[46]).equalsIgnoreCase(STRINGS[4])) ? STRINGS[39] : defaultObject.get(STRINGS[2]);
    intervalField = new ToggleSpinner(comp, defaultObject.caption(STRINGS[2]), interval, STRINGS[11], STRINGS[17], 60, 1440, STRINGS[23]);
    addCommonControls(comp);      
  }
  
  private void addThirdLayoutControls(Composite comp) {
    new TextField2(comp, defaultObject.caption(STRINGS[44]), defaultObject.get(STRINGS[44]));
    titleField = new TextField2(comp, defaultObject.caption(STRINGS[43]), defaultObject.get(STRINGS[43]));
    checkField = new CheckField(comp, defaultObject.caption(STRINGS[16]), defaultObject.getBool(STRINGS[16]));
    retryField = new SpinnerField(comp, defaultObject.caption(STRINGS[25]), defaultObject.getInt(STRINGS[15]), 1, 5);
    thresholdField = new SpinnerField(comp, defaultObject.caption(STRINGS[20]), defaultObject.getInt(STRINGS[20]), 1, 9999, STRINGS[6]);    
    addCommonControls(comp);      
  }
  
  private void addFourthLayoutControls(Composite comp) {
    new TextField2(comp, defaultObject.caption(STRINGS[44]), defaultObject.get(STRINGS[44]));
    titleField = new TextField2(comp, defaultObject.caption(STRINGS[43]), defaultObject.get(STRINGS[43]));
    checkField = new CheckField(comp, defaultObject.caption(STRINGS[16]), defaultObject.getBool(STRINGS[16]));
    pageCountField = new SpinnerField(comp, defaultObject.caption(STRINGS[24]), defaultObject.getInt(STRINGS[19]), 1, 99);
    thresholdField = new SpinnerField(comp, defaultObject.caption(STRINGS[12]), defaultObject.getInt(STRINGS[20]), 1, 9999, STRINGS[7]); 
    addCommonControls(comp);      
  }
  
  private void addFifthLayoutControls(Composite comp) {
    new TextField2(comp, defaultObject.caption(STRINGS[44]), defaultObject.get(STRINGS[44]));
    titleField = new TextField2(comp, defaultObject.caption(STRINGS[43]), defaultObject.get(STRINGS[43]));
    checkField = new CheckField(comp, defaultObject.caption(STRINGS[16]), defaultObject.getBool(STRINGS[16]));
    loadedField = new SpinnerField(comp, defaultObject.caption(STRINGS[26]), defaultObject.getInt(STRINGS[29]), 1, 99, "");
    addCommonControls(comp);      
  }
  
  private void addSixthLayoutControls(Composite comp) {
    new TextField2(comp, defaultObject.caption(STRINGS[44]), defaultObject.get(STRINGS[44]));
    titleField = new TextField2(comp, defaultObject.caption(STRINGS[43]), defaultObject.get(STRINGS[43]));
    comboField = new ComboField(comp, defaultObject.caption(STRINGS[8]), choices, "");
    checkField = new CheckField(comp, defaultObject.caption(STRINGS[16]), defaultObject.getBool(STRINGS[16]));
    pageCountField = new SpinnerField(comp, defaultObject.caption(STRINGS[19]), defaultObject.getInt(STRINGS[19]), 1, 99);
    String interval = (defaultObject.get(STRINGS[2]).equalsIgnoreCase(STRINGS[32])) ? STRINGS[17] : defaultObject.get(STRINGS[2]);
    intervalField = new ToggleSpinner(comp, defaultObject.caption(STRINGS[2]), interval, STRINGS[33], STRINGS[17], 60, 1440, STRINGS[31]);
    addCommonControls(comp);      
  }
  
  private void addSeventhLayoutControls(Composite comp) {
    new TextField2(comp, defaultObject.caption(STRINGS[44]), defaultObject.get(STRINGS[44]));
    titleField = new TextField2(comp, defaultObject.caption(STRINGS[43]), defaultObject.get(STRINGS[43]));
    comboField = new ComboField(comp, defaultObject.caption(STRINGS[22]), choices, defaultObject.get(STRINGS[8]));
    checkField = new CheckField(comp, defaultObject.caption(STRINGS[16]), defaultObject.getBool(STRINGS[16]));
    pageCountField = new SpinnerField(comp, defaultObject.caption(STRINGS[19]), defaultObject.getInt(STRINGS[19]), 1, 99);
    String interval = (defaultObject.get(STRINGS[2]).equalsIgnoreCase(STRINGS[32])) ? STRINGS[17] : defaultObject.get(STRINGS[2]);
    intervalField = new ToggleSpinner(comp, defaultObject.caption(STRINGS[2]), interval, STRINGS[33], STRINGS[17], 60, 1440, STRINGS[31]);
    addCommonControls(comp);      
  }

  @Override
  public void createControls(Composite parent) {
    final Composite controlsComp = Widgets.createGrid(parent, 2);
    final String layout = defaultObject.get(STRINGS[44]);
    if (layout.equalsIgnoreCase(STRINGS[34]))
      addFirstLayoutControls(controlsComp);
    if (layout.equalsIgnoreCase(STRINGS[45]))
      addThirdLayoutControls(controlsComp);
    if (layout.equalsIgnoreCase(STRINGS[21]))
      addFourthLayoutControls(controlsComp);
    if (layout.equalsIgnoreCase(STRINGS[30]))
      addFifthLayoutControls(controlsComp);
    if (layout.equalsIgnoreCase(STRINGS[3]))
      addSixthLayoutControls(controlsComp);
    if (layout.equalsIgnoreCase(STRINGS[5]))
      addSeventhLayoutControls(controlsComp);
    if (layout.equalsIgnoreCase(STRINGS[9]))
      addSecondLayoutControls(controlsComp);
  }
  
  @Override
  protected boolean validate() {
    if (!checkObject(defaultObject))
      return false;
    try {
      final String layout = defaultObject.get(STRINGS[44]);
      if (layout.equalsIgnoreCase(STRINGS[18]))
        applyCheck(Checks2.checkVariant2(sources));
      if (layout.equalsIgnoreCase(STRINGS[37]))
        applyCheck(Checks2.checkVariant3(sources));
      if (layout.equalsIgnoreCase(STRINGS[48]))
        applyCheck(Checks2.checkVariant4(sources));
      if (layout.toLowerCase().contains(STRINGS[36]))
        applyCheck(Checks2.checkVariant5(sources));
      if (layout.equalsIgnoreCase(STRINGS[49]))
        applyCheck(Checks2.checkVariant7(sources));
      if (layout.equalsIgnoreCase(STRINGS[40]))
        applyCheck(Checks2.checkVariant8(sources));
      if (layout.equalsIgnoreCase(STRINGS[10]))
        applyCheck(Checks2.checkVariant6(sources));
    } catch (ServiceException ex) {
      Widgets.showError(ex.getMessage());
      return false;
    }
    return true;
  }
}
