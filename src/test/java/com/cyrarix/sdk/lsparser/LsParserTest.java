/*
 * Checks that LsParser turns long-format ls lines into entries keyed by file name with their
 * permission strings, and that it can list a real directory.
 */
package com.cyrarix.sdk.lsparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class LsParserTest {

    @Test
    public void parsesPermissionsAndNamesAndKeysSymlinksByLinkName() throws Exception {
        // Four lines give three entries, because the "total" header line yields no entry.
        String listing = "total 16\n"
                + "drwxr-xr-x 2 u0_a1 u0_a1 4096 2024-01-01 10:00 files\n"
                + "-rw-rw---- 1 u0_a1 u0_a1  120 2024-01-01 10:00 prefs.xml\n"
                + "lrwxrwxrwx 1 root root 20 2024-01-01 10:00 lib -> /data/app/lib\n";
        Map<String, LsParser.ListedFile> files = new LsParser().parseListing(new BufferedReader(new StringReader(listing)));

        assertEquals(3, files.size());
        assertEquals("drwxr-xr-x", files.get("files").permissions);
        assertEquals("-rw-rw----", files.get("prefs.xml").permissions);
        assertEquals("lrwxrwxrwx", files.get("lib").permissions);
        // The symlink is keyed by its link name "lib", not by the target after the arrow.
        assertFalse(files.containsKey("/data/app/lib"));
    }

    @Test
    public void listsARealDirectoryWithLs() throws Exception {
        File dir = Files.createTempDirectory("ls").toFile();
        new File(dir, "a.txt").createNewFile();
        Map<String, LsParser.ListedFile> files = new LsParser().listDirectory(dir);
        // The first permission char '-' marks a plain file in ls format.
        assertEquals('-', files.get("a.txt").permissions.charAt(0));
    }
}
