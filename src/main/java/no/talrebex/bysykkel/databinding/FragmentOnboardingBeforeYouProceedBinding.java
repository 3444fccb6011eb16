/*
 * Declares the view fields and the view-model slot for the onboarding before-you-proceed layout,
 * as an abstract data binding that a concrete subclass links to a BeforeYouProceedViewModel. The
 * subclass hands every resolved view to the protected constructor, including nested bindings for
 * the header toolbar and the payment-card form. Callers create instances through the static
 * inflate() methods, which pass fragment_onboarding_before_you_proceed to
 * ViewDataBinding.inflateInternal(). They then call setViewModel() to connect the data.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModel;

public abstract class FragmentOnboardingBeforeYouProceedBinding extends ViewDataBinding {
  public final TextView onboardingTitle;

  public final TextView onboardingSubtitle;

  public final ProgressBar progressBar;

  public final Button primaryButton;

  public final CheckBox acceptCheckbox;

  public final Button secondaryButton;

  public final ImageView headerImage;

  public final TextInputEditText inputText;

  public final TextInputLayout inputLayout;

  public final ProgressBar loadingProgress;

  public final LinearLayout stepContainer;

  public final TextView stepTitle;

  public final ImageView stepImage;

  /**
   * A nested binding for an included layout, not a plain view. The toolbar's own views are reached
   * through this object's fields.
   */
  public final CustomToolbarBinding headerLayout;

  public final LinearLayout listContainer;

  /**
   * Also a nested binding: the payment-card form's inputs sit on PaymentCardFormBinding, not
   * directly on this class.
   */
  public final PaymentCardFormBinding stepLayout;

  public final LinearLayout footerContainer;

  public final ImageView footerImage;

  public final CheckBox termsCheckbox;

  public final RelativeLayout contentLayout;

  public final TextView footerTitle;

  public final TextView footerSubtitle;

  public final TextView footerAction;

  public final TextView paymentProviderText;

  /**
   * Only subclasses assign this field. Until one does, getViewModel() returns null.
   */
  protected BeforeYouProceedViewModel viewModel;

  protected FragmentOnboardingBeforeYouProceedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView onboardingTitle, TextView onboardingSubtitle,
      ProgressBar progressBar, Button primaryButton, CheckBox acceptCheckbox,
      Button secondaryButton, ImageView headerImage, TextInputEditText inputText,
      TextInputLayout inputLayout, ProgressBar loadingProgress, LinearLayout stepContainer,
      TextView stepTitle, ImageView stepImage, CustomToolbarBinding headerLayout,
      LinearLayout listContainer, PaymentCardFormBinding stepLayout, LinearLayout footerContainer,
      ImageView footerImage, CheckBox termsCheckbox, RelativeLayout contentLayout,
      TextView footerTitle, TextView footerSubtitle, TextView footerAction,
      TextView paymentProviderText) {
    // The binding component, the root view and the count of observed local fields go to
    // ViewDataBinding. The rest of the constructor only stores the views the subclass resolved.
    super(_bindingComponent, _root, _localFieldCount);
    this.onboardingTitle = onboardingTitle;
    this.onboardingSubtitle = onboardingSubtitle;
    this.progressBar = progressBar;
    this.primaryButton = primaryButton;
    this.acceptCheckbox = acceptCheckbox;
    this.secondaryButton = secondaryButton;
    this.headerImage = headerImage;
    this.inputText = inputText;
    this.inputLayout = inputLayout;
    this.loadingProgress = loadingProgress;
    this.stepContainer = stepContainer;
    this.stepTitle = stepTitle;
    this.stepImage = stepImage;
    this.headerLayout = headerLayout;
    this.listContainer = listContainer;
    this.stepLayout = stepLayout;
    this.footerContainer = footerContainer;
    this.footerImage = footerImage;
    this.termsCheckbox = termsCheckbox;
    this.contentLayout = contentLayout;
    this.footerTitle = footerTitle;
    this.footerSubtitle = footerSubtitle;
    this.footerAction = footerAction;
    this.paymentProviderText = paymentProviderText;
  }

  public abstract void setViewModel(BeforeYouProceedViewModel viewModel);

  public BeforeYouProceedViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Delegates to the four-argument form, supplying the component from DataBindingUtil.getDefaultComponent().
   */
  public static FragmentOnboardingBeforeYouProceedBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnboardingBeforeYouProceedBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal() picks the binding class that belongs to this layout and gives it the
    // component argument. The cast throws ClassCastException if that class does not extend this
    // one.
    return (FragmentOnboardingBeforeYouProceedBinding) ViewDataBinding.inflateInternal(inflater, no.talrebex.bysykkel.trondheim.R.layout.fragment_onboarding_before_you_proceed, root, attachToRoot, component);
  }
}
