/*
 * Callback with separate paths for a JSON result and a GraphException.
 */
package facebook.internal;

import app.graph.GraphException;

import org.json.JSONObject;

public interface ResultCallback {
  void onSuccess(JSONObject result);

  void onError(GraphException error);
}
