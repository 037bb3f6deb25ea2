/*
 * Shows a session's rows in a table page. fetchResult pulls the rows for the host's name from the
 * host's session, isMatch filters rows on two columns, and formatValue rewrites four particular
 * columns before falling back to the base formatting. runAction opens a ReportAction on the same
 * session. applyRecord runs a QueryExecutor for a chosen record and hands its result to
 * applyResult. All column and key names come from the strings array, which the static initializer
 * fills once when the class loads, so every lookup depends on that array's index order.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import app.AppException;

import shop.BasePage;
import shop.ChoiceList;
import shop.DateFormats;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class ColumnFormatPage extends BasePage {
    /**
     * Supplies the session used for fetching, reporting and querying, plus the name passed to
     * fetch; it is set once in the constructor.
     */
    final SessionPage host;
    /**
     * Names looked up by index throughout the class, stored in the order the static initializer
     * produces them.
     */
    private static final String[] strings;

    static {
        // Sized for fifteen entries. n advances by one per chunk, so the two sources together must
        // not yield more than fifteen chunks, or the store throws ArrayIndexOutOfBoundsException.
        String[] table = new String[15];
        int n = 0;
        // Strings are stored as length-prefixed chunks in two encoded sources
        String enc = "";
        char chunkLen = 13;
        int seed = 88;
        boolean second = false;
        int pos = -1;
        // Each pass takes chunkLen chars starting after the current position, then reads the next
        // chunk's length from the char that follows. When the first source runs out, the loop
        // restarts on the second source with its own starting length and seed, and it stops after
        // the second source ends.
        while (true) {
            pos++;
            char[] chunk = enc.substring(pos, pos + chunkLen).toCharArray();
            int p = 0;
            do {
                int key;
                // The key cycles with period seven over the char index within the chunk, so every
                // chunk starts again at the first key.
                switch (p % 7) {
                    case 0:
                        key = 28;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 57;
                        break;
                    case 4:
                        key = 91;
                        break;
                    case 5:
                        key = 78;
                        break;
                    default:
                        key = 34;
                        break;
                }
                // XOR with seed^key is its own inverse, so applying it restores each char; the
                // seed differs between the two sources.
                chunk[p] = (char) (chunk[p] ^ (seed ^ key));
                p++;
            } while (p < chunk.length);
            // Interned so that equal names share one instance.
            table[n++] = new String(chunk).intern();
            // pos now points at the length char of the next chunk, and the pos++ at the loop head
            // then steps past it.
            if ((pos += chunkLen) < enc.length()) {
                chunkLen = enc.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            // Switches to the second source; pos is reset to -1 so that the next pos++ starts at
            // index zero.
            second = true;
            enc = "";
            chunkLen = 7;
            seed = 78;
            pos = -1;
        }
        strings = table;
    }


    /**
     * Создание
     *
     * @param owner       владелец
     * @param parent      родитель
     * @param host    хост
     */
    ColumnFormatPage(SessionPage host, Composite parent, ChoiceList owner) {
        super(parent, owner);
        this.host = host;
    }

    /**
     * Инициализация
     */
    @Override
    protected void initTable() {
        setupTable();
        // Stores a flag on the table under a key from the string table; this runs after setupTable
        // so that the table exists.
        getTable().setData(strings[11], true);
    }

    /**
     * Признак соответствия строки
     *
     * @param row        значения строки
     * @return true если строка подходит, false если нет
     */
    @Override
    protected boolean isMatch(TObject row) {
        // Whether a row matches is left to the base class's matches over the two listed columns.
        return matches(row, new String[]{strings[0], strings[12]});
    }

    /**
     * Обработчик
     */
    @Override
    protected void runAction() {

            new ReportAction(this, host.session).open();

    }

    /**
     * Обработчик выбора
     *
     * @param row текущая запись
     */
    @Override
    public void onSelect(TObject row) {
    }

    /**
     * Получение данных
     *
     * @return Результат
     */
    @Override
    protected TResult fetchResult() {
        try {
            // An AppException yields null instead of propagating, so callers of fetchResult must
            // accept a null result.
            return host.session.fetch(host.name);
        } catch (AppException e) {
            return null;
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
    protected String formatValue(TObject record, String column) {
        if (column.equalsIgnoreCase(strings[10])) {
            // Picks one of two fixed labels, depending on whether this column's value equals the
            // single listed value.
            return record.valueEqualsAny(column, new String[]{strings[13]}) ? strings[9] : strings[8];
        }
        if (column.equalsIgnoreCase(strings[5])) {
            // Shortened through MyShop.subString, with 5 as the limit.
            return MyShop.subString(record.get(column), 5);
        }
        if (column.equalsIgnoreCase(strings[4])) {
            // When another field equals the listed value, a third field's raw text is shown
            // instead; otherwise the column's own value goes through DateFormats.format.
            return record.valueEqualsAny(strings[14], new String[]{strings[6]}) ? record.get(strings[7]) : DateFormats.format(record.get(column));
        }
        if (column.equalsIgnoreCase(strings[1])) {
            // Joins two other fields with a space and lowercases the second.
            return record.get(strings[3]) + " " + record.get(strings[2]).toLowerCase();
        }
        return super.formatValue(record, column);
    }

    /**
     * Действие при сбросе
     */
    @Override
    public void clearState() {
    }

    /**
     * Формирование строки
     *
     * @param item строка таблицы
     * @param row   запись
     */
    @Override
    protected void decorateRow(Composite item, TObject row) {
    }

    /**
     * Применение записи
     *
     * @param record запись
     */
    @Override
    public void applyRecord(TObject record) {
        // execute returns the query's result directly, so it is applied before this method
        // returns.
        applyResult(new QueryExecutor(host.session, record).execute());
    }

}
