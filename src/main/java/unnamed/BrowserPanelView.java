package unnamed;

import java.util.Base64;
import java.util.EnumSet;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.Startup;
import app.auth.SessionState;
import shop.BasePage;
import shop.DatePicker;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class BrowserPanelView extends BasePage {
   final PanelHost host;
   final DatePicker dataSource;
   final DatePicker detailSource;
   private static final String[] strings;

   BrowserPanelView(PanelHost host, Composite parent, String[] columns, EnumSet options, DatePicker dataSource, DatePicker detailSource) {
      this.host = host;
      this.dataSource = dataSource;
      this.detailSource = detailSource;
      super(parent, columns, options);
   }

   @Override
   protected void bindEvents() {
   }

   private boolean allItemsValid(TObject object) {
      int[] flags = PanelHost.getFlags();
      TResult rows = new TResult();
      rows.addSplitRows(object.get(strings[0]), new String[]{strings[10]});
      Iterator iterator = rows.iterator();

      while(iterator.hasNext()) {
         TObject row = (TObject)iterator.next();
         if (!this.host.loadedRows.containsRow(strings[7], row.get(strings[7]))) {
            return false;
         }

         if (flags == null) {
            break;
         }
      }

      return true;
   }

   @Override
   protected TResult getResult() {
      TResult result = Startup.sessionStore.loadRange(1, MyShop.toDbValue(this.dataSource.getDayStart()), MyShop.toDbValue(this.detailSource.getDayEnd()));
      result.removeWhere((object) -> !this.allItemsValid(object));
      return result;
   }

   @Override
   protected void startLoad() {
      (new DetailTask2(this)).start();
   }

   @Override
   protected boolean accepts(TObject object) {
      return true;
   }

   @Override
   public void apply() {
   }

   @Override
   public void onPrepare(TObject object) {
   }

   @Override
   public void onRefresh(TObject object) {
      if (Widgets.confirm(strings[6])) {
         Startup.sessionStore.deleteAll(String.join(",", this.getSelectedRows().columnValues(strings[7])));
         this.reload(true);
      }

   }

   @Override
   protected String getValue(TObject object, String key) {
      return key.equalsIgnoreCase(strings[5]) ? DateUtil.formatDate(object.get(key)) : super.getValue(object, key);
   }

   @Override
   protected void showDetails() {
      (new DetailTask2(this.host.browserPage)).startDetail();
   }

   @Override
   protected void buildView(Composite parent, TObject object) {
      int[] flags = PanelHost.getFlags();
      Composite group = Widgets.createGroup(parent, strings[8], 1);
      Browser browser = new Browser(group, SWT.NONE);
      GridData data = new GridData(GridData.FILL_BOTH);
      data.heightHint = SessionState.getInstance().isTablet() ? 400 : 500;
      browser.setLayoutData(data);
      if (object.getInt(strings[3]) == 0) {
         browser.setText(strings[1]);
      } else {
         TObject entry = Startup.sessionStore.getById(object.getInt(strings[7]));
         if (entry == null) {
            browser.setText(strings[2]);
            if (flags != null) {
               return;
            }
         }

         browser.setText(entry.getInt(strings[4]) > 0 ? new String(MyShop.unpack(Base64.getMimeDecoder().decode(entry.get(strings[9])))) : entry.get(strings[11]));
      }
   }

   // Decodes the string table
   static {
      String[] decoded = new String[12];
      int count = 0;
      String source = "";
      int sourceLength = ""
            .length();
      char chunkLength = '\n';
      int position = -1;

      outer:
      while(true) {
         int key = 1;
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
                        chunkLength = '\u0002';
                        position = -1;
                        break;
                     }

                     key = 111;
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
                     mask = 126;
                     break;
                  case 1:
                     mask = 11;
                     break;
                  case 2:
                     mask = 38;
                     break;
                  case 3:
                     mask = 2;
                     break;
                  case 4:
                     mask = 127;
                     break;
                  case 5:
                     mask = 106;
                     break;
                  default:
                     mask = 119;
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
