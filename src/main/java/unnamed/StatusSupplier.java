/*
 * Returns a value that depends on mode. Mode 0 reports whether Health Connect is ready for the
 * application in context. Any other mode starts a 30-day steps query through the StepsQuery in
 * context and maps its result. In both modes context must be an ObjectHolder whose value has the
 * cast type.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.health.connect.HealthConnectManager;
import android.os.ext.SdkExtensions;

import dev.norlavik.nemi.NemiApplication;

import java.time.LocalDate;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class StatusSupplier implements Supplier {
    public Object context;
    public final byte mode;

    public StatusSupplier(byte mode) {
        this.mode = mode;
    }

    @Override
    public Object get() {
        switch (mode) {
            case 0 -> {
                NemiApplication application = (NemiApplication) ((ObjectHolder) context).value;
                SensorManager sensorManager = application.getSystemService(SensorManager.class);

                boolean present = application.getSystemService(HealthConnectManager.class) != null;
                // Extension version for API level 34; a value below 20 leads to UpdateRequired.
                int version = SdkExtensions.getExtensionVersion(34);

                boolean stepCounterAvailable = sensorManager != null &&
                        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;

                boolean permissionGranted = application.checkSelfPermission(
                        "android.permission.health.READ_STEPS"
                ) == PackageManager.PERMISSION_GRANTED;

                // Checks run in a fixed order: missing manager, old extension, missing step
                // sensor, then permission. E.g. a device that has the manager and version 20 but
                // no step counter yields NoStepCounter even when permission is granted.
                return !present ? AvailabilityState.Unavailable :
                        version < 20 ? AvailabilityState.UpdateRequired :
                                !stepCounterAvailable ? AvailabilityState.NoStepCounter :
                                        permissionGranted ? AvailabilityState.Available :
                                                AvailabilityState.PermissionRequired;

            }
            default -> {
                LocalDate end = LocalDate.now();
                // With an inclusive end, minusDays(29) gives 30 days, today included.
                LocalDate start = end.minusDays(29L);

                CompletableFuture future = (CompletableFuture) ((StepsQuery) ((ObjectHolder) context).value)
                        .apply(start, end);
                // The mapper gets the same start and end the query used, so it can post-process
                // the result for that range.
                ChainFunction mapper = new ChainFunction((byte) 1);
                mapper.ui = start;
                mapper.activity = end;
                return future.thenApply(mapper);

            }
        }
    }
}
