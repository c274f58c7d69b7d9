/*
 * Four load states: not loaded, loading, and success or error.
 */
package facebook.internal;

public enum LoadStatus {
  NOT_LOADED,
  LOADING,
  SUCCESS,
  ERROR
}
