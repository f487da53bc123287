/*
 * Kind 14 stores payload as the callbacks' token; kind 15 unregisters payload from the target
 * Application; other kinds do nothing.
 */
package runners

import android.app.Application

import compat.RecreateCallbacks

class PostedTask(val kind: Int, val target: Any, val payload: Any) : Runnable {

    override fun run() {
        when (kind) {
            14 -> (target as RecreateCallbacks).token = payload
            15 -> (target as Application).unregisterActivityLifecycleCallbacks(payload as RecreateCallbacks)
        }
    }
}
