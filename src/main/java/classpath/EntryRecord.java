package classpath;

/** An entry of a class path, known by its name. */
public final class EntryRecord {
  private final String name;

  public EntryRecord(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
