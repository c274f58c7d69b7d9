package facebook.internal;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the touched view focus if it lacks it; never consumes the event.
 */
public final class FocusOnTouchListener implements View.OnTouchListener {
  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    if (!view.hasFocus()) {
      view.requestFocus();
    }
    // Returning false lets the view's own touch handling still run after it gains focus.
    return false;
  }
}
