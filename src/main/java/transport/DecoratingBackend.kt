/*
 * Uploader.send removes a batch after send returns true and schedules a retry after false.
 */
package transport

import runtime.TransportEvent

interface DecoratingBackend {

    fun decorate(event: TransportEvent): TransportEvent

    fun send(events: List<TransportEvent>): Boolean
}
