/*
 * Kind 3 drops expired events from the store; kind 5 schedules attempt 1, unforced, for each
 * context still holding events.
 */
package tasks

import app.pdf.StartupWork

import persistence.LocalEventStore

class StoreTask(val kind: Int, val target: Any) : Runnable {

    override fun run() {
        when (kind) {
            3 -> (target as LocalEventStore).cleanUp()
            5 -> {
                val work = target as StartupWork
                for (context in work.guard.contextsWithEvents()) {
                    work.scheduler.schedule(context, 1, false)
                }
            }
        }
    }
}
