// Stands for the Facebook SDK's (access token, app id) pair that app events are grouped by.
package appevents;

import java.util.Objects;

/**
 * Not Serializable, unlike the Facebook SDK's class, whose persisted events are written with Java
 * serialization.
 */
public final class AccessTokenAppIdPair {
    private final String accessToken;
    private final String applicationId;

    public AccessTokenAppIdPair(String accessToken, String applicationId) {
        this.accessToken = accessToken;
        this.applicationId = applicationId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccessTokenAppIdPair
                && Objects.equals(accessToken, ((AccessTokenAppIdPair) o).accessToken)
                && Objects.equals(applicationId, ((AccessTokenAppIdPair) o).applicationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessToken, applicationId);
    }

    @Override
    public String toString() {
        return accessToken + "/" + applicationId;
    }
}
