/*
 * Builds MainActivity and takes the service intent that the activity started. It then creates and
 * starts ClipBoardService with that intent and lets the main looper run. Finally it draws the
 * window's decor view into a bitmap and writes the bitmap to target/screenshot.png, relative to
 * the working directory. It makes no assertions.
 */
package jp.ralroria.ncl.clipboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import java.io.File
import java.time.Duration

import jp.ralroria.ncl.clipboard.util.ClipBoardService

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app on its host here, Robolectric: MainActivity, and the ClipBoardService that it
 * asks for, then saves what the screen shows as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val intent = shadowOf(activity.application).nextStartedService
        Robolectric.buildService(ClipBoardService::class.java, intent).create().startCommand(0, 0)
        // The ten rounds add up to about 500 ms of wall time and 1 s of looper time, so queued
        // work and layout can finish.
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val view = activity.window.decorView
        // `createBitmap` throws if the decor view's width or height is 0, so the view must already
        // be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
