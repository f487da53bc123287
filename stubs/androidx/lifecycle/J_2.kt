// Stand-in for androidx.lifecycle's process lifecycle owner (minified J_2): c started and d resumed
// activities, e pause and f stop sent, h its registry.
package androidx.lifecycle

class J_2 {

    var c = 0
    var d = 0
    var e = false
    var f = false
    val h = Registry()

    class Registry {

        var state = Lifecycle.State.RESUMED

        fun e(event: Lifecycle.Event) {
            state = event.targetState
        }
    }
}
