/*
 * Compared by identity; timeMillis defaults to creation time and is what cleanUp ages.
 */
package runtime

class TransportEvent(
    val payload: Any,
    val timeMillis: Long = System.currentTimeMillis(),
    val metadata: Map<String, String> = emptyMap()
)
