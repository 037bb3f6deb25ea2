package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.auth.SessionState;

import shop.BasePage;
import shop.CounterBox;
import shop.DateFormats;
import shop.QueryBuilder;
import shop.TaskRunner;
import shop.TextField;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class ResultPanel2 extends BasePage {
   final PageState host;
   private static final String[] strings;

   // Decodes the string table: each entry is XOR-masked and preceded by its length
   static {
      String[] decoded = new String[28];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char partLength = '\u0002';
      int pos = -1;
      nextPart:
      while (true) {
         int key = 20;
         ++pos;
         String part = data.substring(pos, pos + partLength);
         int chunk = -1;
         while (true) {
            char[] chars = part.toCharArray();
            int i = 0;
            do {
               char current = chars[i];
               int mask;
               switch (i % 7) {
                  case 0:
                     mask = 97;
                     break;
                  case 1:
                     mask = 105;
                     break;
                  case 2:
                     mask = 1;
                     break;
                  case 3:
                     mask = 44;
                     break;
                  case 4:
                     mask = 84;
                     break;
                  case 5:
                     mask = 57;
                     break;
                  default:
                     mask = 126;
                     break;
               }
               chars[i] = (char) (current ^ (key ^ mask));
               ++i;
            } while (i < chars.length);
            String value = new String(chars).intern();
            if (chunk == 0) {
               decoded[count++] = value;
               if ((pos += partLength) >= dataLength) {
                  break nextPart;
               }
               partLength = data.charAt(pos);
            } else {
               decoded[count++] = value;
               if ((pos += partLength) < dataLength) {
                  partLength = data.charAt(pos);
                  continue nextPart;
               }
               data = "";
               dataLength = data.length();
               partLength = '\t';
               pos = -1;
            }
            key = 36;
            ++pos;
            part = data.substring(pos, pos + partLength);
            chunk = 0;
         }
      }
      strings = decoded;
   }

   ResultPanel2(PageState host, Composite parent, String[] columns, EnumSet options) {
      this.host = host;
      super(parent, columns, options);
   }

   @Override
   protected void buildUi() {
      this.prepareLayout();
      String[] keys = strings;
      this.findControl(keys[2]).addListener(SWT.Selection, (Listener & Serializable) (event) -> {
         this.reloadItems();
         this.setBusy(true);
      });
      QueryBuilder fromQuery = (new QueryBuilder(this.host.items)).withField(keys[10]);
      this.host.fromField = new TextField(Shells.mainShell, fromQuery);
      this.host.fromField.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
         this.refresh();
      });
      this.initFields();
      QueryBuilder toQuery = (new QueryBuilder(this.host.runner.connection)).withField(keys[25]);
      this.host.toField = new TextField(Shells.mainShell, toQuery);
      this.host.toField.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
         this.refresh();
      });
      this.host.countBox = (new CounterBox(Shells.panelShell, keys[17], "")).build();
      this.host.sizeBox = (new CounterBox(Shells.panelShell, keys[4], "")).build();
      if (SessionState.getInstance().getViewSize().x < 1300) {
         this.host.fromField.setMaxLength(100);
         this.host.toField.setMaxLength(100);
      }

   }

   protected void reloadItems() {
      ExportChecker checker = new ExportChecker(this.host.runner.sourceTable);
      if (checker.isValid()) {
         this.host.items.clear();
         (new LoadTask2(this, strings[23], "", checker)).execute();
         this.host.fromField.setItems(this.host.items);
      }

   }

   @Override
   protected void updateSummary() {
      TResult result = this.currentResult();
      CounterBox countBox = this.host.countBox;
      String total = FormatUtil.format(result.sumLong(strings[26]));
      countBox.setValue(total + strings[16]);
      this.host.sizeBox.setValue(FormatUtil.formatSize(result.sumDouble(strings[6]), FormatUtil.MB));
      Shells.panelShell.layout(true);
   }

   @Override
   protected TResult getResult() {
      return this.host.result;
   }

   @Override
   public String formatValue(TObject object, String column) {
      if (column.equalsIgnoreCase(strings[21])) {
         return FormatUtil.format(object.get(column), FormatUtil.MB);
      } else if (column.equalsIgnoreCase(strings[19])) {
         return object.formatLong(column);
      } else {
         return column.equalsIgnoreCase(strings[1]) ? object.get(column).toUpperCase() : object.get(column);
      }
   }

   @Override
   protected Color colorFor(TObject object, String column) {
      return column.equalsIgnoreCase(strings[11]) ? Colors.DANGER : null;
   }

   @Override
   protected boolean accepts(TObject object) {
      if (!this.host.fromField.isEmpty() && !object.valueEqualsAny(strings[3], new String[]{this.host.fromField.getText()})) {
         return false;
      } else if (!DateFormats.isDateValid(this.host.toField, object)) {
         return false;
      } else {
         return this.matchesAny(object, new String[]{strings[12]});
      }
   }

   @Override
   protected void openHelp() {
      (new TaskRunner(this, strings[5])).run();
   }

   @Override
   public void onShow() {
   }

   @Override
   public void onSelect(TObject object) {
   }

   @Override
   public void onChange(TObject object) {
   }

   @Override
   protected void createControl(Composite parent, TObject object) {
      Composite content = this.getContentArea(1);
      this.host.runner.render(content, object);
   }
}
