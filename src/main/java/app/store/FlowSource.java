/*
 * Reads the cursor's value on the IO dispatcher as a resumable suspending call. Label 0 starts the
 * read through withContext, and label 1 returns the value handed back when the call resumes.
 */
package app.store;

import data.Cursor;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Reads the value behind a cursor on the IO dispatcher.
 */
final class FlowSource {
   private final Cursor cursor;

   FlowSource(Cursor cursor) {
      this.cursor = cursor;
   }

   final Object collect(Continuation completion) {
      FlowContinuation c;
      // A FlowContinuation with its sign bit set means this call is being resumed. The bit is
      // cleared and the saved label picks the step. Any other continuation starts a new state at
      // label 0.
      if (completion instanceof FlowContinuation && (((FlowContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (FlowContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new FlowContinuation(this, completion);
      }
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.data);
            c.cursor = this.cursor;
            c.source = this;
            c.label = 1;
            Cursor cursor = this.cursor;
            // withContext's result is returned as it is. That is either the cursor's value or the
            // suspension marker. In the second case the value later arrives in c.data and step 1
            // returns it.
            return BuildersKt.withContext(Dispatchers.getIO(), (Function2)(scope, k) -> cursor.read(), c);
         case 1:
            ResultKt.throwOnFailure(c.data);
            return c.data;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
   }
}
