// Stand-in for Android's PDF renderer, which Robolectric lacks: shadows that hand the work on to PDFBox.
package uz.primeedu.app

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/**
 * Serves PdfRenderer from a PDFBox document that the constructor reads in full from the
 * descriptor, closing it afterwards. Every page opened here reads from that document.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {

    @RealObject lateinit var real: PdfRenderer
    lateinit var document: PDDocument

    @Implementation fun __constructor__(input: ParcelFileDescriptor) {
        document = ParcelFileDescriptor.AutoCloseInputStream(input).use { Loader.loadPDF(it.readBytes()) }
    }

    @Implementation fun getPageCount() = document.numberOfPages

    /**
     * Uses the real Page constructor so ShadowPdfPage's constructor runs and takes this renderer's
     * document.
     */
    @Implementation fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java, from(PdfRenderer::class.java, real), from(Int::class.javaPrimitiveType, index)
    )

    /**
     * Closes the document that this renderer's pages read from.
     */
    @Implementation fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {

    lateinit var document: PDDocument
    var index = 0

    @Implementation fun __constructor__(renderer: PdfRenderer, index: Int) {
        document = Shadow.extract<ShadowPdfRenderer>(renderer).document
        this.index = index
    }

    /**
     * Media box size in points, truncated to Int: LETTER gives 612 × 792.
     */
    @Implementation fun getWidth() = document.getPage(index).mediaBox.width.toInt()

    @Implementation fun getHeight() = document.getPage(index).mediaBox.height.toInt()

    @Implementation fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        // Scale is bitmap width over page width, e.g. 1224 / 612 = 2.
        val image = PDFRenderer(document).renderImage(index, destination.width / getWidth().toFloat())
        // Copies only the top-left area that both image and bitmap cover; destClip, transform and
        // renderMode are not used.
        val width = minOf(image.width, destination.width)
        val height = minOf(image.height, destination.height)
        destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height)
    }

    /**
     * Nothing to free; the renderer owns the document.
     */
    @Implementation fun close() {}
}
