package app.store;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * update applies a suspending transform. getData exposes the stored values as a Flow.
 */
public interface StoreAccess {
   Object update(Function2 transform, Continuation $completion);

   Flow getData();
}
