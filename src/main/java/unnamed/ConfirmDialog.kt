/*
 * Builds confirmation dialogs on BaseDialog. The constructor fixes the texts, and initView copies
 * them into confirm_dialog's views and wires the buttons. The subclasses below only supply preset
 * wording. setOnConfirm returns the dialog, so a caller can chain it with show.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.alteno.piano.fingertip.R

/** A dialog with a title, a message and a confirm button, and a cancel button unless [cancelable] is false. */
open class ConfirmDialog(
    activity: Activity,
    private val title: String,
    private val message: String,
    private val confirmText: String = "确定",
    private val cancelable: Boolean = true
) : BaseDialog(activity) {
    /**
     * Stays null until setOnConfirm is called; confirming then only dismisses.
     */
    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirm(listener: () -> Unit): ConfirmDialog {
        onConfirm = listener
        return this
    }

    override fun getLayoutId() = R.layout.confirm_dialog

    override fun initView() {
        findViewById<TextView>(R.id.dialog_title).text = title
        findViewById<TextView>(R.id.dialog_message).text = message
        findViewById<TextView>(R.id.dialog_confirm).text = confirmText
        findViewById<TextView>(R.id.dialog_confirm).setOnClickListener {
            // The dialog is dismissed before the listener runs, so anything the listener shows
            // appears after this one has gone.
            dismiss()
            onConfirm?.invoke()
        }
        // Only hides the cancel button; the Dialog's own back-key and outside-touch behavior is
        // left as it is.
        findViewById<TextView>(R.id.dialog_cancel).visibility = if (cancelable) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.dialog_cancel).setOnClickListener { dismiss() }
    }
}

class DeleteDialog(activity: Activity) : ConfirmDialog(activity, "删除录音", "确定删除这条录音吗？删除后无法恢复。") {
    /**
     * Same as setOnConfirm, and returns the same dialog.
     */
    fun setOnConfirmListener(listener: () -> Unit) = setOnConfirm(listener)
}

class DeleteUserDialog(activity: Activity) :
    ConfirmDialog(activity, "撤销同意用户协议", "撤销后将无法继续使用本应用，确定撤销吗？")

/** Type 0 asks whether to cancel the account; type 1 asks again with a stronger warning. */
class UnAccountDialog(activity: Activity, type: Int) : ConfirmDialog(
    activity, "账号注销",
    if (type == 0) "确定注销账号吗？" else "注销后您的所有数据将被清除且无法恢复，确定继续注销吗？",
    if (type == 0) "确定" else "确定注销"
)

/**
 * Passes false for cancelable, so the close button is the only button shown.
 */
class FeedbackDialog(activity: Activity) : ConfirmDialog(
    activity, "反馈须知",
    "请详细描述您遇到的问题或建议，并留下正确的手机号码，我们会尽快处理并与您联系。",
    "关闭", false
)
