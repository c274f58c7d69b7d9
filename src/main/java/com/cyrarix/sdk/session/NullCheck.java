package com.cyrarix.sdk.session;

// Throws if the given object is not null
public abstract class NullCheck {
    public static void assertNull(Object object) {
        if (object != null) {
            // The thrown type is ClassCastException, so handlers must catch that type.
            throw new ClassCastException();
        }
    }
}
