/*
 * Holds reflective handles to private Activity fields and android.app.ActivityThread methods, each
 * resolved on first use, and posts recreation work on the main looper. A method that can't be
 * found becomes null, which lets callers fall back from the three-argument stop to the
 * two-argument one.
 */
package compat

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import app.pdf.CleanupTask

import java.lang.reflect.Field
import java.lang.reflect.Method

object Recreator {

    val mainHandler = Handler(Looper.getMainLooper())
    val tokenField: Field by lazy { activityField("mToken") }
    val mainThreadField: Field by lazy { activityField("mMainThread") }
    val stopMethod by lazy { threadMethod("performStopActivity", IBinder::class.java, Boolean::class.java, String::class.java) }
    val fallbackStopMethod by lazy { threadMethod("performStopActivity", IBinder::class.java, Boolean::class.java) }
    val relaunchMethod by lazy {
        threadMethod(
            "requestRelaunchActivity", IBinder::class.java, List::class.java, List::class.java, Int::class.java,
            Boolean::class.java, Configuration::class.java, Configuration::class.java, Boolean::class.java, Boolean::class.java
        )
    }

    /**
     * Unlike threadMethod, a missing field throws from the lazy initializer instead of giving
     * null.
     */
    private fun activityField(name: String) = Activity::class.java.getDeclaredField(name).apply { isAccessible = true }

    private fun threadMethod(name: String, vararg types: Class<*>): Method? = try {
        Class.forName("android.app.ActivityThread").getDeclaredMethod(name, *types).apply { isAccessible = true }
    } catch (e: Throwable) {
        null
    }

    fun recreate(activity: Activity) {
        // Posted even from the main thread, so recreation always waits for a later looper turn.
        mainHandler.post(CleanupTask(7, activity))
    }
}
