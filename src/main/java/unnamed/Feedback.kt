/*
 * Holds the feedback screen's networking and input helpers. postFeedBack runs a blocking OkHttp
 * call on Dispatchers.IO, so it can be called from a main-thread coroutine, and turns the JSON
 * answer into a FeedbackResult. isInternetAvailable lets a caller check the network first. The
 * watcher and radio helpers adapt listener interfaces to Kotlin lambdas.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RadioGroup
import com.alteno.piano.fingertip.App
import com.alteno.piano.fingertip.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** The feedback server's answer, {"code":200,"msg":"..."}. */
data class FeedbackResult(val code: Int, val msg: String?)

/**
 * One client for every post, built on first use, so its connection pool and threads are shared.
 */
private val feedbackClient by lazy { OkHttpClient() }

/**
 * Posts the feedback as form fields type, content and phone to the address in the system property
 * feedback.server.url, or else in R.string.feedback_server_url. A failure to connect or an answer
 * that is not JSON throws.
 */
suspend fun postFeedBack(type: Int, content: String, phone: String): FeedbackResult =
    withContext(Dispatchers.IO) {
        val body = FormBody.Builder()
            .add("type", type.toString())
            .add("content", content)
            .add("phone", phone)
            .build()
        // The system property, when set, takes precedence over the string resource.
        val request = Request.Builder()
            .url(System.getProperty("feedback.server.url") ?: App.instance.getString(R.string.feedback_server_url))
            .post(body)
            .build()
        // use closes the response even when parsing throws; a missing body is parsed as an empty
        // string, which JSONObject rejects with a JSONException.
        feedbackClient.newCall(request).execute().use { response ->
            val json = JSONObject(response.body?.string().orEmpty())
            // code is required, and a missing one throws JSONException; msg is optional and
            // becomes null when absent.
            FeedbackResult(json.getInt("code"), if (json.has("msg")) json.optString("msg") else null)
        }
    }

fun Context.isInternetAvailable(): Boolean {
    // Each failed lookup returns false: no connectivity service, no active network, or no
    // capabilities for it.
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val network = manager.activeNetwork ?: return false
    val capabilities = manager.getNetworkCapabilities(network) ?: return false
    // NET_CAPABILITY_INTERNET means the network claims internet access, not that access was
    // verified.
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * Adapts TextWatcher to a single Kotlin lambda for onTextChanged; the before and after callbacks
 * do nothing.
 */
class TextWatcherBuilder : TextWatcher {
    private var textChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    /**
     * A second call replaces the first listener.
     */
    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        textChanged = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        textChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {}
}

fun EditText.textChangedListener(init: TextWatcherBuilder.() -> Unit) {
    // Each call adds another watcher; earlier ones stay attached.
    addTextChangedListener(TextWatcherBuilder().apply(init))
}

fun RadioGroup.onCheckedChange(listener: (RadioGroup, Int) -> Unit) {
    // Replaces any earlier listener, because RadioGroup holds only one.
    setOnCheckedChangeListener { group, checkedId -> listener(group, checkedId) }
}
