package no.talrebex.bysykkel.stationdetails;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.List;

import no.talrebex.bysykkel.model.ExtraTime;
import no.talrebex.bysykkel.model.PriceMatrixLine;
import no.talrebex.bysykkel.model.VehicleCategory;

/**
 * The station details screen as its presenter sees it. The fragment implements the abstract
 * methods; the default methods are the names the presenter uses for them. Java, so that the
 * presenter can read the fragment's context as {@code view.context}.
 */
public interface StationDetailsView {

    @Nullable
    Context getContext();

    // ---- header and rows ----

    void setStationTitle(String title, String subtitle);

    void addAvailabilityItems(List<AvailabilityInfo> availabilityInfoItems);

    void addVehicleItem(int index, StationInfoItem vehicleCategory, String primaryText, String details);

    void addDisabledVehicleItem(StationInfoItem vehicleCategory, String details);

    void clearListItems();

    void clearVehicleList();

    void selectItem(int index);

    void updateItemDetails(int index, String details);

    void setAdditionalInfo(String additionalInfoText, AdditionalInfoType type);

    void clearAdditionalInfo();

    // ---- pricing ----

    void showPricingDetails();

    void hidePricingDetails();

    void expandPricingIcon();

    void collapsePricingIcon();

    void addPriceMatrixLine(PriceMatrixLine priceMatrixLine);

    void clearPriceMatrix();

    void showPriceMatrix();

    void hidePriceMatrix();

    // ---- bottom text ----

    void showDistance(String distance);

    void showLocationUnknown();

    void showStationUnavailable();

    void hideBottomText();

    void openNavigation(Uri navigationUri);

    // ---- action button ----

    void showSelectVehicleAction(ActionType type);

    void showUnlockAction(ActionType type);

    void showNoVehiclesAvailable();

    void showGetStartedAction();

    void showEndTripAction();

    void showAddCardAction();

    void showBuySubscriptionAction();

    void showResolveAction();

    void showResolveDetailsAction();

    void showResolveLocationAction();

    void hideActionButton();

    void enableActionButton();

    void disableActionButton();

    void clearActionButtonText();

    void showActionProgress();

    void hideActionProgress();

    void setExtraTimeButtonEnabled(boolean enabled);

    void showExtraTimeGranted(int amount, boolean isExpired);

    void showErrorMessage(int resId);

    // ---- leaving the sheet ----

    void onVehicleCategorySelected(String stationId, VehicleCategory vehicleCategory);

    void onExtraTimeSelected(ExtraTime tripExtraTime);

    void onStationSelected(String stationId);

    void navigateToStation(String stationId);

    void closeStation();

    void requestLocationPermission();

    void onParentRefresh();

    void onLocationIssueResolve();

    void showStationPicker();

    void showStationList();

    void showStationMap();

    // ---- the presenter's names ----

    default void setHeader(String title, @Nullable String subtitle) {
        setStationTitle(title, subtitle != null ? subtitle : "");
    }

    default void setStationInfoItems(List<AvailabilityInfo> items) {
        addAvailabilityItems(items);
    }

    default void showAvailableCategory(int index, StationInfoItem item, String description, String unavailable) {
        addVehicleItem(index, item, description, unavailable);
    }

    default void showUnavailableCategory(StationInfoItem item, String unavailable) {
        addDisabledVehicleItem(item, unavailable);
    }

    default void clearDockItems() {
        clearListItems();
    }

    default void clearCategoryItems() {
        clearVehicleList();
    }

    default void setSelectedCategory(int index) {
        selectItem(index);
    }

    default void setCategoryLabel(int index, String description) {
        updateItemDetails(index, description);
    }

    default void showMessage(String message, AdditionalInfoType type) {
        setAdditionalInfo(message, type);
    }

    default void clearMessage() {
        clearAdditionalInfo();
    }

    default void showUnlockEnabled() {
        showPricingDetails();
    }

    default void hideAvailableActions() {
        hidePricingDetails();
    }

    default void animateExpand() {
        expandPricingIcon();
    }

    default void animateCollapse() {
        collapsePricingIcon();
    }

    default void addPriceLine(PriceMatrixLine line) {
        addPriceMatrixLine(line);
    }

    default void clearPriceLines() {
        clearPriceMatrix();
    }

    default void showExpandedPanel() {
        showPriceMatrix();
    }

    default void showCollapsedPanel() {
        hidePriceMatrix();
    }

    default void setDistanceText(String text) {
        showDistance(text);
    }

    default void showLocationUnavailable() {
        showLocationUnknown();
    }

    default void showStationOffline() {
        showStationUnavailable();
    }

    default void clearStatus() {
        hideBottomText();
    }

    default void showRequestVehicleButton(ActionType type) {
        showSelectVehicleAction(type);
    }

    default void showUnlockButton(ActionType type) {
        showUnlockAction(type);
    }

    default void showNoVehiclesAction() {
        showNoVehiclesAvailable();
    }

    default void showVirtualParkingInfo() {
        showEndTripAction();
    }

    default void showCardAction() {
        showAddCardAction();
    }

    default void showSubscriptionAction() {
        showBuySubscriptionAction();
    }

    default void showSuspendedAction() {
        showResolveAction();
    }

    default void showUnpaidInvoicesAction() {
        showResolveDetailsAction();
    }

    default void showUnpaidOrdersAction() {
        showResolveLocationAction();
    }

    /** Only the information, no action button. */
    default void showStationInfoView() {
        hideActionButton();
    }

    /** The action button becomes usable. */
    default void showUnlockAction() {
        enableActionButton();
    }

    default void hideUnlockAction() {
        disableActionButton();
    }

    default void prepareExtraTimeRequest() {
        clearActionButtonText();
    }

    default void showExtraTimeRequesting() {
        showActionProgress();
    }

    default void hideExtraTimeProgress() {
        hideActionProgress();
    }

    default void setExtraTimeEnabled(boolean enabled) {
        setExtraTimeButtonEnabled(enabled);
    }

    default void showExtraTimeAdded(int minutes, boolean isLastAttempt) {
        showExtraTimeGranted(minutes, isLastAttempt);
    }

    default void showExtraTimeError(int resId) {
        showErrorMessage(resId);
    }

    default void showExtraTime(ExtraTime extraTime) {
        onExtraTimeSelected(extraTime);
    }

    default void requestVehicle(String stationId, VehicleCategory vehicleCategory) {
        onVehicleCategorySelected(stationId, vehicleCategory);
    }

    default void showEndTripDialog(String stationId) {
        onStationSelected(stationId);
    }

    default void openStationDetails(String stationId) {
        navigateToStation(stationId);
    }

    default void refresh() {
        closeStation();
    }

    /** The location is missing: the map checks permission and settings again. */
    default void openLocationSettings() {
        requestLocationPermission();
    }

    /** Suspended account: the support chat. */
    default void openHelp() {
        onLocationIssueResolve();
    }

    /** Missing or expired card: the payment method. */
    default void openPanelDetails() {
        showStationPicker();
    }

    /** No subscription: the product purchase. */
    default void openRideInfo() {
        showStationList();
    }

    /** Unpaid invoices: the invoices. */
    default void retry() {
        onParentRefresh();
    }

    /** Unpaid orders: the orders. */
    default void clearStationInfo() {
        showStationMap();
    }
}
