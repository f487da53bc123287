/*
 * Unchecked; LocalEventStore.runCritical throws it when its lock wait times out.
 */
package sync

class SynchronizationException(message: String) : RuntimeException(message)
