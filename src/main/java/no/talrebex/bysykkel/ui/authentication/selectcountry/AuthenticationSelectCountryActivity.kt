package no.talrebex.bysykkel.ui.authentication.selectcountry

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.trondheim.R

/**
 * Lists the countries loaded from assets/data/countries.json. Picking one finishes with RESULT_OK
 * and the country's dialling code (e.g. "+47") in the extra "countryCode"; Back finishes with
 * RESULT_CANCELED.
 */
class AuthenticationSelectCountryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.select_country)

        val countries = SessionState.getInstance().countries
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            countries.map { "${it.name} (${it.dialCode})" }
        )
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_COUNTRY_CODE, countries[position].dialCode))
            finish()
        }
        setContentView(listView)
    }

    companion object {
        const val EXTRA_COUNTRY_CODE = "countryCode"
    }
}
