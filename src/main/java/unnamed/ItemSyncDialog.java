/*
 * Shows a dialog that compares one session's entries against the host's local rows, keeping only
 * local rows that match a search value, and lists the values found on only one side. Picking an
 * item in filterField parses it as a date, opens a Session2 and fills listField with that
 * session's names. The button then runs applyFilter with the search text. applyFilter reads the
 * shared session field and the name in listField, fills the two table panels and sets a coloured
 * status label.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import shop.ColorName;
import shop.ComboField;
import shop.CounterBox;
import shop.DateFormats;
import shop.Widgets;
import shop.ResultDialog;
import shop.TablePanel;

import app.Startup;

import tobject.TObject;
import tobject.TResult;

class ItemSyncDialog extends shop.BaseDialog {

   shop.ComboField searchField;
   shop.ComboField filterField;
   shop.ComboField listField;
   CounterBox    statusLabel;
   Composite     buttonRow;
   Composite     contentArea;
   /**
    * Stays null until a filterField selection creates it; applyFilter does nothing while it is
    * null.
    */
   Session2      session;

   shop.TablePanel addedPanel;
   shop.TablePanel removedPanel;

   final ChecksumPanel host;

   ItemSyncDialog(ChecksumPanel host) {
      super(strings[21], 800);
      this.host = host;
   }

   /**
    * Builds two lists: values in the session list whose value is absent from the filtered local
    * rows, and values in the local rows whose value is absent from the session list. For example,
    * session {A,B} and local {B,C} give added [A] and removed [C].
    */
   private void applyFilter(String filter) {
      int e = ChecksumPanel.initialState();
      List<String> added = new ArrayList<>();
      List<String> removed = new ArrayList<>();
      if (session == null)
         return;

      // removeWhere runs on the clone, not on host.thirdResult itself.
      TResult local = host.thirdResult.clone();
      // Keeps only the rows whose column equals the filter text.
      local.removeWhere(tobj -> !tobj.valueEqualsAny(strings[2], new String[]{filter}));

      try {
         // If this fails, an error is shown and both panels and the status keep their earlier
         // contents.
         TResult sessionList = session.getEntries(listField.getText());

         for (TObject t : sessionList) {
            String value = t.get(strings[26]);
            if (!local.containsRow(strings[20], value))
               added.add(value);
            if (e != 0) break;
         }

         for (TObject t : local) {
            String value = t.get(strings[13]);
            if (!sessionList.containsRow(strings[30], value))
               removed.add(value);
            if (e != 0) break;
         }
      }
      catch (ServiceException x) {
         Widgets.showError(x.getMessage());
         return;
      }

      addedPanel.setValues(added);
      removedPanel.setValues(removed);

      // Green only when both lists are empty.
      boolean same = added.isEmpty() && removed.isEmpty();
      if (same) {
         statusLabel.setValue(strings[9]);
         statusLabel.setColor(ColorName.GREEN.getColor());
      }
      // a set flag also shows the "different" state after the "equal" one
      if (!same || e != 0) {
         statusLabel.setValue(strings[28]);
         statusLabel.setColor(ColorName.RED.getColor());
      }
      // Lays the area out again so the label's new text and colour take effect.
      contentArea.layout(true);
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      Composite box = Widgets.createPanel(parent, 1);
      Composite topRow = Widgets.createGrid(box, 7);

      searchField = new ComboField(topRow, strings[6],
         host.fourthResult.columnValues(strings[29]), "");

      int e = ChecksumPanel.getState();
      // Only rows whose boolean column is true become filter choices, each made by pairing two
      // columns.
      TResult pending = Startup.pendingOps.clone();
      pending.removeWhere(tobj -> !tobj.getBool(strings[23]));

      filterField = new ComboField(topRow, strings[11],
         pending.pairColumns(strings[27], strings[19]), "");

      // The selection replaces the session and refills listField. A ServiceException is ignored,
      // so listField keeps its old items.
      filterField.addListener(SWT.Selection, (Listener & Serializable) e1 ->
      {
         try {
            session = new Session2(DateFormats.parse(filterField.getSelectedItem()));
            TResult sessions = session.listAll();
            listField.setItems(sessions.columnValues(strings[12]));
         }
         catch (ServiceException x) {
         }
      });

      // Starts empty. The listener above reads this field only when an event fires, so creating it
      // afterwards is fine.
      listField = new ComboField(topRow, strings[0],
         new ArrayList<>(), "");

      Widgets.createButton(topRow)
         .addListener(SWT.Selection, (Listener & Serializable) event -> applyFilter(searchField.getText()));

      contentArea = Widgets.createGrid(box, 1);

      statusLabel = new CounterBox(contentArea, "");
      buttonRow = Widgets.createGrid(box, 2);

      addedPanel = new TablePanel(buttonRow, new TResult(), strings[7], 15, strings[8]);
      removedPanel = new TablePanel(buttonRow, new TResult(), strings[4], 15, strings[1]);

      if (e == 0) ResultDialog.setContextId("");
      return box;
   }

   private static final String[] strings;

   // decodes the string table: length-prefixed chunks, each char xored with a key and a 7-step mask
   static {
      // Holds 31 entries, matching indexes 0 to 30 used above.
      String[] decoded = new String[31];
      int count = 0;

      String data = "";
      int dataLength = data.length();
      int chunkLength = 7;
      int offset = -1;
      int key = 29;
      boolean secondPart = false;

      while (true) {
         ++offset;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask;
            // The mask cycles with the position modulo 7. Each char is xored with key^mask, so key
            // 29 with mask 16 gives 13.
            switch (pos % 7) {
            case 0:
               mask = 16;
               break;
            case 1:
               mask = 98;
               break;
            case 2:
               mask = 80;
               break;
            case 3:
               mask = 121;
               break;
            case 4:
               mask = 76;
               break;
            case 5:
               mask = 25;
               break;
            default:
               mask = 26;
            }

            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            ++pos;
         } while (pos < chars.length);

         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < dataLength) {
            // The char after each chunk gives the length of the next chunk.
            chunkLength = data.charAt(offset);
            continue;
         }

         // The second part, using key 30 and a first chunk length of 15, runs once, and then the
         // loop ends.
         if (secondPart) {
            break;
         }
         data = "";
         dataLength = data.length();
         chunkLength = 15;
         offset = -1;
         key = 30;
         secondPart = true;
      }

      strings = decoded;
   }

}
