package com.cyrarix.sdk.instrumentation;

import G4.E_2;
import G4.F_2;
import G4.P_2;

import java.io.IOException;

public class CyraRixOkHttp3Interceptor implements F_2 {

    /**
     * All recording and timing happen in OkHttp3Instrument.proceedChain. The response it returns
     * is passed back unchanged.
     */
    @Override
    public P_2 intercept(E_2 chain) throws IOException {
        return OkHttp3Instrument.proceedChain(chain);
    }
}
