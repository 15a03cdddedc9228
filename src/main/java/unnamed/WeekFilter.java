/*
 * Keeps day cells dated on or before the week's range end, dropping later days.
 */
package unnamed;

import java.util.function.Predicate;

public final class WeekFilter implements Predicate<DayCell> {
    public WeekModel week;

    @Override
    public boolean test(DayCell cell) {
        var range = week.range();
        var date = cell.date;
        return !date.isAfter(range.end());
    }
}
