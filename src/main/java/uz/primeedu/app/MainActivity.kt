/*
 * Serves the Flutter method channel. pickFile opens the document picker and answers in
 * onActivityResult, renderPdfPage works on a new thread, and any other method gets notImplemented.
 */
package uz.primeedu.app

import android.content.Intent

import app.pdf.PdfPageTask
import app.tasks.DispatchTask

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    /**
     * 20 MiB: 20 971 520 bytes.
     */
    val maxFileBytes = 20 * 1024 * 1024
    /**
     * A second pickFile before the picker returns replaces this, leaving the first caller
     * unanswered.
     */
    var pickResult: MethodChannel.Result? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor, CHANNEL).setMethodCallHandler { call, result ->
            when (call.method) {
                "pickFile" -> {
                    pickResult = result
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    startActivityForResult(intent.setType("*/*"), PICK_FILE)
                }
                "renderPdfPage" -> Thread(
                    PdfPageTask(this, call.argument<ByteArray>("bytes")!!, call.argument<Int>("page")!!, result, 1)
                ).start()
                else -> result.notImplemented()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = pickResult
        // Results with other request codes, or with no pickFile waiting, are ignored.
        if (requestCode != PICK_FILE || result == null) return
        pickResult = null
        val uri = data?.data
        // Cancelled or URI-less picks answer success(null); a picked file goes to DispatchTask
        // kind 4 on a new thread.
        if (resultCode == RESULT_OK && uri != null) Thread(DispatchTask(this, uri, result, 4)).start() else result.success(null)
    }

    companion object {
        const val CHANNEL = "uz.primeedu.app/files"
        const val PICK_FILE = 1
    }
}
