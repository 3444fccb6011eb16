/*
 * Shows a payment web page inside a dialog fragment and reports how the payment ended. newInstance
 * packs the URL and request key into the arguments. onViewCreated sets up the WebView, exposes
 * JavascriptBridge to the page, copies the key into the view model and loads the URL. When the
 * page calls purchaseFlowCompleted, the view model parses the status and signals completion, and
 * the observer dismisses the dialog. onDismiss then sends the status name back as a fragment
 * result under the request key.
 */
package no.talrebex.bysykkel.ui.payment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.trondheim.R

class PaymentWebFragment : BasePaymentFragment() {
    /**
     * Assigned in onViewCreated, and onDestroyView reads it, so the view must have been created
     * before it is destroyed.
     */
    private lateinit var webView: WebView
    /**
     * Scoped to this fragment, so requestKey and paymentStatus outlive configuration changes that
     * recreate the view.
     */
    private val viewModel: PaymentWebViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.darkprimary)
        return inflater.inflate(R.layout.webview, container, false)
    }

    override fun onDestroyView() {
        // The name must match the one passed to addJavascriptInterface below. The bridge is
        // removed before super tears down the view.
        webView.removeJavascriptInterface("Android")
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only these three keys produce a result. Any other key, including the empty default when
        // ARG_REQUEST_KEY was absent, sends nothing. The value is the enum name, so a dialog
        // closed before the page reported back sends "UNDEFINED".
        if (viewModel.requestKey == "PaymentWebRequest" || viewModel.requestKey == "InvoicePaymentWebRequest" || viewModel.requestKey == "PaymentMethodWebUpdateRequest") {
            setFragmentResult(viewModel.requestKey, bundleOf("KEY_PAYMENT_WEB_FLOW_STATUS" to viewModel.paymentStatus.name))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing here in turn runs onDismiss, which delivers the fragment result.
        viewModel.paymentCompleted.observe(viewLifecycleOwner, {
            if (it) dismiss()
        })

        webView = view.findViewById<WebView>(R.id.webview).apply {
            with(settings) {
                // Every request the payment page receives carries this fixed user agent.
                userAgentString = "BysykkelAndroid/6.4.0-trondheim"
                domStorageEnabled = true
                // JavaScript must be on for the page's scripts to run and for them to reach the
                // bridge.
                javaScriptEnabled = true
            }
            // The page sees the bridge as the global "Android", so its scripts call
            // Android.purchaseFlowCompleted(json).
            addJavascriptInterface(JavascriptBridge(), "Android")
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webViewClient = WebViewClient()
        }

        // The key is stored before the URL loads, so it is already set when the page can report
        // completion. With no URL argument, nothing is loaded.
        arguments?.apply {
            getString("ARG_REQUEST_KEY")?.let {
                viewModel.requestKey = it
            }
            getString("ARG_WEB_URL")?.let {
                webView.loadUrl(it)
            }
        }
    }

    // Called by the payment page's JavaScript when the flow ends
    inner class JavascriptBridge {
        /**
         * Without this annotation the page cannot see the method.
         */
        @JavascriptInterface
        fun purchaseFlowCompleted(jsonData: String) {
            viewModel.handlePaymentJson(jsonData)
        }
    }

    companion object Factory {
        /**
         * Both values travel in the arguments bundle, so they are still there if the fragment is
         * recreated. onViewCreated reads them back.
         */
        fun newInstance(requestKey: String, url: String): PaymentWebFragment {
            val args = Bundle().apply {
                putString("ARG_WEB_URL", url)
                putString("ARG_REQUEST_KEY", requestKey)
            }

            return PaymentWebFragment().apply {
                arguments = args
            }
        }
    }
}
