/*
 * Checks the Health Connect path: the permission request, the sync into daily_steps, retry after
 * an error, the 30-day replacement window and the order of StatusSupplier's checks.
 * HealthConnectStandIn's static switches decide how the service, the sensor and the permission
 * dialog answer. Each test resets those switches first, because they outlive a single test.
 */
package dev.norlavik.nemi;

import static dev.norlavik.nemi.NemiRun.*;
import static org.junit.Assert.*;

import android.health.connect.HealthConnectException;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.HealthConnectStandIn;
import standin.HealthConnectStandIn.Steps;
import unnamed.AvailabilityState;
import unnamed.ObjectHolder;
import unnamed.StatusSupplier;

@RunWith(RobolectricTestRunner.class)
public class HealthConnectTest {
    private final LocalDate today = LocalDate.now();

    @Before
    public void resetStandIn() {
        HealthConnectStandIn.reset();
    }

    @Test
    public void allowAsksForReadStepsAndThenSyncs() {
        HealthConnectStandIn.records.add(new Steps("android", today.atTime(7, 30), 3_210));
        var activity = launch().get();
        // Without READ_STEPS granted, the dashboard shows this notice instead of syncing.
        assertTrue(texts(activity).contains("Steps from Health Connect are not up to date."));
        click(activity, "Settings");
        assertTrue(texts(activity).contains("Not connected"));
        click(activity, "Allow access to steps");
        var request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // Exactly one permission is requested, under request code 1. The dialog grants it by
        // default, and the settle inside click lets the sync that follows write its row.
        assertArrayEquals(new String[] {"android.permission.health.READ_STEPS"}, request.requestedPermissions);
        assertEquals(1, request.requestCode);
        assertTrue(texts(activity).contains("Connected"));
        assertEquals(List.of(today.toEpochDay() + ",3210,HEALTH_CONNECT"), rows());
    }

    @Test
    public void refusedPermissionStaysRequired() {
        // With refusal, the button stays offered and no row is written.
        HealthConnectStandIn.dialogGrants = false;
        var activity = launch().get();
        click(activity, "Settings");
        click(activity, "Allow access to steps");
        assertTrue(texts(activity).contains("Allow access to steps"));
        assertEquals(List.of(), rows());
    }

    @Test
    public void retryRunsTheSyncAgainAfterAnError() {
        Shadows.shadowOf(app()).grantPermissions("android.permission.health.READ_STEPS");
        // READ_STEPS is granted up front, so the sync runs at launch and fails with this error.
        // Clearing the failure before Retry makes the second attempt succeed.
        HealthConnectStandIn.failure = new HealthConnectException(HealthConnectException.ERROR_IO, "offline");
        HealthConnectStandIn.records.add(new Steps("android", today.atTime(6, 0), 500));
        var activity = launch().get();
        click(activity, "Settings");
        assertTrue(texts(activity).contains("Steps could not be read from Health Connect."));
        HealthConnectStandIn.failure = null;
        click(activity, "Retry");
        assertTrue(texts(activity).contains("Connected"));
        assertEquals(List.of(today.toEpochDay() + ",500,HEALTH_CONNECT"), rows());
    }

    /**
     * Trace: the HEALTH_CONNECT row 40 days back lies outside the window and is kept, while the
     * row 10 days back is inside it and is removed because the service has nothing for that day.
     * The record 30 days back is outside the window. The two records 29 days back sum to 30. The
     * other app's 99 is filtered out, and BACKUP rows are never touched.
     */
    @Test
    public void syncReplacesOnlyTheLast30DaysOfHealthConnectRows() {
        long day = today.toEpochDay();
        putSteps(day - 40, 40, "HEALTH_CONNECT");
        putSteps(day - 10, 10, "HEALTH_CONNECT");
        putSteps(day - 5, 5, "BACKUP");
        HealthConnectStandIn.records.add(new Steps("android", today.minusDays(30).atTime(12, 0), 30));
        HealthConnectStandIn.records.add(new Steps("android", today.minusDays(29).atTime(0, 0), 29));
        HealthConnectStandIn.records.add(new Steps("android", today.minusDays(29).atTime(23, 59), 1));
        HealthConnectStandIn.records.add(new Steps("com.other.app", today.atTime(12, 0), 99));
        Shadows.shadowOf(app()).grantPermissions("android.permission.health.READ_STEPS");
        launch();
        assertEquals(List.of((day - 40) + ",40,HEALTH_CONNECT", (day - 29) + ",30,HEALTH_CONNECT", (day - 5) + ",5,BACKUP"), rows());
    }

    @Test
    public void settingsPageShowsUnavailableWithoutTheService() {
        // Without the service, getService returns no binder for "healthconnect".
        HealthConnectStandIn.servicePresent = false;
        var activity = launch().get();
        click(activity, "Settings");
        assertTrue(texts(activity).contains("Health Connect is not available on this device."));
    }

    @Test
    public void statusChecksRunInOrder() {
        var context = new ObjectHolder();
        context.value = app();
        // A StatusSupplier built directly, with its context holder filled in by hand, so its
        // checks can be called without any activity.
        var status = new StatusSupplier((byte) 0);
        status.context = context;
        // With version 19 and no step counter, the version check wins, so it runs first. Each
        // later assertion satisfies one more check: version 20, then the sensor, then the
        // permission.
        HealthConnectStandIn.extensionVersion = 19;
        HealthConnectStandIn.stepCounterPresent = false;
        assertEquals(AvailabilityState.UpdateRequired, status.get());
        HealthConnectStandIn.extensionVersion = 20;
        assertEquals(AvailabilityState.NoStepCounter, status.get());
        HealthConnectStandIn.stepCounterPresent = true;
        assertEquals(AvailabilityState.PermissionRequired, status.get());
        Shadows.shadowOf(app()).grantPermissions("android.permission.health.READ_STEPS");
        assertEquals(AvailabilityState.Available, status.get());
    }
}
