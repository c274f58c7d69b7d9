/*
 * Runs as a Robolectric test. The test registers a "counter" provider with a first owner, saves
 * that owner's state into a bundle, and builds a second owner from the bundle, which reads the
 * counter back.
 */
package example.small;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import lifecycle.SavedStateOwner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An owner implementing SavedStateOwner hands out its registry; its state survives into a new owner. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateExample {
    /** A screen-like owner whose saved state lives in the registry it hands out. */
    public static class Owner implements SavedStateOwner, SavedStateRegistryOwner {
        /**
         * A stub lifecycle that ignores observers and always reports INITIALIZED, the state that
         * performRestore requires.
         */
        private final Lifecycle lifecycle = new Lifecycle() {
            @Override public void addObserver(LifecycleObserver observer) {}
            @Override public void removeObserver(LifecycleObserver observer) {}
            @Override public Lifecycle.State getCurrentState() { return Lifecycle.State.INITIALIZED; }
        };
        /**
         * Field initializers run in order before the constructor body, so the lifecycle and the
         * controller both exist when performRestore is called.
         */
        public final SavedStateRegistryController controller = SavedStateRegistryController.create(this);

        public Owner(Bundle savedState) {
            // A null bundle, as for the first owner, means there is no earlier state to restore.
            controller.performRestore(savedState);
        }

        @Override public Lifecycle getLifecycle() { return lifecycle; }
        @Override public SavedStateRegistry getSavedStateRegistry() { return controller.getSavedStateRegistry(); }
    }

    @Test
    public void run() {
        Owner first = new Owner(null);
        SavedStateOwner owner = first;
        // The lambda runs at save time, not now, and each run returns a fresh bundle holding
        // clicks = 3.
        owner.getSavedStateRegistry().registerSavedStateProvider("counter", () -> {
            Bundle state = new Bundle();
            state.putInt("clicks", 3);
            return state;
        });
        System.out.println("first owner's registry: " + owner.getSavedStateRegistry() + ", restored " + owner.getSavedStateRegistry().isRestored());
        Bundle saved = new Bundle();
        // performSave calls each registered provider, here the counter lambda, and stores their
        // bundles in saved.
        first.controller.performSave(saved);
        System.out.println("saved bundle keys: " + new java.util.ArrayList<>(saved.keySet()));

        SavedStateOwner second = new Owner(saved);
        // consumeRestoredStateForKey hands the bundle out once and gives null for a key with
        // nothing saved under it.
        Bundle restored = second.getSavedStateRegistry().consumeRestoredStateForKey("counter");
        System.out.println("second owner restored clicks = " + restored.getInt("clicks"));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(SavedStateExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.out.println("ok: " + result.wasSuccessful());
        // Exits with 0 whatever the result; the printed "ok" line tells the outcome.
        System.exit(0);
    }
}
