/*
 * Saves and deletes the one session kept in a DataStore, as resumable suspending calls. Each
 * method first reads a snapshot through DataStore.loadSnapshot. It then changes the store through
 * update only when that is needed. Before each call that can suspend, the method stores its
 * arguments in its own continuation and sets the label, so a resumption continues right after that
 * call. When a call does not suspend, the switch falls through to the next case.
 */
package app.store;

import data.Session;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Saves and deletes the session kept in a DataStore.
 */
public final class SessionStore {
   final DataStore store;

   public SessionStore(DataStore store) {
      this.store = store;
   }

   // Stores the session; gives true when it differed from the stored one.
   public final Object save(Session session, Continuation completion) {
      SaveContinuation c;
      if (completion instanceof SaveContinuation && (((SaveContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (SaveContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new SaveContinuation(this, completion);
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      Object result;
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.result);
            c.session = session;
            c.label = 1;
            result = DataStore.loadSnapshot(this.store, c);
            if (result == suspended) {
               return suspended;
            }
            c.result = result;
         case 1:
            ResultKt.throwOnFailure(c.result);
            // Session.equals against the snapshot decides the outcome. Saving the session that is
            // already stored costs one read, makes no update and returns false.
            c.changed = !c.session.equals(c.result);
            if (!c.changed) {
               return Boolean.FALSE;
            }
            c.label = 2;
            Session saved = c.session;
            // The transform ignores the current value and stores the saved session. It replaces
            // whatever is stored at that moment. changed stays in the continuation so step 2 can
            // return it.
            result = this.store.update((Function2)(current, k) -> saved, c);
            if (result == suspended) {
               return suspended;
            }
            c.result = result;
         case 2:
            ResultKt.throwOnFailure(c.result);
            return c.changed;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
   }

   // Removes the stored session when its id is the key; gives true when it did.
   public final Object delete(Object key, Continuation completion) {
      DeleteContinuation c;
      if (completion instanceof DeleteContinuation && (((DeleteContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (DeleteContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new DeleteContinuation(this, completion);
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      Object result;
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.result);
            c.key = key;
            c.label = 1;
            result = DataStore.loadSnapshot(this.store, c);
            if (result == suspended) {
               return suspended;
            }
            c.result = result;
         case 1:
            ResultKt.throwOnFailure(c.result);
            c.session = (Session)c.result;
            // If nothing is stored, or the stored session's getId() differs from key, the method
            // returns false before any update.
            if (c.session == null || !c.session.getId().equals(c.key)) {
               return Boolean.FALSE;
            }
            c.label = 2;
            Session found = c.session;
            // The transform clears the value only while it still equals the session read earlier.
            // A value written in between is kept, and step 2 returns true either way.
            result = this.store.update((Function2)(current, k) -> found.equals(current) ? null : current, c);
            if (result == suspended) {
               return suspended;
            }
            c.result = result;
         case 2:
            ResultKt.throwOnFailure(c.result);
            return Boolean.TRUE;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
   }
}
