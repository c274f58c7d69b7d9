@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER") // CancellableContinuationImpl is internal to kotlinx-coroutines

package app.tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until the task completes: gives its result, throws its failure, or is cancelled with it. */
@Suppress("UNCHECKED_CAST")
suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
  addOnCompleteListener(DirectExecutor.INSTANCE, TaskCompleter(continuation as CancellableContinuationImpl<*>) as OnCompleteListener<T>)
}
