package app.store;

import kotlin.coroutines.CoroutineContext;

/**
 * Has no fields, so every instance behaves alike; INSTANCE is the shared one.
 */
public final class EmptyContext implements CoroutineContext.Key {
   public static final EmptyContext INSTANCE = new EmptyContext();
}
