/*
 * Holds the backup screen's services and results and derives one UiState from them. Each change to
 * a result field must be followed by notifyState, which rebuilds the state and publishes it
 * through stateHolder.
 */
package unnamed;

import dev.norlavik.nemi.NemiApplication;

public final class ScreenState {
    public NemiApplication application;
    public ObservableValue stateHolder;
    public Banner lastResult;
    public String selectedFileName;
    public StepsScreen scanSettings;
    public StepsScreen backupSettings;
    public CancellableTasks tasks;
    public SyncStateMachine syncController;
    public TaskRunnable goalSubscription;
    public TaskRunnable themeSubscription;
    public TaskRunnable syncSubscription;
    public boolean destroyed;
    public final void notifyState() {
        var screenState = this;
        var stateObservable = (ObservableValue) screenState.stateHolder;
        var uiState = (screenState.buildState());
        // Listeners run only when the new UiState is not equal to the current one.
        stateObservable.setValue(uiState);
    }

    /**
     * Gathers the goal and theme mode from observables held by backupSettings, the last result as
     * the banner, the selected file name as the version text, and the sync controller's current
     * state. The fence orders these field writes before the returned object is published.
     */
    public final UiState buildState() {
        var screenState = this;
        var result = this.lastResult;
        var uiState = new UiState();
        var backupSnapshot = (ObservableValue) screenState.backupSettings.scroll;
        var scanSnapshot = (ObservableValue) screenState.backupSettings.container;
        var sleepSnapshot = (String) screenState.selectedFileName;
        var logOrSth = (ObservableValue) screenState.syncController.observable;
        uiState.goal = ((int) backupSnapshot.value);
        uiState.source = ((ThemeMode) scanSnapshot.value);
        uiState.banner = ((Banner) result);
        uiState.version = ((String) sleepSnapshot);
        uiState.status = ((SyncState) logOrSth.value);
        java.lang.invoke.VarHandle.storeStoreFence();
        return uiState;
    }
}
