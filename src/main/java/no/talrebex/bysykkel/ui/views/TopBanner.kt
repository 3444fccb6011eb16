package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import no.talrebex.bysykkel.databinding.TopBannerBinding
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.trondheim.R

/**
 * The warning strip at the top of the map: what keeps the user from riding right now. It shows one
 * [State] at a time with a warning icon; hide removes it.
 */
class TopBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Something the banner can show. */
    interface State {
        fun message(context: Context): String
    }

    /**
     * The conditions the map reports. The declaration order is the priority: when several apply,
     * the one declared first is shown.
     */
    enum class Type : State {
        USER_ACCOUNT_SUSPENDED {
            override fun message(context: Context) = context.getString(R.string.profile_penalties_blocked_title)
        },
        USER_HAS_UNPAID_INVOICES {
            override fun message(context: Context) = context.getString(R.string.unpaid_invoices_warning)
        },
        USER_HAS_UNPAID_ORDERS {
            override fun message(context: Context) = context.getString(R.string.unpaid_orders_warning)
        },
        USER_HAS_EXPIRED_PAYMENT_METHOD {
            override fun message(context: Context) = context.getString(R.string.unlock_message_payment_card_expired)
        },
        USER_HAS_TO_ADD_PAYMENT_METHOD {
            override fun message(context: Context) =
                Gestalt.current().form(context, Gestalt.TranslationId.NEED_ADD_CARD_TO_RIDE) ?: ""
        },
        USER_HAS_MISSING_SUBSCRIPTION {
            override fun message(context: Context) =
                Gestalt.current().form(context, Gestalt.TranslationId.NEED_VALID_SUBSCRIPTION_TO_RIDE) ?: ""
        },
        OUTSIDE_SEASON {
            override fun message(context: Context) = context.getString(R.string.top_banner_outside_season)
        },
        OUTSIDE_OPENING_HOURS {
            override fun message(context: Context) = context.getString(R.string.platform_error_system_closed)
        },
        OUTSIDE_SYSTEM_BOUNDS {
            override fun message(context: Context) = context.getString(R.string.top_banner_outside_system_bounds)
        }
    }

    private val binding: TopBannerBinding

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        binding = TopBannerBinding.inflate(LayoutInflater.from(context), this)
        binding.alertIcon.setImageResource(R.drawable.ic_warning)
        binding.ctaButton.visibility = GONE
        visibility = GONE
    }

    fun show(state: State) {
        binding.bannerMessage.text = state.message(context)
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
