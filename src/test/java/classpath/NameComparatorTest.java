/*
 * Sorts three EntryRecords with NameComparator and checks that they end up in lexicographic order
 * of their full path names, so the directory part decides first.
 */
package classpath;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NameComparatorTest {

    @SuppressWarnings("unchecked")
    @Test
    public void sortsEntriesByName() {
        List<EntryRecord> entries = new ArrayList<>();
        for (String name : new String[] {"b/C.class", "a/Z.class", "b/A.class"}) {
            entries.add(new EntryRecord(name));
        }
        entries.sort(new NameComparator());
        List<String> names = new ArrayList<>();
        entries.forEach(entry -> names.add(entry.getName()));
        assertEquals(List.of("a/Z.class", "b/A.class", "b/C.class"), names);
    }
}
