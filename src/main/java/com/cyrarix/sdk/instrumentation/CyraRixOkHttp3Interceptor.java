/*
 * OkHttp 3 interceptor that hands each chain to OkHttp3Instrument.proceedChain, which records the
 * exchange and returns the chain's response.
 */
package com.cyrarix.sdk.instrumentation;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public class CyraRixOkHttp3Interceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return OkHttp3Instrument.proceedChain(chain);
    }
}
