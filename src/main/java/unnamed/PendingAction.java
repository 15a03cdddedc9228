/*
 * Runs one of five actions on the owning settings controller, chosen by kind: pick a text document
 * to import, create a dated CSV file to export, clear the result message and reset scroll state,
 * request step-read permission, or refresh the settings. owner must be set before run.
 */
package unnamed;

import android.content.Intent;

import java.time.LocalDate;

public final class PendingAction implements Runnable {
    public SettingsController owner;
    public final byte kind;

    public PendingAction(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("text/*");
                // Request code 2 tells this result apart from the export request, which uses 3.
                owner.activity.startActivityForResult(intent, 2);
            }
            case 1 -> {
                // LocalDate prints as ISO year-month-day, so the suggested title carries today's
                // date.
                String name = "Nemi_" + LocalDate.now() + ".csv";
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("text/csv");
                intent.putExtra(Intent.EXTRA_TITLE, name);
                owner.activity.startActivityForResult(intent, 3);
            }
            case 2 -> {
                owner.backCallbackWanted = false;
                owner.scrollRestorePending = false;
                ScreenState state = owner.state;
                // Visibility is kept but the text is dropped, and listeners are notified before
                // the screen re-renders.
                state.lastResult = new Banner(state.lastResult.visible, null);
                state.notifyState();
                owner.render();
                owner.backupScrollY = 0;
            }
            case 3 -> owner.activity.requestPermissions(new String[]{"android.permission.health.READ_STEPS"}, 1);
            // Any kind other than 0 to 3 lands here and passes true to refresh.
            default -> owner.settingsModel.refresh(true);
        }
    }
}
