package com.galbetro.navigator

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start: the app started from LaunchActivity as a user would, and a screenshot of the
 * main screen written under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val main = launch().get()
        val decor = main.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // The map's tiles and frames are drawn on mapsforge's own threads; each frame reaches the
        // screen once the view is drawn again.
        repeat(20) {
            decor.draw(Canvas(bitmap))
            Thread.sleep(100)
            idle(100)
        }
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshots/main.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen of ${main.javaClass.simpleName}: $file")
    }
}
