package enums;

/** The values of an enum kept as plain ints 1..count (an enum whose constants are stored as ints). */
public final class EnumValues {
  private EnumValues() {
  }

  public static int[] values(int count) {
    int[] values = new int[count];
    for (int i = 0; i < count; i++) {
      values[i] = i + 1;
    }
    return values;
  }
}
