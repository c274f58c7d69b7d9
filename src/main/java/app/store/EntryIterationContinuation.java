package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;
import java.util.Iterator;

import kotlin.coroutines.Continuation;

/**
 * Holds the iterator and current key of EntryStore.iterateEntries between suspensions. resume
 * passes null for both arguments.
 */
final class EntryIterationContinuation extends ContinuationImpl {
   Object value;
   int label;

   Iterator iterator;
   Serializable key;
   final EntryStore owner;

   EntryIterationContinuation(EntryStore owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.value = $result;
      // Sets the sign bit of label and keeps the low 31 bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return EntryStore.iterateEntries(this.owner, null, null, this);
   }
}
