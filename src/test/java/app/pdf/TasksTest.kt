package app.pdf

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.*
import androidx.lifecycle.J_2
import androidx.lifecycle.Lifecycle.State
import app.tasks.DispatchTask
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import compat.Recreator
import completion.CompletionSource
import handles.Handle
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import ui.*

@RunWith(RobolectricTestRunner::class)
class TasksTest {

    @Test
    fun pauseAndStopWaitForNoResumedAndNoStartedActivity() {
        val owner = J_2().apply { c = 1; d = 1 }
        // With c and d at 1 the state is expected to stay RESUMED. It should then become STARTED
        // once d is 0, and CREATED once c is 0 too.
        CleanupTask(1, owner).run()
        assertEquals(State.RESUMED, owner.h.state)
        owner.d = 0
        CleanupTask(1, owner).run()
        assertEquals(State.STARTED, owner.h.state)
        owner.c = 0
        CleanupTask(1, owner).run()
        assertEquals(State.CREATED, owner.h.state)
    }

    @Test
    fun pendingActionRunsOnceAndStaysWhenItThrows() {
        var runs = 0
        val runner = PendingRunner().apply { pending = Runnable { runs++ } }
        CleanupTask(3, runner).run()
        CleanupTask(3, runner).run()
        // One run after two calls shows the action is cleared once it has run; a throwing one must
        // stay pending.
        assertEquals(1, runs)
        val failing = Runnable { throw IllegalStateException() }
        runner.pending = failing
        assertThrows(IllegalStateException::class.java) { CleanupTask(3, runner).run() }
        assertSame(failing, runner.pending)
    }

    @Test
    fun notifierRunsItsListenersInOrder() {
        val calls = ArrayList<Int>()
        val notifier = Notifier().apply { listeners += Runnable { calls += 1 }; listeners += Runnable { calls += 2 } }
        CleanupTask(4, notifier).run()
        assertEquals(listOf(1, 2), calls)
    }

    @Test
    fun recreateRecreatesARunningActivityAndLeavesAFinishingOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        Recreator.recreate(activity)
        Recreator.recreate(finishing)
        // idle runs both posted recreate tasks; only the activity that is not finishing should end
        // up destroyed.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isDestroyed)
        assertFalse(finishing.isDestroyed)
    }

    @Test
    fun handOffsReachTheirTargets() {
        val app = RuntimeEnvironment.getApplication()
        val group = FrameLayout(app)
        val view = View(app)
        group.addView(view)
        // startViewTransition keeps group as the parent through removeView, so the null parent
        // below shows kind 1 ended the transition.
        group.startViewTransition(view)
        group.removeView(view)
        val operation = D0(Fragment())
        // Creating the e_2 adds it to the operation's running effects, so isComplete expects kind
        // 1 to remove it.
        DispatchTask(group, view, e_2(EffectInfo(operation)), 1).run()
        assertNull(view.parent)
        assertTrue(operation.isComplete)

        // No assertion here: both n_2 values only have to run without throwing.
        DispatchTask(D0(Fragment()), D0(Fragment()), n_2(true), 2).run()
        DispatchTask(D0(Fragment()), D0(Fragment()), n_2(false), 2).run()

        val details = CompletionSource()
        // Kind 3 should complete details with the app's name.
        DispatchTask(FirebaseApp("[DEFAULT]"), details, FlutterFirebaseCorePlugin(), 3).run()
        assertEquals(mapOf("name" to "[DEFAULT]"), details.result)

        val installations = FirebaseInstallations()
        // Kinds 2, 5 and 6 are judged by what they leave: an installation id, no platform views
        // and a completed source.
        CleanupTask(2, installations).run()
        assertNotNull(installations.id)
        val controller = PlatformViewsController().apply { platformViews[1] = view }
        CleanupTask(5, controller).run()
        assertTrue(controller.platformViews.isEmpty())
        val source = CompletionSource()
        CleanupTask(6, source).run()
        assertTrue(source.isComplete)
        CleanupTask(8, Handle()).run()
        // Kind 8 must cast its target to Handle, failing on anything else.
        assertThrows(ClassCastException::class.java) { CleanupTask(8, Any()).run() }
    }
}
