/*
 * Holds an int count, written through a static setter and read by getCount.
 */
package facebook.internal;

public final class Counter {
  private int count;

  public static final void setCount(Counter counter, int count) {
    counter.count = count;
  }

  public final int getCount() {
    return this.count;
  }
}
