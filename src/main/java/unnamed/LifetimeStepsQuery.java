/*
 * Builds one SQL statement that returns the lifetime step total and the best day for rows between
 * :firstDay and :lastDay.
 */
package unnamed;

/**
 * For each day a HEALTH_CONNECT row is used if one exists, and otherwise every row for that day is
 * used. Summing the low 32 bits separately keeps that sum from overflowing. For example, two rows
 * of 4294967295 give low 8589934590, a carry of 1 and a total of 8589934590. With no rows, LEFT
 * JOIN still returns one row with total 0 and null best columns. Ties on best go to the earliest
 * day.
 */
public abstract class LifetimeStepsQuery {

    /** Lifetime step total (summed in two 32-bit halves) and the best day, preferring Health Connect rows. */
    public static final String LIFETIME_STEPS_QUERY = """
        WITH resolved AS (%s),
             best AS (SELECT * FROM resolved ORDER BY steps DESC, day LIMIT 1)
        SELECT ((totals.high + (totals.low >> 32)) << 32) | (totals.low & 4294967295) AS lifetimeSteps,
               best.day AS best_day, best.steps AS best_steps, best.fromBackup AS best_fromBackup
        FROM (
            SELECT COALESCE(SUM(steps >> 32), 0) AS high, COALESCE(SUM(steps & 4294967295), 0) AS low
            FROM resolved
        ) AS totals
        LEFT JOIN best ON 1 = 1
        """.formatted(new Object[]{"""
        SELECT entry.day, entry.steps, entry.source = 'BACKUP' AS fromBackup
        FROM daily_steps AS entry
        WHERE entry.day BETWEEN :firstDay AND :lastDay
        AND (entry.source = 'HEALTH_CONNECT' OR NOT EXISTS (
            SELECT 1 FROM daily_steps AS preferred
            WHERE preferred.day = entry.day AND preferred.source = 'HEALTH_CONNECT'
        ))
        """});
}
