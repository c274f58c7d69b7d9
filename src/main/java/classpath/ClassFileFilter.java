package classpath;

import java.util.zip.ZipEntry;

import kotlin.text.StringsKt;

final class ClassFileFilter {
  /** Returns true for all entries which are not class files. */
  public static final boolean isNotClassFile(ClassFileFilter owner, ZipEntry entry) {
    // The result depends only on the entry's name, not on its contents.
    return !StringsKt.endsWith(entry.getName(), ".class", true);
  }
}
