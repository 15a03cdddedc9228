/*
 * Builds the process-wide objects once, when the application is created. It makes a SQLite-backed
 * StepsScreen holding an ObservableValue counter that starts at 0 and a SharedPreferences-backed
 * StepsScreen holding the goal and theme as observable values. It also builds a SyncStateMachine
 * wired to an importer, an exporter and a consumer that targets the database object. Two
 * single-thread executors are created together with the application; MainActivity reads these
 * public fields, so they must be assigned before any activity starts.
 */
package dev.norlavik.nemi;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ObjectHolder;
import unnamed.StepsQuery;
import unnamed.ObservableValue;
import unnamed.RecordConsumer;
import unnamed.StatusSupplier;
import unnamed.StepsDbHelper;
import unnamed.StepsScreen;
import unnamed.SyncState;
import unnamed.SyncStateMachine;
import unnamed.ThemeMode;

public final class NemiApplication extends Application {
  /**
   * A single-thread executor runs submitted tasks one at a time in submission order, so work
   * queued on ioExecutor never overlaps with other ioExecutor work.
   */
  public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
  public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
  public SyncStateMachine container;
  public StepsScreen database;
  public StepsScreen preferences;

  @Override
  public final void onCreate() {
    super.onCreate();
    var mainExecutor = getMainExecutor();
    var dbHelper = new StepsDbHelper(this, "nemi-db", null, 1);
    // Write-ahead logging lets readers proceed while a write is in progress on another connection.
    dbHelper.setWriteAheadLoggingEnabled(true);
    var database = new StepsScreen();
    database.scroll = new ObservableValue(0L);
    database.dbHelper = dbHelper;
    database.container = mainExecutor;
    this.database = database;
    SharedPreferences sharedPreferences = getSharedPreferences("nemi", 0);
    var preferences = new StepsScreen();
    preferences.dbHelper = sharedPreferences;
    // When no "goal" entry exists, the goal defaults to 10,000.
    preferences.scroll = new ObservableValue(sharedPreferences.getInt("goal", 10_000));
    String themeKey = sharedPreferences.getString("theme", null);
    // Unknown or missing theme keys fall back to the system theme.
    ThemeMode theme = ThemeMode.SYSTEM;
    for (ThemeMode mode : ThemeMode.values()) {
      if (mode.key.equals(themeKey)) {
        theme = mode;
        break;
      }
    }
    // The first ThemeMode whose key matches wins; the stored string itself is not kept.
    preferences.container = new ObservableValue(theme);
    this.preferences = preferences;
    var contextSupplier = new ObjectHolder();
    contextSupplier.value = this;
    // Importer and exporter are both StatusSupplier instances told apart by tag 0 and 1; the
    // importer reads the context holder directly, while the exporter reaches it through a
    // StepsQuery wrapped in a second ObjectHolder.
    var importer = new StatusSupplier((byte) 0);
    importer.context = contextSupplier;
    var exporterSupplier = new StepsQuery();
    exporterSupplier.owner = contextSupplier;
    var exporterSource = new ObjectHolder();
    exporterSource.value = exporterSupplier;
    var exporter = new StatusSupplier((byte) 1);
    exporter.context = exporterSource;
    var consumer = new RecordConsumer((byte) 0);
    consumer.payload = this.database;
    var container = new SyncStateMachine();
    // The machine starts in Loading until something moves it on.
    container.observable = new ObservableValue(SyncState.Loading);
    container.importer = importer;
    container.exporter = exporter;
    container.resultConsumer = consumer;
    container.ioExecutor = ioExecutor;
    container.mainExecutor = mainExecutor;
    this.container = container;
  }
}
