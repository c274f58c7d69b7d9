/*
 * sample takes a reading and may throw; emptySample returns without throwing.
 */
package com.cyrarix.sdk.performance;

public interface Sampler {

    Object sample() throws Exception;

    Object emptySample();

}
