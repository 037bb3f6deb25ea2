/*
 * Exercises MyShop's static helpers: parsing server date-times, a per-hour rate, splitting stored
 * lists and unpacking compressed bytes.
 */
package shop.func;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

// The shared rules that pages, the collector and the reports rest on: server times, rates, stored lists, packed data.
class MyShopTest {

    @Test
    void serverTimesAreReadWithOrWithoutSecondsAndFractions() {
        LocalDateTime expected = LocalDateTime.of(2024, 3, 1, 12, 30, 0);
        assertEquals(expected, MyShop.parseDateTime("2024-03-01 12:30:00"));
        // Surrounding spaces are trimmed, either T or a space may separate date and time, and the
        // seconds and a six-digit fraction are both optional.
        assertEquals(expected, MyShop.parseDateTime(" 2024-03-01T12:30 "));
        assertEquals(expected, MyShop.parseDateTime("2024-03-01 12:30:00.000000"));
        assertEquals(expected.toLocalDate(), MyShop.toDate("2024-03-01 12:30"));
    }

    @Test
    void aRateIsPerHourAndZeroWithoutAPeriod() {
        LocalDateTime from = LocalDateTime.of(2024, 3, 1, 12, 0);
        // 100 over 30 minutes is 100 / 0.5 h = 200 per hour; an empty or reversed period, or a
        // null start, gives 0 instead of an error.
        assertEquals(200.0, MyShop.ratePerPeriod(from, from.plusMinutes(30), 100L));
        assertEquals(0.0, MyShop.ratePerPeriod(from, from, 100L));
        assertEquals(0.0, MyShop.ratePerPeriod(from.plusHours(1), from, 100L));
        assertEquals(0.0, MyShop.ratePerPeriod(null, from, 100L));
    }

    @Test
    void storedListsDropBlankItems() {
        // Commas, semicolons and line breaks all separate items; items are trimmed, empty ones are
        // dropped and null gives an empty list.
        assertEquals(List.of("a@x", "b@x", "c@x"), MyShop.splitList("a@x, b@x;;\nc@x\n"));
        assertEquals(List.of("NODE1", "NODE2"), MyShop.splitValues(" NODE1,  NODE2 "));
        // The trailing separator leaves no empty last item.
        assertEquals(List.of("1.5", "2"), MyShop.toList("1.5|2|", "|"));
        assertEquals(List.of(), MyShop.splitList(null));
    }

    @Test
    void packedDataIsUnpackedFromGzipOrZlib() throws IOException {
        byte[] text = "MSG0002I command issued".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(text);
        }
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            out.write(text);
        }
        assertArrayEquals(text, MyShop.unpack(gzip.toByteArray()));
        assertArrayEquals(text, MyShop.unpack(zlib.toByteArray()));
        // Bytes in neither format give an empty array, not the input back.
        assertArrayEquals(new byte[0], MyShop.unpack(text));
    }
}
