/*
 * Wraps an SWT DateTime in one of two modes fixed at construction: a drop-down date or a time
 * field. Reads convert the widget back to java.time values, filling the part the mode lacks with
 * today's date or with midnight. The start and end getters give the bounds of the chosen day in
 * date mode and the plain moment in time mode; the other getStart and getEnd names are aliases.
 * combine joins a date picker and a time picker into one moment.
 */
package shop;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

// A date or a time drop-down, optionally captioned.
public class DatePicker extends FieldBase {
    private final DateTime widget;
    private final boolean timeOnly;

    public DatePicker(Composite parent, String caption, LocalDate date) {
        if (caption != null)
            createLabel(parent, caption);
        timeOnly = false;
        widget = new DateTime(parent, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
        // SWT months run 0–11 while LocalDate's run 1–12, hence the -1 here and the +1 when
        // reading back.
        widget.setDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    public DatePicker(Composite parent, LocalDate date) {
        this(parent, null, date);
    }

    public DatePicker(Composite parent, String caption, LocalTime time) {
        createLabel(parent, caption);
        timeOnly = true;
        widget = new DateTime(parent, SWT.TIME | SWT.BORDER);
        widget.setTime(time.getHour(), time.getMinute(), time.getSecond());
    }

    public static LocalDateTime combine(DatePicker date, DatePicker time) {
        // The date comes from the first picker and the time from the second. Passing a time picker
        // as the date gives today's date, and a date picker as the time gives midnight.
        return LocalDateTime.of(date.getLocalDate(), time.getLocalTime());
    }

    public static LocalDateTime rangeStart(LocalDateTime moment) {
        return moment.toLocalDate().atStartOfDay();
    }

    public static LocalDateTime rangeEnd(LocalDateTime moment) {
        // LocalTime.MAX is 23:59:59.999999999; dropping the nanoseconds makes the end 23:59:59,
        // the last whole second of the day.
        return moment.toLocalDate().atTime(LocalTime.MAX.withNano(0));
    }

    public LocalDate getLocalDate() {
        // A time-only picker has no date part, so it reports the current date at the moment of the
        // call.
        return timeOnly ? LocalDate.now() : LocalDate.of(widget.getYear(), widget.getMonth() + 1, widget.getDay());
    }

    public LocalTime getLocalTime() {
        // A date-only picker reports midnight, so getDate on it gives the start of the chosen day.
        return timeOnly ? LocalTime.of(widget.getHours(), widget.getMinutes(), widget.getSeconds()) : LocalTime.MIDNIGHT;
    }

    public LocalDateTime getDate() {
        return LocalDateTime.of(getLocalDate(), getLocalTime());
    }

    public LocalDateTime getStartDateTime() {
        // In time mode start and end are the same moment, today at the chosen time. In date mode
        // they bracket the chosen day, from 00:00:00 to 23:59:59.
        return timeOnly ? getDate() : rangeStart(getDate());
    }

    public LocalDateTime getEndDateTime() {
        return timeOnly ? getDate() : rangeEnd(getDate());
    }

    public LocalDateTime getStartDate() {
        return getStartDateTime();
    }

    public LocalDateTime getEndDate() {
        return getEndDateTime();
    }

    public LocalDateTime getStartOfDay() {
        return getStartDateTime();
    }

    public LocalDateTime getEndOfDay() {
        return getEndDateTime();
    }

    public LocalDateTime getDayStart() {
        return getStartDateTime();
    }

    public LocalDateTime getDayEnd() {
        return getEndDateTime();
    }

    public LocalDateTime getStartTime() {
        return getStartDateTime();
    }

    public LocalDateTime getEndTime() {
        return getEndDateTime();
    }

    public LocalDateTime getStartValue() {
        return getStartDateTime();
    }

    public LocalDateTime getEndValue() {
        return getEndDateTime();
    }

    public LocalDateTime getFormatter() {
        return getDate();
    }

    @Override
    public DateTime getControl() {
        return widget;
    }

    @Override
    public String getText() {
        // ISO text of the part the mode holds: a date in yyyy-MM-dd form, or a time such as
        // "14:30:15", where LocalTime.toString drops zero seconds, giving "14:30".
        return timeOnly ? getLocalTime().toString() : getLocalDate().toString();
    }
}
