/*
 * Moves a context's stored events to its backend. upload queues PdfPageTask kind 0 on the
 * executor. send loads the batch under the store's lock and, after a successful send, removes it
 * under the lock again; the backend call runs outside the lock.
 */
package app.pdf

import android.content.Context

import app.tasks.EventScheduler

import java.util.concurrent.Executor

import persistence.LocalEventStore

import runtime.TransportContext
import runtime.TransportEvent

class Uploader(
    val context: Context,
    val eventStore: LocalEventStore,
    val guard: LocalEventStore,
    val scheduler: EventScheduler,
    val executor: Executor
) {

    fun upload(transportContext: TransportContext, attempt: Int, done: Runnable) {
        executor.execute(PdfPageTask(this, transportContext, attempt, done, 0))
    }

    fun send(transportContext: TransportContext, attempt: Int) {
        var batch = emptyList<TransportEvent>()
        guard.runCritical { batch = eventStore.loadBatch(transportContext) }
        // Nothing stored means nothing to send and no retry. A missing backend only logs and keeps
        // the events, and only a refusal schedules attempt + 1.
        if (batch.isEmpty()) return
        val backend = scheduler.backendRegistry[transportContext.backendName]
        if (backend == null) {
            EventScheduler.LOGGER.warning("Transport backend '${transportContext.backendName}' is not registered")
        } else if (backend.send(batch)) {
            guard.runCritical { eventStore.removeBatch(transportContext, batch) }
        } else {
            scheduler.schedule(transportContext, attempt + 1, false)
        }
    }
}
