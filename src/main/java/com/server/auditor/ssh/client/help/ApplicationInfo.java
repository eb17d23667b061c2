/*
 * Immutable value holding OS version, app version, device brand and device model. The no-argument
 * constructor fills them from android.os.Build plus a fixed app version string. equals, hashCode
 * and toString all cover the same four fields, so instances compare and print by content.
 */
package com.server.auditor.ssh.client.help;

import android.os.Build;

import java.util.Objects;

public final class ApplicationInfo {

    private final String osVersion;
    private final String appVersion;
    private final String deviceBrand;
    private final String deviceModel;

    /**
     * Any field may be null; equals and hashCode treat null as an ordinary value.
     */
    public ApplicationInfo(String osVersion, String appVersion, String deviceBrand, String deviceModel) {
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.deviceBrand = deviceBrand;
        this.deviceModel = deviceModel;
    }

    /**
     * The Build fields are read at construction time; the app version is the literal below rather
     * than a value read from the installed package.
     */
    public ApplicationInfo() {
        this(
                Build.VERSION.RELEASE,
                "5.6.1",
                Build.BRAND,
                Build.MODEL
        );
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApplicationInfo)) return false;

        ApplicationInfo that = (ApplicationInfo) o;

        if (!Objects.equals(osVersion, that.osVersion)) return false;
        if (!Objects.equals(appVersion, that.appVersion)) return false;
        if (!Objects.equals(deviceBrand, that.deviceBrand)) return false;
        return Objects.equals(deviceModel, that.deviceModel);
    }

    @Override
    public int hashCode() {
        // Combines fields with a multiplier of 31 and uses 0 for null fields, so two instances
        // that are equal under equals always get the same hash.
        int result = osVersion != null ? osVersion.hashCode() : 0;
        result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
        result = 31 * result + (deviceBrand != null ? deviceBrand.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ApplicationInfo(" +
                "osVersion=" + osVersion +
                ", appVersion=" + appVersion +
                ", deviceBrand=" + deviceBrand +
                ", deviceModel=" + deviceModel +
                ")";
    }
}
