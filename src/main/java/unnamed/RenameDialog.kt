/*
 * Shows a rename dialog that loads a native ad into its container and reports the trimmed entered
 * name through optional callbacks. Callers chain the listener setters before the view is
 * initialized. Confirm fires and closes only on nonblank input; cancel fires its callback and then
 * dismisses.
 */
package unnamed

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.alteno.piano.fingertip.R

class RenameDialog(context: Activity) : BaseDialog(context) {

    private var onConfirm: ((String) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    /**
     * Holds the constructor Activity for the ad loader; initView throws if it is null.
     */
    private var hostActivity: Activity? = context

    /**
     * Returns this so both setters can be chained.
     */
    fun setOnConfirmListener(listener: (String) -> Unit): RenameDialog {
        onConfirm = listener
        return this
    }

    fun setCancelListener(listener: () -> Unit): RenameDialog {
        onCancel = listener
        return this
    }

    override fun initView() {
        // 加载原生广告到广告容器
        val host = hostActivity ?: throw NullPointerException("null cannot be cast to non-null type android.app.Activity")
        val adContainer = findViewById<FrameLayout>(R.id.yauhewar_uchatuhu)
        AdLoader.loadNative(host, adContainer, 1)

        // 设置按钮点击事件
        findViewById<TextView>(R.id.brecea).setOnClickListener { view ->
            val input = findViewById<EditText>(R.id.nawonoh_baduzomori).text.trim { it <= ' ' }.toString()
            // Whitespace-only input trims to empty, so it shows the toast and the dialog stays
            // open.
            if (AdLoader.isNotEmptyOrNull(input)) {
                onConfirm?.invoke(input)
                dismiss()
            } else {
                activity?.let { act ->
                    showShortToast(act, "请输入修改的名称")
                }
            }
        }
        findViewById<TextView>(R.id.hogaq).setOnClickListener { view ->
            onCancel?.invoke()
            dismiss()
        }
    }

    override fun getLayoutId() = R.layout.bojupuqalav_gadoigi_jakofopat

    override fun getWidthRatio(): Float = 0.8f
}
