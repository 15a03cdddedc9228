/*
 * Compile-time stand-in for the platform's Health Connect manager (android.health.connect,
 * SDK 37 surface). It declares only the members Nemi calls, so that getCurrentDeviceDataSource,
 * which android-all 15 lacks, compiles. It is read through javac's -sourcepath with
 * -implicit:none and never lands in target/classes: at run time Robolectric's own class stands.
 */
package android.health.connect;

import android.os.OutcomeReceiver;

import java.time.Period;
import java.util.List;
import java.util.concurrent.Executor;

public class HealthConnectManager {
    public <T> void aggregateGroupByPeriod(AggregateRecordsRequest<T> request, Period period, Executor executor,
            OutcomeReceiver<List<AggregateRecordsGroupedByPeriodResponse<T>>, HealthConnectException> callback) {
        throw new UnsupportedOperationException();
    }

    public void getCurrentDeviceDataSource(Executor executor, OutcomeReceiver<DeviceDataSource, HealthConnectException> callback) {
        throw new UnsupportedOperationException();
    }
}
