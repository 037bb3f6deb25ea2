package unnamed;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.BasePage;
import shop.CheckField;
import shop.ChoiceList;
import shop.ColorName;
import shop.EventColor;
import shop.DateFormats;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TaskRunner;
import shop.TextField;
import shop.Widgets;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

class EventResultPage extends BasePage {
   final LinkedHashMap counts;
   final ControlSet controls;
   private static final String[] strings;

   EventResultPage(ControlSet controls, Composite parent, ChoiceList choices, LinkedHashMap counts) {
      // the fields are assigned before the superclass constructor runs
      this.controls = controls;
      this.counts = counts;
      super(parent, choices);
   }

   @Override
   protected void showDialog() {
      (new TaskRunner(this, strings[23])).start();
   }

   @Override
   protected void init() {
      ControlSet controlSet = this.controls;
      controlSet.missedFilter = new CheckField(Shells.parent, strings[35], true);
      controlSet.missedFilter.addListener(SWT.Selection, (Listener & Serializable) (event) -> this.refresh());
      controlSet.failedFilter = new CheckField(Shells.parent, strings[13], true);
      controlSet.failedFilter.addListener(SWT.Selection, (Listener & Serializable) (event) -> this.refresh());
      this.addSeparator();
      String queryKey = strings[2];
      controlSet.searchField = new TextField(Shells.parent, (new QueryBuilder(controlSet.source.columns)).build(queryKey));
      controlSet.searchField.addListener(SWT.Selection, (Listener & Serializable) (event) -> this.refresh());
      this.finishToolbar();
      String refreshLabel = strings[33];
      this.startAutoRefresh(refreshLabel, 240000);
   }

   @Override
   protected void fillDetail(Composite composite, TObject row) {
      Composite area = this.createDetailArea(1);
      Composite left = Widgets.createColumn(area, 1);
      Composite right = Widgets.createColumn(area, 2);
      this.controls.source.showDetail(left, row);

      try {
         DateFormats.addRow(new Session2(DateFormats.toDate(row.getInt(strings[24]))), right, row.get(strings[31]));
      } catch (ServiceException e) {
         // the date row is left out
      }

      new LabelField(right, strings[1], row.get(strings[4]));
      new LabelField(right, strings[12], row.get(strings[14]));
      new LabelField(right, strings[20], row.get(strings[52]));
      Widgets.addLabel(right, strings[32]);
      Text text = new Text(right, SWT.MULTI | SWT.WRAP | SWT.BORDER);
      text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      text.setText(DateFormats.clean(row.get(strings[43])));
      Widgets.setHeightHint(text, 45);
   }

   private void countByKey(TResult result) {
      String[] flags = FlowGuard.flags();
      this.counts.clear();
      Iterator iterator = result.iterator();

      while(iterator.hasNext()) {
         TObject row = (TObject)iterator.next();
         String key = row.get(strings[22]).toUpperCase();
         int count;
         if (this.counts.containsKey(key)) {
            count = (Integer)this.counts.get(key) + 1;
         } else {
            count = 1;
         }

         this.counts.put(key, count);
         if (flags == null) {
            break;
         }
      }
   }

   @Override
   protected TResult buildResult() {
      String[] flags = FlowGuard.flags();
      TResult result = new TResult();
      Iterator iterator = this.controls.source.items.iterator();

      while(iterator.hasNext()) {
         TObject item = (TObject)iterator.next();
         TResult part = item.getResult(strings[5]).clone();
         part.addColumn(strings[30], item.get(strings[6]));
         part.addColumn(strings[10], item.get(strings[49]));
         result.append(part);
         if (flags == null) {
            break;
         }
      }

      result.sortByString(strings[34]);
      return result;
   }

   @Override
   protected void applyResults() {
      String value;
      try {
         this.countByKey(this.currentResult());
         this.clearHeader();
         value = this.counts.containsKey(strings[39]) ? String.valueOf(this.counts.get(strings[41])) : "";
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         Widgets.addCounter(Shells.panel, strings[9], EventColor.EVENT_MISSED.value(), value);
         value = this.counts.containsKey(strings[48]) ? String.valueOf(this.counts.get(strings[16])) : "";
      } catch (IllegalArgumentException e) {
         throw e;
      }

      Widgets.addCounter(Shells.panel, strings[42], EventColor.EVENT_FAILED.value(), value);
      Shells.panel.layout();
      this.controls.source.setStatus(strings[21], this.controls.source.describe(this.grid().getItemCount()));
   }

   @Override
   protected boolean accept(TObject row) {
      String key = row.get(strings[22]).toUpperCase();

      try {
         if (!this.controls.missedFilter.isChecked()) {
            if (key.equals(strings[41])) {
               return false;
            }
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if (!this.controls.failedFilter.isChecked()) {
            if (key.equals(strings[16])) {
               return false;
            }
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      if (!DateFormats.matches(this.controls.searchField, row)) {
         return false;
      } else {
         return !this.matchesText(row, strings[37], strings[44], strings[0], strings[45]) ? false : true;
      }
   }

   @Override
   protected Font font(TObject row, String column) {
      return column.matches(strings[0]) ? boldFont : null;
   }

   @Override
   protected Color backgroundColor(TObject row, String column) {
      if (column.equalsIgnoreCase(strings[0])) {
         return ColorName.WHITE.color();
      } else {
         return column.equalsIgnoreCase(strings[30]) ? Colors.highlight : null;
      }
   }

   @Override
   protected Color foregroundColor(TObject row, String column) {
      if (column.equalsIgnoreCase(strings[17])) {
         return DateFormats.toColor(row.get(strings[27]));
      } else {
         return null;
      }
   }

   @Override
   public String format(TObject row, String column) {
      if (column.equalsIgnoreCase(strings[7])) {
         return DateUtil.formatTime(row.get(column));
      } else if (column.equalsIgnoreCase(strings[8])) {
         if (row.getBool(strings[25])) {
            return "";
         } else {
            return DateUtil.formatTime(row.get(column));
         }
      } else if (column.matches(strings[15])) {
         return DateUtil.formatTime(row.get(column));
      } else if (column.equalsIgnoreCase(strings[22])) {
         return row.get(column) + strings[51];
      } else if (column.equalsIgnoreCase(strings[26])) {
         return row.get(column).toUpperCase();
      } else {
         return row.get(column);
      }
   }

   @Override
   public void onUpdate(TObject row) {
   }

   @Override
   public void onSelect(TObject row) {
   }

   @Override
   public void dispose() {
   }

   // decodes the string table of this class
   static {
      String[] decoded = new String[53];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\r';
      int position = -1;
      int key = 57;
      boolean lastPart = false;

      while(true) {
         ++position;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 68;
               break;
            case 1:
               mask = 31;
               break;
            case 2:
               mask = 94;
               break;
            case 3:
               mask = 57;
               break;
            case 4:
               mask = 34;
               break;
            case 5:
               mask = 81;
               break;
            default:
               mask = 74;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         position += chunkLength;
         if (position < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }

         if (lastPart) {
            break;
         }

         data = "";
         dataLength = "".length();
         chunkLength = '\u0002';
         position = -1;
         key = 119;
         lastPart = true;
      }

      strings = decoded;
   }
}
