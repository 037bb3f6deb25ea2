/*
 * Checks FormatUtil's size, number, cell and count formats against fixed texts.
 */
package shop.func;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// The figures that tables and labels show: sizes scaled to their unit, numbers, compact counts.
class FormatUtilTest {

    @Test
    void sizesScaleToTheLargestFittingUnit() {
        // 1536 MB / 1024 gives 1.50 GB with two decimals. formatTotal shows one decimal, so 2048
        // TB becomes 2.0 PB. convertWithUnit groups the raw value with a space before the scaled
        // one.
        assertEquals("1.50 GB", FormatUtil.formatSize(1536, FormatUtil.MB));
        assertEquals("512.00 B", FormatUtil.formatSize("512", FormatUtil.B));
        assertEquals("2.0 PB", FormatUtil.formatTotal(2048, FormatUtil.TB));
        assertEquals("1 536 MB (1.5 GB)", FormatUtil.convertWithUnit(1536, FormatUtil.MB));
    }

    @Test
    void aMissingSizeCountsAsZeroButOtherTextIsShownAsItIs() {
        assertEquals("0.00 MB", FormatUtil.formatSize(null, FormatUtil.MB));
        assertEquals("0.00 MB", FormatUtil.formatSize(" ", FormatUtil.MB));
        // Only null or blank text counts as zero; text that is no number comes back unchanged.
        assertEquals("n/a", FormatUtil.formatSize("n/a", FormatUtil.MB));
    }

    @Test
    void numbersReadGroupedOrCommaTextAndCellsStayEmptyForZero() {
        // A space-grouped text with a decimal comma is read as 1536.5; formatCell leaves zero
        // empty but passes other values through.
        assertEquals("1 536.50", FormatUtil.format("1 536,5", FormatUtil.AMOUNT_FORMAT));
        assertEquals("1536.5", FormatUtil.format(1536.5, FormatUtil.DEFAULT_PATTERN));
        assertEquals("", FormatUtil.formatCell(0, FormatUtil.NUMBER_FORMAT));
        assertEquals("7", FormatUtil.formatCell("7", FormatUtil.NUMBER_FORMAT));
    }

    @Test
    void countsAreCompactedByThousands() {
        assertEquals("999", FormatUtil.format(999, FormatUtil.DEFAULT));
        // Counts step by 1000, not 1024, so 2 300 000 gives 2.3 M and 1500 gives 1.5 K.
        assertEquals("2.3 M", FormatUtil.format(2_300_000, FormatUtil.DEFAULT));
        assertEquals("1 500 (1.5 K)", FormatUtil.formatFull(1500, FormatUtil.DEFAULT));
    }
}
