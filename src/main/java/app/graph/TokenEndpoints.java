package app.graph;

public final class TokenEndpoints {
   private final String primaryPath;
   private final String secondaryPath;

   // Type 1 selects the refresh endpoint, any other value the extend endpoint.
   public TokenEndpoints(int type) {
      // Any value other than 1, including 0 and negatives, selects the oauth pair.
      if (type != 1) {
         this.primaryPath = "oauth/access_token";
         this.secondaryPath = "fb_extend_sso_token";
         return;
      }
      this.primaryPath = "refresh_access_token";
      this.secondaryPath = "ig_refresh_token";
   }

   public TokenEndpoints(String primary, String secondary) {
      this.primaryPath = primary;
      this.secondaryPath = secondary;
   }

   public String getPrimaryPath() {
      return this.primaryPath;
   }

   public String getSecondaryPath() {
      return this.secondaryPath;
   }

   /**
    * Returns the same field as getSecondaryPath.
    */
   public String getSecondaryEndpoint() {
      return this.secondaryPath;
   }

   /**
    * Returns the same field as getPrimaryPath.
    */
   public String getPrimaryEndpoint() {
      return this.primaryPath;
   }
}
