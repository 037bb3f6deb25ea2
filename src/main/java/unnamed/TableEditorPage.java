/*
 * Shows data read from a TableHost in a plain table page and places an edit button beside rows.
 * fetchResult makes the host reread its data and adds one empty-valued column when data is
 * present. createTableEditor then walks the table items, skips rows that have a flag set, and
 * wires each remaining button to the host's editor for that row. formatValue maps a boolean field
 * to one of two labels and formats a date column and a number column. decorateRow adds a label
 * built from two fields. Column and key names are indexed entries of the strings array, built when
 * the class loads.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import java.io.Serializable;
import java.util.EnumSet;

import shop.BasePage;
import shop.Widgets;
import shop.LabelField;
import shop.TaskRunner;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class TableEditorPage extends BasePage {
    /**
     * Source of both the table data, through read and data, and the editor invoked from the row
     * buttons.
     */
    final TableHost host;
    private static final String[] strings;

    static {
        // Twenty entries, filled in chunk order by the loop below.
        String[] table = new String[20];
        int n = 0;
        // Strings are stored as length-prefixed chunks in two encoded sources
        String enc = "";
        char chunkLen = 3;
        int seed = 32;
        boolean second = false;
        int pos = -1;
        // Reads chunkLen chars and XORs them, then takes the next chunk length from the char after
        // the chunk. After the first source ends, the loop restarts on the second source with
        // length 4 and seed 20, and it stops when that one ends.
        while (true) {
            pos++;
            char[] chunk = enc.substring(pos, pos + chunkLen).toCharArray();
            int p = 0;
            do {
                int key;
                switch (p % 7) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 51;
                        break;
                    case 4:
                        key = 18;
                        break;
                    case 5:
                        key = 19;
                        break;
                    default:
                        key = 112;
                        break;
                }
                // For example, with seed 32 and key 96, the char at index 0 of a first-source
                // chunk is XORed with 64.
                chunk[p] = (char) (chunk[p] ^ (seed ^ key));
                p++;
            } while (p < chunk.length);
            table[n++] = new String(chunk).intern();
            if ((pos += chunkLen) < enc.length()) {
                chunkLen = enc.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            second = true;
            enc = "";
            chunkLen = 4;
            seed = 20;
            pos = -1;
        }
        strings = table;
    }


    /**
     * Создание
     *
     * @param tableHost хост
     * @param parent      родитель
     * @param c        колонки
     * @param caption  параметры
     */
    TableEditorPage(TableHost tableHost, Composite parent, String[] c, EnumSet caption) {
        // The base constructor receives the column names and the option set.
        super(parent, c, caption);
        this.host = tableHost;
    }

    /**
     * Инициализация
     */
    @Override
    protected void initTable() {
        setupPlainTable();
    }

    /**
     * Добавление колонки и получение данных
     *
     * @return Результат
     */
    @Override
    protected TResult fetchResult() {
        // read must run first so that data reflects the latest state before it is checked and
        // returned.
        host.read();
        // The column is added only when data is non-null and isEmpty2 reports it as non-empty;
        // null data is returned as it is.
        if ((host.data != null) && (!host.data.isEmpty2())) {
            host.data.addColumn(strings[2], "");
        }
        return host.data;
    }

    /**
     * Обработчик вызова окна
     */
    @Override
    protected void runAction() {

            // Opens a TaskRunner for this page with one string-table entry and an empty string.
            new TaskRunner(this, strings[16], "").open();

    }

    /**
     * Признак соответствия строки
     *
     * @param record строка
     * @return признак
     */
    @Override
    protected boolean isMatch(TObject record) {
        // Every row passes, so filtering never hides a row.
        return true;
    }


    /**
     * Создание элементов управления в таблице
     */
    @Override
    protected void createTableEditor() {
        // Covers the items present in the table at call time, so rows must already be filled; each
        // item's data is cast to TObject.
        for (TableItem item : getTable().getItems()) {
            final TObject record = (TObject) item.getData();
            // Rows with this flag set get no button.
            if (record.isSet(strings[4])) {
                continue;
            }
            Button controlButton = Widgets.createButton(getTable(), "");
            controlButton.addListener(SWT.Selection,
                    (Listener & Serializable) event -> host.editor.edit(record));
            // Places the button in the item's cell under the named column, passing 20 to
            // addCellEditor.
            addCellEditor(20, controlButton, item, strings[19]);
        }
    }


    /**
     * Формирование значений
     *
     * @param record запись
     * @param column имя колонки
     * @return Значение
     */
    @Override
    public String formatValue(TObject record, String column) {
        if (column.equalsIgnoreCase(strings[14])) {
            // getBool picks between two fixed labels.
            return record.getBool(strings[1]) ? strings[0] : strings[7];
        }
        if (column.equalsIgnoreCase(strings[5])) {
            return DateUtil.formatDate(record.get(column));
        }
        if (column.equalsIgnoreCase(strings[17])) {
            return FormatUtil.format(record.get(column), FormatUtil.DEFAULT_FORMAT);
        }
        // Other columns return the raw value rather than going through the base formatValue.
        return record.get(column);
    }

    /**
     * Действие при сбросе
     */
    @Override
    public void clearState() {
    }

    /**
     * Применение записи
     *
     * @param r  запись
     */
    @Override
    public void applyRecord(TObject r) {
    }

    /**
     * Событие при выборе строки
     *
     * @param row строка
     */
    @Override
    public void onSelect(TObject row) {
    }



    /**
     * Добавление метки
     *
     * @param tableRow строка таблицы
     * @param rnum     запись
     */
    @Override
    protected void decorateRow(Composite tableRow, TObject rnum) {
        // The label goes into the page's info area rather than into the passed row composite.
        Composite labelComposite = getInfoArea();
        // The label text joins two of the record's fields with no separator.
        new LabelField(labelComposite, strings[3], rnum.get(strings[8]) + rnum.get(strings[18]));
    }
}
