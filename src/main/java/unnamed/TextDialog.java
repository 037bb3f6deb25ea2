/*
 * Shows the lines of a Session2 as read-only, wrapped, scrollable text in an 800x600 dialog, using
 * a console font in black on a light background. The lines are fetched once, in the constructor,
 * and written into the text widget when the dialog area is built. The title is decoded once at
 * class load by XORing each character with a key and a value that cycles with position modulo 7.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import shop.BaseDialog;
import shop.ColorName;
import shop.Fonts;
import shop.Widgets;

class TextDialog extends BaseDialog {

    ArrayList<String> lines = new ArrayList<String>();

    private static final String title;
    // decodes the dialog title
    static {
        String decoded = "";
        char[] charArr = decoded.toCharArray();
        int key = 41;
        int charCnt = 0;
        do {
            charArr[charCnt] =
                    (char) (charArr[charCnt] ^ key ^ (charCnt % 7 != 0 ? charCnt % 7 != 1 ? charCnt % 7 != 2 ? charCnt % 7 != 3 ? charCnt % 7 != 4 ? charCnt % 7 != 5 ? 'f' : 'c' : '\u001f' : 'd' : 'U' : 'S' : 'q'));
            charCnt++;
        } while (charCnt < charArr.length);
        title = new String(charArr).intern();
    }


    TextDialog( final Session2 session) {
        super(title, 800, 600);
        // If getLines throws ServiceException, lines keeps the empty list from its field
        // initializer, so the dialog opens with empty text.
        try {
            lines = session.getLines();
        } catch (ServiceException e) {

        }
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final String[] m = SettingsForm.getStringTable();
        final Composite area = Widgets.createGrid(parent, 1);
        final Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (String z : lines) {
                text.append(z);
                // Ends each appended line with the platform line separator.
                text.append(System.lineSeparator());
            if (m != null) break; 
        }
        text.setFont(Fonts.CONSOLE2.font());
        text.setBackground(ColorName.LIGHTBGR.color());
        text.setForeground(Widgets.systemColor(SWT.COLOR_BLACK));
        return area;
    }
}
