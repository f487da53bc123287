/*
 * Runs scheduler, uploader and store end to end on real executor threads, with a backend that
 * records each batch and can refuse some. The 10 ms retry base keeps retries quick, and waitFor
 * polls because the work ends on other threads.
 */
package app.tasks

import android.net.ConnectivityManager
import app.pdf.StartupWork
import callbacks.ScheduleCallback
import java.util.concurrent.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import persistence.LocalEventStore
import runtime.*
import transport.DecoratingBackend

@RunWith(RobolectricTestRunner::class)
class TransportTest {

    class Backend(val refusals: Int = 0) : DecoratingBackend {
        val sent = CopyOnWriteArrayList<List<TransportEvent>>()
        override fun decorate(event: TransportEvent) = TransportEvent(event.payload, event.timeMillis, mapOf("by" to "test"))
        /**
         * Refuses the first refusals calls. With refusals at 1, call 1 leaves size 1, which is not
         * above 1, so it returns false; call 2 returns true.
         */
        override fun send(events: List<TransportEvent>) = sent.add(events) && sent.size > refusals
    }

    private val app = RuntimeEnvironment.getApplication()
    private val context = TransportContext("test")
    private val backend = Backend()

    /**
     * Both names map to one backend, so its sent list counts either context.
     */
    private fun wire(store: LocalEventStore = LocalEventStore(), backend: Backend = this.backend) =
        EventScheduler(app, store, mapOf("test" to backend, "other" to backend), retryBaseMillis = 10)

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(5)
        assertTrue(condition())
    }

    private fun upload(scheduler: EventScheduler, vararg events: TransportEvent) {
        events.forEach { scheduler.eventStore.persist(context, it) }
        val done = CountDownLatch(1)
        scheduler.uploader.upload(context, 1) { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun scheduledEventIsDecoratedSentOnceAndRemoved() {
        val scheduler = wire()
        // nobody has no backend. Its event is expected to be neither sent nor left stored, and
        // hello to be sent once, alone and decorated.
        scheduler.schedule(TransportContext("nobody"), TransportEvent("lost"), object : ScheduleCallback {})
        scheduler.schedule(context, TransportEvent("hello"), object : ScheduleCallback {})
        waitFor { backend.sent.isNotEmpty() && scheduler.eventStore.contextsWithEvents().isEmpty() }
        assertEquals("test", backend.sent.single().single().metadata["by"])
    }

    @Test
    fun uploadSendsStoredEventsUnderMaxAgeAndRemovesThem() {
        val scheduler = wire(LocalEventStore(maxAgeMillis = 1000))
        // Stamped 2000 ms ago against a 1000 ms limit, old is past the cutoff; only new should be
        // sent.
        upload(scheduler, TransportEvent("old", System.currentTimeMillis() - 2000), TransportEvent("new"))
        assertEquals(listOf("new"), backend.sent.single().map { it.payload })
        assertTrue(scheduler.eventStore.contextsWithEvents().isEmpty())
    }

    @Test
    fun uploadRetriesWithoutNetworkAfterRefusalAndOnLockTimeout() {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val connected = manager.activeNetworkInfo
        // With no network, nothing is expected to be sent until the network returns and a retry
        // succeeds.
        shadowOf(manager).setActiveNetworkInfo(null)
        upload(wire(), TransportEvent("a"))
        assertTrue(backend.sent.isEmpty())
        shadowOf(manager).setActiveNetworkInfo(connected)
        waitFor { backend.sent.size == 1 }

        val refusing = Backend(refusals = 1)
        upload(wire(backend = refusing), TransportEvent("b"))
        // The first batch is refused and a retry should send it again. A refusal in Uploader.send
        // at attempt 1 waits 10 × 2 = 20 ms.
        waitFor { refusing.sent.size == 2 }

        val store = LocalEventStore(lockTimeoutMillis = 20)
        // The test thread holds the lock, so any runCritical from the executor thread times out
        // after 20 ms. c should go out on a retry once the block returns.
        store.runCritical { upload(wire(store), TransportEvent("c")) }
        waitFor { backend.sent.size == 2 }
    }

    @Test
    fun startupSchedulesEveryStoredContext() {
        val store = LocalEventStore()
        val scheduler = wire(store)
        store.persist(context, TransportEvent("a"))
        store.persist(TransportContext("other"), TransportEvent("b"))
        StartupWork(store, scheduler, scheduler.executor).ensureContextsScheduled()
        waitFor { backend.sent.size == 2 && store.contextsWithEvents().isEmpty() }
    }
}
