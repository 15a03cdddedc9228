/*
 * Checks CSV import and export from the settings page, and the import parser on its own. Each test
 * clears HealthConnectStandIn, drives the activity through NemiRun's launch, click and settle, and
 * then acts as the document picker. It registers a content URI with Robolectric's shadow content
 * resolver and hands that URI to onActivityResult under the request code the picker was started
 * with.
 */
package dev.norlavik.nemi;

import static dev.norlavik.nemi.NemiRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.HealthConnectStandIn;
import unnamed.StepRecord;
import unnamed.UiFactory;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Before
    public void resetStandIn() {
        HealthConnectStandIn.reset();
    }

    @Test
    public void importLandsInDailyStepsWithItsResultDialog() {
        var activity = launch().get();
        click(activity, "Settings");
        click(activity, "Import, Read steps from a CSV file");
        // The picker only counts as answered when onActivityResult is called with this same
        // request code, 2 for import.
        var picked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picked.intent.getAction());
        assertEquals(2, picked.requestCode);
        var uri = Uri.parse("content://picked/steps.csv");
        // Of the three lines, "bad" has a single field and is rejected, which gives the 2 imported
        // and 1 skipped in the dialog. Days are epoch-day numbers, not dates.
        Shadows.shadowOf(app().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("20000,1500\nbad\n20001,2500\n".getBytes(StandardCharsets.UTF_8)));
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(uri));
        // Import runs on the app's executors, so the rows and the dialog appear only after settle.
        settle();
        // Imported rows are tagged BACKUP, whatever their days.
        assertEquals(List.of("20000,1500,BACKUP", "20001,2500,BACKUP"), rows());
        assertTrue(texts(activity).toString(), texts(activity).contains("2 entries imported, 1 lines skipped."));
        click(activity, "Dismiss");
        assertFalse(texts(activity).contains("2 entries imported, 1 lines skipped."));
    }

    @Test
    public void exportWritesDailyStepsToThePickedDocument() {
        // The rows are inserted out of day order and from two sources. The export below comes out
        // sorted by day, as plain day,steps lines without the source.
        putSteps(20001, 2500, "BACKUP");
        putSteps(20000, 1500, "HEALTH_CONNECT");
        var activity = launch().get();
        click(activity, "Settings");
        click(activity, "Export, Save your steps as a CSV file");
        var picked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picked.intent.getAction());
        // The suggested file name carries today's date in ISO form, so the expectation is rebuilt
        // from LocalDate.now().
        assertEquals("Nemi_" + LocalDate.now() + ".csv", picked.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(3, picked.requestCode);
        var uri = Uri.parse("content://picked/out.csv");
        var out = new ByteArrayOutputStream();
        Shadows.shadowOf(app().getContentResolver()).registerOutputStream(uri, out);
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        assertEquals("20000,1500\n20001,2500\n", out.toString(StandardCharsets.UTF_8));
        assertTrue(texts(activity).contains("Steps exported."));
    }

    @Test
    public void parserSkipsBadLinesAndKeepsTheLaterDuplicate() {
        // Trace: the blank line is ignored, and " 3 , 30 " is trimmed and accepted. "5,10,x"
        // (three fields), "0,100" (day 0), "3,-1" (negative steps) and "four,4" are rejected. A
        // lone \r separates "2,20" from "3,33", and 3,33 replaces 3,30. MAX_EPOCH_DAY with 0 steps
        // is still accepted. The entries come out sorted by day.
        var parsed = UiFactory.parseEntries("\n 3 , 30 \r\n5,10,x\n0,100\n3,-1\nfour,4\n2,20\r3,33\n" + StepRecord.MAX_EPOCH_DAY + ",0\n");
        assertEquals(List.of(new StepRecord(2, 20, true), new StepRecord(3, 33, true),
                new StepRecord(StepRecord.MAX_EPOCH_DAY, 0, true)), parsed.entries());
        assertEquals(4, parsed.count());
    }
}
