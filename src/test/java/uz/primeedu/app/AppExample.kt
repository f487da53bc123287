// The start: mvn -B test -Dtest=AppExample -Dfile=<path> [-Dpage=N] [-Dout=<png>]. Host plays the
// Flutter side, which calls the channel, and the document picker, whose content URI serves a file.
package uz.primeedu.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import io.flutter.plugin.common.*
import java.io.File
import javax.imageio.ImageIO
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor

@RunWith(RobolectricTestRunner::class)
class AppExample {

    /**
     * Picks the file through the app's own channel and prints its name and size. It then renders
     * the chosen page and writes it as a PNG to out, page.png by default.
     */
    @Test
    fun run() {
        val file = File(System.getProperty("file") ?: error("give -Dfile=<path>"))
        val activity = Host.launch()
        val picked = Host.call(activity, "pickFile", file = file)
        // Failures print their error code and end the run without failing the test.
        if (picked.error != null) return println("pickFile failed: error ${picked.error}")
        val answer = picked.value as Map<*, *>
        val bytes = answer["bytes"] as ByteArray
        println("picked ${answer["name"]}: ${bytes.size} bytes")
        // page is zero-based: -Dpage=0 renders the first page, printed as page 1.
        val page = System.getProperty("page", "0").toInt()
        val rendered = Host.call(activity, "renderPdfPage", mapOf("bytes" to bytes, "page" to page))
        if (rendered.error != null) return println("renderPdfPage failed: error ${rendered.error}")
        val result = rendered.value as Map<*, *>
        val out = File(System.getProperty("out", "page.png"))
        out.writeBytes(result["bytes"] as ByteArray)
        val image = ImageIO.read(out)
        println("wrote $out: ${image.width}x${image.height}, page ${page + 1} of ${result["pages"]}")
    }
}

/**
 * Captures one channel answer; each of the three replies sets done, which Host.call polls.
 */
class Reply : MethodChannel.Result {
    var done = false
    var value: Any? = null
    var error: String? = null
    override fun success(result: Any?) { value = result; done = true }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { error = errorCode; done = true }
    /**
     * Recorded as an error whose code is notImplemented.
     */
    override fun notImplemented() = error("notImplemented", null, null)
}

object Host {

    /**
     * setup runs onCreate, where the engine is built and configureFlutterEngine registers the
     * channel handler.
     */
    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Calls the channel as the Flutter side does; the picker answers with file, or is cancelled. */
    fun call(activity: MainActivity, method: String, arguments: Any? = null, file: File? = null): Reply {
        val reply = Reply()
        // Fails with a NullPointerException if no handler is registered under CHANNEL.
        activity.flutterEngine.dartExecutor.handlers[MainActivity.CHANNEL]!!.onMethodCall(MethodCall(method, arguments), reply)
        if (method == "pickFile") {
            // The picker's answer URI. The shadow resolver serves the file's name and length
            // through a cursor and its bytes as a stream.
            val uri = Uri.parse("content://files/picked")
            val resolver = shadowOf(activity.contentResolver)
            if (file != null) {
                resolver.setCursor(uri, RoboCursor().apply { setResults(arrayOf(arrayOf(file.name, file.length()))) })
                resolver.registerInputStream(uri, file.inputStream())
            }
            // Without a file the pick is cancelled.
            val code = if (file == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
            // Answers the picker intent MainActivity started, which calls its onActivityResult.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, code, Intent().setData(uri))
        }
        // Idles the main looper every 5 ms so posted work runs, for up to 60 s; an unfinished
        // reply is returned as it stands.
        val end = System.currentTimeMillis() + 60_000
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return reply
    }
}
