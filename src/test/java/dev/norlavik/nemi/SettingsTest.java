/*
 * Checks the settings page: the step goal's bounds and its press-and-hold repeat, the theme
 * choice, opening and leaving the page, outside links, the privacy dialog reached from the
 * permission usage intent, and state across recreation. Results are read back from the "nemi"
 * shared preferences and from fields of the activity's presenter and screen model that the package
 * can see, as well as from the visible texts.
 */
package dev.norlavik.nemi;

import static dev.norlavik.nemi.NemiRun.*;
import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import dev.norlavik.nemi.ui.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.HealthConnectStandIn;
import unnamed.ThemePalette;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void resetStandIn() {
        HealthConnectStandIn.reset();
    }

    private static int goal() {
        // -1 shows that the goal key was never written.
        return app().getSharedPreferences("nemi", 0).getInt("goal", -1);
    }

    @Test
    public void goalStepsBy100AndIsKept() {
        var activity = launch().get();
        click(activity, "Settings");
        click(activity, "Increase goal by 100");
        // From the default of 10,000, one increase gives 10,100 and two decreases give 9,900. The
        // field shows the goal without grouping, as "9900".
        assertEquals(10_100, goal());
        click(activity, "Decrease goal by 100");
        click(activity, "Decrease goal by 100");
        assertEquals(9_900, goal());
        assertTrue(texts(activity).contains("9900"));
    }

    @Test
    public void goalStaysWithinBoundsAndRepeatsWhileHeld() {
        var activity = launch().get();
        click(activity, "Settings");
        var plus = find(activity, "Increase goal by 100");
        // A thousand increases from 10,000 would reach 110,000, but the goal stops at 100,000.
        // After 1,001 decreases it stops at 1.
        for (int i = 0; i < 1_000; i++) {
            plus.performClick();
        }
        assertEquals(100_000, goal());
        var minus = find(activity, "Decrease goal by 100");
        for (int i = 0; i < 1_001; i++) {
            minus.performClick();
        }
        assertEquals(1, goal());
        // From 1, a step gives 101, so steps add 100 rather than rounding to hundreds. The button
        // must stay pressed for the repeat to keep going. The long click steps once at once, then
        // again after 150, 135 and 120 ms of looper time, each gap shorter than the last.
        plus.setPressed(true);
        plus.performLongClick();
        assertEquals(101, goal());
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(201, goal());
        ShadowLooper.idleMainLooper(135, TimeUnit.MILLISECONDS);
        assertEquals(301, goal());
        ShadowLooper.idleMainLooper(120, TimeUnit.MILLISECONDS);
        assertEquals(401, goal());
        long now = SystemClock.uptimeMillis();
        // A cancelled touch stops the repeat, so two more seconds leave the goal at 401.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(401, goal());
    }

    @Test
    public void themeChoicesAreAppliedAndKept() {
        var activity = launch().get();
        click(activity, "Settings");
        click(activity, "Dark");
        assertSame(ThemePalette.DARK, activity.presenter.appliedTheme);
        assertEquals("dark", app().getSharedPreferences("nemi", 0).getString("theme", null));
        click(activity, "Light");
        assertSame(ThemePalette.LIGHT, activity.presenter.appliedTheme);
        // "system" follows the night qualifier. It is light here, and a later launch after
        // setQualifiers("+night") picks dark.
        click(activity, "System default");
        assertEquals("system", app().getSharedPreferences("nemi", 0).getString("theme", null));
        assertSame(ThemePalette.LIGHT, activity.presenter.appliedTheme);
        RuntimeEnvironment.setQualifiers("+night");
        assertSame(ThemePalette.DARK, launch().get().presenter.appliedTheme);
    }

    @Test
    public void settingsPageOpensAndGoesBack() {
        var activity = launch().get();
        assertTrue(texts(activity).contains("View status"));
        click(activity, "View status");
        // The status page asks for a back callback and the Back button drops it. The page opened
        // from Settings registers one, and invoking it closes the page and unregisters it.
        assertTrue(activity.presenter.backCallbackWanted);
        assertTrue(texts(activity).contains("Version 1.0"));
        click(activity, "Back");
        assertFalse(activity.presenter.backCallbackWanted);
        assertTrue(texts(activity).contains("Weekly rhythm"));
        click(activity, "Settings");
        assertTrue(activity.presenter.backCallbackRegistered);
        activity.presenter.backCallback.onBackInvoked();
        settle();
        assertFalse(activity.presenter.backCallbackRegistered);
        assertFalse(texts(activity).contains("Version 1.0"));
    }

    @Test
    public void linksOpenTheirPages() {
        var activity = launch().get();
        click(activity, "Settings");
        // Labels must match exactly, including the spacing and trailing arrow characters.
        click(activity, "Learn about Health Connect  ›");
        var opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://developer.android.com/health-and-fitness/health-connect/get-started"), opened.getData());
        click(activity, "Source code  ↗");
        assertEquals(Uri.parse("https://source.example/app/Nemi"), Shadows.shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void privacyDialogOpensFromThePermissionUsageIntent() {
        // The intent names a component by that string rather than by MainActivity. Building
        // MainActivity with it opens the privacy dialog on start, and newIntent does the same for
        // an activity that is already running.
        var usage = new Intent(Intent.ACTION_VIEW_PERMISSION_USAGE)
                .setComponent(new ComponentName(app(), "dev.norlavik.nemi.ViewHealthConnectPermissionUsageActivity"));
        var activity = Robolectric.buildActivity(MainActivity.class, usage).setup().get();
        settle();
        assertTrue(texts(activity.presenter.infoDialog.getWindow().getDecorView()).contains("Privacy"));
        find(activity.presenter.infoDialog.getWindow().getDecorView(), "Close").performClick();
        settle();
        // Closing clears the pending flag and drops the dialog reference.
        assertFalse(activity.presenter.privacyPolicyPending);
        assertNull(activity.presenter.infoDialog);
        var controller = launch();
        controller.newIntent(usage);
        settle();
        assertTrue(texts(controller.get().presenter.infoDialog.getWindow().getDecorView()).contains("Privacy"));
    }

    @Test
    public void stateSurvivesRecreationAndSavedState() {
        var controller = launch();
        click(controller.get(), "Settings");
        var model = controller.get().screenModel;
        controller.recreate();
        settle();
        // recreate carries the same screenModel instance across, and the settings page stays open.
        assertSame(model, controller.get().screenModel);
        assertTrue(texts(controller.get()).contains("Version 1.0"));
        var saved = new Bundle();
        controller.saveInstanceState(saved);
        // The "privacy" key is set by hand so that restoring from this bundle also reopens the
        // privacy dialog. The screen model is rebuilt while the page comes back from the bundle.
        saved.putBoolean("privacy", true);
        var restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        settle();
        assertNotSame(model, restored.screenModel);
        assertTrue(texts(restored).contains("Version 1.0"));
        assertNotNull(restored.presenter.infoDialog);
    }
}
