/*
 * Gathers small helpers that reach the platform through a Context or through App.instance;
 * setAgree can only run after App.onCreate has set that instance.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import com.alteno.piano.fingertip.App

fun <T : View> T.extClick(action: (T) -> Unit) {
    setOnClickListener { action(this) }
}

fun showShortToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/** The channel that the manifest's CHANNEL meta-data names. */
fun getChannel(context: Context): String {
    val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
    // Missing meta-data or a missing CHANNEL key both give an empty string.
    return info.metaData?.getString("CHANNEL") ?: ""
}

/** Keeps whether the user agreed to the user agreement. */
fun setAgree(agree: Boolean) {
    // apply writes to disk in the background, but the new value is readable at once through the
    // same preferences.
    App.instance.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("agree", agree).apply()
}
