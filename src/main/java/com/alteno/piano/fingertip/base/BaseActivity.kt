/*
 * Gives every screen a fixed setup order. onCreate registers the activity with AppManager, sets
 * the layout from setContentLayout and only then calls initData, so initData can already find
 * views. onDestroy unregisters the activity before the platform tears it down. fitStatusBar and
 * showTitleBar are helpers that subclasses call from initData to set up the shared title bar
 * layout.
 */
package com.alteno.piano.fingertip.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alteno.piano.fingertip.R
import androidx.fragment.app.FragmentActivity
import unnamed.AppManager

abstract class BaseActivity : FragmentActivity() {
    abstract fun setContentLayout(): Int

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        setContentView(setContentLayout())
        initData()
    }

    override fun onDestroy() {
        AppManager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    /**
     * Draws the content under a transparent status bar and pads [view] (the title bar) by the
     * status bar's height; [darkIcons] asks for dark status bar icons.
     */
    fun fitStatusBar(view: View, darkIcons: Boolean) {
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // LIGHT_STATUS_BAR asks for dark icons, which suit a light title bar.
        if (darkIcons) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
        // Looks up the platform's own status bar height dimen; if the id is not found (0), no
        // padding is added.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        // The height is added to the existing top padding, so calling this twice on the same view
        // pads it twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Sets up the screens' common title bar (layout title_bar): status bar, back button and [title]. */
    fun showTitleBar(title: CharSequence?) {
        // The layout must include the title bar views with these ids; if one is missing,
        // findViewById gives null and this call throws.
        fitStatusBar(findViewById(R.id.xajaveuvuc_voyoly), true)
        // The back button only finishes this activity.
        findViewById<View>(R.id.kaxampieblik_sineramo).setOnClickListener { finish() }
        findViewById<TextView>(R.id.iteequxow_wuyonomiwi).text = title
    }
}
