package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import app.EventType;
import app.Startup;
import app.auth.SessionState;
import shop.BasePage;
import shop.Fonts;
import shop.Widgets;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

class BasePanelView extends BasePage {
   final PanelHost host;
   private static final String[] strings;

   BasePanelView(final PanelHost host, Composite parent, String[] columns) {
      this.host = host;
      super(parent, columns);
   }

   @Override
   protected void bindEvents() {
      this.addDefaultButtons();
      if (!SessionState.getInstance().isDemo()) {
         this.addButton(strings[7]).addListener(SWT.Selection, (Serializable & Listener)(event) -> {
            TObject selected = this.getSelected();
            ItemReader reader = new ItemReader(selected.get(strings[6]));
            if (reader.read()) {
               (new ViewerDialog(reader.content, this.getSelected().get(strings[5]))).open();
            }

         });
      }

   }

   @Override
   protected TResult getResult() {
      TResult result = Startup.sessionStore.loadEntries();
      result.removeWhere((object) -> object.getInt(strings[18]) == 1);
      return result;
   }

   @Override
   protected void startLoad() {
      (new LoadTask(this)).start();
   }

   @Override
   protected boolean accepts(TObject object) {
      return true;
   }

   @Override
   public void apply() {
      if (SessionState.getInstance().isDemo()) {
         Widgets.showWarning(strings[1]);
      } else {
         ResultChecker checker = new ResultChecker();
         if (checker.run()) {
            this.select(strings[6], checker.getValues().get(strings[6]));
         }

      }
   }

   @Override
   public void onPrepare(TObject object) {
      if (SessionState.getInstance().isDemo()) {
         Widgets.showWarning(strings[2]);
      } else if (!object.getBool(strings[18])) {
         ItemValidator validator = new ItemValidator(object);
         if (validator.validate()) {
            this.select(strings[6], validator.getValues().get(strings[6]));
            if (this.host.activePage != null) {
               this.host.activePage.reload(true);
            }
         }

      }
   }

   @Override
   public void onRefresh(TObject object) {
      if (!SessionState.getInstance().isDemo()) {
         if (!object.getBool(strings[18])) {
            String name = object.get(strings[3]);
            if (Widgets.confirm(strings[14] + name)) {
               if (Startup.sessionStore.delete(EventType.REPORT, object.getInt(strings[13]))) {
                  Widgets.showInfo(strings[8]);
                  this.reload(true);
               }

            }
         }
      }
   }

   @Override
   protected String getValue(TObject object, String key) {
      return key.equalsIgnoreCase(strings[16]) ? DateUtil.formatDate(object.get(key)) : object.get(key);
   }

   @Override
   protected void buildView(Composite parent, TObject object) {
      Composite area = this.getDetailArea();
      Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
      text.setFont(Fonts.CONSOLE2.getFont());
      text.setText(object.getBool(strings[0]) ? "" : object.get(strings[9]));
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.heightHint = 350;
      text.setLayoutData(data);
   }

   // Decodes the string table
   static {
      String[] decoded = new String[20];
      int count = 0;
      String source = "";
      int sourceLength = ""
            .length();
      char chunkLength = '\u0003';
      int position = -1;

      outer:
      while(true) {
         int key = 36;
         ++position;
         String chunk = source.substring(position, position + chunkLength);
         int mode = -1;

         while(true) {
            int currentMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int currentKey = key;
            int checkEnd;
            if (charCount <= 1) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }

            while(true) {
               if (checkEnd != 0) {
                  if (limit <= index) {
                     String value = (new String(buffer)).intern();
                     switch(currentMode) {
                     case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                           chunkLength = source.charAt(position);
                           break;
                        }

                        strings = decoded;
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                           chunkLength = source.charAt(position);
                           continue outer;
                        }

                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\u0003';
                        position = -1;
                        break;
                     }

                     key = 37;
                     ++position;
                     chunk = source.substring(position, position + chunkLength);
                     mode = 0;
                     break;
                  }

                  checkEnd = 0;
                  continue;
               }

               int xorKey = currentKey;
               char[] target = buffer;
               int targetIndex = index;

               while(true) {
                  char original = target[targetIndex];
                  int mask;
                  switch(index % 7) {
                  case 0:
                     mask = 122;
                     break;
                  case 1:
                     mask = 28;
                     break;
                  case 2:
                     mask = 107;
                     break;
                  case 3:
                     mask = 104;
                     break;
                  case 4:
                     mask = 56;
                     break;
                  case 5:
                     mask = 56;
                     break;
                  default:
                     mask = 93;
                  }

                  target[targetIndex] = (char)(original ^ (xorKey ^ mask));
                  ++index;
                  if (currentKey != 0) {
                     checkEnd = 1;
                     break;
                  }

                  xorKey = currentKey;
                  target = buffer;
                  targetIndex = currentKey;
               }
            }
         }
      }
   }
}
