/*
 * Checks the dashboard's headline numbers, the week chart's navigation and when the screen
 * reloads. Rows go straight into daily_steps through putSteps, or into HealthConnectStandIn as
 * records, on day numbers counted back from today's epoch day.
 */
package dev.norlavik.nemi;

import static dev.norlavik.nemi.NemiRun.*;
import static org.junit.Assert.*;

import android.content.Intent;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.HealthConnectStandIn;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Read once per test instance, so every day offset in a test is counted from the same today.
     */
    private final long today = LocalDate.now().toEpochDay();

    @Before
    public void resetStandIn() {
        HealthConnectStandIn.reset();
    }

    @Test
    public void startShowsTodayAgainstGoalLifetimeAndBestDay() {
        putSteps(today, 10_500, "HEALTH_CONNECT");
        putSteps(today - 400, 20_000, "BACKUP");
        var texts = texts(launch().get());
        // 10,500 + 20,000 gives the 30,500 lifetime total, and 20,000 is the best day. Today's
        // 10,500 is above the default goal of 10,000 (see SettingsTest), so "Goal reached" shows.
        assertTrue(texts.toString(), texts.containsAll(java.util.List.of("10,500", "Goal reached", "30,500", "20,000")));
    }

    @Test
    public void weekButtonsMoveTheChartAndItsTotals() {
        putSteps(today, 1_000, "HEALTH_CONNECT");
        putSteps(today - 7, 7_000, "HEALTH_CONNECT");
        var activity = launch().get();
        var next = find(activity, "Next week");
        // On the current week there is no later week to show, so Next is disabled until Previous
        // moves back.
        assertFalse(next.isEnabled());
        click(activity, "Previous week");
        var texts = texts(activity);
        // The previous week shows its total in full, "7,000", while the chart bar is labelled in
        // thousands, "7K".
        assertTrue(texts.toString(), texts.contains("7,000") && texts.contains("7K"));
        assertTrue(find(activity, "Next week").isEnabled());
        click(activity, "Next week");
        assertTrue(texts(activity).contains("1K"));
        assertFalse(find(activity, "Next week").isEnabled());
    }

    @Test
    public void refreshesOnResumeAndOnTimeChange() {
        Shadows.shadowOf(app()).grantPermissions("android.permission.health.READ_STEPS");
        var controller = launch();
        // The record is added after launch, so it only shows once resume triggers a new sync.
        HealthConnectStandIn.records.add(new HealthConnectStandIn.Steps("android", LocalDate.now().atTime(8, 0), 2_345));
        controller.pause().resume();
        settle();
        assertTrue(texts(controller.get()).contains("2,345"));
        HealthConnectStandIn.records.add(new HealthConnectStandIn.Steps("android", LocalDate.now().atTime(9, 0), 1_000));
        // A time change broadcast alone triggers another sync, and the two records sum to 2,345 +
        // 1,000 = 3,345.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        settle();
        assertTrue(texts(controller.get()).contains("3,345"));
    }
}
