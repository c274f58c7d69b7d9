/*
 * Holds the app's package facts that ManifestInfoSource reads from the package manager, in final
 * fields that Jackson writes under the snake_case names given by their @JsonProperty annotations.
 */
package com.cyrarix.sdk.info;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The app's manifest as the package manager knows it.
 */
public final class ManifestInfo {

    @JsonProperty("package_name")
    public final String packageName;

    @JsonProperty("app_name")
    public final String appName;

    @JsonProperty("version_name")
    public final String versionName;

    /**
     * A long, so it can hold the value from getLongVersionCode; on older releases
     * ManifestInfoSource widens the int versionCode into it.
     */
    @JsonProperty("version_code")
    public final long versionCode;

    /**
     * ManifestInfoSource puts 0 here when running below Android N.
     */
    @JsonProperty("min_sdk_version")
    public final int minSdkVersion;

    @JsonProperty("target_sdk_version")
    public final int targetSdkVersion;

    @JsonProperty("permissions")
    public final List<String> permissions;

    @JsonProperty("activities")
    public final List<String> activities;

    @JsonProperty("services")
    public final List<String> services;

    @JsonProperty("receivers")
    public final List<String> receivers;

    @JsonProperty("providers")
    public final List<String> providers;

    /**
     * The lists are kept as passed, not copied, so later changes to them by the caller show
     * through this object.
     */
    public ManifestInfo(String packageName, String appName, String versionName, long versionCode,
                        int minSdkVersion, int targetSdkVersion, List<String> permissions,
                        List<String> activities, List<String> services, List<String> receivers,
                        List<String> providers) {
        this.packageName = packageName;
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.minSdkVersion = minSdkVersion;
        this.targetSdkVersion = targetSdkVersion;
        this.permissions = permissions;
        this.activities = activities;
        this.services = services;
        this.receivers = receivers;
        this.providers = providers;
    }
}
