/*
 * Builds an asynchronous Health Connect step-count aggregation for an inclusive date range. On
 * platforms that support it, it first looks up the device's current data source package. That
 * result goes to DataOriginAggregator, which runs the aggregate request, and StepsMapper in mode 0
 * maps the outcome. owner must hold the NemiApplication, and the result is a CompletableFuture.
 */
package unnamed;

import android.health.connect.AggregateRecordsRequest;
import android.health.connect.HealthConnectManager;
import android.health.connect.LocalTimeRangeFilter;
import android.health.connect.datatypes.StepsRecord;
import android.os.Build;
import android.os.ext.SdkExtensions;

import dev.norlavik.nemi.NemiApplication;

import java.time.LocalDate;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;

public final class StepsQuery implements BiFunction {
    public ObjectHolder owner;

    @Override
    public Object apply(Object value, Object value2) {
        ObjectHolder owner = this.owner;
        LocalDate startDate = (LocalDate) value;
        LocalDate endDate = (LocalDate) value2;

        NemiApplication application = ((NemiApplication) owner.value);
        var healthConnectManager = application.getSystemService(HealthConnectManager.class);
        // A missing manager throws NullPointerException here, before any future is created.
        Objects.requireNonNull(healthConnectManager);

        // The end is midnight after endDate, so the last day is fully included; e.g. 1 to 30 of a
        // month runs until the start of day 31.
        var timeRange = new LocalTimeRangeFilter.Builder()
                .setStartTime(startDate.atStartOfDay())
                .setEndTime(endDate.plusDays(1L).atStartOfDay())
                .build();

        var request = new AggregateRecordsRequest.Builder<Long>(timeRange)
                .addAggregationType(StepsRecord.STEPS_COUNT_TOTAL);

        CompletableFuture packageFuture;

        int sdkVerision = Build.VERSION.SDK_INT;

        int healthConnectVersion = SdkExtensions.getExtensionVersion(34);

        // The current device data source is only queried on SDK 37+ or extension version 22+.
        if (sdkVerision < 37 && healthConnectVersion < 22) {
            // Return a Future that is already completed with null.
            packageFuture = CompletableFuture.completedFuture(null);
        } else {
            // FutureOutcomeReceiver completes this future when the manager's callback runs on the
            // main executor.
            var ds = new CompletableFuture<>();

            try {
                Executor executorService = application.getMainExecutor();
                FutureOutcomeReceiver callback = new FutureOutcomeReceiver();
                callback.future = ds;
                healthConnectManager.getCurrentDeviceDataSource(executorService, callback);
            } catch (Exception e) {
                // An exception thrown by the call itself goes into the same future, so the
                // fallback below handles it too.
                ds.completeExceptionally(e);
            }
            // On success the package is taken from the data source; on any failure StepsMapper
            // mode 1 supplies a replacement value, so the aggregation still runs.
            packageFuture = ds.thenApply(new DataSourcePackageMapper()).exceptionally(new StepsMapper((byte) 1));
        }

        DataOriginAggregator aggregator = new DataOriginAggregator();
        aggregator.state = owner;
        aggregator.requestBuilder = request;
        aggregator.healthManager = healthConnectManager;
        // The aggregation starts only after the package lookup completes; on older platforms that
        // lookup is already complete with null, so it starts at once.
        var aggregateReturn = packageFuture.thenCompose(aggregator);

        return aggregateReturn.thenApply(new StepsMapper((byte) 0));
    }
}
