package com.cyrarix.sdk.sampling;

/**
 * Monitor Registry interface
 * All monitors should register in Registry.
 * Registry use Samples for check state of monitor and sending them to EventDispatcher
 * Helpers method to start monitoring and unregister unused monitors
 */
public interface MonitorRegistry {

    /**
     * Should be call to start sampling
     */
    void start();

    /**
     * Unregister monitor and stop it sampling
     * @param eventClass Snapshot model class of monitor for unregistration
     */
    void unregister(Class<?> eventClass);

    /**
     * Register monitor with monitor id
     * @param monitorId Id of monitor
     * @param eventClass The snapshot model class of monitor
     * @param sampler Sampler for check event
     * @param samplingInterval Monitor sampling interval
     * @param options Options of monitor
     */
    void register(String monitorId, Class<?> eventClass, Sampler sampler, long samplingInterval, int... options);
}
