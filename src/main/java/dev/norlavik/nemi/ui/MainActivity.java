/*
 * Hosts the app's screen. On first creation it builds a SyncStateHolder and a ScreenState from the
 * application's shared objects, subscribes both to the goal, theme, sync and database observables,
 * and keeps them in a StatePair. That StatePair is handed to the next instance through
 * onRetainNonConfigurationInstance, while each activity instance builds its own SettingsController
 * around it. UI listeners and a date/time receiver are attached in onStart and removed in onStop.
 * Model subscriptions are released in onDestroy only when the activity is not being recreated for
 * a configuration change. Picker results for request codes 2 and 3 start the import and export
 * pipelines.
 */
package dev.norlavik.nemi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import dev.norlavik.nemi.NemiApplication;

import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.Collections;
import java.util.Locale;

import unnamed.CancellableTasks;
import unnamed.ObjectHolder;
import unnamed.CsvExporter;
import unnamed.ErrorMessageConsumer;
import unnamed.ImportResultFormatter;
import unnamed.ImportTask;
import unnamed.UpdateNotifier;
import unnamed.ObservableValue;
import unnamed.ReadStepsTask;
import unnamed.RefreshReceiver;
import unnamed.RecordConsumer;
import unnamed.StatePair;
import unnamed.ScreenState;
import unnamed.ResultConsumer;
import unnamed.SettingsController;
import unnamed.UiState;
import unnamed.SheetBackCallback;
import unnamed.SettingsConsumer;
import unnamed.SettingsState;
import unnamed.SyncStateHolder;
import unnamed.TodaySupplier;
import unnamed.Banner;
import unnamed.WeekNavigationTask;
import unnamed.WeekBounds;

public final class MainActivity extends Activity {
  public SettingsController presenter;
  public StatePair screenModel;

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    var presenter = this.presenter;
    // A cancelled picker can return null data; result is then null and the check below ignores the
    // callback.
    var result = data == null ? null : data.getData();
    var publisher = presenter.state;
    // Only a successful result that carries a URI goes on; request codes other than 2 and 3 fall
    // through the switch with no effect.
    if (resultCode == RESULT_OK && result != null) {
      switch (requestCode) {
        case 2 -> {
          // A result arriving after teardown or while another transfer is running is dropped.
          // lastResult is set to an in-progress status before the task is queued, so a second
          // result that arrives meanwhile fails this check.
          if (!publisher.destroyed && !publisher.lastResult.visible) {
            publisher.lastResult = new Banner(true, null);
            publisher.notifyState();
            var tasks = publisher.tasks;
            var importTask = new ImportTask();
            importTask.owner = publisher;
            importTask.source = result;
            var formatter = new ImportResultFormatter();
            formatter.state = publisher;
            var errorConsumer = new ErrorMessageConsumer();
            errorConsumer.state = publisher;
            // importTask is passed with dbExecutor and formatter with ioExecutor, the reverse of
            // the export pairing below. errorConsumer then runs on the main thread once the chain
            // completes, whether it completes normally or exceptionally.
            tasks.runAsync(
                tasks.dbExecutor,
                importTask,
                tasks.ioExecutor,
                formatter
            ).whenCompleteAsync(errorConsumer, publisher.application.getMainExecutor());
          }
        }
        case 3 -> {
          // Request code 3 exports to the chosen URI with CsvExporter, behind the same
          // single-transfer guard as the import.
          if (!publisher.destroyed && !publisher.lastResult.visible) {
            publisher.lastResult = new Banner(true, null);
            publisher.notifyState();
            var tasks = publisher.tasks;
            var readTask = new ReadStepsTask();
            readTask.owner = publisher;
            var exporter = new CsvExporter();
            exporter.owner = publisher;
            exporter.destination = result;
            var errorConsumer = new ErrorMessageConsumer();
            errorConsumer.state = publisher;
            tasks.runAsync(
                tasks.ioExecutor,
                readTask,
                tasks.dbExecutor,
                exporter
            ).whenCompleteAsync(errorConsumer, publisher.application.getMainExecutor());
          }
        }
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    // Content is laid out behind the system bars and into any display cutout.
    window.setDecorFitsSystemWindows(false);
    WindowManager.LayoutParams windowAttributes = window.getAttributes();
    windowAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    window.setAttributes(windowAttributes);
    // From API 35 the platform enforces edge-to-edge and ignores bar colours, so only older
    // versions set them transparent.
    if (Build.VERSION.SDK_INT < 35) {
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
    }
    // Turning contrast enforcement off keeps the platform from drawing a scrim behind the
    // transparent bars.
    window.setStatusBarContrastEnforced(false);
    window.setNavigationBarContrastEnforced(false);
    var instance = (NemiApplication) getApplication();
    var lastNonConfigurationInstance = getLastNonConfigurationInstance();
    StatePair screenModel;
    // After a configuration change the retained model is reused, so its subscriptions and any
    // running transfer carry over instead of being rebuilt.
    if (lastNonConfigurationInstance instanceof StatePair existing) {
      screenModel = existing;
    } else {
      var preferences = instance.preferences;
      var ioExecutor = instance.ioExecutor;
      var database = instance.database;
      var syncStateMachine = instance.container;
      var mainExecutor = instance.getMainExecutor();
      var databaseSupplier = new ObjectHolder();
      databaseSupplier.value = database;
      var todaySupplier = new TodaySupplier();
      var settingsModel = new SyncStateHolder();
      // This week start comes from the default locale; further down it is checked again against
      // the resources locale.
      settingsModel.weekStart = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
      settingsModel.week = new WeekBounds(null);
      settingsModel.clock = todaySupplier;
      var today = LocalDate.now();
      settingsModel.anchorDate = today;
      settingsModel.today = today;
      // The initial week is the one containing today, and it starts with no step entries.
      settingsModel.weekModel = settingsModel.week.weekOf(today, settingsModel.weekStart).buildWeek(Collections.EMPTY_LIST);
      settingsModel.preferences = preferences;
      settingsModel.repository = databaseSupplier;
      settingsModel.syncCoordinator = syncStateMachine;
      settingsModel.backgroundExecutor = ioExecutor;
      settingsModel.mainExecutor = mainExecutor;
      // The initial UI state is computed only after every field above is assigned, and it seeds
      // the observable that onStart subscribes to.
      SettingsState uiState = settingsModel.buildUiState();
      settingsModel.uiState = new ObservableValue(uiState);
      var goalValue = (ObservableValue) preferences.scroll;
      var goalListener = new UpdateNotifier((byte) 0);
      goalListener.viewModel = settingsModel;
      // Each addListener result is kept and run in onDestroy when the activity finishes.
      settingsModel.goalSubscription = goalValue.addListener(goalListener);
      var syncListener = new UpdateNotifier((byte) 1);
      syncListener.viewModel = settingsModel;
      settingsModel.syncSubscription = syncStateMachine.observable.addListener(syncListener);
      var databaseListener = new WeekNavigationTask((byte) 0);
      databaseListener.stateHolder = settingsModel;
      var databaseValue = (ObservableValue) database.scroll;
      // Database changes reach the model through a RecordConsumer (kind 2) that wraps a
      // WeekNavigationTask (mode 0).
      var databaseConsumer = new RecordConsumer((byte) 2);
      databaseConsumer.payload = databaseListener;
      settingsModel.databaseSubscription = databaseValue.addListener(databaseConsumer);
      var statePreferences = instance.preferences;
      var stateDatabase = instance.database;
      var stateMachine = instance.container;
      var dbExecutor = instance.dbExecutor;
      var state = new ScreenState();
      // lastResult starts as not in progress, so the first import or export passes the guard in
      // onActivityResult.
      state.lastResult = new Banner(false, null);
      state.application = instance;
      state.preferences = statePreferences;
      state.database = stateDatabase;
      state.syncController = stateMachine;
      var tasks = new CancellableTasks();
      tasks.ioExecutor = ioExecutor;
      tasks.dbExecutor = dbExecutor;
      state.tasks = tasks;
      String versionName;
      try {
        String packageVersion = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        // A null versionName is stored as an empty string. A missing entry for the app's own
        // package is rethrown as an unchecked exception.
        versionName = packageVersion == null ? "" : packageVersion;
      } catch (PackageManager.NameNotFoundException e) {
        throw new IllegalStateException(e);
      }
      state.versionName = versionName;
      UiState settingsUiState = state.buildState();
      state.stateHolder = new ObservableValue(settingsUiState);
      var stateGoalValue = (ObservableValue) statePreferences.scroll;
      var stateGoalListener = new SettingsConsumer((byte) 1);
      stateGoalListener.host = state;
      state.goalSubscription = stateGoalValue.addListener(stateGoalListener);
      var themeValue = (ObservableValue) statePreferences.container;
      var themeListener = new SettingsConsumer((byte) 2);
      themeListener.host = state;
      state.themeSubscription = themeValue.addListener(themeListener);
      var stateSyncListener = new SettingsConsumer((byte) 3);
      stateSyncListener.host = state;
      state.syncSubscription = stateMachine.observable.addListener(stateSyncListener);
      screenModel = new StatePair(settingsModel, state);
    }
    this.screenModel = screenModel;
    var settingsModel = screenModel.primary();
    var state = screenModel.secondary();
    // A new controller is built for every activity instance, because it holds this activity; its
    // back callback and refresh receiver are bound to it.
    var presenter = new SettingsController();
    var backCallback = new SheetBackCallback();
    backCallback.host = presenter;
    presenter.backCallback = backCallback;
    presenter.refreshReceiver = new RefreshReceiver(presenter);
    presenter.activity = this;
    presenter.settingsModel = settingsModel;
    presenter.state = state;
    // Restores the flags and scroll offsets written in onSaveInstanceState. On a fresh launch only
    // privacyPolicyPending is set, and it comes from the launching intent.
    if (savedInstanceState != null) {
      presenter.backCallbackWanted = savedInstanceState.getBoolean("settings");
      presenter.privacyPolicyPending = savedInstanceState.getBoolean("privacy");
      presenter.scrollRestorePending = savedInstanceState.getBoolean("revealHealthConnect");
      presenter.settingsScrollY = savedInstanceState.getInt("homeScroll");
      presenter.backupScrollY = savedInstanceState.getInt("settingsScroll");
    } else {
      presenter.privacyPolicyPending = presenter.isPermissionUsageIntent(getIntent());
    }
    // The resources locale can differ from the one captured when the model was built, for example
    // after a language change with a retained model. If the model has SUNDAY and the new locale
    // starts weeks on MONDAY, weekStart is updated and the summary is republished. If the day is
    // the same, nothing is republished.
    var weekFields = WeekFields.of(getResources().getConfiguration().getLocales().get(0));
    var firstDayOfWeek = weekFields.getFirstDayOfWeek();
    if (settingsModel.weekStart != firstDayOfWeek) {
      settingsModel.weekStart = firstDayOfWeek;
      settingsModel.publishSummary(false);
    }
    // Rendering happens before the controller is stored in the field.
    presenter.render();
    this.presenter = presenter;
  }

  @Override
  public final void onDestroy() {
    var presenter = this.presenter;
    if (presenter.backCallbackRegistered) {
      presenter.activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(presenter.backCallback);
      presenter.backCallbackRegistered = false;
    }
    // Clearing the dismiss listener first keeps dismiss() from calling back into a controller
    // whose activity is going away.
    if (presenter.infoDialog != null) {
      presenter.infoDialog.setOnDismissListener(null);
      presenter.infoDialog.dismiss();
      presenter.infoDialog = null;
    }
    // During a configuration change the model is handed to the next instance, so its counters,
    // coordinator state and subscriptions are left untouched.
    if (!isChangingConfigurations()) {
      var settings = this.screenModel.primary();
      // The three counters and the coordinator generation are advanced and the coordinator is
      // marked not running before the subscriptions are released.
      settings.loadId++;
      settings.summaryId++;
      settings.stateId++;
      var coordinator = settings.syncCoordinator;
      coordinator.generation++;
      coordinator.running = false;
      settings.goalSubscription.run();
      settings.syncSubscription.run();
      settings.databaseSubscription.run();
      var state = this.screenModel.secondary();
      // destroyed is the flag onActivityResult checks, so a late picker result starts no transfer
      // on a torn-down model.
      state.tasks.cancelled = true;
      state.destroyed = true;
      state.goalSubscription.run();
      state.themeSubscription.run();
      state.syncSubscription.run();
    }
    super.onDestroy();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    var presenter = this.presenter;
    // A new intent replaces any restored privacy flag with one derived from that intent, then
    // redraws.
    presenter.privacyPolicyPending = presenter.isPermissionUsageIntent(intent);
    presenter.render();
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    var controller = this.presenter;
    // The result of permission request 1 forces a refresh with true; onResume refreshes with
    // false.
    if (requestCode == 1) {
      controller.settingsModel.refresh(true);
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    var model = presenter.settingsModel;
    // Every return to the foreground refreshes the model, picking up changes made while the
    // activity was paused.
    model.refresh(false);
  }

  @Override
  public final Object onRetainNonConfigurationInstance() {
    // This returned object is what onCreate finds via getLastNonConfigurationInstance in the next
    // instance.
    return screenModel;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    var presenter = this.presenter;
    // Scroll offsets are captured from the current views before they are written to the bundle.
    presenter.saveScrollPositions();
    outState.putBoolean("settings", presenter.backCallbackWanted);
    outState.putBoolean("privacy", presenter.privacyPolicyPending);
    outState.putBoolean("revealHealthConnect", presenter.scrollRestorePending);
    outState.putInt("homeScroll", presenter.settingsScrollY);
    outState.putInt("settingsScroll", presenter.backupScrollY);
  }

  @Override
  public final void onStart() {
    super.onStart();
    var controller = this.presenter;
    var uiStateListener = new ResultConsumer((byte) 1);
    uiStateListener.owner = controller;
    // These subscriptions are replaced on every start and released in onStop, so the two methods
    // must stay paired.
    controller.settingsSubscription = controller.settingsModel.uiState.addListener(uiStateListener);
    var stateListener = new ResultConsumer((byte) 2);
    stateListener.owner = controller;
    controller.backupSubscription = controller.state.stateHolder.addListener(stateListener);
    var filter = new IntentFilter();
    filter.addAction(Intent.ACTION_DATE_CHANGED);
    filter.addAction(Intent.ACTION_TIME_CHANGED);
    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    // A not-exported receiver still gets protected system broadcasts such as date, time and
    // time-zone changes.
    controller.activity.registerReceiver(controller.refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  @Override
  public final void onStop() {
    var presenter = this.presenter;
    presenter.settingsSubscription.run();
    presenter.backupSubscription.run();
    // unregisterReceiver throws if the receiver was not registered, which relies on onStart having
    // run before this.
    presenter.activity.unregisterReceiver(presenter.refreshReceiver);
    super.onStop();
  }
}
