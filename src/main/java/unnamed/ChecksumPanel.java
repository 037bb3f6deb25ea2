/*
 * Builds a three-tab SWT view, provided a license check passes, and takes every label and column
 * title from a static string table filled once when the class loads. createTabs runs the license
 * check, then builds the tabs in order. The first tab holds table, tree and list sections, the
 * second holds summary and info sections, and the third holds the hash panel and starts a worker.
 * Several sections use a longer column set when the context reports a TS3500 device. refresh
 * depends on hashPanel, which only createTabs assigns, so createTabs must succeed first.
 */
package unnamed;

import java.util.EnumSet;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import tobject.TResult;

public class ChecksumPanel {
   final CliDriver context;
   shop.BasePage ruleSection;
   shop.BasePage hashPanel;
   /**
    * Stays true until createTabs has attached all three tab controls, and is set false only on
    * that path.
    */
   boolean building = true;
   TResult firstResult;
   TResult secondResult;
   TResult thirdResult;
   TResult fourthResult;
   TResult fifthResult;
   TabItem hashTab;
   final LinkedHashMap<String, String> labels = new LinkedHashMap();


   /**
    * Example: the static initializer leaves state at 10, so initialState gives 0, and when a
    * context id exists state becomes 1. Later instances also see a nonzero state and again store
    * 1.
    */
   public ChecksumPanel(final CliDriver context) {
      int next = initialState();
      this.context = context;
      labels.put("", "");
      labels.put("", strings[71]);
      labels.put("", strings[30]);
      labels.put("", strings[8]);
      labels.put("", strings[63]);
      labels.put("", strings[2]);
      labels.put("", strings[17]);
      labels.put("", strings[9]);
      labels.put("", strings[55]);
      labels.put("", strings[11]);
      labels.put("", strings[44]);
      labels.put("", strings[79]);
      labels.put("", strings[35]);
      labels.put("", strings[5]);
      labels.put("", strings[56]);
      labels.put("", strings[81]);
      if(shop.ResultDialog.getContextId() != null) {
         next++;
         setState(next);
      }

   }

   /**
    * The license dialog is opened with this panel, the context's serial and an empty third
    * argument, and its boolean result becomes the answer.
    */
   private boolean isLicensed() {
      return ((shop.ProgressDialog)(new LicenseCheck(this, context.getSerial(), "")))
            .openDialog();
   }

   /**
    * Shows a status message before asking hashPanel to refresh.
    */
   final void refresh() {
      shop.Widgets.showStatus(strings[40]);
      hashPanel.refresh(true);
   }

   /**
    * Only this section's object is kept, in ruleSection. The TS3500 set has 11 columns and the
    * other set has 6.
    */
   private void buildTableSection(final Composite parent) {
      final Composite panel = shop.Widgets.createGroup(parent, strings[41], 1);
      final GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.heightHint = 130;
      panel.setLayoutData(data);
      String[] ts3500Columns = new String[]{strings[57], strings[53], strings[74], strings[65], strings[25], strings[69], strings[61], strings[36], strings[32], strings[51], strings[58]};
      String[] otherColumns = new String[]{strings[59], strings[82], strings[0], strings[7], strings[24], strings[78]};
      this.ruleSection = new TableSection(this, panel, this.context.isDeviceType(DeviceType.TS3500)?ts3500Columns:otherColumns);
   }

   /**
    * Built on a section composite rather than a fixed-height group. The TS3500 set has 13 columns
    * and the other set has 12.
    */
   private void buildListSection(final Composite parent) {
      Composite panel = shop.Widgets.createSection(parent, strings[16], 1);
      String[] ts3500Columns = new String[]{strings[34], strings[27], strings[67], strings[10], strings[80], strings[62], strings[82], strings[76], strings[1], strings[50], strings[23], strings[21], strings[14]};
      String[] otherColumns = new String[]{strings[3], strings[4], strings[42], strings[66], strings[38], strings[80], strings[62], strings[82], strings[37], strings[72], strings[73], strings[29]};
      new LinksPanel(this, panel, this.context.isDeviceType(DeviceType.TS3500)?ts3500Columns:otherColumns);
   }

   /**
    * Both column sets share their first seven entries, and the TS3500 set adds one more.
    */
   private void buildTreeSection(final Composite parent) {
      Composite panel = shop.Widgets.createGroup(parent, strings[39], 1);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.heightHint = 150;
      panel.setLayoutData(data);
      String[] ts3500Columns = new String[]{strings[49], strings[45], strings[80], strings[62], strings[15], strings[19], strings[26], strings[52]};
      String[] otherColumns = new String[]{strings[49], strings[45], strings[80], strings[62], strings[15], strings[19], strings[26]};
      new DetailsPanel(this, panel, this.context.isDeviceType(DeviceType.TS3500)?ts3500Columns:otherColumns);
   }

   /**
    * Uses one column set for every device type, in a group with a fixed height hint of 110.
    */
   private void buildSummarySection(final Composite parent) {
      Composite panel = shop.Widgets.createGroup(parent, strings[18], 1);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.heightHint = 110;
      panel.setLayoutData(data);
      String[] columns = new String[]{strings[45], strings[80], strings[62], strings[15], strings[19], strings[6], strings[43]};
      new ListenerPage(this, panel, columns);
   }

   final void runVerifier() {
      (new Verifier(this)).run();
   }

   private void buildInfoSection(final Composite parent) {
      Composite panel = shop.Widgets.createSection(parent, strings[60], 1);
      String[] columns = new String[]{strings[68], strings[46], strings[12], strings[54], strings[64], strings[47], strings[31], strings[48]};
      new DetailPage(this, panel, columns);
   }

   private void startWorker() {
      (new Worker(this, strings[75], 20000, 20000)).start();
   }

   /**
    * hashPanel is assigned before the worker starts, and the MD5 flag is passed as the only
    * configuration flag.
    */
   private Composite buildHashTab(final Composite parent) {
      Composite panel = shop.Widgets.createComposite(parent, 1);
      String[] configs = new String[]{strings[83], strings[33], strings[28], strings[77], strings[70]};
      this.hashPanel = new HashPanel(this, panel, configs, EnumSet.of(shop.ConfigFlag.MD5));
      this.startWorker();
      return panel;
   }

   private Composite buildFirstTab(final Composite parent) {
      Composite panel = shop.Widgets.createComposite(parent, 1);
      this.buildTableSection(panel);
      this.buildTreeSection(panel);
      this.buildListSection(panel);
      return panel;
   }

   private Composite buildSecondTab(final Composite parent) {
      Composite panel = shop.Widgets.createComposite(parent, 1);
      this.buildSummarySection(panel);
      this.buildInfoSection(panel);
      return panel;
   }

   /**
    * Returns null and builds no widgets when the license check fails. Otherwise it returns the
    * folder with its tabs in fixed order.
    */
   public Composite createTabs(final Composite parent) {
      if(!this.isLicensed()) {
         return null;
      } else {
         TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
         tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
         TabItem item1 = new TabItem(tabFolder, SWT.NONE);
         item1.setText(strings[13]);
         item1.setControl(this.buildFirstTab(tabFolder));
         TabItem item2 = new TabItem(tabFolder, SWT.NONE);
         item2.setText(strings[20]);
         item2.setControl(this.buildSecondTab(tabFolder));
         // The third tab is the only one kept in a field, so it can be reached after construction.
         this.hashTab = new TabItem(tabFolder, SWT.NONE);
         this.hashTab.setText(strings[22]);
         this.hashTab.setControl(this.buildHashTab(tabFolder));
         this.building = false;
         return tabFolder;
      }
   }

   public static void setState(final int state) {
      ChecksumPanel.state = state;
   }

   public static int getState() {
      return state;
   }

   /**
    * Gives 109 only when state is 0, and 0 for any other value.
    */
   public static int initialState() {
      return getState() == 0?109:0;
   }

   /**
    * Shared by all instances, and written by the static initializer and by constructors.
    */
   private static int state;
   private static final String[] strings;
   // Decodes the string table: chunks XOR-ed with a per-block key and a 7-step mask.
   static {
      String[] decoded = new String[84];
      int count = 0;
      String code = "";
      int length = code.length();
      char chunkLength = 22;
      // Runs before the table is built, so state is already 10 once the class has loaded.
      setState(10);
      int pos = -1;
      decode:
      while (true) {
         // The first segment uses key 74 and mode -1. The switch below moves to key 81 and mode 0
         // for the second segment.
         int key = 74;
         pos++;
         String chunk = code.substring(pos, pos + chunkLength);
         int mode = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
               int mask;
               // Each character is XOR-ed with key ^ mask, where the mask repeats every seven
               // positions. Example: index 8 gives 8 % 7 = 1, so the mask is 68, and with key 74
               // the factor is 74 ^ 68 = 14.
               switch (index % 7) {
                  case 0:
                     mask = 5;
                     break;
                  case 1:
                     mask = 68;
                     break;
                  case 2:
                     mask = 126;
                     break;
                  case 3:
                     mask = 14;
                     break;
                  case 4:
                     mask = 96;
                     break;
                  case 5:
                     mask = 126;
                     break;
                  default:
                     mask = 99;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            } while (index < chars.length);
            // Interning makes equal decoded labels share one String instance.
            String value = new String(chars).intern();
            switch (mode) {
               // In the second segment, running past its end leaves the outer loop, so the table
               // is finished.
               case 0:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < length) {
                     // Each chunk's length is read from the character just before it, which is why
                     // pos moves one step further before every substring.
                     chunkLength = code.charAt(pos);
                     break;
                  }
                  break decode;
               default:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < length) {
                     chunkLength = code.charAt(pos);
                     continue decode;
                  }
                  // Once the first segment is used up, decoding moves on to the second segment,
                  // whose first chunk length is 10.
                  code = "";
                  length = code.length();
                  chunkLength = 10;
                  pos = -1;
                  break;
            }
            key = 81;
            pos++;
            chunk = code.substring(pos, pos + chunkLength);
            mode = 0;
         }
      }
      strings = decoded;
   }
}
