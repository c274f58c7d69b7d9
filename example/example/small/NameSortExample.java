/*
 * Builds four EntryRecords from names given out of order and sorts them with NameComparator. It
 * prints the names in the resulting order, which that comparator alone decides.
 */
package example.small;

import classpath.EntryRecord;
import classpath.NameComparator;

import java.util.ArrayList;
import java.util.List;

/** Sorts class-path entries by name with NameComparator. */
public class NameSortExample {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        List<EntryRecord> entries = new ArrayList<>();
        for (String name : new String[] {"kotlin/Unit.class", "META-INF/MANIFEST.MF", "app/Main.class", "kotlin/Pair.class"}) {
            entries.add(new EntryRecord(name));
        }
        entries.sort(new NameComparator());
        entries.forEach(entry -> System.out.println(entry.getName()));
    }
}
