/*
 * Builds an SWT search box for a page model and re-runs the model's filter through refresh(),
 * either on every edit or only on the default-selection event, depending on the model's liveFilter
 * flag. A static table of decoded strings supplies the field's hint message, and normalizedText()
 * gives callers the entry in comparable form.
 */
package shop;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public final class TextFilterField {
   final BasePage model;
   final Text textField;
   private static final String[] strings;

   static {
      String[] decoded = new String[14];
      // The second call starts at the index the first returns, so both batches fill the 14-slot
      // table back to back.
      int next = decodeStrings(decoded, 0, "", '"', 39);
      decodeStrings(decoded, next, "", '%', 50);
      strings = decoded;
   }

   public TextFilterField(Composite parent, BasePage model) {
      this.model = model;
      GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
      // A filterWidth of 0 means unset, so 0 takes BasePage.defaultFilterWidth while 250 stays
      // 250.
      gridData.widthHint = this.model.filterWidth == 0 ? BasePage.defaultFilterWidth : this.model.filterWidth;
      this.textField = new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
      this.textField.setLayoutData(gridData);
      this.textField.setMessage(strings[11]);
      if (this.model.liveFilter) {
         // The intersection cast makes the lambda serializable along with the listener.
         this.textField.addModifyListener((ModifyListener & Serializable)event -> model.refresh());
      } else {
         this.textField.addListener(SWT.DefaultSelection, (Listener & Serializable)event -> model.refresh());
      }
   }

   public String normalizedText() {
      // Trimming and lowercasing let matches ignore case and surrounding spaces, so "  Shoe "
      // becomes "shoe".
      return this.textField.getText().trim().toLowerCase();
   }

   // Splits a packed literal into length-prefixed chunks and XOR-decodes each chunk into target.
   private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key) {
      int length = packed.length();
      int chunkLength = firstLength;
      int position = -1;
      // Each chunk's length is the char just after the previous chunk; characters are XORed with
      // key ^ a mask that cycles every seven positions, and the next free index is returned.
      while (true) {
         ++position;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         for (int k = 0; k < chars.length; ++k) {
            int mask;
            switch (k % 7) {
               case 0:
                  mask = 122;
                  break;
               case 1:
                  mask = 73;
                  break;
               case 2:
                  mask = 79;
                  break;
               case 3:
                  mask = 85;
                  break;
               case 4:
                  mask = 31;
                  break;
               case 5:
                  mask = 52;
                  break;
               default:
                  mask = 115;
                  break;
            }
            chars[k] = (char)(chars[k] ^ (key ^ mask));
         }
         target[index++] = new String(chars).intern();
         position += chunkLength;
         if (position >= length) {
            return index;
         }
         chunkLength = packed.charAt(position);
      }
   }
}
