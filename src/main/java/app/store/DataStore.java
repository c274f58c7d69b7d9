/*
 * The cache holds one state object at a time. That is an ImmutableState with value, hash and
 * version, an ErrorState with error and version, or a StaleState after close, and valueOf turns
 * each of these into a value or a thrown error. Reads go readVersion, then initialize, which runs
 * the loader once under runMutex; setState and readValue read the file through a Cursor and cache
 * what they find at the current version. update takes writeMutex, transforms the cached value and
 * calls write only for a changed result. getData starts from readVersion and follows the cache's
 * state flow.
 */
package app.store;

import android.content.Context;

import app.webkit.bridge.BridgeHolder;

import data.Cursor;
import data.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Objects;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * Keeps one value, Java-serialised, in a file of the app's files dir, and the latest state of it in
 * a cache. The first read runs the migrations; update changes the value under a lock; getData emits
 * the value and then each newer one; close ends both.
 */
public final class DataStore implements StoreAccess, Closable {
   /**
    * write replaces this file's whole content with one serialised object.
    */
   final File file;
   final StoreLoader loader;
   /**
    * readVersion, setState, write and close replace this state, and getData watches its state
    * flow.
    */
   final BridgeHolder cache = new BridgeHolder(0, 0);
   /**
    * Only initialize takes this lock, so one caller at a time runs the first load; the others wait
    * and then find initialized set.
    */
   final Mutex runMutex = MutexKt.Mutex(false);
   /**
    * update holds this lock from before the transform until after the write, so updates run one
    * after another against the latest cached value.
    */
   final Mutex writeMutex = MutexKt.Mutex(false);
   /**
    * write raises this by one and stamps it on the state it caches; setState and readVersion's
    * ErrorState use it without raising it.
    */
   volatile int version;
   /**
    * Set only after the loader succeeds; initialize checks it once without the lock and again
    * under runMutex.
    */
   volatile boolean initialized;

   public DataStore(Context context, String fileName, EntryStore migrations) {
      this.file = new File(context.getFilesDir(), fileName);
      this.loader = new StoreLoader(this, migrations);
   }

   // Runs the loader once; a failed load leaves the store uninitialised so the next call retries.
   static Object initialize(DataStore owner, Object lockOwner, Continuation completion) {
      InitContinuation c;
      // A frame whose label has the sign bit set is this same call resuming, so the bit is cleared
      // and the saved locals are reused. Any other continuation gets a new frame wrapping it. The
      // store's other suspending methods follow the same pattern.
      if (completion instanceof InitContinuation && (((InitContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (InitContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new InitContinuation(owner, completion);
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      // Label 0 is the first entry, 1 resumes after the lock and 2 resumes after a suspended load.
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.value);
            // An initialised store returns at once without touching the mutex.
            if (owner.initialized) {
               return Unit.INSTANCE;
            }
            // These are saved in the frame because waiting for the lock may suspend the call and
            // resume it in case 1. If the lock is taken at once, control falls through to case 1.
            c.mutex = owner.runMutex;
            c.store = owner;
            c.data = lockOwner;
            c.label = 1;
            if (c.mutex.lock(lockOwner, c) == suspended) {
               return suspended;
            }
         case 1:
            ResultKt.throwOnFailure(c.value);
            // Checked again under the lock, because another caller may have finished loading while
            // this one waited.
            if (!c.store.initialized) {
               c.label = 2;
               Object result;
               try {
                  result = c.store.loader.load(c);
               } catch (Throwable t) {
                  c.mutex.unlock(c.data);
                  throw t;
               }
               if (result == suspended) {
                  return suspended;
               }
            }
            break;
         case 2:
            // A suspended load that resumes with a failure unlocks and rethrows in the same way.
            try {
               ResultKt.throwOnFailure(c.value);
            } catch (Throwable t) {
               c.mutex.unlock(c.data);
               throw t;
            }
            break;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
      // Reached after this caller's load or when another caller already loaded; in both cases the
      // flag is set and the lock released.
      c.store.initialized = true;
      c.mutex.unlock(c.data);
      return Unit.INSTANCE;
   }

   // Initialises the store and gives its cached state. A failure is cached as an ErrorState at the
   // version seen before it, then thrown.
   static Object readVersion(DataStore owner, Continuation completion) {
      ReadContinuation c;
      if (completion instanceof ReadContinuation && (((ReadContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (ReadContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new ReadContinuation(owner, completion);
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      try {
         switch (c.label) {
            case 0:
               ResultKt.throwOnFailure(c.value);
               // The version is captured at entry, so any ErrorState records the version this call
               // started with.
               c.version = owner.version;
               c.store = owner;
               c.label = 1;
               // A null owner means the mutex does no owner check, so any number of readers share
               // runMutex.
               if (initialize(owner, null, c) == suspended) {
                  return suspended;
               }
               break;
            case 1:
               ResultKt.throwOnFailure(c.value);
               break;
            default:
               throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
         }
      } catch (Throwable t) {
         // Any failure, from initialize or from a resumption, replaces the cached state with an
         // ErrorState, so later valueOf calls throw that same error.
         c.store.cache.setState(new ErrorState(t, c.version));
         throw t;
      }
      // On success this returns whatever state the loader left in the cache rather than a value,
      // and callers pass it through valueOf.
      return c.store.cache.getState();
   }

   // Reads the file's value through a cursor, closing it afterwards.
   static Object readValue(DataStore owner, Continuation completion) {
      ReadValueContinuation c;
      if (completion instanceof ReadValueContinuation && (((ReadValueContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (ReadValueContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new ReadValueContinuation(owner, completion);
      }
      Object result;
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.data);
            // The cursor is kept in the frame so that case 1 can close it after a suspended
            // collect.
            c.cursor = new Cursor(owner.file);
            c.store = owner;
            c.label = 1;
            result = new FlowSource(c.cursor).collect(c);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
               return result;
            }
            break;
         case 1:
            result = c.data;
            break;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
      // Closing comes before the failure check, so a read that resumes with a failure still closes
      // its cursor.
      c.cursor.close();
      ResultKt.throwOnFailure(result);
      return result;
   }

   // Reads the file and caches its value as data at the current version; gives the cached state.
   static Object setState(DataStore owner, boolean savePrevious, Continuation completion) {
      SetContinuation c;
      if (completion instanceof SetContinuation && (((SetContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (SetContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new SetContinuation(owner, completion);
      }
      Object result;
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.value);
            c.store = owner;
            c.savePrevious = savePrevious;
            c.label = 1;
            result = readValue(owner, c);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
               return result;
            }
            break;
         case 1:
            result = c.value;
            ResultKt.throwOnFailure(result);
            break;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
      // The hash is the value's hashCode, or 0 for null. The version stays as it is, unlike in
      // write: value "a" read at version 2 becomes ImmutableState("a", "a".hashCode(), 2).
      c.state = new ImmutableState(result, result != null ? result.hashCode() : 0, c.store.version);
      c.store.cache.setState(c.state);
      return c.store.cache.getState();
   }

   // Gives the stored session once the store is initialised.
   static Object loadSnapshot(DataStore owner, Continuation completion) {
      UpdateContinuation c;
      if (completion instanceof UpdateContinuation && (((UpdateContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (UpdateContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new UpdateContinuation(owner, completion);
      }
      Object result;
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.value);
            c.store = owner;
            c.label = 1;
            result = readVersion(owner, c);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
               return result;
            }
            break;
         case 1:
            result = c.value;
            ResultKt.throwOnFailure(result);
            break;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
      // The cached state goes through valueOf, so an error or closed state throws here. The cast
      // throws if the stored value is not a Session.
      c.snapshot = (Session)valueOf(result);
      return c.snapshot;
   }

   // The value a state stands for; a failed read or a closed store throws its error.
   static Object valueOf(Object state) {
      if (state instanceof ImmutableState) {
         return ((ImmutableState)state).getValue();
      }
      if (state instanceof ErrorState) {
         // createFailure followed by throwOnFailure rethrows the stored error object itself.
         ResultKt.throwOnFailure(ResultKt.createFailure(((ErrorState)state).getError()));
      }
      if (state instanceof StaleState) {
         ResultKt.throwOnFailure(ResultKt.createFailure(((StaleState)state).getError()));
      }
      // Any state that is none of these three kinds ends here.
      throw new IllegalStateException("The store was read before it was initialised");
   }

   // Writes the value on the IO dispatcher and caches it at the next version.
   Object write(Object value, Continuation completion) {
      // FileOutputStream opens the file without append, so the old content is truncated and
      // replaced.
      return BuildersKt.withContext(Dispatchers.getIO(), (Function2)(scope, k) -> {
         try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(this.file))) {
            out.writeObject(value);
         } catch (IOException e) {
            // An IOException is rethrown unchecked. This includes NotSerializableException for a
            // value that cannot be serialised. The cache and version are then left unchanged.
            throw new UncheckedIOException(e);
         }
         // The cache changes only after a complete write, and the version is raised first: from 4,
         // the new state carries 5.
         this.cache.setState(new ImmutableState(value, value != null ? value.hashCode() : 0, ++this.version));
         return value;
      }, completion);
   }

   @Override
   public Object update(Function2 transform, Continuation completion) {
      UpdateDataContinuation c;
      if (completion instanceof UpdateDataContinuation && (((UpdateDataContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (UpdateDataContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new UpdateDataContinuation(this, completion);
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      Object result;
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.result);
            c.transform = transform;
            c.label = 1;
            // Initialising first means a failed load throws here, before the write lock is taken.
            result = readVersion(this, c);
            if (result == suspended) {
               return suspended;
            }
            // With an immediate result, control falls through into the next case just as a resumed
            // call would enter it.
            c.result = result;
         case 1:
            ResultKt.throwOnFailure(c.result);
            c.label = 2;
            // The lock has no owner and is not reentrant, so a transform that calls update on the
            // same store would wait on itself.
            if (this.writeMutex.lock(null, c) == suspended) {
               return suspended;
            }
            c.result = Unit.INSTANCE;
         case 2:
            ResultKt.throwOnFailure(c.result);
            try {
               Object current = this.cache.getState();
               // valueOf is called only for its throw on an error or closed state, before the cast
               // to ImmutableState.
               valueOf(current);
               c.state = (ImmutableState)current;
               c.state.verifyImmutable();
               c.label = 3;
               result = c.transform.invoke(c.state.getValue(), c);
               if (result == suspended) {
                  return suspended;
               }
               c.result = result;
            } catch (Throwable t) {
               this.writeMutex.unlock(null);
               throw t;
            }
         case 3:
            try {
               ResultKt.throwOnFailure(c.result);
               c.state.verifyImmutable();
               // Results are compared null-safely with equals. An equal result skips the write and
               // keeps the version, so transforming [a] into an equal [a] returns at once.
               if (Objects.equals(c.result, c.state.getValue())) {
                  this.writeMutex.unlock(null);
                  return c.result;
               }
               c.label = 4;
               // write raises the version and caches the new state, and the lock is released
               // afterwards in case 4.
               result = this.write(c.result, c);
               if (result == suspended) {
                  return suspended;
               }
               c.result = result;
            } catch (Throwable t) {
               this.writeMutex.unlock(null);
               throw t;
            }
         case 4:
            // The unlock comes before the failure check, so a failed write also releases the lock.
            this.writeMutex.unlock(null);
            ResultKt.throwOnFailure(c.result);
            return c.result;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
   }

   // Emits the value read first, then each cached value newer than it, until the store closes.
   @Override
   public Flow getData() {
      // The first state comes from readVersion, so collecting triggers the load, and a failed load
      // fails the flow.
      Flow start = FlowKt.asFlow((Function1)k -> readVersion(this, (Continuation)k));
      // For that first state, the cache's state flow is started with ResetFlowAction, kept while
      // NotStaleCheck holds, and its items are dropped while IsValidCheck against the first state
      // holds. The first state is emitted ahead of all of them, and CollectorWrapper wraps the
      // whole flow.
      return new CollectorWrapper(FlowKt.flatMapConcat(start, (Function2)(first, k) -> FlowKt.onStart(
            FlowKt.dropWhile(FlowKt.takeWhile(FlowKt.onStart(this.cache.getStateFlow(), new ResetFlowAction(null)), new NotStaleCheck(null)), new IsValidCheck((ValueState)first, null)),
            (Function2)(out, k2) -> ((FlowCollector)out).emit(first, (Continuation)k2))));
   }

   @Override
   public void close() {
      // A StaleState carries no version, and valueOf throws its error, so any later update or
      // loadSnapshot fails with it.
      this.cache.setState(new StaleState(new IllegalStateException("DataStore is closed")));
   }
}
