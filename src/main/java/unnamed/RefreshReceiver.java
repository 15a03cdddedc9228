/*
 * Receives any broadcast and passes false to the settings model's refresh, whereas PendingAction's
 * fallback branch passes true.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class RefreshReceiver extends BroadcastReceiver {
    public final SettingsController owner;

    public RefreshReceiver(SettingsController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.settingsModel.refresh(false);
    }
}
