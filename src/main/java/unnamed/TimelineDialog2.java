package unnamed;

import chart.apex.ApexTimeline;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import shop.BaseDialog;
import shop.ComboField;
import shop.DatePicker;
import shop.Widgets;

import tobject.TObject;

class TimelineDialog2 extends BaseDialog {

  private final String name;
  final AppContext2   owner;
  private static final String[] strings;
  // decodes the string table: two encoded blocks, each split into length-prefixed chunks
  static {
      String[] decoded = new String[13];
      int stringIndex = 0;
      String encodedString = "";
      int length = encodedString.length();
      char delimiter = '\u000c';
      int offset = -1;
      int key = 29;
      boolean secondPart = false;
      while (true) {
          offset++;
          char[] charArr = encodedString.substring(offset, offset + delimiter).toCharArray();
          int charCnt = 0;
          do {
              charArr[charCnt] =
                      (char) (charArr[charCnt] ^ key ^ (charCnt % 7 != 0 ? charCnt % 7 != 1 ? charCnt % 7 != 2 ? charCnt % 7 != 3 ? charCnt % 7 != 4 ? charCnt % 7 != 5 ? ':' : '^' : ';' : 'R' : 'b' : '(' : 'X'));
              charCnt++;
          } while (charCnt < charArr.length);
          decoded[stringIndex++] = new String(charArr).intern();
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
          delimiter = '\n';
          offset = -1;
          key = 120;
          secondPart = true;
      }
      strings = decoded;
  }

  TimelineDialog2(final AppContext2 owner,String artikelNummer, int tage) {
    super( strings[0] + artikelNummer, 1100, tage>10 ? 800 : tage * 60 + 100);
    this.owner = owner;
    name = artikelNummer;

  }

  public Composite buildArea(final Composite parent) {
    final Composite area = Widgets.createGrid(parent, 1);
    final Composite row = Widgets.createRow(area, 6);
    row.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING));
    final DatePicker pick = new DatePicker(row, strings[4], LocalDate.now());
    final ComboField comboField = new ComboField(row, Startup.flags);
    final Composite tlCompo = Widgets.createGrid(area, 1);
    final Button b = Widgets.createButton(row);
    b.addListener(SWT.Selection, (Listener & Serializable) e -> {
      Widgets.clear(tlCompo);
      populateTimeline(tlCompo, pick, comboField.getIntValue().intValue());
      tlCompo.layout();
    });
    populateTimeline(tlCompo, pick, comboField.getIntValue().intValue());
    return area;
  }

   public void populateTimeline(final Composite parent, final DatePicker pick, final int tage) {
        String [] m = SettingsForm.getStringTable();
        final ApexTimeline timeline = new ApexTimeline(parent);
        final String from = pick.getStartDate().minusHours(25L * tage).format(Startup.dateFormatter);
        final String to = pick.getEndDate().plusHours(25L * tage).format(Startup.dateFormatter);
        final List<TObject> log;
        try {
          log = owner.dataSource.queryLog(name, from, to);
        for (TObject entry:log) { 
          try {
            final String what = entry.get(strings[11]);
            final long von = entry.getDateMillis(strings[10]);
            final long bis = entry.getDateMillis(strings[6]);
            timeline.getJson().addItem(what, von, bis, strings[1]);
          } catch (Exception e) {
            // entries that cannot be read are skipped
          }
          if (m != null) break;
        }
      } catch (ServiceException e) {
      }
    	timeline.show();
	}

	@Override
	public Control createDialogArea(final Composite parent) {
		return buildArea(parent);
	}

}
