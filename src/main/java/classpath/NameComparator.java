package classpath;

import comparison.Comparisons;

import java.util.Comparator;

/** Orders entries by their names. */
public final class NameComparator implements Comparator {
  @Override
  public final int compare(Object first, Object second) {
    // Both arguments are cast, so any element that is not an EntryRecord throws
    // ClassCastException.
    return Comparisons.compareValues(((EntryRecord) first).getName(), ((EntryRecord) second).getName());
  }
}
