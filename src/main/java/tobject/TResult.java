package tobject;

import app.AppLogger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class TResult implements Cloneable, Iterable<TObject> {
   public static final TResult EMPTY;
   private final ArrayList<TObject> rows = new ArrayList<>();
   private String sourceName = "";
   private String sourceType = "";
   private final ArrayList<String> messages = new ArrayList<>();
   private boolean failed = false;
   private final Instant createdAt = Instant.now();
   private String uuid = UUID.randomUUID().toString();
   private TObject meta = new TObject();
   private String hash = null;
   private Long nextId = 0L;
   private boolean readOnly = false;
   private static int[] keyBuffer;
   private static final String[] messageTable;

   private static DateTimeParseException propagate(DateTimeParseException exception) {
      return exception;
   }

   private TResult asReadOnly() {
      this.readOnly = true;
      return this;
   }

   @Override
   public Iterator<TObject> iterator() {
      return this.rows.iterator();
   }

   public Stream<TObject> stream() {
      return this.rows.stream();
   }

   public Stream<TObject> stream2() { return stream(); }

   @Override
   public TResult clone() {
      TResult copy = new TResult();
      this.rows.forEach((row) -> {
         copy.addCopy(row.clone());
      });
      copy.nextId = this.nextId;
      copy.setUuid(this.getUuid());
      copy.load(this.sourceName, this.sourceType, this.getMessages());
      copy.setFailed(this.failed);
      copy.meta = this.meta.clone();
      return copy;
   }

   private TResult logError(String message) {
      AppLogger logger = AppLogger.LOGGER_MAIN;
      Level level = Level.SEVERE;
      String threadName = Thread.currentThread().getName();
      String[] table = messageTable;
      logger.write(level, table[6] + message + table[9] + threadName);
      return this;
   }

   public String computeHash() {
      try {
         String[] table = messageTable;
         MessageDigest digest = MessageDigest.getInstance(table[15]);
         forEach((row) -> {
            digest.update(row.computeHash().getBytes());
         });
         this.hash = String.format(table[5], new BigInteger(1, digest.digest()));
         return this.hash;
      } catch (NoSuchAlgorithmException e) {
         return "";
      }
   }

   public void putString(String key, String value) {
      this.meta.put(key, value);
   }

   public void putInt(String key, int value) {
      this.meta.put(key, value);
   }

   public void putBool(String key, boolean value) {
      this.meta.put(key, value);
   }

   public String getString(String key) {
      return this.meta.get(key);
   }

   public int getInt(String key) {
      return this.meta.getInt(key);
   }

   public boolean getBool(String key) {
      return this.meta.getBool(key);
   }

   public Instant getCreatedAt() {
      return this.createdAt;
   }

   public String getUuid() {
      return this.uuid;
   }

   private void setUuid(String uuid) {
      this.uuid = uuid;
   }

   public void regenerateUuid() {
      this.uuid = UUID.randomUUID().toString();
   }

   public void addRow(String key, String value) {
      this.rows.add((new TObject()).putString(key, value));
   }

   public TResult pairColumns(String keyColumn, String valueColumn) {
      TResult result = new TResult();
      this.forEach((row) -> {
         result.addRow(row.get(keyColumn), row.get(valueColumn));
      });
      return result;
   }

   public TResult query(String keyColumn, String valueColumn) { return pairColumns(keyColumn, valueColumn); }

   public TResult replaceWithPair(String key, String value) {
      try {
         if (this.readOnly) {
            return this.logError(messageTable[3] + key);
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      TResult previous = this.clone();
      this.clearRows();
      this.addRow(key, value);
      this.append(previous);
      return this;
   }

   public TResult replaceWithRow(TObject row) {
      try {
         if (this.readOnly) {
            return this.logError(messageTable[12] + TObject.dump(row));
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      TResult previous = this.clone();
      this.clearRows();
      this.rows.add(row);
      this.append(previous);
      return this;
   }

   public TResult add(TObject row) {
      try {
         if (this.readOnly) {
            return this.logError(messageTable[7] + TObject.dump(row));
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      try {
         if (row == null || row.isEmpty()) {
            return this;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      ArrayList<TObject> target = this.rows;
      String idKey = messageTable[2];
      Long id = this.nextId;
      this.nextId = this.nextId + 1L;
      target.add(row.put(idKey, id));
      return this;
   }

   private void addCopy(TObject row) {
      try {
         if (this.readOnly) {
            this.logError(messageTable[11] + TObject.dump(row));
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      try {
         if (row == null || row.isEmpty()) {
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      this.rows.add(row.clone());
   }

   public void addSplitRows(String text, String... keys) {
      String[] shared = TObject.getSharedStrings();

      try {
         if (this.readOnly) {
            this.logError(messageTable[14] + text);
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      try {
         if (text.trim().isEmpty()) {
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      String[] lines = text.split("");
      int lineCount = lines.length;

      for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
         String[] values = lines[lineIndex].split("");
         TObject row = new TObject();
         int valueIndex = 0;

         while (valueIndex < values.length) {
            row.put(keys[valueIndex], values[valueIndex]);
            ++valueIndex;
            if (shared == null) {
               break;
            }
         }

         this.add(row);
         if (shared == null) {
            return;
         }
      }
   }

   public void addColumn(String key, String value) {
      try {
         if (this.readOnly) {
            this.logError(messageTable[0] + key);
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      this.forEach((row) -> {
         row.put(key, value);
      });
   }

   public void setAllTags(String key) {
      this.forEach((row) -> {
         row.remove(key);
      });
   }

   public void removeAt(int index) {
      try {
         if (this.readOnly) {
            this.logError(messageTable[4] + index);
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      try {
         if (index < this.rows.size()) {
            this.rows.remove(index);
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }
   }

   public void removeRow(TObject row) {
      try {
         if (this.readOnly) {
            this.logError(messageTable[13]);
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      try {
         if (row == null || row.isEmpty()) {
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      this.rows.remove(row);
   }

   public boolean containsRowMatching(TObject row, String... keys) {
      String[] shared = TObject.getSharedStrings();

      try {
         if (row == null || row.isEmpty()) {
            return false;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      StringBuilder wanted = new StringBuilder();
      String[] columns = keys;
      int columnCount = keys.length;

      int columnIndex;
      String column;
      for (columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
         column = columns[columnIndex];
         wanted.append("").append(row.get(column));
         if (shared == null) {
            break;
         }
      }

      Iterator<TObject> iterator = this.rows.iterator();

      while (iterator.hasNext()) {
         TObject candidate = iterator.next();
         StringBuilder found = new StringBuilder();
         columns = keys;
         columnCount = keys.length;

         for (columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
            column = columns[columnIndex];
            found.append("").append(candidate.get(column));
            if (shared == null) {
               break;
            }
         }

         try {
            if (found.toString().equalsIgnoreCase(wanted.toString())) {
               return true;
            }
         } catch (DateTimeParseException e) {
            throw propagate(e);
         }

         if (shared == null) {
            return false;
         }
      }

      return false;
   }

   private String keyOf(TObject row, String... keys) {
      String[] shared = TObject.getSharedStrings();
      StringBuilder builder = new StringBuilder();
      String[] columns = keys;
      int columnCount = keys.length;

      for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
         String column = columns[columnIndex];
         builder.append("").append(row.get(column));
         if (shared == null) {
            break;
         }
      }

      return builder.toString();
   }

   public void clearRows() {
      try {
         if (this.readOnly) {
            this.logError(messageTable[10]);
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      this.rows.clear();
   }

   public void reverseRows() {
      Collections.reverse(this.rows);
   }

   public void sortByString(String key) {
      try {
         if (!this.first().hasKey(key)) {
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      ValueType type;
      try {
         if (this.size() > 0) {
            type = this.first().getValueType(key);
            this.rows.sort(this.comparatorFor(key, false, type));
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      type = ValueType.STRING;
      this.rows.sort(this.comparatorFor(key, false, type));
   }

   public void sortByStringDesc(String key) {
      try {
         if (!this.first().hasKey(key)) {
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      ValueType type;
      try {
         if (this.size() > 0) {
            type = this.first().getValueType(key);
            this.rows.sort(this.comparatorFor(key, true, type));
            return;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      type = ValueType.STRING;
      this.rows.sort(this.comparatorFor(key, true, type));
   }

   public void sortByLong(String key) {
      this.rows.sort(this.comparatorFor(key, false, ValueType.LONG));
   }

   public void sortByLongDesc(String key) {
      this.rows.sort(this.comparatorFor(key, true, ValueType.LONG));
   }

   public void sortByDoubleDesc(String key) {
      this.rows.sort(this.comparatorFor(key, true, ValueType.DOUBLE));
   }

   private Comparator<Object> dateComparator(String key, String pattern) {
      return (left, right) -> {
         try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
            LocalDateTime leftTime = LocalDateTime.parse(((TObject) left).get(key), formatter);
            LocalDateTime rightTime = LocalDateTime.parse(((TObject) right).get(key), formatter);
            return rightTime.compareTo(leftTime);
         } catch (DateTimeParseException e) {
            return ((TObject) right).get(key).compareTo(((TObject) left).get(key));
         }
      };
   }

   public void sortByDateDesc(String key, String pattern) {
      this.rows.sort(this.dateComparator(key, pattern));
   }

   public void sortByDate(Function<String, String> format) {
      this.rows.sort(Comparator.comparing((TObject row) -> {
         String key = dateKeyOf(row);
         return key == null ? "" : row.get(key);
      }));
      this.rows.forEach((row) -> {
         String key = dateKeyOf(row);
         if (key != null) {
            row.put(key, format.apply(row.get(key)));
         }
      });
   }

   private static String dateKeyOf(TObject row) {
      for (Map.Entry<String, Value> entry : row) {
         if (entry.getValue().type == ValueType.DATE) {
            return entry.getKey();
         }
      }
      return null;
   }

   private Comparator<Object> comparatorFor(String key, boolean descending, ValueType type) {
      return (left, right) -> {
         TObject leftRow = (TObject) left;
         TObject rightRow = (TObject) right;
         if (type == ValueType.LONG) {
            Long leftValue = leftRow.getLong(key);
            Long rightValue = rightRow.getLong(key);

            try {
               if (descending) {
                  return rightValue.compareTo(leftValue);
               }
            } catch (DateTimeParseException e) {
               throw propagate(e);
            }

            return leftValue.compareTo(rightValue);
         } else if (type == ValueType.DOUBLE) {
            Double leftValue = leftRow.getDouble(key);
            Double rightValue = rightRow.getDouble(key);

            try {
               if (descending) {
                  return rightValue.compareTo(leftValue);
               }
            } catch (DateTimeParseException e) {
               throw propagate(e);
            }

            return leftValue.compareTo(rightValue);
         } else {
            String leftValue = leftRow.get(key).toLowerCase();
            String rightValue = rightRow.get(key).toLowerCase();

            try {
               if (descending) {
                  return rightValue.compareTo(leftValue);
               }
            } catch (DateTimeParseException e) {
               throw propagate(e);
            }

            return leftValue.compareTo(rightValue);
         }
      };
   }

   public int size() {
      return this.rows.size();
   }

   public boolean isEmpty() {
      return this.rows.isEmpty();
   }

   public boolean isEmpty2() { return isEmpty(); }

   public boolean isEmptyResult() { return isEmpty(); }

   public boolean containsRow(String key, String value) {
      try {
         return !this.searchObj(key, value).isEmpty();
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }
   }

   public TObject searchObj(String key, String value) {
      return this.rows.stream().filter((row) -> {
         return row.get(key).equalsIgnoreCase(value);
      }).findFirst().orElse(TObject.EMPTY);
   }

   public String getValue(String key, String value, String resultKey) {
      TObject found = this.rows.stream().filter((row) -> {
         return row.get(key).equalsIgnoreCase(value);
      }).findFirst().orElse(TObject.EMPTY);

      try {
         return found.isEmpty() ? "" : found.get(resultKey);
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }
   }

   public TObject find(String key1, String value1, String key2, String value2) {
      return findRowByKeys(key1, value1, key2, value2);
   }

   public TObject findRowByKeys(String key1, String value1, String key2, String value2) {
      return this.rows.stream().filter((row) -> {
         try {
            if (!row.get(key1).equalsIgnoreCase(value1)) {
               return false;
            }
            if (!row.get(key2).equalsIgnoreCase(value2)) {
               return false;
            }
         } catch (DateTimeParseException e) {
            throw propagate(e);
         }

         return true;
      }).findFirst().orElse(TObject.EMPTY);
   }

   public TObject findRowByKeys3(String key1, String value1, String key2, String value2, String key3, String value3) {
      return this.rows.stream().filter((row) -> {
         try {
            if (!row.get(key1).equalsIgnoreCase(value1)) {
               return false;
            }
            if (!row.get(key2).equalsIgnoreCase(value2)) {
               return false;
            }
            if (!row.get(key3).equalsIgnoreCase(value3)) {
               return false;
            }
         } catch (DateTimeParseException e) {
            throw propagate(e);
         }

         return true;
      }).findFirst().orElse(TObject.EMPTY);
   }

   public int indexOfValue(String key, String value) {
      String[] shared = TObject.getSharedStrings();
      int index = 0;
      Iterator<TObject> iterator = this.iterator();

      while (iterator.hasNext()) {
         TObject row = iterator.next();
         try {
            if (row.get(key).equalsIgnoreCase(value)) {
               return index;
            }
         } catch (DateTimeParseException e) {
            throw propagate(e);
         }

         ++index;
         if (shared == null) {
            break;
         }
      }

      return -1;
   }

   public TObject getRow(int index) {
      try {
         if (this.size() > index) {
            return this.rows.get(index);
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      return TObject.EMPTY;
   }

   public TObject first() {
      return this.getRow(0);
   }

   public TObject[] toArray() {
      return this.rows.toArray(new TObject[this.size()]);
   }

   public TResult append(TResult source) {
      try {
         if (this.readOnly) {
            return this.logError(messageTable[8]);
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      try {
         if (source != null && !source.isEmpty()) {
            source.forEach(this::addCopy);
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      return this;
   }

   public TResult projectColumns(String... keys) {
      TResult result = new TResult();
      this.forEach((row) -> {
         TObject projected = new TObject();
         String[] columns = keys;
         String[] shared = TObject.getSharedStrings();
         int columnCount = columns.length;
         int columnIndex = 0;

         while (columnIndex < columnCount) {
            String column = columns[columnIndex];
            projected.put(column, row.get(column));
            ++columnIndex;
            if (shared == null) {
               break;
            }
         }

         result.add(projected);
      });
      return result;
   }

   public ArrayList<String> getColumnValues(String key) {
      ArrayList<String> values = new ArrayList<>();
      this.forEach((row) -> {
         values.add(row.get(key));
      });
      return values;
   }

   public ArrayList<String> columnValues(String key) { return getColumnValues(key); }

   public ArrayList<String> column(String key) { return getColumnValues(key); }

   public ArrayList<String> getValues(String key) { return getColumnValues(key); }

   public ArrayList<Integer> getColumnInts(String key) {
      ArrayList<Integer> values = new ArrayList<>();
      this.forEach((row) -> {
         values.add(row.getInt(key));
      });
      return values;
   }

   public ArrayList<String> getDistinctValues(String key) {
      return this.getColumnValues(key).stream().distinct().collect(Collectors.toCollection(ArrayList::new));
   }

   public TResult distinctBy(String key) {
      TResult result = new TResult();
      this.forEach((row) -> {
         try {
            if (!result.containsRow(key, row.get(key))) {
               result.add(row.clone());
            }
         } catch (DateTimeParseException e) {
            throw propagate(e);
         }
      });
      return result;
   }

   public TResult distinctByPair(String key1, String key2) {
      TResult result = new TResult();
      this.forEach((row) -> {
         try {
            if (result.findRowByKeys(key1, row.get(key1), key2, row.get(key2)).isEmpty()) {
               result.add(row.clone());
            }
         } catch (DateTimeParseException e) {
            throw propagate(e);
         }
      });
      return result;
   }

   public TResult filterEquals(String key, String value) {
      TResult result = new TResult();
      this.stream().filter((row) -> {
         return row.get(key).equalsIgnoreCase(value);
      }).forEach((row) -> {
         result.add(row.clone());
      });
      return result;
   }

   public Long count(String key, String value) {
      return this.rows.stream().filter((row) -> {
         return row.get(key).equalsIgnoreCase(value);
      }).count();
   }

   public Long sumLong(String key) {
      return this.rows.stream().filter((row) -> {
         try {
            return !row.isEmptyValue(key);
         } catch (DateTimeParseException e) {
            throw propagate(e);
         }
      }).mapToLong((row) -> {
         return row.getLongOr(key, 0L);
      }).sum();
   }

   public Double sumDouble(String key) {
      return this.rows.stream().filter((row) -> {
         try {
            return !row.isEmptyValue(key);
         } catch (DateTimeParseException e) {
            throw propagate(e);
         }
      }).mapToDouble((row) -> {
         return row.getDouble(key);
      }).sum();
   }

   public void load(String sourceName, String sourceType, ArrayList<String> messages) {
      try {
         this.failed = false;
         this.sourceName = sourceName;
         this.sourceType = sourceType;
         this.messages.clear();
         if (messages != null) {
            this.messages.addAll(messages);
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }
   }

   public void failWith(String message) {
      this.failed = true;
      this.sourceName = "";
      this.sourceType = "";
      this.messages.clear();
      this.messages.add(message);
   }

   public void markFailed() {
      String[] shared = TObject.getSharedStrings();

      try {
         if (this.messages.isEmpty()) {
            this.failWith(messageTable[1]);
            if (shared != null) {
               return;
            }
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      try {
         this.failed = true;
         this.sourceName = "";
         this.sourceType = "";
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }
   }

   public boolean isFailed() {
      return this.failed;
   }

   public boolean isOk() {
      try {
         if (this.failed && !this.sourceType.equalsIgnoreCase("")) {
            return false;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      return true;
   }

   public String getSourceName() {
      return this.sourceName;
   }

   public void setFailed(boolean failed) {
      this.failed = failed;
   }

   public void addAllMessages(TResult other) {
      this.messages.addAll(other.getMessages());
   }

   public ArrayList<String> getMessages() {
      return this.messages;
   }

   public String joinMessages() {
      StringBuilder builder = new StringBuilder();
      this.messages.forEach((message) -> {
         builder.append(message).append(System.lineSeparator());
      });
      return builder.toString();
   }

   public void reset() {
      this.setFailed(false);
      this.messages.clear();
   }

   public TResult removeWhere(Predicate<TObject> predicate) {
      try {
         if (!this.readOnly && !this.rows.isEmpty()) {
            this.rows.removeIf(predicate);
            return this;
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      return this;
   }

   private static void addKeyedRow(TResult result, String key, String sourceKey, TObject row) {
      result.add((new TObject()).put(key, row.get(sourceKey)));
   }

   private int compareByColumns(String[] keys, boolean descending, Object left, Object right) {
      String leftKey = this.keyOf((TObject) left, keys);
      String rightKey = this.keyOf((TObject) right, keys);

      try {
         if (descending) {
            return rightKey.compareTo(leftKey);
         }
      } catch (DateTimeParseException e) {
         throw propagate(e);
      }

      return leftKey.compareTo(rightKey);
   }

   private static void addId(ArrayList list, TObject row) {
      list.add(row.getId());
   }

   private static void printEntries(String[] keys, TObject row) {
      String[] shared = TObject.getSharedStrings();
      String[] columns = keys;
      int columnCount = keys.length;

      for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
         TObject.printEntry(row, columns[columnIndex]);
         if (shared == null) {
            break;
         }
      }
   }

   public static void setKeyBuffer(int[] buffer) {
      keyBuffer = buffer;
   }

   public static int[] getKeyBuffer() {
      return keyBuffer;
   }

   // Decodes the message table from its encoded segments, then creates the read-only EMPTY instance.
   static {
      String[] decoded = new String[16];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      setKeyBuffer((int[]) null);
      char partLength = '\n';
      int position = -1;

      parts:
      while (true) {
         int key = 48;
         ++position;
         String part = data.substring(position, position + partLength);
         int mode = -1;

         while (true) {
            char[] chars = part.toCharArray();
            int index = 0;

            do {
               int pattern;
               switch (index % 7) {
                  case 0:
                     pattern = 40;
                     break;
                  case 1:
                     pattern = 9;
                     break;
                  case 2:
                     pattern = 72;
                     break;
                  case 3:
                     pattern = 104;
                     break;
                  case 4:
                     pattern = 25;
                     break;
                  case 5:
                     pattern = 35;
                     break;
                  default:
                     pattern = 16;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ pattern));
               ++index;
            } while (index < chars.length);

            String value = new String(chars).intern();
            switch (mode) {
               case 0:
                  decoded[count++] = value;
                  if ((position += partLength) < dataLength) {
                     partLength = data.charAt(position);
                     break;
                  }
                  messageTable = decoded;
                  EMPTY = (new TResult()).asReadOnly();
                  break parts;
               default:
                  decoded[count++] = value;
                  if ((position += partLength) < dataLength) {
                     partLength = data.charAt(position);
                     continue parts;
                  }
                  data = "";
                  dataLength = "".length();
                  partLength = '\u0005';
                  position = -1;
                  break;
            }

            key = 57;
            ++position;
            part = data.substring(position, position + partLength);
            mode = 0;
         }
      }
   }
}
