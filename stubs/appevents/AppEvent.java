// Stands for the Facebook SDK's app event: one named event logged by the app.
package appevents;

public final class AppEvent {
    private final String name;

    public AppEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
