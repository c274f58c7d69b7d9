/*
 * Drives FileSystemMonitor through file-system.* JSON requests against real files under the app's
 * data directory. Each test builds its files on disk, sends a request naming a path, then checks
 * the reply and the disk. Failures come back as success false with an exact error text, checked
 * through assertError.
 */
package com.cyrarix.sdk.monitors.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Base64;

import com.cyrarix.sdk.MonitorHarness;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileSystemMonitorTest {
    private MonitorHarness frontend;
    private File root;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        frontend = new MonitorHarness(app, new FileSystemMonitor());
        // Every file the tests create lies under the app's data directory, which the monitor
        // accepts as a location.
        root = app.getDataDir();
    }

    private JsonNode send(String name, File file, String more) throws Exception {
        // The path is placed in the JSON unescaped; more is appended raw after it, so it must
        // begin with a comma or be empty.
        return frontend.request("file-system." + name, "{\"path\":\"" + file.getPath() + "\"" + more + "}");
    }

    private static File write(File file, String text) throws Exception {
        // Parents are created first so nested paths such as deep/b can be written in one call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static void assertError(JsonNode reply, String message) {
        assertFalse(reply.get("success").asBoolean());
        assertEquals(message, reply.get("error").asText());
    }

    @Test
    public void listItemsShowsTheStorageRootsAtSlash() throws Exception {
        // "/" is not listed from disk; it yields the storage roots the monitor knows.
        JsonNode items = frontend.request("file-system.list-items", "{\"path\":\"/\"}").get("data").get("items");

        assertEquals(2, items.size());
        assertEquals("DataDirectory", items.get(0).get("name").asText());
        assertEquals(root.getPath(), items.get(0).get("path").asText());
        // The data directory is readable, so its size is a number.
        assertTrue(items.get(0).get("size").isNumber());
        // External storage needs READ_EXTERNAL_STORAGE, which the app was not granted.
        assertEquals("ExternalStorage", items.get(1).get("name").asText());
        // A null size marks a root that could not be read.
        assertTrue(items.get(1).get("size").isNull());
    }

    @Test
    public void listItemsListsAFolderWithSizesAndPermissions() throws Exception {
        File dir = new File(root, "listed");
        write(new File(dir, "a.txt"), "hello");
        new File(dir, "sub").mkdirs();

        JsonNode reply = send("list-items", dir, "");

        assertTrue(reply.get("success").asBoolean());
        JsonNode items = reply.get("data").get("items");
        assertEquals(2, items.size());
        // Item order is not fixed, so the file is picked by name.
        JsonNode file = items.get(0).get("name").asText().equals("a.txt") ? items.get(0) : items.get(1);
        // "hello" is 5 bytes in UTF-8.
        assertEquals(5, file.get("size").asLong());
        assertFalse(file.get("directory").asBoolean());
        // ls-style string for a plain file the owner can read, other bits free.
        assertTrue(file.get("permissions").asText().matches("-r[-w][-x][-r][-w][-x][-r][-w][-x]"));
        assertError(send("list-items", new File(root, "missing"), ""), "Folder does not exist");
    }

    @Test
    public void downloadItemAnswersBase64AndRefusesFoldersAndLargeFiles() throws Exception {
        File file = write(new File(root, "down.txt"), "downloaded text");

        JsonNode reply = send("download-item", file, "");

        // Flag 0 is Base64.DEFAULT.
        assertEquals("downloaded text", new String(Base64.decode(reply.get("data").get("content").asText(), 0), StandardCharsets.UTF_8));
        assertError(send("download-item", root, ""), "You're trying to download the folder");
        File large = new File(root, "large.bin");
        try (RandomAccessFile raf = new RandomAccessFile(large, "rw")) {
            // 40 * 1024 * 1024 + 1 = 41943041 bytes, one byte over 40 MiB; setLength makes the
            // file without writing its content.
            raf.setLength(40L * 1024 * 1024 + 1);
        }
        assertError(send("download-item", large, ""), "You're trying to download a too large file");
    }

    @Test
    public void getSizeAddsUpATreeAndCountsLinksAsZero() throws Exception {
        File dir = new File(root, "sized");
        write(new File(dir, "a"), "12345");
        write(new File(dir, "deep/b"), "123");
        Files.createSymbolicLink(new File(dir, "link").toPath(), new File(dir, "a").toPath());

        // a is 5 bytes and deep/b 3 bytes, so 5 + 3 = 8; the link to a adds 0.
        assertEquals(8, send("get-size", dir, "").get("data").get("size").asLong());
    }

    @Test
    public void makeDirectoryCreatesOneLevel() throws Exception {
        File dir = new File(root, "made");

        JsonNode reply = send("make-directory", dir, "");

        assertTrue(dir.isDirectory());
        assertTrue(reply.get("data").get("directory").asBoolean());
        assertEquals("made", reply.get("data").get("name").asText());
        // A second request for the same directory is refused because it now exists.
        assertError(send("make-directory", dir, ""), "The file is already exist: " + dir.getAbsolutePath());
        // x does not exist, and only one level is created, so x/y fails.
        assertError(send("make-directory", new File(root, "x/y"), ""), "Making directory is failed");
    }

    @Test
    public void uploadItemWritesTheContent() throws Exception {
        File file = new File(root, "up.txt");

        // "uploaded" is 8 bytes, which the reply's size must match.
        JsonNode reply = send("upload-item", file, ",\"content\":\"" + Base64.encodeToString("uploaded".getBytes(), Base64.NO_WRAP) + "\"");

        assertEquals("uploaded", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(8, reply.get("data").get("size").asLong());
        // An existing file is refused before the empty content is considered.
        assertError(send("upload-item", file, ",\"content\":\"\""), "The file is already exist: " + file.getAbsolutePath());
    }

    @Test
    public void uploadItemWithoutContentLeavesNoFile() throws Exception {
        File file = new File(root, "empty.txt");

        // No content field at all is refused, and no empty file is left behind.
        assertError(send("upload-item", file, ""), "No content to upload");
        assertFalse(file.exists());
    }

    @Test
    public void renameItemKeepsTheParentAndRefusesSeparators() throws Exception {
        File file = write(new File(root, "old.txt"), "x");

        assertTrue(send("rename-item", file, ",\"name\":\"new.txt\"").get("success").asBoolean());
        assertTrue(new File(root, "new.txt").exists());
        assertFalse(file.exists());
        // A name holding a path separator is refused, so a rename cannot leave the parent
        // directory.
        assertError(send("rename-item", new File(root, "new.txt"), ",\"name\":\"../new.txt\""), "Provided path is not valid: ../new.txt");
    }

    @Test
    public void deleteItemDeletesRecursively() throws Exception {
        File dir = new File(root, "gone");
        write(new File(dir, "inner/file"), "x");

        assertTrue(send("delete-item", dir, "").get("success").asBoolean());
        assertFalse(dir.exists());
        // Deleting again fails because the directory is gone.
        assertError(send("delete-item", dir, ""), "File does not exist: " + dir.getAbsolutePath());
    }

    @Test
    public void pathsOutsideTheLocationsOrWithoutPermissionAreRefused() throws Exception {
        // /etc is outside every known location, so it is refused before any work.
        assertError(send("get-size", new File("/etc"), ""), "Provided path is not valid: /etc");
        File external = new File(Environment.getExternalStorageDirectory(), "f");
        // External storage is a known location, but writing needs a permission the app lacks.
        assertError(send("delete-item", external, ""), "Write permission is not granted");
    }
}
