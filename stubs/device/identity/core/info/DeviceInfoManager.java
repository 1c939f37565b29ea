// Stand-in for an unidentified in-house module's device.identity.core.info.DeviceInfoManager:
// getDeviceInfo() reports the CPU id, read from the "Serial" line of /proc/cpuinfo, or the
// hardware name when the kernel does not expose a serial.
package device.identity.core.info;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

import device.identity.core.info.model.DeviceInfo;

public final class DeviceInfoManager {

    private static DeviceInfo sDeviceInfo;

    private DeviceInfoManager() {
    }

    public static synchronized DeviceInfo getDeviceInfo() {
        if (sDeviceInfo == null) {
            String cpuId = readCpuSerial();
            if (TextUtils.isEmpty(cpuId)) {
                cpuId = Build.HARDWARE;
            }
            sDeviceInfo = new DeviceInfo(cpuId);
        }
        return sDeviceInfo;
    }

    private static String readCpuSerial() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Serial")) {
                    String value = line.substring(colon + 1).trim();
                    if (!TextUtils.isEmpty(value) && !value.matches("0+")) {
                        return value;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
