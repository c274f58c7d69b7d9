/*
 * Awaits three Play-services Tasks from a coroutine while another thread completes them: one with
 * a value, one with an IOException and one cancelled through its token. It pumps Robolectric's
 * main looper until each await finishes and prints the result as text.
 */
package example.tasks

import android.os.Looper
import app.tasks.await
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.IOException
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Awaits Play-services Tasks from a coroutine while another thread completes them, and prints what each await gives.
@RunWith(RobolectricTestRunner::class)
class TaskAwaitExample {
    /** Awaits [task] in a coroutine while another thread runs [complete]; the main looper runs meanwhile, as on a device. */
    private fun awaitWhile(task: Task<String>, complete: () -> Unit): String {
        // The await runs in a standalone scope on the Default pool. CancellationException is an
        // Exception, so every outcome, the cancelled one included, becomes text instead of failing
        // the Deferred.
        val outcome = CoroutineScope(Dispatchers.Default).async {
            try { "gives " + task.await() } catch (e: Exception) { "throws $e" }
        }
        // The 100 ms sleep gives the coroutine time to start awaiting before completion, though
        // nothing enforces that order.
        thread { Thread.sleep(100); complete() }
        while (!outcome.isCompleted) {
            // Tasks posted to the main looper run only when idle() is called here, so the loop
            // keeps running them until the await completes; the sleep keeps it from spinning.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // outcome is already complete at this point, so runBlocking returns at once.
        return runBlocking { outcome.await() }
    }

    @Test
    fun run() {
        val value = TaskCompletionSource<String>()
        println("a task completed with a value: await " + awaitWhile(value.task) { value.setResult("hello") })
        val failing = TaskCompletionSource<String>()
        println("a task that fails: await " + awaitWhile(failing.task) { failing.setException(IOException("no network")) })
        val cancellation = CancellationTokenSource()
        // Cancelling this token cancels the task, which is the third case.
        val cancelled = TaskCompletionSource<String>(cancellation.token)
        println("a task that is cancelled: await " + awaitWhile(cancelled.task) { cancellation.cancel() })
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(TaskAwaitExample::class.java)
            result.failures.forEach { println(it.trace) }
            println("example ran: " + result.wasSuccessful())
            // Exits with 0 whatever the result; the printed line tells the outcome.
            System.exit(0)
        }
    }
}
