package lifecycle;

import androidx.lifecycle.x_2;

/**
 * An owner of an {@link ApiBindings} that holds its saved state.
 */
public interface SavedStateOwner extends x_2 {
  /**
   * Returns the {@link ApiBindings} that stores the saved state of this owner.
   *
   * @return {@link ApiBindings}.
   */
  ApiBindings getSavedStateRegistry();
}
