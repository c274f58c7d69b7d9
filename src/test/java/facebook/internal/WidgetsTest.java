/*
 * Checks two view helpers under Robolectric. SafeWebView must survive a NullPointerException
 * thrown from WebView's focus-change handling, which a shadow simulates. FocusOnTouchListener must
 * move focus to the touched view and return false, which leaves the touch unconsumed for the view.
 */
package facebook.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  /** A WebView whose focus-change handling throws, as it does on some devices. */
  @Implements(WebView.class)
  public static class ShadowFocusNpeWebView extends ShadowWebView {
    @Implementation
    protected void onWindowFocusChanged(boolean hasWindowFocus) {
      throw new NullPointerException("focus");
    }
  }

  @Test
  @Config(shadows = ShadowFocusNpeWebView.class)
  public void safeWebViewIsCreatedAndIgnoresTheFocusChangeNpe() {
    SafeWebView view = new SafeWebView(RuntimeEnvironment.getApplication());
    // The test has no assertion; it passes only if this call does not throw despite the shadow.
    view.onWindowFocusChanged(true);
  }

  @Test
  public void touchRequestsFocus() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    LinearLayout layout = new LinearLayout(activity);
    EditText first = new EditText(activity);
    EditText second = new EditText(activity);
    layout.addView(first);
    layout.addView(second);
    activity.setContentView(layout);
    // Focus starts on the first field, so focus on the second can only come from the listener.
    first.requestFocus();
    assertFalse(second.hasFocus());
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
    assertFalse(new FocusOnTouchListener().onTouch(second, down));
    assertTrue(second.hasFocus());
  }
}
