/*
 * Fills the about screen with a toolbar, a version line and a terms link. The toolbar's white back
 * arrow uses the activity's back handling. Tapping the terms text asks the host to open the
 * terms-of-purchase page.
 */
package no.talrebex.bysykkel.messages.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import no.talrebex.bysykkel.messages.base.BaseFragment
import no.talrebex.bysykkel.messages.customtabs.TermsUrls
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.profile.ProfileActivity

/**
 * About the app: its name and version, and a link to the terms of purchase, opened in a custom
 * tab by the hosting ProfileActivity.
 */
class AboutFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_about, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.about)
            // mutate gives this toolbar its own copy of the drawable, so the white tint does not
            // recolour the arrow wherever else it is used.
            navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back)?.mutate()?.apply {
                setTint(ContextCompat.getColor(requireContext(), android.R.color.white))
            }
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        val context = requireContext()
        // A null versionName becomes an empty string, so the version line still formats, just
        // without a number.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        view.findViewById<TextView>(R.id.about_version).text = getString(R.string.about_version, versionName)
        // Outside a ProfileActivity the as? cast gives null and the tap does nothing.
        view.findViewById<TextView>(R.id.about_terms_of_purchase).setOnClickListener {
            (activity as? ProfileActivity)?.openCustomTab(TermsUrls.termsOfPurchaseUrl(), getString(R.string.terms_of_purchase))
        }
    }
}
