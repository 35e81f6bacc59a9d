/*
 * Decides whether a device, given by its name and service UUID, is a match.
 */
package cn.solvodor.glasssync;

import java.util.UUID;

public interface DeviceMatcher {
    boolean matchesDevice(String deviceName, UUID serviceUuid);
}
