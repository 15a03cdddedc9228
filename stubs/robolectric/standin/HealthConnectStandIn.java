/*
 * Stand-in for what the phone gives Nemi and Robolectric lacks: the Health Connect service, its
 * extension version, the step counter sensor and the permission dialog. Its shadows are registered
 * in src/test/resources/robolectric.properties for the tests and the start. The service holds step
 * records (none at first) and sums them per period for aggregateGroupByPeriod; the dialog answers
 * requestPermissions as the user would, granting by default.
 */
package standin;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.health.connect.AggregateRecordsGroupedByPeriodResponse;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateResult;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.LocalTimeRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.DataOrigin;
import android.health.connect.datatypes.StepsRecord;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.OutcomeReceiver;
import android.os.ServiceManager;
import android.os.ext.SdkExtensions;

import java.lang.reflect.Proxy;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowServiceManager;

public final class HealthConnectStandIn {
    /** One step record held by the service: the writing app's package, its local time and count. */
    public record Steps(String origin, LocalDateTime time, long count) {
    }

    public static final List<Steps> records = new ArrayList<>();
    public static boolean servicePresent = true;
    public static int extensionVersion = 20;
    public static boolean stepCounterPresent = true;
    public static boolean dialogGrants = true;
    /** When set, aggregate calls fail with it. */
    public static HealthConnectException failure;

    private HealthConnectStandIn() {
    }

    /** Publishes the "healthconnect" binder that the platform's service registry looks up. */
    @Implements(value = ServiceManager.class, isInAndroidSdk = false)
    public static class Services extends ShadowServiceManager {
        @Implementation
        protected static IBinder getService(String name) {
            if (!"healthconnect".equals(name)) {
                return ShadowServiceManager.getService(name);
            }
            if (!servicePresent) {
                return null;
            }
            var binder = new Binder();
            var service = (IHealthConnectService) Proxy.newProxyInstance(IHealthConnectService.class.getClassLoader(),
                    new Class<?>[] {IHealthConnectService.class},
                    (proxy, method, args) -> method.getName().equals("asBinder") ? binder : null);
            binder.attachInterface(service, IHealthConnectService.DESCRIPTOR);
            return binder;
        }
    }

    /** Restores the defaults; tests call it first, as Robolectric resets only its own shadows. */
    public static void reset() {
        records.clear();
        servicePresent = true;
        extensionVersion = 20;
        stepCounterPresent = true;
        dialogGrants = true;
        failure = null;
    }

    @Implements(HealthConnectManager.class)
    public static class Manager {
        @Implementation
        protected <T> void aggregateGroupByPeriod(AggregateRecordsRequest<T> request, Period period, Executor executor,
                OutcomeReceiver<List<AggregateRecordsGroupedByPeriodResponse<T>>, HealthConnectException> callback) {
            if (failure != null) {
                executor.execute(() -> callback.onError(failure));
                return;
            }
            var range = (LocalTimeRangeFilter) request.getTimeRangeFilter();
            Set<String> origins = request.getDataOriginsFilters().stream()
                    .map(DataOrigin::getPackageName).collect(Collectors.toSet());
            var responses = new ArrayList<AggregateRecordsGroupedByPeriodResponse<T>>();
            for (var start = range.getStartTime(); start.isBefore(range.getEndTime()); start = start.plus(period)) {
                var end = start.plus(period).isAfter(range.getEndTime()) ? range.getEndTime() : start.plus(period);
                Long total = null;
                for (Steps steps : records) {
                    if ((origins.isEmpty() || origins.contains(steps.origin())) && !steps.time().isBefore(start) && steps.time().isBefore(end)) {
                        total = steps.count() + (total == null ? 0L : total);
                    }
                }
                Map<Integer, AggregateResult<?>> totals = new HashMap<>();
                if (total != null) {
                    totals.put(StepsRecord.STEPS_COUNT_TOTAL.getAggregationTypeIdentifier(), new AggregateResult<>(total));
                }
                responses.add(new AggregateRecordsGroupedByPeriodResponse<>(start, end, totals));
            }
            executor.execute(() -> callback.onResult(responses));
        }
    }

    @Implements(SdkExtensions.class)
    public static class Extensions {
        @Implementation
        protected static int getExtensionVersion(int sdk) {
            // The platform reports the device's extension level for each SDK; this stub gives 0
            // for every SDK except 34.
            return sdk == 34 ? extensionVersion : 0;
        }
    }

    @Implements(SensorManager.class)
    public static class Sensors extends ShadowSensorManager {
        @Implementation
        @Override
        protected Sensor getDefaultSensor(int type) {
            if (type == Sensor.TYPE_STEP_COUNTER) {
                return stepCounterPresent ? ShadowSensor.newInstance(type) : null;
            }
            return super.getDefaultSensor(type);
        }
    }

    /** The system permission dialog: it grants or refuses, then reports to the activity. */
    @Implements(Activity.class)
    public static class PermissionDialog extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void requestPermissions(String[] permissions, int requestCode) {
            super.requestPermissions(permissions, requestCode);
            var results = new int[permissions.length];
            if (dialogGrants) {
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            }
            java.util.Arrays.fill(results, dialogGrants ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // The system dialog waits for the user; this one answers at once with a single outcome
            // for every permission, and posts the result to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> activity.onRequestPermissionsResult(requestCode, permissions, results));
        }
    }
}
