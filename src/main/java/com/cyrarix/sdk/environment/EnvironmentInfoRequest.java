package com.cyrarix.sdk.environment;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;

/**
 * Request named "environment.get-env-info", answered with an EnvironmentInfo.
 */
@Request("environment.get-env-info")
public final class EnvironmentInfoRequest implements AnsRequest<EnvironmentInfo> {

}
