/*
 * Pairs each onboarding profile data item with a view id from R.id and a drawable, and exposes
 * both values again through read-only aliases.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import no.talrebex.bysykkel.trondheim.R

enum class ProfileDataField(val titleResId: Int, val iconResId: Int) {
    NAME(R.id.onboarding_profile_data_name, R.drawable.illustration_name),
    EMAIL(R.id.onboarding_profile_data_email, R.drawable.illustration_email),
    BIRTH_YEAR(R.id.onboarding_profile_data_birth_year, R.drawable.illustration_birth_date),
    GENDER(R.id.onboarding_profile_data_gender, R.drawable.illustration_gender),
    ADDRESS(R.id.onboarding_profile_data_zip, R.drawable.illustration_address),
    OBOS(R.id.onboarding_profile_data_obos_connect, R.drawable.obos_house_stylized_onboarding_logo);
    /**
     * Alias that returns iconResId unchanged.
     */
    val iconResource: Int
        get() = iconResId
    /**
     * Returns the same R.id value as titleResId; no separate resource is stored.
     */
    val layoutResId: Int
        get() = titleResId

}
