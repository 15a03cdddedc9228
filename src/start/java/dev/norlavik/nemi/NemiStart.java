/*
 * The start: Robolectric, as the phone, creates NemiApplication and launches the manifest's
 * launcher activity, with the Health Connect stand-in. With -Dnemi.csv=FILE (date,steps a line)
 * those records go into the stand-in first and READ_STEPS counts as allowed. It then prints the
 * texts of the visible views in order and writes the screen to target/nemi-screen.png.
 */
package dev.norlavik.nemi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.HealthConnectStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NemiStart {
    @Test
    public void start() throws Exception {
        var application = RuntimeEnvironment.getApplication();
        String csv = System.getProperty("nemi.csv", "");
        if (!csv.isEmpty()) {
            for (String line : Files.readAllLines(Path.of(csv))) {
                String[] fields = line.split(",");
                if (fields.length == 2) {
                    HealthConnectStandIn.records.add(new HealthConnectStandIn.Steps("android",
                            LocalDate.parse(fields[0].trim()).atTime(12, 0), Long.parseLong(fields[1].trim())));
                }
            }
            Shadows.shadowOf(application).grantPermissions("android.permission.health.READ_STEPS");
        }
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        var activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        View screen = activity.getWindow().getDecorView();
        var texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.print(texts);
        var bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (var out = new FileOutputStream("target/nemi-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/nemi-screen.png");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView text && text.getText().length() > 0) {
            texts.append(text.getText()).append('\n');
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
