package app.graph;

import features.FeatureToggles;
import features.ToggleFeature;

import java.util.Random;

public class GraphException extends RuntimeException {
   public static final long serialVersionUID = 1L;

   public GraphException(String msg) {
      super(msg);
      Random random = new Random();
      // Only a sample of the messages is reported, and only when reporting is enabled.
      if (msg != null && GraphSdk.isInitialized() && random.nextInt(100) > 50) {
         FeatureToggles.addListener(new ErrorReportCallback(msg), ToggleFeature.ErrorReport);
      }
   }

   /**
    * This constructor never schedules a report.
    */
   public GraphException(String message, Exception throwable) {
      super(message, throwable);
   }

   @Override
   public String toString() {
      // A null message prints as an empty string, never "null" and never with the class name.
      String message = this.getMessage();
      if (message == null) {
         message = "";
      }

      return message;
   }
}
