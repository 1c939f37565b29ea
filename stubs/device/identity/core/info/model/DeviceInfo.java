// Stand-in for an unidentified in-house module's device.identity.core.info.model.DeviceInfo.
package device.identity.core.info.model;

public class DeviceInfo {

    private final String cpuId;

    public DeviceInfo(String cpuId) {
        this.cpuId = cpuId;
    }

    public String getCpuId() {
        return cpuId;
    }
}
