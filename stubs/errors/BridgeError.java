// Stands for the geolocator plugin's error codes: the code string sent to Dart and its description.
package errors;

public enum BridgeError {
    locationServicesDisabled("LOCATION_SERVICES_DISABLED",
            "Location services are disabled. To receive location updates the location services should be enabled.");

    private final String name;
    private final String code;

    BridgeError(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
