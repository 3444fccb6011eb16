/*
 * Lists the calls the station details presenter makes on its screen. They are grouped as header
 * and availability rows, the pricing panel, distance and status text, the action button with its
 * extra-time states, and navigation away from the sheet. Only setHeader has a body, and it
 * forwards to setStationTitle.
 */
package no.talrebex.bysykkel.stationdetails;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.List;

import no.talrebex.bysykkel.model.ExtraTime;
import no.talrebex.bysykkel.model.PriceMatrixLine;
import no.talrebex.bysykkel.model.VehicleCategory;

/**
 * The station details screen as its presenter sees it; the fragment implements it. Java, so that
 * the presenter can read the fragment's context as {@code view.context}.
 */
public interface StationDetailsView {

    /**
     * May be null, so callers must check it before using it, for example to read resources.
     */
    @Nullable
    Context getContext();

    // ---- header and rows ----

    void setStationTitle(String title, String subtitle);

    void setStationInfoItems(List<AvailabilityInfo> availabilityInfoItems);

    /**
     * Takes a row index, as setSelectedCategory and setCategoryLabel also do; an unavailable row
     * is passed without an index.
     */
    void showAvailableCategory(int index, StationInfoItem vehicleCategory, String primaryText, String details);

    void showUnavailableCategory(StationInfoItem vehicleCategory, String details);

    void clearDockItems();

    void clearCategoryItems();

    void setSelectedCategory(int index);

    void setCategoryLabel(int index, String details);

    void showMessage(String additionalInfoText, AdditionalInfoType type);

    void clearMessage();

    // ---- pricing ----

    void showUnlockEnabled();

    void hideAvailableActions();

    void animateExpand();

    void animateCollapse();

    void addPriceLine(PriceMatrixLine priceMatrixLine);

    void clearPriceLines();

    void showExpandedPanel();

    void showCollapsedPanel();

    // ---- bottom text ----

    void setDistanceText(String distance);

    void showLocationUnavailable();

    void showStationOffline();

    void clearStatus();

    /**
     * Receives a navigation URI that is already built, ready to open; building it is left to the
     * caller.
     */
    void openNavigation(Uri navigationUri);

    // ---- action button ----

    void showRequestVehicleButton(ActionType type);

    /**
     * ActionType carries the icon and plural noun, so one call serves every vehicle category and
     * both parking kinds.
     */
    void showUnlockButton(ActionType type);

    void showNoVehiclesAction();

    void showGetStartedAction();

    void showVirtualParkingInfo();

    void showCardAction();

    void showSubscriptionAction();

    void showSuspendedAction();

    void showUnpaidInvoicesAction();

    void showUnpaidOrdersAction();

    void showStationInfoView();

    void showUnlockAction();

    void hideUnlockAction();

    void prepareExtraTimeRequest();

    void showExtraTimeRequesting();

    void hideExtraTimeProgress();

    void setExtraTimeEnabled(boolean enabled);

    void showExtraTimeAdded(int amount, boolean isExpired);

    /**
     * Takes a string resource id rather than text, so the view resolves the message with its own
     * context.
     */
    void showExtraTimeError(int resId);

    // ---- leaving the sheet ----

    void requestVehicle(String stationId, VehicleCategory vehicleCategory);

    void showExtraTime(ExtraTime tripExtraTime);

    void showEndTripDialog(String stationId);

    void openStationDetails(String stationId);

    void refresh();

    void openLocationSettings();

    void showInvoices();

    void openHelp();

    void showPaymentMethod();

    void openProductPurchaseOnboarding();

    void showOrders();

    /** The presenter's title call; a station without a subtitle gets an empty one. */
    default void setHeader(String title, @Nullable String subtitle) {
        setStationTitle(title, subtitle != null ? subtitle : "");
    }
}
