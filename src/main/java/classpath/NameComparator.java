/*
 * Compares two EntryRecord objects by their names; Kotlin's compareValues places a null name
 * before any non-null one.
 */
package classpath;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/** Orders entries by their names. */
public final class NameComparator implements Comparator {
  @Override
  public final int compare(Object first, Object second) {
    // An argument that is not an EntryRecord throws ClassCastException here.
    return ComparisonsKt.compareValues(((EntryRecord) first).getName(), ((EntryRecord) second).getName());
  }
}
