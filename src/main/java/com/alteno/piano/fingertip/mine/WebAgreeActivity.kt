/*
 * Sets up a WebView from the launching intent's extras: the title extra goes to the title bar, and
 * the url extra is used as the type extra decides.
 */
package com.alteno.piano.fingertip.mine

import android.webkit.WebView
import android.webkit.WebViewClient
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity

/**
 * Shows a page titled by the "title" extra: type 2 loads the "url" extra, type 0 the agreement
 * page of that name in the app's assets.
 */
class WebAgreeActivity : BaseActivity() {
    override fun setContentLayout() = R.layout.web_agree

    override fun initData() {
        showTitleBar(intent.getStringExtra("title"))
        val url = intent.getStringExtra("url")
        val web = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        web.webViewClient = WebViewClient()
        // The type defaults to 0 when the extra is absent; any type other than 0 or 2 loads
        // nothing.
        when (intent.getIntExtra("type", 0)) {
            2 -> {
                web.settings.javaScriptEnabled = true
                web.loadUrl(url ?: "")
            }
            0 -> web.loadUrl("file:///android_asset/$url.html")
        }
    }
}
