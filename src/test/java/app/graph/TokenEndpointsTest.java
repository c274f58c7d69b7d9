/*
 * Checks that TokenEndpoints picks its endpoint pair by type: 1 gives the refresh pair, while 0, 2
 * and -1 all give the OAuth pair.
 */
package app.graph;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TokenEndpointsTest {
   @Test
   public void typeOnePicksTheRefreshPairAnyOtherTheOauthPair() {
      TokenEndpoints refresh = new TokenEndpoints(1);
      assertEquals("refresh_access_token", refresh.getPrimaryEndpoint());
      assertEquals("ig_refresh_token", refresh.getSecondaryEndpoint());
      for (int type : new int[] {0, 2, -1}) {
         TokenEndpoints extend = new TokenEndpoints(type);
         assertEquals("oauth/access_token", extend.getPrimaryPath());
         assertEquals("fb_extend_sso_token", extend.getSecondaryPath());
      }
   }
}
