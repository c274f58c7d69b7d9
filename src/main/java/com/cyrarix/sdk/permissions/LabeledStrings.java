package com.cyrarix.sdk.permissions;

import java.io.Serializable;

/**
 * Serializable holder whose three fields are fixed at construction.
 */
public class LabeledStrings implements Serializable {

    public final String first;
    public final String second;
    public final String third;

    public LabeledStrings(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
