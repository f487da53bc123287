/*
 * dispatch runs listeners in insertion order; a throwing one stops the rest.
 */
package ui

class Notifier {

    val listeners = ArrayList<Runnable>()

    companion object {
        fun dispatch(notifier: Notifier) {
            notifier.listeners.forEach { it.run() }
        }
    }
}
