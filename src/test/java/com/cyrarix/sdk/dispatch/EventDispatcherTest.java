/*
 * Checks that validateEventClass refuses a class with no event name, such as String.
 */
package com.cyrarix.sdk.dispatch;

import org.junit.Test;

public class EventDispatcherTest {

    @Test(expected = IllegalArgumentException.class)
    public void classWithoutEventNameIsRefused() {
        EventDispatcher.validateEventClass(String.class);
    }
}
