// Stands for a scrambled androidx.core.view class that PigeonUtils.postToView builds from an int; the
// real class is not served on Maven Central. Holds the identifier.
package androidx.core.view;

public final class c_2 {
    public final int identifier;

    public c_2(int identifier) {
        this.identifier = identifier;
    }
}
