/*
 * Kind 0 persists the event and then schedules attempt 1 unforced, so the first upload runs
 * retryBaseMillis later; other kinds do nothing.
 */
package app.tasks

import runtime.TransportContext
import runtime.TransportEvent

class ScheduleSection(
    val scheduler: EventScheduler,
    val transportContext: TransportContext,
    val event: TransportEvent,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                scheduler.eventStore.persist(transportContext, event)
                scheduler.schedule(transportContext, 1, false)
            }
        }
    }
}
