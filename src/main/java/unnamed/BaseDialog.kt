/*
 * Gives dialogs a fixed setup in onCreate. The subclass's layout is set first, then the window
 * gets a transparent background, a dim amount and a width taken as a fraction of the screen, and
 * only then does initView run. Subclasses change the dim and the width by overriding the two open
 * getters.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager

abstract class BaseDialog(activity: Activity) : Dialog(activity) {
    var activity: Activity? = activity

    abstract fun getLayoutId(): Int

    /** Called once the layout is set, to find and wire the dialog's views. */
    abstract fun initView()

    open fun getDimAmount(): Float = 0.5f

    open fun getWidthRatio(): Float = 0.85f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(getDimAmount())
            // At 0.85 on a 1080 px wide screen the dialog is 918 px wide; its height wraps the
            // content.
            setLayout((context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT)
        }
        initView()
    }
}
