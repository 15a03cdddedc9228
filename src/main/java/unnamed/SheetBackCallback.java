/*
 * On system back, clears the controller's flags, replaces the result banner with one that keeps
 * its visibility but has a null second component, notifies and re-renders, then zeroes the saved
 * scroll.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class SheetBackCallback implements OnBackInvokedCallback {
    public SettingsController host;

    @Override
    public void onBackInvoked() {
        var host = this.host;
        host.backCallbackWanted = false;
        host.scrollRestorePending = false;
        var state = host.state;
        state.lastResult = new Banner(state.lastResult.visible, null);
        state.notifyState();
        host.render();
        host.backupScrollY = 0;
    }
}
