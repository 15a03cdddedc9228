/*
 * Compile-time stand-in for the SDK 37 class android.health.connect.DeviceDataSource, with only
 * the member Nemi calls. Like HealthConnectManager here, it is read through javac's -sourcepath
 * and never compiled into the app.
 */
package android.health.connect;

import android.health.connect.datatypes.DataOrigin;

public final class DeviceDataSource {
    public DataOrigin getDeviceDataOrigin() {
        throw new UnsupportedOperationException();
    }
}
