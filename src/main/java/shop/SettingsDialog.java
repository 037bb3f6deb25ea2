package shop;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class SettingsDialog extends ResultDialog {

    private CheckField checkBox;
    private static final String[] strings;
    

    // Decodes the string table from two encoded blobs.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char segmentLength = '\u0007';
        int position = -1;
        int key = 8;
        boolean secondBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            segmentLength = ' ';
            position = -1;
            key = 55;
            secondBlob = true;
        }
        strings = decoded;
    }

    public SettingsDialog(String areaTitle) {
        super(strings[5]);
        setAreaTitle(areaTitle);
        markDangerous();
        setWidth(480);
    }

    @Override
    protected void fillContent(Composite parent) {
        checkBox = new CheckField(Widgets.createGrid(parent, 2),
                strings[2], false);
        checkBox.addListener(SWT.Selection,
                (Listener & Serializable) event -> setOkEnabled(checkBox.isChecked()));
        setOkEnabled(false);
    }

    @Override
    protected boolean checkInput() {
        return (checkBox.isChecked());
    }
    
    private static IllegalArgumentException passThrough(IllegalArgumentException e) {
        return e;
    }
}
