// Stands for the Facebook SDK's gatekeeper: a named feature switch fetched from Facebook's servers.
package gatekeepers;

public final class GateKeeper {
    private final String key;
    private final boolean value;

    public GateKeeper(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean getValue() {
        return value;
    }
}
