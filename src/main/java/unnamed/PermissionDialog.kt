/*
 * Shows a dialog saying a permission is unavailable and explaining how to enable it, with one
 * button that opens this app's system settings page and one that closes the dialog. initView loads
 * a native ad into a container and fills the title and instruction text for permissionType.
 * Callers attach callbacks through chained setters before showing the dialog. Closing runs the
 * close callback, dismisses, then runs the dismiss callback. Opening settings dismisses and runs
 * only the dismiss callback.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alteno.piano.fingertip.R

class PermissionDialog(context: Activity, var permissionType: Int) : BaseDialog(context) {
    /**
     * The Activity from the constructor is kept because the ad loader needs an Activity, not just
     * a Context.
     */
    private var hostActivity: Activity? = null

    override fun getLayoutId(): Int {
        return R.layout.abegacoredo_idicinitu_gunaizin
    }

    private var closeListener: (() -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    init {
        this.hostActivity = context
    }

    fun setCloseListener(listener: () -> Unit): PermissionDialog {
        closeListener = listener
        return this
    }

    fun setDismissListener(listener: () -> Unit): PermissionDialog {
        dismissListener = listener
        return this
    }

    override fun initView() {
        // init always sets hostActivity, so this throw fires only if the field is later set to
        // null.
        AdLoader.loadNative(
            hostActivity ?: throw NullPointerException("null cannot be cast to non-null type android.app.Activity"),
            findViewById<FrameLayout>(R.id.yauhewar_uchatuhu),
            1
        )
        // 1: storage, 2: camera, 3: location, 4: microphone
        when (permissionType) {
            // Any other permissionType leaves both texts as they are in the layout.
            1 -> {
                findViewById<TextView>(R.id.iyearth).text = "无法使用存储权限"
                // The instruction gives the settings path with this app's name between the
                // brackets, for example Settings, then Apps, then the app name, then Permissions,
                // then Storage.
                findViewById<TextView>(R.id.rozozare_yobea).text =
                    TextHelper.startBuilder("在【设置】>【应用程序】>【")
                        .append(activity?.resources?.getString(com.qq.e.R.string.app_name))
                        .append("】>【权限】>【存储】中启用照片存储权限").toString()
            }
            2 -> {
                findViewById<TextView>(R.id.iyearth).text = "无法使用相机权限"
                findViewById<TextView>(R.id.rozozare_yobea).text =
                    TextHelper.startBuilder("在【设置】>【应用程序】>【")
                        .append(activity?.resources?.getString(com.qq.e.R.string.app_name))
                        .append("】>【权限】>【相机】中启用相机权限").toString()
            }
            3 -> {
                findViewById<TextView>(R.id.iyearth).text = "无法使用位置权限"
                findViewById<TextView>(R.id.rozozare_yobea).text =
                    TextHelper.startBuilder("在【设置】>【应用程序】>【")
                        .append(activity?.resources?.getString(com.qq.e.R.string.app_name))
                        .append("】>【权限】>【位置】中启用位置权限").toString()
            }
            4 -> {
                findViewById<TextView>(R.id.iyearth).text = "无法使用麦克风权限"
                findViewById<TextView>(R.id.rozozare_yobea).text =
                    TextHelper.startBuilder("在【设置】>【应用程序】>【")
                        .append(activity?.resources?.getString(com.qq.e.R.string.app_name))
                        .append("】>【权限】>【麦克风】中启用麦克风权限").toString()
            }
        }
        // This is the settings button, and the button below it is the close button.
        findViewById<TextView>(R.id.brecea).setOnClickListener(::onSettingsClick)
        findViewById<TextView>(R.id.hogaq).setOnClickListener(::onCloseClick)
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    /**
     * closeListener runs while the dialog is still showing, and dismissListener runs after
     * dismiss.
     */
    private fun onCloseClick(view: View) {
        closeListener?.invoke()
        dismiss()
        dismissListener?.invoke()
    }

    private fun onSettingsClick(view: View) {
        // The package URI makes Settings open this app's own details page instead of a general
        // list.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
        // The dialog is dismissed right after the Settings screen is launched. closeListener is
        // not called on this path.
        dismiss()
        dismissListener?.invoke()
    }
}
