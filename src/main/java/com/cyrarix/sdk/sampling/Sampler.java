package com.cyrarix.sdk.sampling;

/**
 * This iterface represents a checker of the current state of the object and generating an event
 */
public interface Sampler {

    /**
     * Produces an event or null if the event does not need to be sent
     * @return an event or null if no event should be sent
     */
    Object sample() throws Exception;
}
