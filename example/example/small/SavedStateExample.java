package example.small;

import android.os.Bundle;

import lifecycle.SavedStateOwner;
import lifecycle.SavedStateOwnerTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An owner implementing SavedStateOwner hands out its registry; its state survives into a new owner. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateExample {
    @Test
    public void run() {
        SavedStateOwnerTest.Owner first = new SavedStateOwnerTest.Owner(null);
        SavedStateOwner owner = first;
        owner.getSavedStateRegistry().registerSavedStateProvider("counter", () -> {
            Bundle state = new Bundle();
            state.putInt("clicks", 3);
            return state;
        });
        System.out.println("first owner's registry: " + owner.getSavedStateRegistry() + ", restored " + owner.getSavedStateRegistry().isRestored());
        Bundle saved = new Bundle();
        first.controller.performSave(saved);
        System.out.println("saved bundle keys: " + new java.util.ArrayList<>(saved.keySet()));

        SavedStateOwner second = new SavedStateOwnerTest.Owner(saved);
        Bundle restored = second.getSavedStateRegistry().consumeRestoredStateForKey("counter");
        System.out.println("second owner restored clicks = " + restored.getInt("clicks"));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(SavedStateExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.out.println("ok: " + result.wasSuccessful());
        System.exit(0);
    }
}
