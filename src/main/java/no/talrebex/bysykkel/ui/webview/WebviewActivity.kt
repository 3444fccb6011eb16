/*
 * Shows the page named by the intent's extra.url in a WebView, titled by the optional extra.title.
 * JavaScript and DOM storage are on, and JavascriptBridge is exposed to pages as Android. The up
 * arrow and back key both leave with a slide animation.
 */
package no.talrebex.bysykkel.ui.webview

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import no.talrebex.bysykkel.messages.base.BaseActivity
import no.talrebex.bysykkel.trondheim.R

class WebviewActivity : BaseActivity() {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_webview
    }

    override fun createContentView(): View {
        return layoutInflater.inflate(R.layout.activity_webview, null)
    }

    class JavascriptBridge {
        @JavascriptInterface
        fun proceedAfterRegistration(session: String?) {
            throw RuntimeException("Need to apikey out of sessiondata")
        }
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Installing the toolbar first is what gives supportActionBar below a bar on which to set
        // the title and up arrow.
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)

            if (intent.getStringExtra("extra.title") != null) {
                it.setTitle(intent.getStringExtra("extra.title"))
            }
        }


        val webView = findViewById<View>(R.id.webview) as WebView

        val settings = webView.settings

        settings.userAgentString = "BysykkelAndroid/6.4.0-trondheim"
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JavascriptBridge(), "Android")
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()

        intent.getStringExtra("extra.url")?.let {
            webView.loadUrl(it)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow goes through onBackPressed, so it closes the activity with the same slide
        // animation.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
