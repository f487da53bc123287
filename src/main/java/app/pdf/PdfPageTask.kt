/*
 * Holds two unrelated jobs selected by kind. Kind 0 uploads a transport context's events when the
 * device is online and otherwise hands them to a retry section, and it always runs the completion
 * callback at the end. Any other kind writes PDF bytes to a temporary cache file and renders one
 * page to a PNG. It returns the PNG and the page count to a Flutter result on the UI thread, or an
 * ErrorReply with code 2 on any failure.
 */
package app.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.ConnectivityManager
import android.os.ParcelFileDescriptor

import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import replies.ErrorReply

import runtime.TransportContext

import sync.SynchronizationException

import tasks.StoreTask

import uz.primeedu.app.MainActivity

class PdfPageTask : Runnable {

    val kind: Int
    val target: Any
    val payload: Any
    /**
     * Kind 0 treats it as an attempt number that is passed to send, retry and reschedule; the
     * rendering kind treats it as a zero-based page index.
     */
    val number: Int
    val token: Any

    constructor(target: Any, payload: Any, number: Int, token: Any, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.number = number
        this.token = token
    }

    override fun run() {
        when (kind) {
            0 -> {
                val transportContext = payload as TransportContext
                val done = token as Runnable
                val uploader = target as Uploader
                val guard = uploader.guard
                try {
                    // The StoreTask on the event store runs under the guard before the
                    // connectivity check, so it happens whether or not an upload is attempted.
                    guard.runCritical(StoreTask(3, uploader.eventStore))
                    val network = (uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                        .activeNetworkInfo
                    // activeNetworkInfo is null when no network is active, and that case is
                    // treated the same as disconnected.
                    if (network != null && network.isConnected) {
                        uploader.send(transportContext, number)
                    } else {
                        guard.runCritical(RetrySection(uploader, transportContext, number))
                    }
                } catch (e: SynchronizationException) {
                    // On a SynchronizationException, the context is rescheduled with the attempt
                    // number incremented; for example, attempt 2 becomes 3.
                    uploader.scheduler.schedule(transportContext, number + 1, false)
                } finally {
                    // Because done runs in finally, it is called after a send, a retry hand-off, a
                    // reschedule or any other exception.
                    done.run()
                }
            }
            else -> {
                val activity = target as MainActivity
                val bytes = payload as ByteArray
                val result = token as MethodChannel.Result
                var file: File? = null
                var fd: ParcelFileDescriptor? = null
                try {
                    val tempFile = File.createTempFile("acme-homework-", ".pdf", activity.cacheDir)
                    file = tempFile
                    FileOutputStream(tempFile).use { it.write(bytes) }
                    PdfRenderer(ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY).also { fd = it }).use { renderer ->
                        require(number >= 0 && number < renderer.pageCount)
                        renderer.openPage(number).use { page ->
                            // Fit the page into 1400x2000 pixels, scaling it up at most twice.
                            val scale = minOf(
                                1400.0 / page.width.coerceAtLeast(1),
                                minOf(2000.0 / page.height.coerceAtLeast(1), 2.0)
                            )
                            // For a 612x792 page the ratios are 1400/612≈2.29 and 2000/792≈2.53,
                            // so the 2.0 cap wins and the bitmap is 1224x1584; coerceAtLeast(1)
                            // keeps a zero-sized page from giving an infinite scale or an empty
                            // bitmap.
                            val bitmap = Bitmap.createBitmap(
                                (page.width * scale).toInt().coerceAtLeast(1),
                                (page.height * scale).toInt().coerceAtLeast(1),
                                Bitmap.Config.ARGB_8888
                            )
                            try {
                                // The bitmap is filled with white first, so any area the page does
                                // not paint comes out white in the PNG instead of transparent.
                                bitmap.eraseColor(Color.WHITE)
                                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                val png = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
                                val map = mapOf("bytes" to png.toByteArray(), "pages" to renderer.pageCount)
                                // Both the reply and the error are posted to the UI thread,
                                // because a Flutter MethodChannel.Result must be answered on the
                                // platform main thread.
                                activity.runOnUiThread(ResultTask(5, result, map))
                            } finally {
                                bitmap.recycle()
                            }
                        }
                    }
                } catch (e: Exception) {
                    activity.runOnUiThread(ErrorReply(result, 2))
                } finally {
                    // The temporary file is deleted whether rendering succeeded or failed, so
                    // copies do not pile up in the cache directory.
                    file?.delete()
                    fd?.close()
                }
            }
        }
    }
}
