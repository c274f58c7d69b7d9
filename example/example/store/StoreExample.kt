/*
 * Runs as a Robolectric test inside runBlocking on Dispatchers.Default. open builds a DataStore
 * named "session" over an EntryStore with one migration that counts its runs and returns its input
 * unchanged. The test saves and reopens through SessionStore, watches data emissions across edits,
 * and deletes entries. Next it tries a mutating update, a read of a file holding arbitrary text,
 * and an update after close, and prints each outcome as text through attempt.
 */
package example.store

import app.store.DataStore
import app.store.EntryStore
import app.store.SessionStore
import data.Session
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Runs the data store's jobs on the real dispatchers and prints what each gives.
@RunWith(RobolectricTestRunner::class)
class StoreExample {
    /**
     * At runtime a suspend (Any?) -> Any? lambda is a Function2 whose second argument is the
     * continuation, so the cast succeeds and update receives the lambda as it is.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun DataStore.edit(transform: suspend (Any?) -> Any?): Any? = update(transform as Function2<Any?, Any?, Any?>)

    /**
     * Any Throwable, cancellation included, becomes text, so each later step still runs.
     */
    private suspend fun attempt(block: suspend () -> Any?): String = try { "gives ${block()}" } catch (e: Throwable) { "fails: $e" }

    @Test
    fun run() = runBlocking(Dispatchers.Default) {
        val context = RuntimeEnvironment.getApplication()
        var migrations = 0
        // The captured counter is shared by every store that open builds, so the printed count
        // covers all of them.
        val migration: suspend (Any?) -> Any? = { migrations++; it }
        val open = { DataStore(context, "session", EntryStore(listOf(migration))) }

        val sessions = SessionStore(open())
        println("save a: " + sessions.save(Session("a", "token-1")))
        val reopened = open()
        // first() is called twice on the same store before the migration count is read.
        println("new store reads: " + reopened.data.first() + ", then " + reopened.data.first() + " (migrations run, once per store opened: $migrations)")

        val store = open()
        // An unlimited buffer means the collector's send never suspends.
        val seen = Channel<Any?>(Channel.UNLIMITED)
        // runBlocking waits for its children, so this collector must be cancelled before the block
        // can end.
        val collector = launch { store.data.collect { seen.send(it) } }
        println("data emits: " + seen.receive())
        store.edit { Session("b", "token-2") }
        println("data emits: " + seen.receive())
        store.edit { it }
        store.edit { Session("c", "token-3") }
        // If the unchanged update had emitted, this receive would take that value and "c" would
        // stay queued, so isEmpty reads false; true shows nothing came between.
        println("data emits: " + seen.receive() + " (unchanged update emitted nothing: ${seen.isEmpty})")
        collector.cancel()

        println("delete a: " + SessionStore(store).delete("a") + ", delete c: " + SessionStore(store).delete("c"))
        println("new store reads: " + open().data.first())

        val list = DataStore(context, "list", EntryStore(emptyList<Any>()))
        list.edit { arrayListOf("x") }
        // The transform changes the list in place and returns the same instance.
        println("mutating update " + attempt { list.edit { (it as ArrayList<String>).apply { add("y") } } })

        // The file holds text in no stored format, and it is read through a store with the same
        // name.
        val file = File(context.filesDir, "broken").apply { writeText("not serialised") }
        val broken = DataStore(context, "broken", EntryStore(emptyList<Any>()))
        println("read of a broken file " + attempt { broken.data.first() })
        // The same store instance reads again after its file has been deleted.
        file.delete()
        println("read again " + attempt { broken.data.first() })

        store.close()
        // attempt reports whether an edit on a closed store gives a value or fails.
        println("update after close " + attempt { store.edit { Session("d", "token-4") } })
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StoreExample::class.java)
            result.failures.forEach { println(it.trace) }
            println("example ran: " + result.wasSuccessful())
            System.exit(0)
        }
    }
}
