/*
 * Keeps events in memory per transport context. runCritical runs callers' store operations under
 * one lock and throws if it waits longer than lockTimeoutMillis; the store methods take no lock
 * themselves.
 */
package persistence

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import runtime.TransportContext
import runtime.TransportEvent

import sync.SynchronizationException

class LocalEventStore(val maxAgeMillis: Long = TimeUnit.DAYS.toMillis(7), val lockTimeoutMillis: Long = 10_000) {

    private val lock = ReentrantLock()
    private val events = HashMap<TransportContext, MutableList<TransportEvent>>()

    fun runCritical(section: Runnable) {
        if (!lock.tryLock(lockTimeoutMillis, TimeUnit.MILLISECONDS)) throw SynchronizationException("Store lock timed out")
        try { section.run() } finally { lock.unlock() }
    }

    fun persist(context: TransportContext, event: TransportEvent) {
        events.getOrPut(context) { ArrayList() }.add(event)
    }

    /**
     * Returns a copy, so events persisted during a send aren't in it. removeBatch drops only these
     * instances, because events compare by identity.
     */
    fun loadBatch(context: TransportContext) = events[context].orEmpty().toList()

    fun removeBatch(context: TransportContext, batch: List<TransportEvent>) {
        events[context]?.removeAll(batch)
    }

    fun contextsWithEvents() = events.filterValues { it.isNotEmpty() }.keys.toList()

    fun cleanUp() {
        // With the default seven days the cutoff is now minus 604 800 000 ms. Older events are
        // dropped, and emptied lists stay, which contextsWithEvents skips.
        val oldest = System.currentTimeMillis() - maxAgeMillis
        events.values.forEach { list -> list.removeAll { it.timeMillis < oldest } }
    }
}
