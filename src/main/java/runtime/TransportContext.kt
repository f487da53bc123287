/*
 * A data class, so contexts with equal backendName are equal map keys.
 */
package runtime

data class TransportContext(val backendName: String)
