/*
 * Data-binding adapter for app:helperText: maps a FieldError to a TextInputLayout helper string,
 * REQUIRED and HINT to their string resources, and any other value to an empty text.
 */
@file:JvmName("HelperTextBinder")

package no.talrebex.bysykkel.ui.profile.edit

import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputLayout
import no.talrebex.bysykkel.trondheim.R

@BindingAdapter("app:helperText")
@JvmName("setFieldError")
fun applyHelperText(view: TextInputLayout, textType: FieldError) {
  val context = view.context
  val helperText = when (textType) {
    FieldError.REQUIRED -> context.getString(R.string.input_required)
    FieldError.HINT -> context.getString(R.string.onboarding_profile_data_email_hint)
    else -> ""
  }

  view.helperText = helperText
}
