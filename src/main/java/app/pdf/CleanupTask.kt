/*
 * Runs one of several actions chosen by the kind given to the constructor, and casts the untyped
 * target to the type that action expects, so a kind paired with the wrong target fails with a
 * ClassCastException inside run(). The actions are running work under a guard, dispatching
 * lifecycle pause and stop events, running a pending callback once, calling static helpers, and
 * recreating an Activity. Recreation calls Activity.recreate() directly on Android P and later. On
 * older releases it first tries a reflective path through Recreator and falls back to recreate().
 */
package app.pdf

import android.app.Activity
import android.os.Build

import androidx.lifecycle.J_2
import androidx.lifecycle.Lifecycle

import com.google.firebase.installations.FirebaseInstallations

import compat.RecreateCallbacks
import compat.Recreator

import completion.CompletionSource

import handles.Handle

import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import runners.PostedTask

import tasks.StoreTask

import ui.Notifier
import ui.PendingRunner

class CleanupTask : Runnable {

    /**
     * Selects the branch of run(); any value without a branch of its own goes to the else branch.
     */
    val kind: Int
    val target: Any

    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    override fun run() {
        when (kind) {
            0 -> {
                val work = target as StartupWork
                work.guard.runCritical(StoreTask(5, work))
            }
            1 -> {
                val owner = target as J_2
                val resumedCount = owner.d
                val registry = owner.h
                // ON_PAUSE is dispatched only when resumedCount is zero, and that step also sets
                // owner.e, which the stop check below requires.
                if (resumedCount == 0) {
                    owner.e = true
                    registry.e(Lifecycle.Event.ON_PAUSE)
                }
                // The pause step runs first, so a single run with both counters at zero dispatches
                // ON_PAUSE and then ON_STOP; if owner.e was never set, no stop is sent.
                if (owner.c == 0 && owner.e) {
                    registry.e(Lifecycle.Event.ON_STOP)
                    owner.f = true
                }
            }
            2 -> FirebaseInstallations.d(target as FirebaseInstallations)
            3 -> {
                val runner = target as PendingRunner
                val pending = runner.pending
                // The pending callback is cleared only after it returns, so if run() throws, it
                // stays set for the next run.
                if (pending != null) {
                    pending.run()
                    runner.pending = null
                }
            }
            4 -> Notifier.dispatch(target as Notifier)
            5 -> PlatformViewsController.c(target as PlatformViewsController)
            6 -> FlutterFirebasePluginRegistry.a(target as CompletionSource)
            7 -> {
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // Only O and O_MR1 use the reflective relaunch method; other releases
                        // below P call recreate() inside the same wrapping.
                        val needsRelaunch = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1
                        val relaunchMethod = Recreator.relaunchMethod
                        // Falls back to a plain recreate() when the reflective path is unavailable or fails.
                        if ((!needsRelaunch || relaunchMethod != null)
                            && (Recreator.stopMethod != null || Recreator.fallbackStopMethod != null)) {
                            try {
                                val token = Recreator.tokenField.get(activity)
                                // The main-thread object is read only when a token exists, and
                                // both must be non-null for the reflective path to run.
                                val activityThread = if (token != null) Recreator.mainThreadField.get(activity) else null
                                if (token != null && activityThread != null) {
                                    val application = activity.application
                                    val callbacks = RecreateCallbacks(activity)
                                    // RecreateCallbacks is registered and PostedTask kind 14 is
                                    // posted before the relaunch or recreate call, while kind 15
                                    // is posted in the finally block, so it is queued even when
                                    // that call throws.
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val mainHandler = Recreator.mainHandler
                                    mainHandler.post(PostedTask(14, callbacks, token))
                                    try {
                                        if (needsRelaunch) {
                                            relaunchMethod!!.invoke(
                                                activityThread, token, null, null, 0, false, null, null, false, false
                                            )
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        mainHandler.post(PostedTask(15, application, callbacks))
                                    }
                                    // Returning here skips the plain recreate() below; any
                                    // Throwable from the reflective steps is swallowed and ends up
                                    // there instead.
                                    return
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            else -> {
                target as Handle
            }
        }
    }
}
