/*
 * Builds a dialog whose content area is one panel holding a StringListPanel, which receives the
 * dialog itself and six labels taken from the static strings table in a set order. The static
 * initializer fills that table once, when the class loads, so the constructor can already read its
 * title from it. The FormModel and TObject given to the constructor are kept in final fields.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog;
import shop.Widgets;

import tobject.TObject;

/**
 * 디테일 리스트 대화창
 */
 class DetailDialog extends BaseDialog {
    final FormModel session;
  final TObject settings;

  DetailDialog(FormModel session, TObject settings) {
    // The title is strings[0]; the two numbers go to BaseDialog unchanged.
    super(strings[0], 1100, 600);
    this.session = session;
    this.settings = settings;
  }

    @Override
    protected Control createDialogArea(Composite panel) {
        Composite rootPanel = Widgets.createPanel(panel, 1);

        //문자열 목록 생성
        new StringListPanel(this, rootPanel, new String[]{
            strings[5],
            strings[6],
            strings[3],
            strings[1],
            strings[2],
            strings[4]});

        return rootPanel;
    }
    private static final String[] strings;
    static {
        // Rebuilds the seven entries. Each chunk of str has every character XORed with k combined
        // with one of seven constants, chosen by position modulo 7, so position 8 uses k ^ 51.
        String str = "";
        String[] ret = new String[7];
        int chp = 0;
        int count = str.length();
        int key = 14;
        int k = 'z';
        boolean last = false;
        // 첫 조각 길이는 고정값, 이후 조각 길이는 조각 앞 문자에 저장, 두 번째 블록은 다른 키 사용
        for (int i = 0; ; i++) {
            // The first chunk spans indices 0 to 13 because key starts at 14. i += key then lands
            // on index 14, whose character becomes the next length, and the loop's i++ starts the
            // next chunk at 15.
            char[] value = str.substring(i, i + key).toCharArray();
            for (int l = 0; l < value.length; l++) {
                switch (l % 7) {
                    case 0:
                        value[l] = (char) (value[l] ^ (k ^ 68));
                        break;
                    case 1:
                        value[l] = (char) (value[l] ^ (k ^ 51));
                        break;
                    case 2:
                        value[l] = (char) (value[l] ^ (k ^ 41));
                        break;
                    case 3:
                        value[l] = (char) (value[l] ^ (k ^ 113));
                        break;
                    case 4:
                        value[l] = (char) (value[l] ^ (k ^ 42));
                        break;
                    case 5:
                        value[l] = (char) (value[l] ^ (k ^ 79));
                        break;
                    default:
                        value[l] = (char) (value[l] ^ (k ^ 4));
                }
            }
            ret[chp] = new String(value).intern();
            chp++;
            i += key;
            if (i < count) {
                key = str.charAt(i);
                continue;
            }
            if (last) {
                break;
            }
            // When the first block runs out, the loop switches once to a second block with key 15
            // and k 21. Setting i = -1 restarts it at index 0, and running out a second time ends
            // the loop.
            last = true;
            str = "";
            count = str.length();
            key = 15;
            k = 21;
            i = -1;
        }
        strings = ret;
    }
}
