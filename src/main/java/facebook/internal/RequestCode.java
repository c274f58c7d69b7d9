/*
 * Result key that wraps a single int code fixed at construction.
 */
package facebook.internal;

public final class RequestCode implements ResultKey {
  public final int code;

  public RequestCode(int code) {
    this.code = code;
  }
}
