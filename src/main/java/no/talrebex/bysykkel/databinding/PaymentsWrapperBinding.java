/*
 * Inflates or binds the payments wrapper layout, a LinearLayout holding a tab row, a toolbar and a
 * ViewPager2, and exposes those three views; bind throws naming the first required id it cannot
 * find.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import no.talrebex.bysykkel.trondheim.R;

public final class PaymentsWrapperBinding {
  private final LinearLayout rootView;

  public final TabLayout paymentsTabs;

  public final Toolbar toolbar;

  public final ViewPager2 viewPager;

  private PaymentsWrapperBinding(LinearLayout rootView, TabLayout paymentsTabs,
      Toolbar toolbar, ViewPager2 viewPager) {
    this.rootView = rootView;
    this.paymentsTabs = paymentsTabs;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PaymentsWrapperBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; the view is attached by hand when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_payments_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PaymentsWrapperBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.payments_tabs;
      TabLayout paymentsTabs = rootView.findViewById(id);
      if (paymentsTabs == null) {
        break missingId;
      }

      // The toolbar id comes from a library's R class rather than the app's, so the layout must
      // use that same id for this lookup to succeed.
      id = io.intercom.android.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager_payments_tab;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      return new PaymentsWrapperBinding((LinearLayout) rootView, paymentsTabs, toolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
