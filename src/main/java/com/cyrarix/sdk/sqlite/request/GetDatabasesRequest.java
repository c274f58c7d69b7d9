package com.cyrarix.sdk.sqlite.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.dbmodel.DatabaseListResponse;

/**
 * Handled as "sqlite.get-databases". It has no fields, and the reply is a DatabaseListResponse.
 */
@Request("sqlite.get-databases")
public class GetDatabasesRequest implements AnsRequest<DatabaseListResponse> {

}
