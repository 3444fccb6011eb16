package no.talrebex.bysykkel.feature.messages

import androidx.fragment.app.Fragment
import no.talrebex.bysykkel.analytics.Analytics

/**
 * The messages screen the object graph injects (AppComponent.injectMessagesFragment). No screen of
 * the app opens it; it holds only what the graph sets.
 */
class MessagesFragment : Fragment() {
    lateinit var analytics: Analytics
}
