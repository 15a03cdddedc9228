/*
 * Plain JUnit checks, without Robolectric, of the week arithmetic, the seven-day week model and
 * StepsMapper's modes, all anchored on a fixed Wednesday.
 */
package dev.norlavik.nemi;

import static org.junit.Assert.*;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import unnamed.ChartPoint;
import unnamed.StepRecord;
import unnamed.StepsMapper;
import unnamed.WeekBounds;
import unnamed.WeekRange;

public class RulesTest {
    private static final LocalDate WEDNESDAY = LocalDate.of(2026, 12, 23);

    @Test
    public void weekBoundsEndAtTodayAndMarkEarlierWeeks() {
        // With no selection, the week starts on Monday, ends at today and is marked false. A
        // selected earlier day gives its full Monday-to-Sunday week, marked true. A selection
        // after today falls back to the current week.
        var current = new WeekBounds(null).weekOf(WEDNESDAY, DayOfWeek.MONDAY);
        assertEquals(new WeekRange(LocalDate.of(2026, 12, 21), WEDNESDAY, false), current);
        var earlier = new WeekBounds(LocalDate.of(2026, 12, 10)).weekOf(WEDNESDAY, DayOfWeek.MONDAY);
        assertEquals(new WeekRange(LocalDate.of(2026, 12, 7), LocalDate.of(2026, 12, 13), true), earlier);
        assertEquals(current, new WeekBounds(WEDNESDAY.plusDays(3)).weekOf(WEDNESDAY, DayOfWeek.MONDAY));
        assertEquals(LocalDate.of(2026, 12, 20), new WeekBounds(null).startOfWeek(WEDNESDAY, DayOfWeek.SUNDAY));
    }

    @Test
    public void weekModelLeavesDaysAfterTheEndEmptyAndKeepsTheLaterEntry() {
        long monday = LocalDate.of(2026, 12, 21).toEpochDay();
        // Two entries fall on Monday and the later one wins. Friday lies after the Wednesday end,
        // so it stays empty, though the seven days still run to Sunday.
        var days = new WeekBounds(null).weekOf(WEDNESDAY, DayOfWeek.MONDAY).buildWeek(List.of(
                new StepRecord(monday, 1, false), new StepRecord(monday, 2, true), new StepRecord(monday + 4, 9, false))).days();
        assertEquals(7, days.size());
        assertEquals(new StepRecord(monday, 2, true), days.get(0).entry);
        assertNull(days.get(1).entry);
        assertNull(days.get(4).entry);
        assertEquals(LocalDate.of(2026, 12, 27), days.get(6).date);
    }

    @Test
    public void stepsMapperModes() {
        // Each byte picks one mapping: 1 maps a throwable to null, 2 maps a date-and-count entry
        // to a ChartPoint, and 3 maps a StepRecord to a ChartPoint without its flag.
        assertNull(new StepsMapper((byte) 1).apply(new RuntimeException()));
        assertEquals(new ChartPoint(WEDNESDAY.toEpochDay(), 5L), new StepsMapper((byte) 2).apply(Map.entry(WEDNESDAY, 5L)));
        assertEquals(new ChartPoint(7, 8), new StepsMapper((byte) 3).apply(new StepRecord(7, 8, true)));
    }
}
