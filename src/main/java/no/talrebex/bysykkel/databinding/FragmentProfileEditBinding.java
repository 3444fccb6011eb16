/*
 * Holds typed references to the profile edit form's check boxes, text inputs, gender spinner and
 * save button, plus a ProfileEditViewModel variable. The constructor receives the views under
 * descriptive parameter names and stores them in numbered fields, and the numbering does not
 * follow the parameter order. The inflate methods pass R.layout.fragment_profile_edit, the parent
 * and the attach flag to ViewDataBinding.inflateInternal. Subclasses implement setViewModel to
 * fill the protected model field.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel;

/**
 * Typed view holder for R.layout.fragment_profile_edit. Each TextInputEditText has a matching
 * TextInputLayout field, such as firstTextInput and firstTextInputLayout. Hints and errors are set on the
 * layout, and text is read from the edit text.
 */
public abstract class FragmentProfileEditBinding extends ViewDataBinding {
  public final CheckBox firstCheckBox;

  public final CheckBox thirdCheckBox;

  public final CheckBox secondCheckBox;

  public final Button saveButton;

  public final TextInputEditText firstTextInput;

  public final TextInputLayout firstTextInputLayout;

  public final TextInputEditText fourthTextInput;

  public final TextInputLayout fourthTextInputLayout;

  public final TextView genderLabel;

  public final AppCompatSpinner genderSpinner;

  public final TextInputEditText thirdTextInput;

  public final TextInputLayout thirdTextInputLayout;

  public final TextInputEditText secondTextInput;

  public final TextInputLayout secondTextInputLayout;

  public final TextView emailLabel;

  /**
   * Null until a subclass's setViewModel stores a model; getViewModel returns this field as is.
   */
  protected ProfileEditViewModel profileEditViewModel;

  protected FragmentProfileEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox emailConsentCheckBox, CheckBox dataSharingCheckBox, CheckBox termsCheckBox,
      Button saveButton, TextInputEditText nameEditText, TextInputLayout nameLayout,
      TextInputEditText postalCodeEditText, TextInputLayout postalCodeLayout, TextView genderLabel,
      AppCompatSpinner genderSpinner, TextInputEditText birthYearEditText,
      TextInputLayout birthYearLayout, TextInputEditText emailEditText, TextInputLayout emailLayout,
      TextView emailLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    // Parameter order and field numbering differ: emailConsentCheckBox becomes firstCheckBox,
    // termsCheckBox becomes secondCheckBox and dataSharingCheckBox becomes thirdCheckBox, so a
    // change to either list must keep this mapping.
    this.firstCheckBox = emailConsentCheckBox;
    this.thirdCheckBox = dataSharingCheckBox;
    this.secondCheckBox = termsCheckBox;
    this.saveButton = saveButton;
    // Text inputs map name to first, email to second, birth year to third and postal code to
    // fourth, and each is paired with the layout field of the same number.
    this.firstTextInput = nameEditText;
    this.firstTextInputLayout = nameLayout;
    this.fourthTextInput = postalCodeEditText;
    this.fourthTextInputLayout = postalCodeLayout;
    this.genderLabel = genderLabel;
    this.genderSpinner = genderSpinner;
    this.thirdTextInput = birthYearEditText;
    this.thirdTextInputLayout = birthYearLayout;
    this.secondTextInput = emailEditText;
    this.secondTextInputLayout = emailLayout;
    this.emailLabel = emailLabel;
  }

  public abstract void setViewModel(ProfileEditViewModel viewModel);

  public ProfileEditViewModel getViewModel() {
    return profileEditViewModel;
  }

  /**
   * Uses the default binding component and takes root's layout params; pass attachToRoot false
   * from a Fragment's onCreateView, because the FragmentManager adds the returned view itself.
   */
  public static FragmentProfileEditBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentProfileEditBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_profile_edit, root, attachToRoot, component);
  }
}
