@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER") // CancellableContinuationImpl is internal to Kotlin

package app.tasks

import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskCompleterTest {
  /** Awaits the task from a coroutine, as kotlinx-coroutines' Task.await does. */
  private fun <T> await(task: Task<T>): Any? = runBlocking {
    suspendCancellableCoroutine<Any?> { continuation ->
      task.addOnCompleteListener(DirectExecutor.INSTANCE, TaskCompleter(continuation as CancellableContinuationImpl<*>) as OnCompleteListener<T>)
    }
  }

  @Test fun givesTheTaskResult() {
    val source = TaskCompletionSource<String>()
    source.setResult("done")
    assertEquals("done", await(source.task))
  }

  @Test fun throwsTheTaskFailure() {
    val source = TaskCompletionSource<String>()
    source.setException(IllegalStateException("broken"))
    assertEquals("broken", assertThrows(IllegalStateException::class.java) { await(source.task) }.message)
  }

  @Test fun cancelsWithTheTask() {
    val cancellation = CancellationTokenSource()
    val source = TaskCompletionSource<String>(cancellation.token)
    cancellation.cancel()
    shadowOf(Looper.getMainLooper()).idle() // the token tells its task on the main thread
    assertTrue(source.task.isCanceled)
    assertThrows(CancellationException::class.java) { await(source.task) }
  }
}
