/*
 * Checks that awaiting a Play Services Task from a coroutine gives back the outcome of each way a
 * task can end. A set result is returned, and a set exception is rethrown as the same type with
 * its message. A task cancelled through its token makes await throw the coroutines
 * CancellationException. Each test finishes the task before awaiting it, so runBlocking never has
 * to wait.
 */
package app.tasks

import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskCompleterTest {
  @Test fun givesTheTaskResult() {
    val source = TaskCompletionSource<String>()
    source.setResult("done")
    assertEquals("done", runBlocking { source.task.await() })
  }

  @Test fun throwsTheTaskFailure() {
    val source = TaskCompletionSource<String>()
    source.setException(IllegalStateException("broken"))
    assertEquals("broken", assertThrows(IllegalStateException::class.java) { runBlocking { source.task.await() } }.message)
  }

  @Test fun cancelsWithTheTask() {
    val cancellation = CancellationTokenSource()
    val source = TaskCompletionSource<String>(cancellation.token)
    cancellation.cancel()
    shadowOf(Looper.getMainLooper()).idle() // the token tells its task on the main thread
    // The token reaches the task only after the looper runs, so this check proves the idle call
    // delivered it.
    assertTrue(source.task.isCanceled)
    assertThrows(CancellationException::class.java) { runBlocking { source.task.await() } }
  }
}
