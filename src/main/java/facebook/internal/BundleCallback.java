/*
 * Callback that receives a result Bundle and a GraphException when an operation completes.
 */
package facebook.internal;

import android.os.Bundle;

import app.graph.GraphException;

public interface BundleCallback {
    void onCompleted(Bundle result, GraphException error);
}
