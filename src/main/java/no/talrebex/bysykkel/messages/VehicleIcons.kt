package no.talrebex.bysykkel.messages

import androidx.annotation.DrawableRes
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.trondheim.R

/**
 * The icon drawn for a vehicle category. Scooters have their own icon; every bike category, and
 * UNKNOWN, uses the bike icon.
 */
enum class VehicleIcons(@DrawableRes val iconRes: Int) {
    BIKE(R.drawable.ic_bike),
    SCOOTER(R.drawable.ic_scooter);

    companion object {
        fun forCategory(category: VehicleCategory): VehicleIcons =
            if (category == VehicleCategory.SCOOTER) SCOOTER else BIKE
    }
}
