/*
 * Kind 5 answers target, a channel Result, with payload as success; other kinds do nothing.
 */
package app.pdf

import io.flutter.plugin.common.MethodChannel

class ResultTask(val kind: Int, val target: Any, val payload: Any) : Runnable {

    override fun run() {
        when (kind) {
            5 -> (target as MethodChannel.Result).success(payload)
        }
    }
}
