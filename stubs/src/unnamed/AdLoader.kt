// Stand-in for the ad SDK: it shows no ad. Interstitial and reward ads "close" at once, so their
// callbacks run straight away, and native-ad containers stay empty.
package unnamed

import android.app.Activity
import android.widget.FrameLayout

object AdLoader {
    fun loadNative(activity: Activity, container: FrameLayout?, type: Int) {
        container?.removeAllViews()
    }

    fun isNotEmptyOrNull(text: CharSequence?) = !text.isNullOrEmpty()
}

fun Activity.loadNative(container: FrameLayout?) = AdLoader.loadNative(this, container, 0)

fun Activity.loadInter(onClose: () -> Unit) = onClose()

fun Activity.loadReward(onClose: () -> Unit) = onClose()
