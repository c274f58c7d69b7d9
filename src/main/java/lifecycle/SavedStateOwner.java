package lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * An owner of an {@link SavedStateRegistry} that holds its saved state.
 */
public interface SavedStateOwner extends LifecycleOwner {
  /**
   * Returns the {@link SavedStateRegistry} that stores the saved state of this owner.
   *
   * @return {@link SavedStateRegistry}.
   */
  SavedStateRegistry getSavedStateRegistry();
}
