/*
 * Queues events and schedules per-context uploads on one scheduled executor, which the Uploader
 * built here also uses. eventStore is the same object as guard, so the store and its lock are one
 * instance.
 */
package app.tasks

import android.content.Context

import app.pdf.Uploader

import callbacks.ScheduleCallback

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

import persistence.LocalEventStore

import runtime.TransportContext
import runtime.TransportEvent

import transport.DecoratingBackend

class EventScheduler(
    context: Context,
    val guard: LocalEventStore,
    val backendRegistry: Map<String, DecoratingBackend>,
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(),
    val retryBaseMillis: Long = 30_000
) {

    val eventStore = guard
    val uploader = Uploader(context, eventStore, guard, this, executor)
    private val waiting = HashSet<TransportContext>()

    fun schedule(transportContext: TransportContext, event: TransportEvent, callback: ScheduleCallback) {
        executor.execute(DispatchTask(this, transportContext, callback, event))
    }

    fun schedule(transportContext: TransportContext, attempt: Int, force: Boolean) {
        // add gives false while the context already waits, and then only force schedules another
        // run. The entry is removed just before the upload starts, so that upload can schedule
        // again.
        if (!synchronized(waiting) { waiting.add(transportContext) } && !force) return
        // Delay is retryBaseMillis × attempt: with the default, attempt 3 waits 3 × 30 000 ms = 90
        // s.
        executor.schedule({
            synchronized(waiting) { waiting.remove(transportContext) }
            uploader.upload(transportContext, attempt) {}
        }, retryBaseMillis * attempt, TimeUnit.MILLISECONDS)
    }

    companion object {
        val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
