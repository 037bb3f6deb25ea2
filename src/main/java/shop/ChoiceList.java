package shop;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.SWT;

import app.auth.SessionState;
import tobject.TResult;

public class ChoiceList {
   final String name;
   public final String[] options;
   private final LinkedHashMap<String, String> valueByKey = new LinkedHashMap<>();
   private final List<String> selectedKeys;
   private List<String> displayKeys;
   private TResult result;
   private String label = "";
   private EnumSet<ConfigFlag> flags;
   public int style;
   private static final String[] strings;

   static {
      String[] decoded = new String[3];
      decodeStrings(decoded, 0, "", '\u0002', 121);
      strings = decoded;
   }

   public ChoiceList(String name, String[] options, String[] selectedKeys) {
      this.flags = EnumSet.of(ConfigFlag.T_DEFAULT);
      this.style = SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI;
      this.name = name;
      this.options = options;

      for(String option : options) {
         String key = option.split(strings[0])[0];
         this.valueByKey.put(key, option);
      }

      this.selectedKeys = Arrays.asList(selectedKeys);
      this.displayKeys = Arrays.asList(selectedKeys);
      if (selectedKeys.length > 0 && strings[1].equals(this.getDisplayValues()[0])) {
         this.setStyle(SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.CHECK);
      }

   }

   private void setStyle(int style) {
      this.style = style;
   }

   public ChoiceList setResult(TResult result) {
      this.result = result.clone();
      return this;
   }

   public TResult getResult() {
      return this.result;
   }

   public String getLabel() {
      return this.label;
   }

   public ChoiceList setLabel(String value) {
      this.label = value;
      return this;
   }

   public void release() {
      if (this.result != null) {
         this.result.clearRows();
      }

   }

   public EnumSet<ConfigFlag> getFlags() {
      return this.flags;
   }

   public ChoiceList setFlags(EnumSet<ConfigFlag> flags) {
      this.flags = flags;
      return this;
   }

   public void setDisplayKeys(List<String> keys) {
      this.displayKeys = keys;
   }

   private String[] mapToValues(List<String> keys) {
      String[] result = new String[keys.size()];
      int i = 0;

      String key;
      for(Iterator iterator = keys.iterator(); iterator.hasNext(); result[i++] = this.valueByKey.get(key)) {
         key = (String)iterator.next();
      }

      return result;
   }

   public String[] getSelectedValues() {
      return this.mapToValues(this.selectedKeys);
   }

   public String[] getDisplayValues() {
      return this.mapToValues(this.displayKeys);
   }

   public static ChoiceList create(String[] options, String[] selected) {
      return new ChoiceList("", options, selected);
   }

   public static ChoiceList getOrCreate(String name, String[] options, String[] selected) {
      name = name.toUpperCase();
      if (SessionState.getInstance().items.containsKey(name)) {
         return SessionState.getInstance().items.get(name);
      } else {
         ChoiceList item = new ChoiceList(name, options, selected);
         SessionState.getInstance().items.put(name, item);
         return item;
      }
   }

   public static ChoiceList getOrCreateByName(String name, String[] options) {
      name = name.toUpperCase();
      if (SessionState.getInstance().items.containsKey(name)) {
         return SessionState.getInstance().items.get(name);
      } else {
         String[] keys = new String[options.length];
         int i = 0;

         for(String option : options) {
            keys[i++] = option.split(strings[2])[0];
         }

         ChoiceList item = new ChoiceList(name, options, keys);
         SessionState.getInstance().items.put(name, item);
         return item;
      }
   }

   public static void updateDisplayKeys(String name, List<String> keys) {
      if (SessionState.getInstance().items.containsKey(name.toUpperCase())) {
         ChoiceList item = SessionState.getInstance().items.get(name.toUpperCase());
         item.setDisplayKeys(keys);
      }

   }

   public static ChoiceList findByName(String name) {
      return SessionState.getInstance().items.getOrDefault(name.toUpperCase(), null);
   }

   // Splits a packed literal into length-prefixed chunks and XOR-decodes each chunk into target.
   private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key) {
      int length = packed.length();
      int chunkLength = firstLength;
      int position = -1;
      while (true) {
         ++position;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         for (int k = 0; k < chars.length; ++k) {
            int mask;
            switch (k % 7) {
               case 0:
                  mask = 21;
                  break;
               case 1:
                  mask = 114;
                  break;
               case 2:
                  mask = 14;
                  break;
               case 3:
                  mask = 8;
                  break;
               case 4:
                  mask = 82;
                  break;
               case 5:
                  mask = 6;
                  break;
               default:
                  mask = 78;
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
