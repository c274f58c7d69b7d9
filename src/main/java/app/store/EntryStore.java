/*
 * Applies the migration list as a chain: each migration receives the previous one's result,
 * starting from the given value. iterateEntries keeps the iterator in its frame. A migration that
 * suspends therefore resumes the loop at the next one instead of starting over.
 */
package app.store;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * The store's migrations: suspending transforms of the stored value, run in order once before the
 * first read.
 */
public final class EntryStore {
   /**
    * A raw list; each element is cast to a two-argument function that takes the value and a
    * continuation.
    */
   final List migrations;

   public EntryStore(List migrations) {
      this.migrations = migrations;
   }

   // Runs each remaining migration on the value in turn and gives the last result.
   static Object iterateEntries(EntryStore owner, Iterator iterator, Serializable value, Continuation completion) {
      EntryIterationContinuation c;
      if (completion instanceof EntryIterationContinuation && (((EntryIterationContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (EntryIterationContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new EntryIterationContinuation(owner, completion);
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.value);
            c.iterator = iterator;
            // The value passed in is the chain's start; with no migrations left it comes back
            // unchanged, so an empty list returns the input.
            c.key = value;
            break;
         case 1:
            ResultKt.throwOnFailure(c.value);
            // Resumed after a suspended migration: that migration's result becomes the value
            // passed to the next one.
            c.key = (Serializable)c.value;
            break;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
      while (c.iterator.hasNext()) {
         Function2 migration = (Function2)c.iterator.next();
         c.label = 1;
         Object result = migration.invoke(c.key, c);
         if (result == suspended) {
            return suspended;
         }
         // A non-null result that is not Serializable fails this cast with ClassCastException and
         // stops the chain.
         c.key = (Serializable)result;
      }
      return c.key;
   }
}
