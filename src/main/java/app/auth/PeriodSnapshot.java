/*
 * Tracks a running total and a running count across successive rows so the change between the last
 * two readings can be turned into a rate per period. The constructor seeds the current reading
 * from one row with zero previous totals. Each update call shifts the current reading into the
 * previous slots before reading the next row. Both delta methods pass the two timestamps and a
 * difference to MyShop.ratePerPeriod.
 */
package app.auth;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

import shop.func.MyShop;

import tobject.TObject;

import unnamed.DateParser;

class PeriodSnapshot {

    /**
     * Stored as passed; no method here reads it.
     */
    Integer key;
    private LocalDateTime currentFrom;
    private LocalDateTime previousFrom;
    private Long currentTotal;
    private Long previousTotal;
    private Long currentCount;
    private Long previousCount;

    /**
     * Previous total and count start at zero, so the first delta is the whole current value: a
     * current total of 500 gives a difference of 500.
     */
    PeriodSnapshot(TObject row, Integer key) {
        this.key = key;
        this.previousTotal = 0L;
        this.previousCount = 0L;
        this.currentTotal = row.getLong(strings[4]);
        this.currentCount = row.getLong(strings[7]);
        try {
            // The current timestamp joins two fields with a space, while the previous one comes
            // from a single field; a parse failure is swallowed and leaves the unparsed timestamp
            // unset.
            this.currentFrom = DateParser.parse(row.get(strings[3]) + " " + row.get(strings[0]));
            this.previousFrom = DateParser.parse(row.get(strings[5]));
        } catch (DateTimeParseException e) {
        }
    }

    void update(TObject row) {
        // Shifting happens before parsing, so after a failed parse current and previous hold equal
        // values and both differences are zero.
        this.previousFrom = this.currentFrom;
        this.previousTotal = this.currentTotal;
        this.previousCount = this.currentCount;
        try {
            String dateStr = row.get(strings[6]) + " " + row.get(strings[8]);
            this.currentFrom = DateParser.parse(dateStr);
            // Totals are read only after the date parses, keeping timestamp and totals from the
            // same row.
            this.currentTotal = row.getLong(strings[2]);
            this.currentCount = row.getLong(strings[1]);
        } catch (DateTimeParseException e) {
        }
    }

    Double getUsageDelta() {
        // After update moves a total of 500 into previous and reads 800, the difference is 300.
        Long usageDiff = this.currentTotal - this.previousTotal;
        return MyShop.ratePerPeriod(this.previousFrom, this.currentFrom, usageDiff);
    }

    Double getCountDelta() {
        Long countDiff = this.currentCount - this.previousCount;
        return MyShop.ratePerPeriod(this.previousFrom, this.currentFrom, countDiff);
    }

    private static final String[] strings = decodeStrings();

    // Each chunk is XORed with the part's key and a mask picked by the character position.
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0 -> mask = 61;
            case 1 -> mask = 27;
            case 2 -> mask = 72;
            case 3 -> mask = 92;
            case 4 -> mask = 80;
            case 5 -> mask = 125;
            default -> mask = 4;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // The table is packed in two parts of length-prefixed chunks, each part with its own key.
    private static String[] decodeStrings() {
        String[] strs = new String[9];
        int strc = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\f';
        int pos = -1;
        // Each chunk's length comes from the character just before it; pos starts at -1 so the
        // first increment lands on the first chunk.
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            strs[strc++] = decode(chunk, 86);
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        length = "".length();
        chunkLength = '\n';
        pos = -1;
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            strs[strc++] = decode(chunk, 42);
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        return strs;
    }

}
