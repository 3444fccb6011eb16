/*
 * Holds typed references to the views of an account-deactivation layout plus a slot for its view
 * model, and offers static factories that inflate that layout. setViewModel is abstract, so a
 * subclass decides how mViewModel is filled; getViewModel returns whatever is stored there, which
 * is null until something assigns it. The three-argument inflate passes the default binding
 * component to the four-argument form, which asks ViewDataBinding.inflateInternal for
 * R.layout.fragment_recent_account_deactivation and casts the result to this type.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel;

public abstract class AccountDeactivationBinding extends ViewDataBinding {


    public final TextView headerText;
    public final Guideline startGuideline;
    public final Button confirmButton;
    public final TextView descriptionText;
    public final TextView passwordText;
    public final Button cancelButton;
    public final Guideline endGuideline;
    public final TextView errorText;
    public final TextView footerText;
    public final TextView linkText;
    /**
     * Protected, so only this class and its subclasses write it; the getter below hands it out
     * unchanged.
     */
    protected AccountDeactivationViewModel mViewModel;

    /**
     * Each view reference is stored once in a final field, so it stays fixed for the life of the
     * binding; _localFieldCount tells ViewDataBinding how many observable local fields the
     * subclass tracks.
     */
    protected AccountDeactivationBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         TextView headerText, Guideline startGuideline, Button confirmButton, TextView descriptionText, TextView passwordText, Button cancelButton, Guideline endGuideline, TextView errorText, TextView footerText, TextView linkText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerText = headerText;
        this.startGuideline = startGuideline;
        this.confirmButton = confirmButton;
        this.descriptionText = descriptionText;
        this.passwordText = passwordText;
        this.cancelButton = cancelButton;
        this.endGuideline = endGuideline;
        this.errorText = errorText;
        this.footerText = footerText;
        this.linkText = linkText;
    }

    public abstract void setViewModel(AccountDeactivationViewModel viewModel);

    public AccountDeactivationViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Inflates the layout using the default binding component.
     */
    public static AccountDeactivationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the layout using the specified binding component.
     */
    @Deprecated
    public static AccountDeactivationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
                                                     Object bindingComponent) {
        // The cast holds only when inflateInternal returns a binding of this type for that layout;
        // the non-deprecated overload also goes through this path.
        return (AccountDeactivationBinding) inflateInternal(inflater, R.layout.fragment_recent_account_deactivation, root, attachToRoot, bindingComponent);
    }

}
