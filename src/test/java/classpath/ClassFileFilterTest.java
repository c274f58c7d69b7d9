/*
 * Writes a temporary jar of five empty entries and checks that ClassFileFilter.isNotClassFile lets
 * through only the names ending in .class in either case. The filter is given null as its first
 * argument and only the entry decides. Kept names stay in jar order.
 */
package classpath;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import org.junit.Test;

public class ClassFileFilterTest {

    @Test
    public void keepsTheClassFilesOfAJarWhateverTheirCase() throws Exception {
        File file = File.createTempFile("entries", ".jar");
        file.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
            // "a/class" has no dot before "class", so it is dropped along with the text file and
            // the Kotlin module file.
            for (String name : new String[] {"a/B.class", "a/C.CLASS", "a/readme.txt", "a/class", "META-INF/x.kotlin_module"}) {
                out.putNextEntry(new JarEntry(name));
                out.closeEntry();
            }
        }
        try (JarFile jar = new JarFile(file)) {
            List<String> kept = jar.stream()
                    .filter(entry -> !ClassFileFilter.isNotClassFile(null, entry))
                    .map(JarEntry::getName)
                    .collect(Collectors.toList());
            assertEquals(List.of("a/B.class", "a/C.CLASS"), kept);
        }
    }
}
