/*
 * A 1024x768 dialog whose title joins a mode-dependent prefix, a fixed separator and the given
 * name, and whose body is a one-column grid holding a StatusPanel. The compact flag picks both the
 * title prefix and the column headers: six headers when compact, five otherwise. Every label comes
 * from a static string table filled once at class load. launch hands the dialog to a
 * DialogLauncher and starts it.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog;
import shop.Widgets;

import tobject.TResult;

class OptionsDialog extends BaseDialog {
	final String name;
	final boolean compact;
	TResult result;
	final SettingsForm owner;
    private static final String[] strings;
    // decodes the string table: two encoded blocks, each split into length-prefixed chunks
    static {
        // Fourteen slots are filled in order; stringIndex moves up by one for each chunk, across
        // both blocks.
        String[] decoded = new String[14];
        int stringIndex = 0;
        String encodedString = "";
        int length = encodedString.length();
        char delimiter = '\u0019';
        int offset = -1;
        int key = 75;
        boolean secondPart = false;
        while (true) {
            offset++;
            // A chunk spans delimiter characters; the first length is a constant, and each later
            // length is read from the character just before its chunk.
            char[] charArr = encodedString.substring(offset, offset + delimiter).toCharArray();
            int charCnt = 0;
            do {
                // Each character is XORed with the block key and a value that cycles with position
                // modulo 7, so positions 0 and 7 use the same value.
                charArr[charCnt] =
                        (char) (charArr[charCnt] ^ key ^ (charCnt % 7 != 0 ? charCnt % 7 != 1 ? charCnt % 7 != 2 ? charCnt % 7 != 3 ? charCnt % 7 != 4 ? charCnt % 7 != 5 ? '\n' : '7' : 'p' : '\u0012' : '/' : '\u0012' : 'E'));
                charCnt++;
            } while (charCnt < charArr.length);
            decoded[stringIndex++] = new String(charArr).intern();
            // Moves offset past the chunk; if data remains, that character sets the next chunk's
            // length and the next offset++ skips it.
            if ((offset += delimiter) < length) {
                delimiter = encodedString.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second encoded block
            encodedString = "";
            length = encodedString.length();
            delimiter = '\u0014';
            offset = -1;
            key = 43;
            secondPart = true;
        }
        strings = decoded;
    }

    OptionsDialog(final SettingsForm owner, final String name, final boolean compact) {
		// Example: with compact true the title is strings[3] + strings[6] + name.
		super( ( compact ? strings[3] : strings[8]) + strings[6] + name, 1024, 768);
		this.owner = owner;
		this.name = name;
		this.compact = compact;
	}

	final void launch () {
		final DialogLauncher runner = new DialogLauncher(this);
		runner.start();
	}

    @Override
	protected Control createDialogArea(final Composite parent) {
        final Composite c = Widgets.createGrid(parent, 1);
        final String[] compactColumns = { strings[11], strings[1],
                strings[12], strings[0],
                strings[7],  strings[13] };
        final String[] normalColumns = { strings[10],strings[2],
                strings[5],      strings[4],
                strings[9] };
        new StatusPanel( this, c, ( compact ? compactColumns : normalColumns) );
		return c;
	}
}
