/*
 * Helpers shared by the Robolectric tests: they launch MainActivity, wait for background work,
 * seed and read the daily_steps table directly, and find views by their visible text or content
 * description. Both launch and click end in settle, so a test reads the screen only after the work
 * a tap or a start queued has been run through four rounds.
 */
package dev.norlavik.nemi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.norlavik.nemi.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ChartPoint;
import unnamed.StepsDbHelper;
import unnamed.StepsScreen;

/** Test helper: runs Nemi as the phone would and reads its screen. */
final class NemiRun {
    private NemiRun() {
    }

    static NemiApplication app() {
        // The cast holds because the app built for these tests runs NemiApplication as its
        // application class.
        return (NemiApplication) RuntimeEnvironment.getApplication();
    }

    static ActivityController<MainActivity> launch() {
        // setup takes the activity through create, start, resume and visible before the first
        // settle.
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Lets both executors and the main looper finish what was queued. */
    static void settle() {
        try {
            // Each round waits for an empty task on each executor, then runs the main looper. Four
            // rounds let work hand off between threads up to four times. A longer chain would
            // still be pending when settle returns.
            for (int i = 0; i < 4; i++) {
                app().ioExecutor.submit(() -> { }).get();
                app().dbExecutor.submit(() -> { }).get();
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            // A failed or interrupted wait becomes an AssertionError, so it fails the test rather
            // than being ignored.
            throw new AssertionError(e);
        }
    }

    static void putSteps(long day, long steps, String source) {
        // Writes through the app's own helper and insertSteps, so no sync or import logic runs.
        // The source string is stored exactly as given.
        var db = ((StepsDbHelper) app().database.dbHelper).getWritableDatabase();
        StepsScreen.insertSteps(db, List.of(new ChartPoint(day, steps)), source);
    }

    /** daily_steps as "day,steps,source" rows in day and source order. */
    static List<String> rows() {
        var rows = new ArrayList<String>();
        var db = ((StepsDbHelper) app().database.dbHelper).getReadableDatabase();
        // Ordering by day and then source keeps equal days stable in assertions: BACKUP sorts
        // before HEALTH_CONNECT.
        try (var cursor = db.rawQuery("SELECT day, steps, source FROM daily_steps ORDER BY day, source", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getLong(0) + "," + cursor.getLong(1) + "," + cursor.getString(2));
            }
        }
        return rows;
    }

    static List<String> texts(View view) {
        var texts = new ArrayList<String>();
        collect(view, texts, null);
        return texts;
    }

    static List<String> texts(MainActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible view whose text or content description is label. */
    static View find(View root, String label) {
        var found = new ArrayList<View>();
        // A view matches when its text or its content description equals the label exactly, case
        // included. The first match in depth-first order is returned.
        collect(root, new ArrayList<>(), v -> label.contentEquals(v instanceof TextView t ? t.getText() : "")
                || label.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()), found);
        if (found.isEmpty()) {
            throw new AssertionError("No view " + label + " in " + texts(root));
        }
        return found.get(0);
    }

    static View find(MainActivity activity, String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    static void click(MainActivity activity, String label) {
        find(activity, label).performClick();
        settle();
    }

    private static void collect(View view, List<String> texts, java.util.function.Predicate<View> match) {
        // Called with a null match, nothing is added to found, and only texts are gathered.
        collect(view, texts, match, new ArrayList<>());
    }

    private static void collect(View view, List<String> texts, java.util.function.Predicate<View> match, List<View> found) {
        // A view that isn't VISIBLE cuts off its whole subtree, so hidden pages neither match nor
        // contribute texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match != null && match.test(view)) {
            found.add(view);
        }
        if (view instanceof TextView text && text.getText().length() > 0) {
            texts.add(text.getText().toString());
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, match, found);
            }
        }
    }
}
