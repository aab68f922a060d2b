package com.alteno.piano.fingertip

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under its host (README): opens MainActivity, taps the views named in -Dtaps
 * (comma-separated id names) in the activity on top, then prints that activity's name and texts
 * and saves its screen as target/screen.png. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        var top: android.app.Activity = AppRunner.start()
        System.getProperty("taps").orEmpty().split(',').filter { it.isNotBlank() }.forEach { name ->
            AppRunner.tap(top, top.resources.getIdentifier(name.trim(), "id", top.packageName))
            top = AppRunner.next(top) ?: top
        }
        println("Top activity: ${top.javaClass.name}")
        val root = top.window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as target/screen.png")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
