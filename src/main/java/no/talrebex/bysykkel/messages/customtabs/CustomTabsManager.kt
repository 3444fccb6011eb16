package no.talrebex.bysykkel.messages.customtabs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection

/**
 * Keeps the browser's Custom Tabs service bound while a screen is shown, so a tab opens quickly,
 * and opens pages in a Custom Tab. Without a browser that supports Custom Tabs the page goes to
 * any app that can view it, chosen under the given title.
 */
class CustomTabsManager {

    private var connection: CustomTabsServiceConnection? = null

    fun bind(activity: Activity) {
        if (connection != null) return
        val packageName = CustomTabsClient.getPackageName(activity, null) ?: return
        val newConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                connection = null
            }
        }
        if (CustomTabsClient.bindCustomTabsService(activity, packageName, newConnection)) {
            connection = newConnection
        }
    }

    fun unbind(activity: Activity) {
        connection?.let { activity.unbindService(it) }
        connection = null
    }

    companion object {

        fun open(
            hostActivity: Activity,
            clientProvider: CustomTabsIntent,
            url: Uri,
            title: CustomTabsTitle
        ) {
            if (CustomTabsClient.getPackageName(hostActivity, null) != null) {
                clientProvider.launchUrl(hostActivity, url)
            } else {
                val viewIntent = Intent(Intent.ACTION_VIEW, url)
                hostActivity.startActivity(Intent.createChooser(viewIntent, title.title))
            }
        }
    }
}
