/*
 * Abstracts one yes-or-no check of whether the app came from a store.
 */
package com.cyrarix.sdk.install;

public interface InstallSourceChecker {
    boolean isInstalledFromStore();
}
