/*
 * Schedules attempt + 1 unforced, so a context already waiting for a retry is skipped.
 */
package app.pdf

import runtime.TransportContext

class RetrySection(val uploader: Uploader, val transportContext: TransportContext, val attempt: Int) : Runnable {

    override fun run() {
        uploader.scheduler.schedule(transportContext, attempt + 1, false)
    }
}
