package app.graph;

/**
 * Receives the response of a finished graph request, one call per response.
 */
public interface GraphRequestCallback {
   void onCompleted(GraphResponse response);
}
