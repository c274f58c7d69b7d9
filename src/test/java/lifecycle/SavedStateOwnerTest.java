package lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateOwnerTest {

    /** A screen-like owner whose saved state lives in the registry it hands out. */
    public static class Owner implements SavedStateOwner, SavedStateRegistryOwner {
        private final Lifecycle lifecycle = new Lifecycle() {
            @Override public void addObserver(LifecycleObserver observer) {}
            @Override public void removeObserver(LifecycleObserver observer) {}
            @Override public Lifecycle.State getCurrentState() { return Lifecycle.State.INITIALIZED; }
        };
        public final SavedStateRegistryController controller = SavedStateRegistryController.create(this);

        public Owner(Bundle savedState) {
            controller.performRestore(savedState);
        }

        @Override public Lifecycle getLifecycle() { return lifecycle; }
        @Override public SavedStateRegistry getSavedStateRegistry() { return controller.getSavedStateRegistry(); }
    }

    @Test
    public void handsOutTheRegistryThatSavesAndRestoresItsState() {
        SavedStateOwner first = new Owner(null);
        first.getSavedStateRegistry().registerSavedStateProvider("form", () -> {
            Bundle state = new Bundle();
            state.putString("name", "Ada");
            return state;
        });
        Bundle saved = new Bundle();
        ((Owner) first).controller.performSave(saved);

        SavedStateOwner second = new Owner(saved);
        assertSame(second.getSavedStateRegistry(), second.getSavedStateRegistry());
        assertEquals("Ada", second.getSavedStateRegistry().consumeRestoredStateForKey("form").getString("name"));
    }
}
