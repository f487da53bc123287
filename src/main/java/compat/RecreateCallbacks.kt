/*
 * Waits for the next pause of the one tracked activity while a token is set. It then stops that
 * activity by invoking ActivityThread's performStopActivity, looked up in Recreator, on the
 * activity's main-thread object.
 */
package compat

import android.app.Activity
import android.app.Application
import android.os.Bundle

class RecreateCallbacks(var activity: Activity?) : Application.ActivityLifecycleCallbacks {

    var token: Any? = null

    override fun onActivityPaused(activity: Activity) {
        val token = token ?: return
        if (activity !== this.activity) return
        // Cleared before the stop call, so each token stops at most once, even if invoke throws.
        this.token = null
        val thread = Recreator.mainThreadField.get(activity)
        val stop = Recreator.stopMethod
        if (stop != null) stop.invoke(thread, token, false, "recreate") else Recreator.fallbackStopMethod?.invoke(thread, token, false)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Forgetting the destroyed activity means no later pause can match it.
        if (activity === this.activity) this.activity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
