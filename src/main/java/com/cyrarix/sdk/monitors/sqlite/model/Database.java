package com.cyrarix.sdk.monitors.sqlite.model;

import java.io.File;

/**
 * A database file found by a scan. Equal by name and file, so a rescan finds the connection
 * opened for the same database.
 */
public final class Database {
    public final String name;
    public final File file;

    public Database(String name, File file) {
        this.name = name;
        this.file = file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Database database = (Database) o;
        return name.equals(database.name) && file.equals(database.file);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + file.hashCode();
    }
}
