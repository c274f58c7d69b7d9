/*
 * Round-trips a registered state provider through SavedStateExample.Owner: the first owner's
 * controller saves into a Bundle, a second owner built from that Bundle restores it, and
 * getSavedStateRegistry must return the same registry on each call.
 */
package lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import example.small.SavedStateExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateOwnerTest {

    @Test
    public void handsOutTheRegistryThatSavesAndRestoresItsState() {
        SavedStateOwner first = new SavedStateExample.Owner(null);
        first.getSavedStateRegistry().registerSavedStateProvider("form", () -> {
            Bundle state = new Bundle();
            state.putString("name", "Ada");
            return state;
        });
        Bundle saved = new Bundle();
        ((SavedStateExample.Owner) first).controller.performSave(saved);

        SavedStateOwner second = new SavedStateExample.Owner(saved);
        assertSame(second.getSavedStateRegistry(), second.getSavedStateRegistry());
        // The restored Bundle under the form key must hold the name the provider put there.
        assertEquals("Ada", second.getSavedStateRegistry().consumeRestoredStateForKey("form").getString("name"));
    }
}
