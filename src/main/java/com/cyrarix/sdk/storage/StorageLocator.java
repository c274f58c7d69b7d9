/*
 * Maps a requested file path to the first configured storage location that contains it. It checks
 * that location's read or write access before handing back a File. A path under no location raises
 * InvalidPathException. A path under a location without access raises
 * PermissionNotGrantedException.
 */
package com.cyrarix.sdk.storage;

import com.cyrarix.sdk.exceptions.InvalidPathException;
import com.cyrarix.sdk.exceptions.PermissionNotGrantedException;

import java.io.File;
import java.util.List;

public class StorageLocator {

    public final List<StorageLocation> locations;

    public StorageLocator(List<StorageLocation> locations) {
        this.locations = locations;
    }

    public List<StorageLocation> getLocations() {
        return locations;
    }

    public File fileForWrite(String filePath) throws InvalidPathException, PermissionNotGrantedException {
        return resolve(filePath, "Write", StorageLocation::isWritable);
    }

    public File fileForRead(String filePath) throws InvalidPathException, PermissionNotGrantedException {
        return resolve(filePath, "Read", StorageLocation::isReadable);
    }

    public final File resolve(String filePath,
                              String permissionName,
                              LocationPredicate permissionChecker) throws InvalidPathException, PermissionNotGrantedException {
        // List order decides: with nested roots, the first containing location wins and later ones
        // are never consulted, even if they would grant access.
        for (StorageLocation location : locations) {
            if (location.isWithin(filePath)) {
                if (permissionChecker.test(location)) {
                    return new File(filePath);
                } else {
                    throw new PermissionNotGrantedException(permissionName);
                }
            }
        }
        throw new InvalidPathException(filePath);
    }

    @FunctionalInterface
    public interface LocationPredicate {

        boolean test(StorageLocation location);
    }
}
