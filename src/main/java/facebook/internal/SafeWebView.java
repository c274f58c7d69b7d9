package facebook.internal;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that ignores a NullPointerException thrown on window focus changes.
 */
public final class SafeWebView extends WebView {
  @Override
  public final void onWindowFocusChanged(boolean hasWindowFocus) {
    // Only NullPointerException is swallowed; other exceptions from the superclass still
    // propagate.
    try {
      super.onWindowFocusChanged(hasWindowFocus);
    } catch (NullPointerException e) {
      // ignore it
    }
  }

  protected SafeWebView(Context context) {
    super(context);
  }
}
