/*
 * Untyped Function mapping a DeviceDataSource to the package name of its device data origin.
 */
package unnamed;

import android.health.connect.DeviceDataSource;

import java.util.function.Function;

@SuppressWarnings("WeakerAccess")
public final class DataSourcePackageMapper implements Function {
    @Override
    public Object apply(Object arg0) {
        DeviceDataSource dataSource = (DeviceDataSource) arg0;
        return dataSource.getDeviceDataOrigin().getPackageName();
    }
}
