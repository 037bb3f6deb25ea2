/*
 * A settings editor form that fills a source drop-down from the stored check objects, refreshes a
 * result table whenever a source is picked, and copies every control's value into the edited
 * object before saving it through Checks2. Labels, option lists and object keys are all read from
 * the STRINGS array, which the static initializer builds once when the class loads. The
 * constructor collects the source choices before fillContent builds the controls that display
 * them. checkInput runs matches to write the fields and then saves, reporting any service error in
 * a dialog.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckField;
import shop.ComboField;
import shop.ItemEditor;
import shop.TablePanel;
import shop.TextField2;
import shop.Widgets;

import app.Answer;

import tobject.TObject;

public class SettingsForm2 extends ItemEditor {
   
   /**
    * choiceLabels and choiceValues are parallel lists: entry i of one belongs with entry i of the
    * other, and both start with a single empty entry so that combo index 0 maps to an empty source
    * value.
    */
   private final ArrayList<String> choiceLabels = new ArrayList<>(List.of(""));
   private final ArrayList<String> choiceValues = new ArrayList<>(List.of(""));
   /**
    * The same list instance is handed to the result table and refilled in place by reloadResults.
    */
   private final ArrayList<String> resultNames = new ArrayList<>();
   private final ArrayList<String> statusOptions;
   private final ArrayList<String> modeOptions;
   private TextField2 textField;
   private TablePanel  resultList;
   private ComboField statusCombo;
   private ComboField sourceCombo;
   private ComboField modeCombo;
   private CheckField activeCheck;
   private CheckField visibleCheck;
   private CheckField archivedCheck;
   private CheckField lockedCheck;
   private TextField2 descriptionField;
   private static final String[] STRINGS;

   // Decodes the form's text constants
   static {
      // Each chunk is read by taking one character as its length and then that many characters,
      // XOR-ing each character, interning the result and storing it. The character right after a
      // chunk gives the next chunk's length, and a second encoded run is then read with a
      // different key before STRINGS is assigned.
      String[] decoded = new String[55];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\n';
      int pos = -1;
      outer: while (true) {
         int key = 89;
         pos++;
         String chunk = encoded.substring(pos, pos + chunkLength);
         int mode = -1;
         while (true) {
            int currentMode = mode;
            char[] buffer = chunk.toCharArray();
            int limit = buffer.length;
            int index = 0;
            int keyCopy = key;
            int pending;
            if (limit <= 1) {
               pending = 0;
            } else {
               pending = 1;
            }
            while (true) {
               if (pending != 0) {
                  if (limit <= index) {
                     String value = new String(buffer).intern();
                     switch (currentMode) {
                        case 0:
                           decoded[count++] = value;
                           if ((pos += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(pos);
                              break;
                           }
                           STRINGS = decoded;
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((pos += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(pos);
                              continue outer;
                           }
                           // The first run is used up, so the cursor resets and key 30 with mode 0
                           // is used for the second run, whose end assigns STRINGS.
                           encoded = "";
                           encodedLength = "".length();
                           chunkLength = '\f';
                           pos = -1;
                           break;
                     }
                     key = 30;
                     pos++;
                     chunk = encoded.substring(pos, pos + chunkLength);
                     mode = 0;
                     break;
                  }
                  pending = 0;
                  continue;
               }
               int xorKey = keyCopy;
               int target = index;
               while (true) {
                  char original = buffer[target];
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 67;
                        break;
                     case 1:
                        salt = 5;
                        break;
                     case 2:
                        salt = 26;
                        break;
                     case 3:
                        salt = 64;
                        break;
                     case 4:
                        salt = 4;
                        break;
                     case 5:
                        salt = 124;
                        break;
                     default:
                        salt = 6;
                        break;
                  }
                  // Each character is XOR-ed with the run key combined with a salt picked by its
                  // position modulo 7, so the same key yields seven different masks in turn.
                  buffer[target] = (char) (original ^ (xorKey ^ salt));
                  index++;
                  // keyCopy is 89 or 30 and so never zero, which means this loop transforms
                  // exactly one character per pass before the outer loop checks for the end.
                  if (keyCopy != 0) {
                     pending = 1;
                     break;
                  }
                  xorKey = keyCopy;
                  target = keyCopy;
               }
            }
         }
      }
   }

   //{{{  SettingsForm2() constructor
   public SettingsForm2(Session2 session) throws ServiceException {
      super(session);
      // Seven status options and two mode options are built here and later passed to their combos
      // in fillContent.
      statusOptions = new ArrayList<>(Arrays.asList(
            STRINGS[13], STRINGS[8], STRINGS[47],
            STRINGS[1], STRINGS[44], STRINGS[46],
            STRINGS[48]));
      modeOptions = new ArrayList<>(Arrays.asList(
              STRINGS[49], STRINGS[3]));

      // choiceLabels is given to the source combo in fillContent, so it must be filled before the
      // controls are built.
      loadSources();

      setHeading(STRINGS[34]);
      setSubtitle(STRINGS[12]);
      setEditable(true);
   }
   //}}}

   private void loadSources() throws ServiceException {
      // Objects whose value or state equals one of the excluded constants are skipped. Each kept
      // object adds its label and its value in the same step, which keeps the two lists aligned.
      for (TObject object : Checks2.listAll()) {
         String value = object.get(STRINGS[4]);
         String state = object.get(STRINGS[20]);
         if (value.equalsIgnoreCase(STRINGS[51])) {
            continue;
         }
         if (state.equalsIgnoreCase(STRINGS[41])) {
            continue;
         }
         if (state.equalsIgnoreCase(STRINGS[54])) {
            continue;
         }

         choiceLabels.add(value);
         choiceValues.add(object.get(STRINGS[53]));
      }
   }

   private void reloadResults() throws ServiceException {
      //{{{  reloadResults() method
      String source = choiceValues.get(sourceCombo.getSelectedIndex());
      resultNames.clear();

      // Rows whose status field equals the excluded constant are dropped, and each remaining row
      // adds its name to the shared list.
      Checks2.forSource(source).stream()
            .filter(item -> !item.get(STRINGS[43])
                        .equalsIgnoreCase(STRINGS[23]))
            .forEach(checkStat -> resultNames.add(
                     checkStat.get(STRINGS[6])));
      //}}}
   }
   
   
   @Override
   //{{{  fillContent() method
   public void fillContent(Composite parent) {
      Composite composite = Widgets.createGrid(parent, 2);

      sourceCombo = new ComboField(composite,
            STRINGS[39], choiceLabels, "");
      // The intersection cast makes the lambda serializable. Listener methods cannot throw checked
      // exceptions, so a ServiceException is shown as an error message instead.
      sourceCombo.addListener(SWT.Selection, (Serializable & Listener) event -> {
         try {
            reloadResults();
            resultList.setValues(resultNames);
         } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
         }
     });

      resultList = new TablePanel(composite, resultNames,
            STRINGS[19], 5);
      resultList.setHorizontalSpan(2);
      
      descriptionField = new TextField2(composite,
            STRINGS[45], "", 1000);

      activeCheck = new CheckField(composite,
            STRINGS[36], false);
      
      statusCombo = new ComboField(composite,
            STRINGS[5], statusOptions, STRINGS[29]);
      // The lambda reads textField when the event fires, so textField must be assigned before any
      // selection event. The text field is editable unless the chosen status equals the constant
      // compared here.
      statusCombo.addListener(SWT.Selection, (Serializable& Listener) event -> {
         textField.setEditable(!statusCombo.getValue()
               .equalsIgnoreCase(STRINGS[35]));
      });

      textField = new TextField2(composite,
            STRINGS[0], "", 255);
      // The field starts read-only and is unlocked only by the status listener above.
      textField.setEditable(false);


      modeCombo = new ComboField(composite,
            STRINGS[25], modeOptions, STRINGS[26]);
      
      archivedCheck = new CheckField(composite,
            STRINGS[9], false);

      lockedCheck = new CheckField(composite,
            STRINGS[52], false);

      visibleCheck = new CheckField(composite,
            STRINGS[22], false);
   }
   //}}}

   @Override
   //{{{  matches() method
   protected boolean matches(TObject object) {
      // Optional fields are written only when isUsable accepts them, while the checkboxes and
      // combos further down are always written.
      if (isUsable(descriptionField)) {
         object.put(STRINGS[37], descriptionField.getValue());
      }
      object.put(STRINGS[7], activeCheck.getValue(Answer.YES_NO));
      if (isUsable(sourceCombo)) {
         object.put(STRINGS[2], sourceCombo.getValue());
      }
      if (isUsable(resultList)) {
         object.put(STRINGS[27], resultList.getSelectedText());
      }
      if (isUsable(textField)) {
         object.put(STRINGS[42], textField.getValue());
      }
      
      object.put(STRINGS[40], lockedCheck.getValue(Answer.YES_NO));
      object.put(STRINGS[33], archivedCheck.getValue(Answer.YES_NO));
      object.put(STRINGS[38], visibleCheck.getValue(Answer.YES_NO));
      object.put(STRINGS[31], statusCombo.getValue());
      object.put(STRINGS[10], modeCombo.getValue());

      // matches always returns true, so checkInput fails only when saving throws.
      return true;
   }
   //}}}
   
   @Override
   //{{{  checkInput() method
   protected boolean checkInput() {
      // matches writes the current control values into editedObject, and this must happen before
      // the save below.
      if (!matches(editedObject)) {
         return false;
      }

      try {
         Checks2.save(editedObject);
      } catch (ServiceException e) {
         Widgets.showError(e.getMessage());
         return false;
      }

      // The success status is shown only after the save has finished without an exception.
      showStatus(STRINGS[30]);
      return true;
   }
   //}}}
}
