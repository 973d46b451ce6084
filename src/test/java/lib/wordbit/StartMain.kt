/*
 * Launches MainActivity2_ under Robolectric on a 360x720 dp screen and waits for it to settle. It
 * prints every visible non-blank text by walking the decor view. It then draws that same view into
 * a bitmap and saves it as a PNG, so the printed texts and the picture show one state of the
 * screen.
 */
package lib.wordbit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: launches MainActivity2_ as the launcher does, prints the texts its
 * screen shows and writes a picture of it to target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartMain {

    /**
     * Walks the tree depth first and keeps the children's order. A view that is not shown stops
     * the walk for its whole subtree, because isShown is false whenever any ancestor is hidden.
     * Views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity2_::class.java).setup().get()
        // Runs the tasks the activity posted during setup. The texts and picture then show the
        // settled screen, not the first frame.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView

        println("== main screen ==")
        texts(screen).filter { it.isNotBlank() }.forEach { println(it) }

        // The bitmap takes the decor view's laid-out size. That size follows from the
        // w360dp-h720dp qualifiers and the emulated density.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/main-screen.png")
        // The quality argument has no effect for PNG, which is lossless. `use` closes the file
        // stream even if compress throws.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: ${png.absolutePath} (${screen.width}x${screen.height}) ==")
    }
}
