/*
 * Screen sync states; only Ready hides the renderer's status panel.
 */
package unnamed;

@SuppressWarnings("WeakerAccess")
public enum SyncState {
    Loading,
    PermissionRequired,
    Unavailable,
    UpdateRequired,
    NoStepCounter,
    Syncing,
    Ready,
    Error
}
