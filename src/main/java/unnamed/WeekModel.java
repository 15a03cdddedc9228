/*
 * The day cells of one week, kept with the range that produced them.
 */
package unnamed;

import java.util.List;

public final record WeekModel(
        List<DayCell> days,
        WeekRange range
) {
}
