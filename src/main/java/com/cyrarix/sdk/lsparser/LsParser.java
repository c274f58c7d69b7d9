/*
 * Lists a directory by running the external ls -la command and turning its text output into a map
 * from entry name to permission string. listDirectory starts the process and hands its stdout to
 * parseListing, which keys each parsed line by the entry's name. Any failure along the way is
 * logged and yields an empty map.
 */
package com.cyrarix.sdk.lsparser;

import com.cyrarix.sdk.core.util.CyrarixLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LsParser {

    public static class ListedFile {

        public final String name;

        public final String permissions;

        public ListedFile(String name, String permissions) {
            this.name = name;
            this.permissions = permissions;
        }
    }

    public Map<String, ListedFile> listDirectory(File directory) {
        Process lsProcess = null;
        try {
            lsProcess = Runtime.getRuntime().exec(new String[]{"ls", "-la", directory.getAbsolutePath()});
            BufferedReader stdout = new BufferedReader(new InputStreamReader(lsProcess.getInputStream()));

            // Output is read to the end before waitFor, because a child blocked on a full output
            // pipe would otherwise never exit.
            Map<String, ListedFile> listedFiles = parseListing(stdout);

            lsProcess.waitFor();
            stdout.close();
            return listedFiles;
        } catch (Exception e) {
            CyrarixLogger.e(e);
            return Collections.emptyMap();
        } finally {
            // Destroying the process also closes its streams when reading or waiting failed.
            if (lsProcess != null) {
                lsProcess.destroy();
            }
        }
    }

    public final Map<String, ListedFile> parseListing(BufferedReader stdout) throws IOException {
        String line;
        Map<String, ListedFile> listedFiles = new HashMap<>();

        while ((line = stdout.readLine()) != null) {
            String[] fields = line.split("\\s+");
            // Lines with two or fewer fields are skipped, for example the "total 8" header; the
            // first field is the mode string.
            if (fields.length > 2) {
                String permissions = fields[0];
                // For a symlink line ending in "link -> target" the name sits three fields from
                // the end, so "link" is the key; otherwise the last field, as in "... 00:00
                // notes.txt", is used. A repeated name overwrites the earlier entry.
                if (fields[fields.length - 2].equals("->")) {
                    listedFiles.put(
                            fields[fields.length - 3],
                            new ListedFile(fields[fields.length - 3], permissions)
                    );
                } else {
                    listedFiles.put(
                            fields[fields.length - 1],
                            new ListedFile(fields[fields.length - 1], permissions)
                    );
                }
            }
        }
        return listedFiles;
    }

}
