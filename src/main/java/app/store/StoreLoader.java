/*
 * Runs the store's first load as a resumable suspending call with up to three suspending steps.
 * DataStore.setState yields the data, and DataStore.valueOf turns it into the state.
 * EntryStore.iterateEntries then passes that state through the migrations in iterator order. The
 * label records the step reached, so a resumption continues after the call that suspended.
 */
package app.store;

import java.io.Serializable;
import java.util.Objects;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The store's first load: reads the file into the cache, runs the migrations on the value and
 * writes their result when it differs.
 */
final class StoreLoader {
   private final DataStore store;
   private final EntryStore entries;

   StoreLoader(DataStore store, EntryStore entries) {
      this.store = store;
      this.entries = entries;
   }

   final Object load(Continuation completion) {
      LoadContinuation c;
      if (completion instanceof LoadContinuation && (((LoadContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (LoadContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new LoadContinuation(this, completion);
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      Object result;
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.data);
            c.label = 1;
            result = DataStore.setState(this.store, false, c);
            if (result == suspended) {
               return suspended;
            }
            c.data = result;
         case 1:
            ResultKt.throwOnFailure(c.data);
            c.state = DataStore.valueOf(c.data);
            c.label = 2;
            result = EntryStore.iterateEntries(this.entries, this.entries.migrations.iterator(), (Serializable)c.state, c);
            if (result == suspended) {
               return suspended;
            }
            c.data = result;
         case 2:
            ResultKt.throwOnFailure(c.data);
            // Objects.equals also treats two nulls as equal. So a null state that the migrations
            // leave unchanged skips the write and is returned.
            if (Objects.equals(c.data, c.state)) {
               return c.state;
            }
            // The migrated value replaces the state before the write. Step 3 therefore returns the
            // value that was written, not the one first read.
            c.state = c.data;
            c.label = 3;
            result = this.store.write(c.state, c);
            if (result == suspended) {
               return suspended;
            }
            c.data = result;
         case 3:
            ResultKt.throwOnFailure(c.data);
            return c.state;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
   }
}
