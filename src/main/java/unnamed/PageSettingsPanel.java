package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;
import shop.CheckField;
import shop.ComboField;
import shop.ItemEditor;
import shop.ResultDialog;
import shop.Widgets;
import shop.TablePanel;
import shop.TextField2;

import tobject.TObject;

/**
 * Panel for configuring page-specific settings.
 */
public class PageSettingsPanel extends ItemEditor {
   private final String selectedPage;
   private final ArrayList<String> pageNames;
   private final ArrayList<String> keys;
   private final ArrayList<String> filteredItems;
   private final ArrayList<String> labels;
   private CheckField includeFlag;   private ComboField sortCombo;
   private CheckField exportFlag;   private TablePanel resultList;
   private TextField2 searchText;   private TablePanel pageList;
   private static final String TEXTS[];

   static {
      String decoded[] = new String[35];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u000b';
      int offset = -1;

      outer:
      while (true) {
         int seed = 100;
         ++offset;
         String chunk = packed.substring(offset, offset + chunkLength);
         int mode = -1;

         while (true) {
            int currentMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int currentSeed = seed;
            // true once a character has been decoded and the end check is due
            boolean atCheck = charCount > 1;

            while (true) {
               if (atCheck) {
                  if (charCount <= index) {
                     String value = new String(chars).intern();
                     switch (currentMode) {
                     case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           break;
                        }
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0007';
                        offset = -1;
                        break;
                     }

                     seed = 70;
                     ++offset;
                     chunk = packed.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }

                  atCheck = false;
                  continue;
               }

               int mask = currentSeed;
               int position = index;
               while (true) {
                  char current = chars[position];
                  int key;
                  switch (index % 7) {
                  case 0:
                     key = 34;
                     break;
                  case 1:
                     key = 115;
                     break;
                  case 2:
                     key = 90;
                     break;
                  case 3:
                     key = 37;
                     break;
                  case 4:
                     key = 120;
                     break;
                  case 5:
                     key = 96;
                     break;
                  default:
                     key = 87;
                     break;
                  }
                  chars[position] = (char) (current ^ (mask ^ key));
                  ++index;
                  if (currentSeed != 0) {
                     atCheck = true;
                     break;
                  }
                  mask = currentSeed;
                  position = currentSeed;
               }
            }
         }
      }

      TEXTS = decoded;
   }

   /**
    * Creates a new page settings panel
    * @param session The session context
    * @param selectedPage The selected page name
    * @throws ServiceException if initialization fails
    */
   public PageSettingsPanel(Session2 session, String selectedPage) throws ServiceException {
      super(session);
      this.pageNames = new ArrayList();
      this.keys = new ArrayList();
      this.filteredItems = new ArrayList();
      this.labels = new ArrayList();
      this.selectedPage = selectedPage;
      this.loadEntries();
      this.pageNames.addAll(session.getPageNames());
      this.setTitle(TEXTS[22]);
      this.setMessage(TEXTS[2]);
      this.setResizable(true);
   }

   private void loadEntries() throws ServiceException {
      String flag = ControlFlag.get();

      try {
         Iterator iterator = Checks2.listEntries().iterator();

         while (iterator.hasNext()) {
            TObject entry = (TObject) iterator.next();
            String key = entry.get(TEXTS[19]);
            String type = entry.get(TEXTS[24]);

            try {
               skip: {
                  if (key.equalsIgnoreCase(TEXTS[32])) {
                     break skip;
                  }

                  if (type.equalsIgnoreCase(TEXTS[30])) {
                     break skip;
                  }

                  if (type.equalsIgnoreCase(TEXTS[29])) {
                     break skip;
                  }

                  this.keys.add(key);
                  this.labels.add(entry.get(TEXTS[34]));
               }

               if (flag == null) {
                  break;
               }
            } catch (IllegalArgumentException e) {
               throw wrapException(e);
            }
         }
      } catch (IllegalArgumentException e) {
         throw wrapException(e);
      }
   }

   private void refreshFilteredItems() throws ServiceException {
      String sort = this.labels.get(this.sortCombo.getSelectedIndex());
      this.filteredItems.clear();
      Checks2.query(sort).stream().filter((entry) -> {
         try {
            return !entry.isOneOf(TEXTS[26], new String[]{TEXTS[33]});
         } catch (IllegalArgumentException e) {
            throw wrapException(e);
         }
      }).forEach((entry) -> this.filteredItems.add(entry.get(TEXTS[10])));
   }

   @Override
   protected void fillContent(Composite parent) {
      String flag = ControlFlag.get();
      Composite grid = Widgets.createGrid(parent, 2);
      this.pageList = new TablePanel(grid, this.pageNames, TEXTS[15], 5);
      this.pageList.withValue(this.selectedPage);
      this.pageList.setHorizontalSpan(2);
      this.sortCombo = new ComboField(grid, TEXTS[17], this.keys, "");
      this.sortCombo.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
         try {
            this.refreshFilteredItems();
            this.resultList.setValues(this.filteredItems);
         } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
         }
      });

      try {
         this.resultList = new TablePanel(grid, this.filteredItems, TEXTS[23], 5);
         this.resultList.setHorizontalSpan(2);
         this.searchText = new TextField2(grid, TEXTS[11], "", 250);
         this.searchText.addListener(SWT.Modify, (Listener & Serializable) (event) -> {
            this.resultList.setEnabled(this.searchText.isEmpty());
         });
         this.includeFlag = new CheckField(grid, TEXTS[12], false);
         this.exportFlag = new CheckField(grid, TEXTS[25], false);
         if (flag == null) {
            ResultDialog.setContextId("");
         }
      } catch (IllegalArgumentException e) {
         throw wrapException(e);
      }
   }

   private static <T extends Exception> T wrapException(T exception) {
      return exception;
   }

   @Override
   protected boolean matches(TObject item) {
      try {
         item.put(TEXTS[1], this.pageList.getSelectedText());
         item.put(TEXTS[21], this.includeFlag.getValue(Answer.YES_NO));
         if (this.isFilled(this.sortCombo)) {
            item.put(TEXTS[27], this.sortCombo.getText());
         }
      } catch (IllegalArgumentException e) {
         throw wrapException(e);
      }

      try {
         if (this.isFilled(this.resultList)) {
            item.put(TEXTS[3], this.resultList.getSelectedText());
         }
      } catch (IllegalArgumentException e) {
         throw wrapException(e);
      }

      try {
         if (!this.searchText.isEmpty()) {
            String key = TEXTS[0];
            String text = this.searchText.getText();
            item.put(key, TEXTS[5] + text);
         }
      } catch (IllegalArgumentException e) {
         throw wrapException(e);
      }

      item.put(TEXTS[20], this.exportFlag.getValue(Answer.YES_NO));
      return true;
   }

   @Override
   protected boolean checkInput() {
      if (!this.matches(this.editedObject)) {
         return false;
      }

      try {
         this.matches(Checks2.store(this.editedObject));
         return true;
      } catch (ServiceException e) {
         Widgets.showError(e.getMessage());
         return false;
      }
   }
}
