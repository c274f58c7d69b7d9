package app.graph;

import facebook.internal.ToggleListener;

import reports.ErrorReportSender;

/**
 * Sends the report only when the toggle is enabled.
 */
public final class ErrorReportCallback implements ToggleListener {
   public final String errorMessage;

   public ErrorReportCallback(String errorMessage) {
      this.errorMessage = errorMessage;
   }

   @Override
   public final void onToggle(boolean shouldEnable) {
      if (shouldEnable) {
         try {
            new ErrorReportSender(errorMessage).send();
         } catch (Exception e) {
         }
      }
   }
}
