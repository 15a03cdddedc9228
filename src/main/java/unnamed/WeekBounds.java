/*
 * Computes week ranges, where an earlier firstDay moves the start back to the week containing
 * firstDay.
 */
package unnamed;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

public final record WeekBounds(LocalDate firstDay) {
    public WeekRange weekOf(LocalDate date, DayOfWeek firstDayOfWeek) {
        var start = startOfWeek(date, firstDayOfWeek);
        var end = start.plusDays(6);
        // With MONDAY weeks and date a Wednesday, start plus six is Sunday, so end becomes that
        // Wednesday.
        if (end.isAfter(date)) {
            end = date;
        }
        // before compares start with date's own week start.
        return new WeekRange(start, end, start.isBefore(new WeekBounds(null).startOfWeek(date, firstDayOfWeek)));
    }

    public LocalDate startOfWeek(LocalDate date, DayOfWeek firstDayOfWeek) {
        var minDate = firstDay == null || firstDay.isAfter(date) ? date : firstDay;
        return minDate.with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
    }
}
