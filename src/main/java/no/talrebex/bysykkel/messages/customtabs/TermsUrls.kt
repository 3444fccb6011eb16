package no.talrebex.bysykkel.messages.customtabs

import android.net.Uri
import no.talrebex.bysykkel.SessionState

/** Pages on the city system's public web site, whose domain comes with the system metadata. */
object TermsUrls {

    fun buildUri(path: String): Uri =
        Uri.parse("https://" + SessionState.getInstance().publicDomain + path)

    /** The "how it works" page. */
    fun getUrl(): Uri = buildUri("/how-it-works")

    fun termsOfPurchaseUrl(): Uri = buildUri("/terms-of-purchase")

    fun termsOfUseUrl(): Uri = buildUri("/terms-of-use")

    /** The page of one invoice, by its token (the path is an assumption, not verified). */
    fun invoice(token: String): Uri = buildUri("/invoice/$token")

    /** The receipt of one order, by its token (the path is an assumption, not verified). */
    fun receipt(token: String): Uri = buildUri("/receipt/$token")
}
