/*
 * Opens the jar that holds kotlin.Unit and runs each entry through ClassFileFilter's
 * isNotClassFile by reflection. It then prints the entry count, how many entries were kept and
 * dropped, and up to five dropped names.
 */
package example.small;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

/** Keeps the class files of a real jar (Kotlin's stdlib, from the class path) with ClassFileFilter. */
public class ClassFileExample {
    public static void main(String[] args) throws Exception {
        // ClassFileFilter is package-private in classpath: reach its static filter method by reflection.
        Class<?> filter = Class.forName("classpath.ClassFileFilter");
        // The method's parameters are a ClassFileFilter and a ZipEntry, so both types are given to
        // find it.
        Method isNotClassFile = filter.getDeclaredMethod("isNotClassFile", filter, ZipEntry.class);
        isNotClassFile.setAccessible(true);
        // The code source location of kotlin.Unit is turned into a File, and JarFile then opens it
        // as a jar.
        File path = new File(kotlin.Unit.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (JarFile jar = new JarFile(path)) {
            List<ZipEntry> entries = jar.stream().collect(Collectors.toList());
            List<ZipEntry> dropped = entries.stream().filter(e -> test(isNotClassFile, e)).collect(Collectors.toList());
            // Kept is derived as total minus dropped, so 100 entries with 12 dropped print kept
            // 88.
            System.out.println(path.getName() + ": " + entries.size() + " entries, kept " + (entries.size() - dropped.size())
                    + " class files, dropped " + dropped.size());
            dropped.stream().limit(5).forEach(e -> System.out.println("  dropped " + e.getName()));
        }
    }

    private static boolean test(Method isNotClassFile, ZipEntry entry) {
        try {
            // The receiver is null because the method is static, and the arguments are null for
            // the filter and then the entry.
            return (Boolean) isNotClassFile.invoke(null, null, entry);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is a ReflectiveOperationException, so an exception thrown
            // inside the filter also ends up wrapped here.
            throw new IllegalStateException(e);
        }
    }
}
