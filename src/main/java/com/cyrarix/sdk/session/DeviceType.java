package com.cyrarix.sdk.session;

/**
 * A device category. Each label is the lowercase string returned by toString.
 */
public enum DeviceType {

    PHONE("phone"),
    TABLET("tablet"),
    TV("tv"),
    WATCH("watch"),
    CAR("car"),
    UNKNOWN("unknown");

    public final String label;

    DeviceType(String value) {
        label = value;
    }

    /**
     * Returns a new array on each call, in declaration order, so callers may change it freely.
     */
    public static DeviceType[] all() {
        return new DeviceType[]{
                PHONE,
                TABLET,
                TV,
                WATCH,
                CAR,
                UNKNOWN
        };
    }

    @Override
    public String toString() {
        return label;
    }
}
