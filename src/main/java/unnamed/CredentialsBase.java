package unnamed;

import java.util.ArrayList;

import shop.ItemEditor;
import shop.SpinnerField;
import shop.TablePanel;
import shop.TextField2;

import tobject.TObject;

/**
 * Base editor that writes its field values into an item.
 */
abstract class CredentialsBase extends ItemEditor {

  TextField2 passwordField;

  TextField2 hostField;

  SpinnerField portSpinner;

  SpinnerField timeoutSpinner;

  TablePanel modeToggle;

  private static final String[] keys;

  static {
    String[] decoded = new String[8];
    int count = decodeKeys(decoded, 0, "", '\u000b', 71);
    decodeKeys(decoded, count, "", '\u000b', 77);
    keys = decoded;
  }

  // The first chunk has a fixed length; every later chunk is preceded by a char holding its length.
  private static int decodeKeys(String[] target, int count, String data, char firstLength, int key) {
    int length = data.length();
    char chunkLength = firstLength;
    int index = -1;
    while (true) {
      index++;
      char[] chars = data.substring(index, index + chunkLength).toCharArray();
      int position = 0;
      do {
        int mask;
        switch (position % 7) {
          case 0:
            mask = 85;
            break;
          case 1:
            mask = 56;
            break;
          case 2:
            mask = 84;
            break;
          case 3:
            mask = 13;
            break;
          case 4:
            mask = 68;
            break;
          case 5:
            mask = 63;
            break;
          default:
            mask = 38;
            break;
        }
        chars[position] = (char) (chars[position] ^ (key ^ mask));
        position++;
      } while (position < chars.length);
      target[count++] = new String(chars).intern();
      index += chunkLength;
      if (index >= length) {
        return count;
      }
      chunkLength = data.charAt(index);
    }
  }

  CredentialsBase(Session2 session) throws ServiceException {
    super(session);
    session.listItems(true)
    .stream()
    .filter(row -> row.get(keys[1])
                      .equalsIgnoreCase(keys[3]))
    .forEach(row -> selectedNames.add(row.get(keys[7])));
    setInitialized(true);
  }

  final ArrayList<String> selectedNames = new ArrayList<>();

  @Override
  protected boolean matches(TObject item) {
    if (hasInput(passwordField)) {
      if (!validateField(passwordField)) {
        return false;
      }
      item.put(keys[6], passwordField.getValue());
    }
    item.put(keys[0], hostField.getValue());
    item.put(keys[2], portSpinner.getValue());
    item.put(keys[5], timeoutSpinner.getValue());
    item.put(keys[4], modeToggle.getSelectedText());
    return true;
  }
}
