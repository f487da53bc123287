/*
 * ensureContextsScheduled only queues CleanupTask kind 0 on the executor and returns without
 * waiting for it.
 */
package app.pdf

import app.tasks.EventScheduler

import java.util.concurrent.Executor

import persistence.LocalEventStore

class StartupWork(val guard: LocalEventStore, val scheduler: EventScheduler, val executor: Executor) {

    fun ensureContextsScheduled() {
        executor.execute(CleanupTask(0, this))
    }
}
