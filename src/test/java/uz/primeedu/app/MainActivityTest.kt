/*
 * Runs each channel method through Host against a real MainActivity under Robolectric. PDFBox
 * builds the test PDF and ImageIO decodes the answered PNG.
 */
package uz.primeedu.app

import java.io.*
import javax.imageio.ImageIO
import org.apache.pdfbox.pdmodel.*
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val activity = Host.launch()

    @Test
    fun pickFileAnswersNameAndBytesAndRefusesOversizedFile() {
        val file = File.createTempFile("notes", ".txt").apply { writeText("homework") }
        val answer = Host.call(activity, "pickFile", file = file).value as Map<*, *>
        assertEquals(file.name, answer["name"])
        assertArrayEquals("homework".toByteArray(), answer["bytes"] as ByteArray)
        // One byte over maxFileBytes, 20 971 521, is expected to be refused with error 1.
        RandomAccessFile(file, "rw").use { it.setLength(activity.maxFileBytes + 1L) }
        assertEquals("1", Host.call(activity, "pickFile", file = file).error)
        file.delete()
        // After delete no file is passed, so the pick is cancelled and value is null.
        assertNull(Host.call(activity, "pickFile").value)
    }

    @Test
    fun renderPdfPageAnswersPngAndPageCountAndRefusesBadPage() {
        val pdf = PDDocument().use { document ->
            document.addPage(PDPage(PDRectangle.LETTER))
            val page = PDPage(PDRectangle.LETTER).also { document.addPage(it) }
            PDPageContentStream(document, page).use { it.addRect(100f, 100f, 200f, 200f); it.fill() }
            ByteArrayOutputStream().also { document.save(it) }.toByteArray()
        }
        val answer = Host.call(activity, "renderPdfPage", mapOf("bytes" to pdf, "page" to 1)).value as Map<*, *>
        assertEquals(2, answer["pages"])
        val image = ImageIO.read((answer["bytes"] as ByteArray).inputStream())
        // LETTER is 612 × 792 points, so the expected 1224 × 1584 image is at scale 2. The
        // rectangle at 100–300 points from the bottom-left covers pixels x 200–600 and y 984–1384,
        // so (400, 1184) is black.
        assertEquals(1224 to 1584, image.width to image.height)
        assertEquals(0xFF000000.toInt(), image.getRGB(400, 1184))
        // Index 2 is past the last page of two.
        assertEquals("2", Host.call(activity, "renderPdfPage", mapOf("bytes" to pdf, "page" to 2)).error)
    }
}
