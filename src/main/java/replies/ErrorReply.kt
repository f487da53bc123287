/*
 * Answers with the code as a decimal string, e.g. 2 as "2", and no message or details.
 */
package replies

import io.flutter.plugin.common.MethodChannel

class ErrorReply(val reply: MethodChannel.Result, val code: Int) : Runnable {

    override fun run() {
        reply.error(code.toString(), null, null)
    }
}
