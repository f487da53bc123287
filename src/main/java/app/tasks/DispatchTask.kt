/*
 * Runs one of several jobs selected by kind, with target, payload and token cast to the types that
 * job needs. Kind 0 looks up the backend registered under the context's backend name, decorates
 * the event and schedules it under the scheduler's guard. Kind 4 reads a picked content URI into
 * memory within the activity's size limit. It then answers a Flutter result on the UI thread
 * through a new DispatchTask of kind 5. The remaining kinds end a view transition, look up a
 * transition callback or forward to a Firebase core plugin helper.
 */
package app.tasks

import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.D0
import androidx.fragment.app.e_2
import androidx.fragment.app.n_2
import androidx.fragment.app.s0

import callbacks.ScheduleCallback

import com.google.firebase.FirebaseApp

import completion.CompletionSource

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin

import java.io.ByteArrayOutputStream

import replies.ErrorReply

import runtime.TransportContext
import runtime.TransportEvent

import uz.primeedu.app.MainActivity

class DispatchTask : Runnable {

    val kind: Int
    val target: Any
    val payload: Any
    val token: Any

    /**
     * Builds a kind 0 task, with the scheduler as target, the transport context as payload and the
     * event as token.
     */
    constructor(
        scheduler: EventScheduler,
        transportContext: TransportContext,
        callback: ScheduleCallback,
        event: TransportEvent
    ) {
        kind = 0
        target = scheduler
        payload = transportContext
        token = event
    }

    constructor(target: Any, payload: Any, token: Any, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.token = token
    }

    override fun run() {
        when (kind) {
            0 -> {
                val transportContext = payload as TransportContext
                val transportName: String = transportContext.backendName
                val event = token as TransportEvent
                val scheduler = target as EventScheduler
                val logger = EventScheduler.LOGGER
                try {
                    val backend = scheduler.backendRegistry.get(transportName)
                    // A missing backend only logs a warning, so the event is dropped without being
                    // scheduled.
                    if (backend == null) {
                        logger.warning("Transport backend '" + transportName + "' is not registered")
                    } else {
                        val decorated = backend.decorate(event)
                        scheduler.guard.runCritical(
                            ScheduleSection(scheduler, transportContext, decorated, 0)
                        )
                    }
                } catch (e: Exception) {
                    // Exceptions from the lookup, the decoration or the scheduling are logged and
                    // not rethrown, so run() returns normally.
                    logger.warning("Error scheduling event " + e.message)
                }
            }
            1 -> {
                val group = target as ViewGroup
                val effect = token as e_2
                group.endViewTransition(payload as View)
                effect.c.a.c(effect)
            }
            2 -> {
                val entering = target as D0
                val exiting = payload as D0
                val set = token as n_2
                s0.a
                // Only the callback lookup is performed; its result is not used.
                if (set.o) {
                    exiting.c.enterTransitionCallback
                } else {
                    entering.c.enterTransitionCallback
                }
            }
            3 -> {
                FlutterFirebaseCorePlugin.d(
                    target as FirebaseApp,
                    payload as CompletionSource,
                    token as FlutterFirebaseCorePlugin
                )
            }
            4 -> {
                val activity = target as MainActivity
                val uri = payload as Uri
                val reply = token as MethodChannel.Result
                // Reads the picked file, rejecting anything above the activity's size limit.
                val limit = activity.maxFileBytes
                // This name is used in the reply when the query returns no row or a null display
                // name.
                var name = "homework"
                try {
                    activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
                        if (it.moveToFirst()) {
                            name = it.getString(0) ?: name
                            // A declared SIZE above the limit fails before any bytes are read; a
                            // null SIZE skips this check and leaves it to the counting loop below.
                            if (!it.isNull(1) && it.getLong(1) > limit) {
                                throw IllegalArgumentException()
                            }
                        }
                    }
                    val bytes = activity.contentResolver.openInputStream(uri)
                        ?.use { input ->
                            val output = ByteArrayOutputStream()
                            val buffer = ByteArray(16 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                // The check runs before each write, so the stored bytes never pass
                                // the limit: with a limit of 20000 and 16384 bytes already stored,
                                // another full read gives 32768 and throws.
                                if (output.size() + read > limit) {
                                    throw IllegalArgumentException()
                                }
                                output.write(buffer, 0, read)
                            }
                            output.toByteArray()
                        }
                    // openInputStream can return null, and that case is treated as a failure just
                    // like the size errors.
                    if (bytes == null) {
                        throw IllegalArgumentException()
                    }
                    // The success reply is a new DispatchTask with kind 5, which falls to the else
                    // branch and sends a map of name and bytes to the result.
                    activity.runOnUiThread(DispatchTask(reply, name, bytes, 5))
                } catch (e: Exception) {
                    // Any failure here, including the IllegalArgumentExceptions thrown above,
                    // replies with ErrorReply code 1 on the UI thread.
                    activity.runOnUiThread(ErrorReply(reply, 1))
                }
            }
            else -> {
                (target as MethodChannel.Result).success(
                    mapOf("name" to payload as String, "bytes" to token as ByteArray)
                )
            }
        }
    }
}
