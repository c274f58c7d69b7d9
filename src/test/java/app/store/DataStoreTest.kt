/*
 * Tests the file-backed DataStore on real files in the application's files dir: SessionStore save
 * and delete, a data flow that emits only new values, a caught mutation, one-time migrations,
 * retry after a failed read, closing, and the checks that decide whether a state may be used.
 */
package app.store

import data.Session
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Opening one name twice gives two stores over the same file, which the tests use to check
     * what reached disk.
     */
    private fun open(name: String, migrations: List<Any> = emptyList()) = DataStore(context, name, EntryStore(migrations))

    @Suppress("UNCHECKED_CAST")
    private suspend fun DataStore.edit(transform: suspend (Any?) -> Any?): Any? = update(transform as Function2<Any?, Any?, Any?>)

    private suspend inline fun expectFailure(block: () -> Unit): Throwable {
        try {
            block()
        } catch (e: Throwable) {
            return e
        }
        fail("no failure")
        throw AssertionError()
    }

    @Test
    fun savedSessionIsReadBackByANewStoreAndDeleteRemovesIt() = runBlocking(Dispatchers.Default) {
        val sessions = SessionStore(open("session"))
        assertEquals(true, sessions.save(Session("a", "token-1")))
        assertEquals(false, sessions.save(Session("a", "token-1")))

        val reopened = SessionStore(open("session"))
        assertEquals(Session("a", "token-1"), reopened.store.data.first())
        // An id that isn't stored answers false and keeps the session; the matching id removes it,
        // so a third store reads null.
        assertEquals(false, reopened.delete("b"))
        assertEquals(true, reopened.delete("a"))
        assertNull(open("session").data.first())
    }

    @Test
    fun dataEmitsEachNewValueOnce() = runBlocking {
        val store = open("values")
        val seen = Channel<Any?>(Channel.UNLIMITED)
        // runBlocking runs the test and the collector on one thread, so the collector only emits
        // while the test is suspended in receive or yield.
        val collector = launch { store.data.collect { seen.send(it) } }
        assertNull(seen.receive())
        store.edit { "a" }
        assertEquals("a", seen.receive())
        // Writing the current value again emits nothing, so the next value received is b.
        store.edit { "a" }
        store.edit { "b" }
        assertEquals("b", seen.receive())
        yield()
        assertTrue(seen.isEmpty)
        collector.cancel()
    }

    @Test
    fun mutatingTheStoredValueIsCaught() = runBlocking {
        val store = open("list")
        store.edit { arrayListOf("x") }
        // Adding to the stored list in place and returning it is reported as a mutation instead of
        // being saved.
        val error = expectFailure { store.edit { (it as ArrayList<String>).apply { add("y") } } }
        assertTrue(error.message!!.startsWith("Data in DataStore was mutated"))
    }

    @Test
    fun migrationsRunOnceBeforeTheFirstRead() = runBlocking {
        var runs = 0
        val migration: suspend (Any?) -> Any? = { runs++; "migrated from $it" }
        val store = open("migrated", listOf(migration))
        assertEquals("migrated from null", store.data.first())
        store.edit { "$it!" }
        assertEquals("migrated from null!", store.data.first())
        // The edit and later reads did not run the migration again, and a store without migrations
        // reads the edited value from the file.
        assertEquals(1, runs)
        assertEquals("migrated from null!", open("migrated").data.first())
    }

    @Test
    fun aReadFailureReachesTheCallerAndALaterReadRetries() = runBlocking {
        // Plain text where a serialised object is expected makes the read fail.
        val file = File(context.filesDir, "broken").apply { writeText("not serialised") }
        val store = open("broken")
        expectFailure { store.data.first() }
        // The failure leaves ErrorState, not a value, so the next read goes to the file again;
        // with the file gone it reads null.
        assertTrue(store.cache.getState() is ErrorState)
        file.delete()
        assertNull(store.data.first())
    }

    @Test
    fun aClosedStoreRefusesUpdates() = runBlocking {
        val store = open("closed")
        store.edit { "kept" }
        store.close()
        // Updates after close fail with this message, while the value written before close stays
        // on disk.
        assertEquals("DataStore is closed", expectFailure { store.edit { "lost" } }.message)
        assertEquals("kept", open("closed").data.first())
    }

    @Test
    fun checksPassOnlyOlderDataAndStopAtTheFinalState() = runBlocking {
        val start = ImmutableState("a", "a".hashCode(), 3)
        val valid = IsValidCheck(start, null)
        val notStale = NotStaleCheck(null)
        assertEquals(true, valid.invoke(ImmutableState("a", 0, 3), null))
        assertEquals(false, valid.invoke(ImmutableState("b", 0, 4), null))
        assertEquals(false, valid.invoke(ErrorState(RuntimeException(), 1), null))
        assertEquals(true, notStale.invoke(start, null))
        assertEquals(false, notStale.invoke(StaleState(RuntimeException()), null))
    }
}
