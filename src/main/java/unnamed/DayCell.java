/*
 * Pairs a calendar date with its step entry, null when none.
 */
package unnamed;

import java.time.LocalDate;

public final record DayCell(LocalDate date, StepRecord entry) {
}
