/*
 * Maps Android layout resource ids to this module's data binding classes and back. A static
 * SparseIntArray turns each of 18 layout ids into a case number from 1 to 18. Both getDataBinder
 * overloads switch on that number, check that the root view's tag names the same layout, then
 * construct the matching binding. getLayoutId and convertBrIdToString run reverse lookups from two
 * nested tables that Java initialises on first use. collectDependencies returns one further
 * mapper, from the data binding base adapters, for the caller to consult as well.
 */
package no.talrebex.bysykkel;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import no.talrebex.bysykkel.databinding.FragmentInvoicesBinding;
import no.talrebex.bysykkel.databinding.FragmentOnboardingBeforeYouProceedBinding2;
import no.talrebex.bysykkel.databinding.FragmentProfileEditBinding;
import no.talrebex.bysykkel.databinding.ProfileEditBinding;
import no.talrebex.bysykkel.databinding.AccountDeactivationBindingImpl;
import no.talrebex.bysykkel.databinding.FragmentReportDamageBindingImpl;
import no.talrebex.bysykkel.databinding.FragmentTripCommunicatingBinding;
import no.talrebex.bysykkel.databinding.FragmentTripStartingBinding;
import no.talrebex.bysykkel.databinding.TripStateIllustrationBinding;
import no.talrebex.bysykkel.databinding.FragmentTripStatePhysicalDockActionBinding2;
import no.talrebex.bysykkel.databinding.TripSheetBindingImpl;
import no.talrebex.bysykkel.databinding.FragmentTripStateVirtualDockActionBinding;
import no.talrebex.bysykkel.databinding.FullScreenStationInfoBinding;
import no.talrebex.bysykkel.databinding.MapMarkerLargeBinding2;
import no.talrebex.bysykkel.databinding.MapMarkerBinding;
import no.talrebex.bysykkel.databinding.SubscriptionOrderItemLayoutBinding;
import no.talrebex.bysykkel.databinding.TripAppBannerBinding;
import no.talrebex.bysykkel.databinding.TripBinding;
import no.talrebex.bysykkel.databinding.UnpaidOrdersBinding;
import no.talrebex.bysykkel.trondheim.R;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Capacity 18 matches the 18 entries below. SparseIntArray.get returns 0 for a missing key, so 0
   * means "not a layout of this module", which is why the case numbers start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // The case numbers here must agree with the switch cases in getDataBinder and with the tag
    // string each case checks; renumbering one without the other returns the wrong binding or
    // throws.
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.activity_main, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_invoices, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_onboarding_before_you_proceed, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_orders_info, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_profile_edit, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_recent_account_deactivation, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_report_damage, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_trip_communicating, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_trip_starting, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_trip_state_illustration, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_trip_state_physical_dock_action, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_trip_state_summary, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.fragment_trip_state_virtual_dock_action, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.full_screen_station_info, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.map_marker_large, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.map_marker_selected, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.subscription_order_item_layout, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(no.talrebex.bysykkel.trondheim.R.layout.trip_app_banner, 18);
  }

  /**
   * Returns a fresh one-element list on each call, holding a new instance of the base adapters
   * mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Single-root variant: resolves layoutId to its case number, then requires the view's tag to
   * equal "layout/<layout name>_0" exactly before building the binding. For example,
   * R.layout.fragment_trip_starting maps to 9, the tag "layout/fragment_trip_starting_0" yields a
   * FragmentTripStartingBinding, and any other tag on that view throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only layouts in the table reach the tag check; an unknown id goes straight to returning
    // null, even if the view has no tag.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag fails with RuntimeException before the switch, so no binding is built for an
      // untagged root.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Cases 1 to 18 cover every value the table can give, so a positive id always enters one
      // case and either returns or throws.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_main_0".equals(tag)) {
            // Binding class names do not always follow the layout name: activity_main builds
            // TripBinding, fragment_orders_info builds UnpaidOrdersBinding and
            // fragment_trip_state_summary builds TripSheetBindingImpl, so locate a mapping by its
            // case number, not by name.
            return new TripBinding(component, view);
          }
          // Every case ends in a throw, so a known layout with a mismatched tag never falls
          // through to the null return; the message includes the tag that was received.
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/fragment_invoices_0".equals(tag)) {
            return new FragmentInvoicesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_invoices is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/fragment_onboarding_before_you_proceed_0".equals(tag)) {
            return new FragmentOnboardingBeforeYouProceedBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_before_you_proceed is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fragment_orders_info_0".equals(tag)) {
            return new UnpaidOrdersBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_orders_info is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/fragment_profile_edit_0".equals(tag)) {
            return new ProfileEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_edit is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/fragment_recent_account_deactivation_0".equals(tag)) {
            return new AccountDeactivationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recent_account_deactivation is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/fragment_report_damage_0".equals(tag)) {
            return new FragmentReportDamageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_report_damage is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_trip_communicating_0".equals(tag)) {
            return new FragmentTripCommunicatingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trip_communicating is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fragment_trip_starting_0".equals(tag)) {
            return new FragmentTripStartingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trip_starting is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_trip_state_illustration_0".equals(tag)) {
            return new TripStateIllustrationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trip_state_illustration is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_trip_state_physical_dock_action_0".equals(tag)) {
            return new FragmentTripStatePhysicalDockActionBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trip_state_physical_dock_action is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_trip_state_summary_0".equals(tag)) {
            return new TripSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trip_state_summary is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_trip_state_virtual_dock_action_0".equals(tag)) {
            return new FragmentTripStateVirtualDockActionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trip_state_virtual_dock_action is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/full_screen_station_info_0".equals(tag)) {
            // The full_screen_station_info binding is built from a View array, so the single root
            // is wrapped in a one-element array; the same class is also built by the multi-root
            // overload.
            return new FullScreenStationInfoBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for full_screen_station_info is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/map_marker_large_0".equals(tag)) {
            return new MapMarkerLargeBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for map_marker_large is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/map_marker_selected_0".equals(tag)) {
            return new MapMarkerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_marker_selected is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/subscription_order_item_layout_0".equals(tag)) {
            return new SubscriptionOrderItemLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for subscription_order_item_layout is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/trip_app_banner_0".equals(tag)) {
            return new TripAppBannerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for trip_app_banner is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper does not handle layoutId.
    return null;
  }

  /**
   * Multi-root variant that takes an array of root views; only the tag of the first view is
   * checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Only full_screen_station_info is built here; any other known layout still needs a
        // non-null tag on views[0], then drops out of the switch and returns null.
        case  14: {
          if ("layout/full_screen_station_info_0".equals(tag)) {
            return new FullScreenStationInfoBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for full_screen_station_info is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Maps a root tag ("layout/<name>_0") back to its layout id; 0 for a tag not in this module.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 immediately, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The nested class is initialised on first use, so its map is filled the first time a tag is
    // looked up.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the BR field name for a variable id, or null for an unknown id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, and that null is passed back
    // unchanged.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * One line per BR variable.
   */
  private static class InnerBrLookup {
    /**
     * SparseArray.put replaces an existing key, so if two BR constants shared a value, only the
     * later name would remain.
     */
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>();

    static {
      // _all is registered alongside the named variables, so it converts to the string "_all" like
      // any other id.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.selectedIcon, "selectedIcon");
      sKeys.put(BR.markerColor, "markerColor");
      sKeys.put(BR.unselectedIcon, "unselectedIcon");
      sKeys.put(BR.markerDrawable, "markerDrawable");
      sKeys.put(BR.reportDamageViewModel, "reportDamageViewModel");
      sKeys.put(BR.message, "message");
      sKeys.put(BR.dockActionViewModel, "dockActionViewModel");
      sKeys.put(BR.tripStateSummaryViewModel, "tripStateSummaryViewModel");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  /**
   * One line per layout in INTERNAL_LAYOUT_ID_LOOKUP, keyed by its root tag.
   */
  private static class InnerLayoutIdLookup {
    /**
     * A HashMap keyed by the exact tag string, so lookups are case-sensitive and must include the
     * _0 suffix.
     */
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>();

    static {
      // Each tag here must match the string checked in the corresponding getDataBinder case, and
      // each layout must also appear in INTERNAL_LAYOUT_ID_LOOKUP, or the two directions of the
      // mapping disagree.
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/fragment_invoices_0", R.layout.fragment_invoices);
      sKeys.put("layout/fragment_onboarding_before_you_proceed_0", R.layout.fragment_onboarding_before_you_proceed);
      sKeys.put("layout/fragment_orders_info_0", R.layout.fragment_orders_info);
      sKeys.put("layout/fragment_profile_edit_0", R.layout.fragment_profile_edit);
      sKeys.put("layout/fragment_recent_account_deactivation_0", R.layout.fragment_recent_account_deactivation);
      sKeys.put("layout/fragment_report_damage_0", R.layout.fragment_report_damage);
      sKeys.put("layout/fragment_trip_communicating_0", R.layout.fragment_trip_communicating);
      sKeys.put("layout/fragment_trip_starting_0", R.layout.fragment_trip_starting);
      sKeys.put("layout/fragment_trip_state_illustration_0", R.layout.fragment_trip_state_illustration);
      sKeys.put("layout/fragment_trip_state_physical_dock_action_0", R.layout.fragment_trip_state_physical_dock_action);
      sKeys.put("layout/fragment_trip_state_summary_0", R.layout.fragment_trip_state_summary);
      sKeys.put("layout/fragment_trip_state_virtual_dock_action_0", R.layout.fragment_trip_state_virtual_dock_action);
      sKeys.put("layout/full_screen_station_info_0", R.layout.full_screen_station_info);
      sKeys.put("layout/map_marker_large_0", R.layout.map_marker_large);
      sKeys.put("layout/map_marker_selected_0", R.layout.map_marker_selected);
      sKeys.put("layout/subscription_order_item_layout_0", R.layout.subscription_order_item_layout);
      sKeys.put("layout/trip_app_banner_0", R.layout.trip_app_banner);
    }
  }
}
