package app.graph;

import org.json.JSONObject;

/** The response of one graph request: its JSON body, or the error it failed with. */
public final class GraphResponse {
   private final JSONObject jsonObject;
   private final String error;

   public GraphResponse(JSONObject jsonObject, String error) {
      this.jsonObject = jsonObject;
      this.error = error;
   }

   public JSONObject getJSONObject() {
      return this.jsonObject;
   }

   /** The error message; null when the request succeeded. */
   public String getError() {
      return this.error;
   }
}
