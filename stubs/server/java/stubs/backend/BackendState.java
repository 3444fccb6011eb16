// Plain stand-in for the app's backend: the data it serves (loaded from seed.json) and the root
// fields of the GraphQL operations the app sends, each working on that data in memory.
//
// Login: requestPhoneVerification gives a verification token, authenticate takes it with the fixed SMS
// code SMS_CODE and answers a token; "Authorization: Bearer <token>" names the user afterwards.
// Billing stands in for the payment provider and answers unpaid: every charge fails, a voucher,
// discount or value code is not valid, and the card page reports failure. Only the tests set
// billingPaid.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class BackendState {

    /** The SMS code every phone verification takes. */
    public static final String SMS_CODE = "1234";

    /** A GraphQL error carrying the app's error code (read from the error's "code" attribute). */
    static final class GraphQlError extends RuntimeException {
        final String code;

        GraphQlError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Field {
        JsonElement resolve(BackendState state, Map<String, JsonElement> args);
    }

    private static final Map<String, Field> FIELDS = new HashMap<>();

    static {
        // system and stations
        FIELDS.put("systemMetadata", BackendState::systemMetadata);
        FIELDS.put("featureToggles", BackendState::featureToggles);
        FIELDS.put("requiredUserInput", BackendState::requiredUserInput);
        FIELDS.put("intercomSettings", BackendState::intercomSettings);
        FIELDS.put("dockGroups", BackendState::dockGroups);
        FIELDS.put("suggestedDockGroups", BackendState::suggestedDockGroups);
        FIELDS.put("vehicles", BackendState::vehicles);
        FIELDS.put("virtuallyCapableVehicleCount", BackendState::virtuallyCapableVehicleCount);
        FIELDS.put("damageTypes", BackendState::damageTypes);
        FIELDS.put("products", BackendState::products);
        FIELDS.put("productByCode", BackendState::productByCode);
        // login and profile
        FIELDS.put("requestPhoneVerification", BackendState::requestPhoneVerification);
        FIELDS.put("authenticate", BackendState::authenticate);
        FIELDS.put("verifyPhoneNumber", BackendState::verifyPhoneNumber);
        FIELDS.put("logOutFromApp", BackendState::logOutFromApp);
        FIELDS.put("me", BackendState::me);
        FIELDS.put("userProfile", BackendState::userProfile);
        FIELDS.put("refreshUser", BackendState::refreshUser);
        FIELDS.put("updateUser", BackendState::updateUser);
        FIELDS.put("acceptTerms", BackendState::acceptTerms);
        FIELDS.put("requestUserDeletion", BackendState::requestUserDeletion);
        FIELDS.put("cancelUserDeletion", BackendState::cancelUserDeletion);
        FIELDS.put("deleteUser", BackendState::deleteUser);
        FIELDS.put("updateFcmToken", BackendState::updateFcmToken);
        FIELDS.put("attachPartnerAccount", BackendState::attachPartnerAccount);
        FIELDS.put("detachPartnerAccount", BackendState::detachPartnerAccount);
        FIELDS.put("personalSummary", BackendState::personalSummary);
        // trips
        FIELDS.put("startTrip", BackendState::startTrip);
        FIELDS.put("trip", BackendState::trip);
        FIELDS.put("activeTrip", BackendState::activeTrip);
        FIELDS.put("endTrip", BackendState::endTrip);
        FIELDS.put("updateTripLocation", BackendState::updateTripLocation);
        FIELDS.put("requestTripAdditionalMinutes", BackendState::requestTripAdditionalMinutes);
        FIELDS.put("tripHistory", BackendState::tripHistory);
        FIELDS.put("reportDamage", BackendState::reportDamage);
        // orders, payments, card
        FIELDS.put("placeSubscriptionOrder", BackendState::placeSubscriptionOrder);
        FIELDS.put("applyDiscountCode", BackendState::applyDiscountCode);
        FIELDS.put("removeDiscountCode", BackendState::removeDiscountCode);
        FIELDS.put("applyPartnerDiscount", BackendState::applyPartnerDiscount);
        FIELDS.put("payOrder", BackendState::payOrder);
        FIELDS.put("payOrderCheckout", BackendState::payOrderCheckout);
        FIELDS.put("payInvoiceCharge", BackendState::payInvoiceCharge);
        FIELDS.put("payoffUnpaidOrders", BackendState::payoffUnpaidOrders);
        FIELDS.put("paymentDocument", BackendState::paymentDocument);
        FIELDS.put("redeemValueCodeExisitingUser", BackendState::redeemValueCodeExisitingUser);
        FIELDS.put("updateProductRenewal", BackendState::updateProductRenewal);
        FIELDS.put("addPaymentMethod", BackendState::addPaymentMethod);
        FIELDS.put("replacePaymentMethod", BackendState::replacePaymentMethod);
        FIELDS.put("removePaymentMethod", BackendState::removePaymentMethod);
    }

    /** The path of the card and checkout page this server serves (BackendStandIn). */
    public static final String PAYMENT_PAGE_PATH = "/stand-in/payment";

    /** The seed data as loaded, then changed by the app's mutations. */
    public final JsonObject data;
    /** The Authorization header of the request being answered. */
    String authorization;
    /** What the configuration (kill-switch) endpoint answers. */
    public volatile boolean configurationValid = true;
    /**
     * Billing: false (the default) answers unpaid, as the payment provider stand-in: charges fail,
     * codes are not valid, the card page reports failure. Only the tests set it to true.
     */
    public volatile boolean billingPaid = false;
    /**
     * Docks and locks asleep: an unlock first waits a step for the rider to wake the dock or the
     * vehicle with its button (AWAITING_WAKE_EVENT). False (the default): the unlock starts at once.
     * Only the tests set it.
     */
    public volatile boolean docksAsleep = false;
    /** The server's own address, for the payment page links (set by BackendStandIn). */
    String baseUrl = "";

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> verifications = new HashMap<>();
    private final Map<String, JsonObject> paymentSessions = new HashMap<>();
    // New ids start above the seed's own (o-3, trip-4, s-1, ...), so a new order or trip never
    // takes the id of a seed one.
    private int nextId = 1000;

    private BackendState(JsonObject data) {
        this.data = data;
    }

    static BackendState fromSeed() {
        try (InputStream in = BackendState.class.getResourceAsStream("seed.json")) {
            return new BackendState(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonElement resolve(String field, Map<String, JsonElement> args) {
        Field f = FIELDS.get(field);
        if (f == null) throw new GraphQlError("ERR_GENERIC", "Unknown field " + field);
        return f.resolve(this, args);
    }

    // ---- system and stations

    private JsonElement systemMetadata(Map<String, JsonElement> args) {
        return data.get("system");
    }

    private JsonElement featureToggles(Map<String, JsonElement> args) {
        return data.get("featureToggles");
    }

    private JsonElement requiredUserInput(Map<String, JsonElement> args) {
        return data.get("requiredUserInput");
    }

    private JsonElement intercomSettings(Map<String, JsonElement> args) {
        JsonObject settings = new JsonObject();
        // Intercom's identity verification expects an HMAC-SHA256 of the user id keyed with the
        // workspace's secret; this hash is only the id behind a fixed prefix, so it would pass no
        // such check.
        settings.addProperty("user_hash", "stand-in-" + (str(args, "userId") != null ? str(args, "userId") : "anonymous"));
        return settings;
    }

    private JsonElement dockGroups(Map<String, JsonElement> args) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("dockGroups")) out.add(stationView(e.getAsJsonObject()));
        return out;
    }

    private JsonElement suggestedDockGroups(Map<String, JsonElement> args) {
        JsonArray out = new JsonArray();
        for (JsonElement id : arr("suggestedDockGroupIds")) out.add(find("dockGroups", id.getAsString()));
        return out;
    }

    private JsonElement vehicles(Map<String, JsonElement> args) {
        JsonObject station = station(str(args, "dockGroupId"));
        JsonArray out = new JsonArray();
        for (JsonObject v : vehiclesAt(station)) out.add(v);
        return out;
    }

    private JsonElement virtuallyCapableVehicleCount(Map<String, JsonElement> args) {
        JsonObject station = station(str(args, "dockGroupId"));
        String category = str(args, "vehicleCategory");
        int count = 0;
        for (JsonObject v : vehiclesAt(station)) {
            if (v.get("available").getAsBoolean() && is(v, "virtuallyCapable") && category.equals(v.get("category").getAsString())) count++;
        }
        return new JsonPrimitive(count);
    }

    private JsonElement damageTypes(Map<String, JsonElement> args) {
        return data.get("damageTypes");
    }

    private JsonElement products(Map<String, JsonElement> args) {
        return data.get("products");
    }

    /** A value code names the seed's value-code product; billing unpaid: no code is valid. */
    private JsonElement productByCode(Map<String, JsonElement> args) {
        if (!billingPaid) throw new GraphQlError("ERR_VALUE_CODE_UNKNOWN", "The code is not valid");
        // The code the app sends is never read: with billing paid every code names the same seed
        // product.
        return find("products", data.get("valueCodeProductId").getAsString());
    }

    // ---- login and profile

    private JsonElement requestPhoneVerification(Map<String, JsonElement> args) {
        JsonObject input = args.get("input").getAsJsonObject();
        String phone = input.get("phoneNumber").getAsString();
        String mode = input.get("authMode").getAsString();
        JsonObject answer = new JsonObject();
        String error = null;
        if (!phone.matches("\\+[0-9]{8,15}")) {
            error = "ERR_INVALID_PHONE_NUMBER";
        } else if (mode.equals("LOGIN") && userByPhone(phone) == null) {
            error = "ERR_UNKNOWN_PHONE_NUMBER";
        } else if (mode.equals("SIGNUP") && userByPhone(phone) != null) {
            error = "ERR_IN_USE_PHONE_NUMBER";
        }
        if (error != null) {
            answer.addProperty("__typename", "PhoneVerificationError");
            answer.addProperty("errorCode", error);
            return answer;
        }
        // No SMS is sent: the token goes straight back to the app, and it stays usable until
        // authenticate or verifyPhoneNumber consumes it, with no expiry and no limit on wrong
        // codes.
        String token = "verification-" + nextId++;
        JsonObject verification = new JsonObject();
        verification.addProperty("phoneNumber", phone);
        verification.addProperty("authMode", mode);
        verifications.put(token, verification);
        answer.addProperty("__typename", "PhoneVerification");
        answer.addProperty("verificationToken", token);
        return answer;
    }

    private JsonElement authenticate(Map<String, JsonElement> args) {
        JsonObject input = args.get("input").getAsJsonObject();
        JsonObject verification = verifications.get(input.get("verificationToken").getAsString());
        JsonObject answer = new JsonObject();
        if (verification == null || !SMS_CODE.equals(input.get("code").getAsString())) {
            answer.addProperty("__typename", "PhoneVerificationError");
            answer.addProperty("errorCode", verification == null ? "ERR_PHONE_VERIFICATION_NOT_FOUND" : "ERR_INVALID_PHONE_VERIFICATION_CODE");
            return answer;
        }
        verifications.remove(input.get("verificationToken").getAsString());
        String phone = verification.get("phoneNumber").getAsString();
        JsonObject user = userByPhone(phone);
        if (user == null) user = newUser(phone);
        String token = "token-" + user.get("id").getAsString() + "-" + nextId++;
        tokens.put(token, user.get("id").getAsString());
        answer.addProperty("__typename", "AuthenticationSuccess");
        answer.add("user", userView(user));
        answer.addProperty("token", token);
        return answer;
    }

    /**
     * Verifies a phone number with a verification token and the SMS code. The app also sends a
     * remaining OBOS give-away id as the code and the receiver's phone number as the token (to share
     * a give-away); such a code gives the give-away away.
     */
    private JsonElement verifyPhoneNumber(Map<String, JsonElement> args) {
        JsonObject user = user();
        String code = str(args, "verificationCode");
        String token = str(args, "verificationToken");
        JsonArray giveaways = user.getAsJsonArray("remainingGiveaways");
        for (int i = 0; i < giveaways.size(); i++) {
            if (giveaways.get(i).getAsJsonObject().get("id").getAsString().equals(code)) {
                giveaways.remove(i);
                return userView(user);
            }
        }
        JsonObject verification = verifications.get(token);
        if (verification == null) throw new GraphQlError("ERR_PHONE_VERIFICATION_NOT_FOUND", "Unknown verification");
        if (!SMS_CODE.equals(code)) throw new GraphQlError("ERR_INVALID_PHONE_VERIFICATION_CODE", "Wrong code");
        verifications.remove(token);
        user.add("phoneNumber", verification.get("phoneNumber"));
        return userView(user);
    }

    /** Unregisters the app (its push token); the bearer token stays valid, the app drops it. */
    private JsonElement logOutFromApp(Map<String, JsonElement> args) {
        user().add("fcmToken", JsonNull.INSTANCE);
        return new JsonPrimitive(true);
    }

    private JsonElement me(Map<String, JsonElement> args) {
        return userView(user());
    }

    /**
     * The UserProfile mutation: the app sends it to disconnect the OBOS membership (the counterpart
     * of refreshUser, which connects it); the user is no member afterwards.
     */
    private JsonElement userProfile(Map<String, JsonElement> args) {
        JsonObject user = user();
        user.addProperty("isObosMember", false);
        user.add("remainingGiveaways", new JsonArray());
        return userView(user);
    }

    /** Refreshes the user's partner membership: OBOS by phone number. */
    private JsonElement refreshUser(Map<String, JsonElement> args) {
        JsonObject user = user();
        if (!arr("obosMemberPhones").contains(user.get("phoneNumber"))) {
            throw new GraphQlError("ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN", "No OBOS membership for this phone number");
        }
        if (!is(user, "isObosMember")) {
            user.addProperty("isObosMember", true);
            JsonArray giveaways = new JsonArray();
            for (int i = 0; i < 2; i++) {
                JsonObject giveaway = new JsonObject();
                giveaway.addProperty("__typename", "ObosGiveaway");
                giveaway.addProperty("id", "giveaway-" + nextId++);
                giveaways.add(giveaway);
            }
            user.add("remainingGiveaways", giveaways);
        }
        return userView(user);
    }

    /** updateUser and its alias updateDataSharing: each field given is stored as given. */
    private JsonElement updateUser(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonElement input = args.get("input");
        if (input != null && input.isJsonObject()) {
            // With no schema behind it, every key of the input is stored as given, so a misspelled
            // or unknown key becomes a new user field; GraphQL input coercion against a schema
            // would reject a key its input type does not define.
            for (Map.Entry<String, JsonElement> e : input.getAsJsonObject().entrySet()) user.add(e.getKey(), e.getValue());
        }
        return userView(user);
    }

    private JsonElement acceptTerms(Map<String, JsonElement> args) {
        JsonObject user = user();
        user.addProperty("agreedToTerms", true);
        return userView(user);
    }

    private JsonElement requestUserDeletion(Map<String, JsonElement> args) {
        JsonObject user = user();
        user.add("deletionRequest", deletionRequest());
        return userView(user);
    }

    private JsonElement cancelUserDeletion(Map<String, JsonElement> args) {
        JsonObject user = user();
        user.add("deletionRequest", JsonNull.INSTANCE);
        return userView(user);
    }

    /** The account is deleted by the operator later: this records the request. */
    private JsonElement deleteUser(Map<String, JsonElement> args) {
        user().add("deletionRequest", deletionRequest());
        return new JsonPrimitive(true);
    }

    /** Without a login there is no user to store the token on: answers false. */
    private JsonElement updateFcmToken(Map<String, JsonElement> args) {
        JsonObject user = userOrNull();
        if (user == null) return new JsonPrimitive(false);
        user.add("fcmToken", args.get("fcmToken"));
        return new JsonPrimitive(true);
    }

    private JsonElement attachPartnerAccount(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonElement milan = args.get("milanATMData");
        if (!"MILAN_ATM".equals(str(args, "partnerType")) || milan == null || !milan.isJsonObject()) {
            return typed("AttachPartnerAccountError", "code", "PARTNER_NOT_SUPPORTED", "message", "Only a Milan ATM card can be attached");
        }
        JsonObject card = new JsonObject();
        card.addProperty("__typename", "MilanATMCard");
        card.addProperty("partnerId", "MILAN_ATM");
        card.add("identificationNumber", milan.getAsJsonObject().get("idNumber"));
        card.add("serialNumber", milan.getAsJsonObject().get("milanCustomerId"));
        card.addProperty("isValid", true);
        card.addProperty("UUID", "milan-atm-" + nextId++);
        JsonArray accounts = new JsonArray();
        for (JsonElement a : user.getAsJsonArray("partnerAccounts")) {
            if (!"MILAN_ATM".equals(a.getAsJsonObject().get("partnerId").getAsString())) accounts.add(a);
        }
        accounts.add(card);
        user.add("partnerAccounts", accounts);
        return card;
    }

    private JsonElement detachPartnerAccount(Map<String, JsonElement> args) {
        JsonObject user = user();
        String partner = str(args, "partnerId");
        boolean detached = false;
        if ("OBOS".equals(partner) && is(user, "isObosMember")) {
            user.addProperty("isObosMember", false);
            user.add("remainingGiveaways", new JsonArray());
            detached = true;
        }
        JsonArray accounts = new JsonArray();
        for (JsonElement a : user.getAsJsonArray("partnerAccounts")) {
            if (a.getAsJsonObject().get("partnerId").getAsString().equals(partner)) detached = true;
            else accounts.add(a);
        }
        user.add("partnerAccounts", accounts);
        if (!detached) return typed("DetachPartnerAccountError", "code", "PARTNER_ACCOUNT_NOT_FOUND", "message", "No such partner account");
        return typed("PartnerAccountDetached", "partnerId", partner);
    }

    private JsonElement personalSummary(Map<String, JsonElement> args) {
        JsonObject user = user();
        int trips = 0;
        int duration = 0;
        int distance = 0;
        for (JsonObject t : tripsOf(user)) {
            if (!"COMPLETED".equals(t.get("userVehicleState").getAsString())) continue;
            trips++;
            duration += t.get("duration").getAsInt();
            distance += t.get("distance").getAsInt();
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("__typename", "PersonalSummary");
        summary.addProperty("numberOfTrips", trips);
        summary.addProperty("totalDuration", duration);
        summary.addProperty("totalDistance", distance);
        return summary;
    }

    // ---- trips

    /**
     * Starts a trip: AWAITING_VEHICLE_UNLOCK, then IN_PROGRESS at the next poll of trip(). The user
     * needs a valid subscription (the one the app sends) and, where the system asks for one, a card.
     */
    private JsonElement startTrip(Map<String, JsonElement> args) {
        JsonObject user = user();
        if (activeTripOf(user) != null) throw new GraphQlError("ERR_MAX_VEHICLE_COUNT_REACHED", "A trip is already running");
        JsonObject subscription = currentSubscription(user);
        if (subscription == null || !subscription.get("id").getAsString().equals(str(args, "subscriptionId"))) {
            throw new GraphQlError("ERR_VALIDATION_FAILED", "No valid subscription");
        }
        if (is(user, "requiresAddingPaymentCard") && !user.get("paymentMethod").isJsonObject()) {
            throw new GraphQlError("ERR_USER_MUST_ADD_PAYMENT_CARD", "A payment card is needed");
        }
        JsonObject station = station(str(args, "dockGroupId"));
        if (!is(station, "enabled")) throw new GraphQlError("ERR_DOCKGROUP_UNAVAILABLE", "The station is not available");
        String vehicleId = str(args, "vehicleId");
        String category = str(args, "vehicleCategory");
        JsonObject vehicle = null;
        for (JsonObject v : vehiclesAt(station)) {
            if (!v.get("available").getAsBoolean()) continue;
            if (vehicleId != null ? !vehicleId.equals(v.get("id").getAsString())
                    : category != null && !category.equals(v.get("category").getAsString())) continue;
            if (vehicle == null || (is(args, "preferVirtuallyCapable") && is(v, "virtuallyCapable") && !is(vehicle, "virtuallyCapable"))) {
                vehicle = v;
            }
        }
        if (vehicle == null) {
            if (vehicleId != null) throw new GraphQlError("ERR_VEHICLE_NO_LONGER_AVAILABLE_FOR_SELECTION", "The vehicle is no longer available");
            throw new GraphQlError("ERR_NO_VEHICLES_AVAILABLE", "No vehicle available");
        }
        JsonObject trip = new JsonObject();
        trip.addProperty("__typename", "Trip");
        trip.addProperty("id", "trip-" + nextId++);
        trip.add("userId", user.get("id"));
        trip.add("vehicleId", vehicle.get("id"));
        trip.add("subscriptionId", subscription.get("id"));
        trip.add("startDockGroupId", station.get("id"));
        trip.add("startDockNumber", vehicle.get("dockNumber"));
        trip.addProperty("startedAt", iso(System.currentTimeMillis()));
        if (docksAsleep) {
            trip.addProperty("userVehicleState", "AWAITING_WAKE_EVENT");
            pending(trip, "AWAITING_VEHICLE_UNLOCK", "IN_PROGRESS");
        } else {
            trip.addProperty("userVehicleState", "AWAITING_VEHICLE_UNLOCK");
            pending(trip, "IN_PROGRESS");
        }
        trip.addProperty("extraTimeCount", 0);
        // The vehicle leaves its dock as soon as the trip starts, before any unlock status; no
        // dock or lock is commanded, and the statuses that follow come only from trip() polls.
        vehicle.add("dockGroupId", JsonNull.INSTANCE);
        vehicle.add("dockNumber", JsonNull.INSTANCE);
        arr("trips").add(trip);
        return tripView(trip);
    }

    /**
     * A poll moves a trip one status on where a step is pending (wake, unlock, lock, resume) and
     * its time has come: each step takes STEP_MS, as the vehicle or dock takes its time to answer,
     * so the app's 1-second polls see every status.
     */
    private JsonElement trip(Map<String, JsonElement> args) {
        JsonObject trip = tripOf(user(), str(args, "tripId"));
        JsonArray next = trip.getAsJsonArray("next");
        long now = System.currentTimeMillis();
        boolean due = !trip.has("stepAt") || now >= trip.get("stepAt").getAsLong();
        // Only this resolver advances a trip: activeTrip and the activeTrip in userView answer the
        // status as it stands until the app polls trip() again, where the backend that commands
        // docks and locks hears from the dock or lock itself.
        if (next != null && next.size() > 0 && due) {
            trip.add("userVehicleState", next.remove(0));
            trip.addProperty("stepAt", now + STEP_MS);
        }
        return tripView(trip);
    }

    /** How long a vehicle or dock takes for one step (see trip()). */
    static final long STEP_MS = 1500;

    /** The statuses the trip goes through next, one a step from now on. */
    private static void pending(JsonObject trip, String... statuses) {
        trip.add("next", names(statuses));
        trip.addProperty("stepAt", System.currentTimeMillis() + STEP_MS);
    }

    /**
     * The rider puts the vehicle of their running trip into a free dock of this station, and the
     * dock reports it: the trip ends there as with endTrip and the station, whatever the app does
     * meanwhile. Only tests call it, standing in for the rider and the dock.
     */
    public synchronized void dockVehicle(String userId, String dockGroupId) {
        JsonObject user = find("users", userId);
        endTripAt(user, activeTripOf(user), dockGroupId);
    }

    private JsonElement activeTrip(Map<String, JsonElement> args) {
        JsonObject trip = activeTripOf(user());
        return trip == null ? JsonNull.INSTANCE : tripView(trip);
    }

    /**
     * With a station: ends the trip there (COMPLETED, with its duration, cost and order). Without
     * one: the app's pause (AWAITING_BOLT_LOCKED, then ON_HOLD a step later).
     */
    private JsonElement endTrip(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonObject trip = tripOf(user, str(args, "tripId"));
        String state = trip.get("userVehicleState").getAsString();
        String dockGroupId = str(args, "dockGroupId");
        if (dockGroupId == null) {
            if (!state.equals("IN_PROGRESS")) throw new GraphQlError("ERR_INVALID_TRIP", "The trip is not in progress");
            trip.addProperty("userVehicleState", "AWAITING_BOLT_LOCKED");
            pending(trip, "ON_HOLD");
            return tripView(trip);
        }
        if (state.equals("COMPLETED") || state.equals("CANCELLED")) throw new GraphQlError("ERR_INVALID_TRIP", "The trip has ended");
        return endTripAt(user, trip, dockGroupId);
    }

    private JsonElement endTripAt(JsonObject user, JsonObject trip, String dockGroupId) {
        JsonObject station = station(dockGroupId);
        JsonObject availability = availability(station);
        JsonObject vehicle = find("vehicles", trip.get("vehicleId").getAsString());
        // No lock confirms the return: the vehicle takes the first dock with no vehicle in it, or
        // a virtual place with a null dock number when every physical dock is taken and a virtual
        // one is left.
        if (availability.get("availablePhysicalDocks").getAsInt() > 0) {
            vehicle.add("dockNumber", freeDock(station));
        } else if (availability.get("availableVirtualDocks").getAsInt() <= 0) {
            throw new GraphQlError("ERR_NO_AVAILABLE_DOCKS", "No free dock at the station");
        }
        vehicle.add("dockGroupId", station.get("id"));
        long now = System.currentTimeMillis();
        int seconds = (int) ((now - millis(trip.get("startedAt").getAsString())) / 1000);
        double cost = cost(trip, vehicle, seconds);
        trip.addProperty("endedAt", iso(now));
        trip.addProperty("duration", seconds);
        trip.addProperty("cost", cost);
        trip.addProperty("distance", distance(find("dockGroups", trip.get("startDockGroupId").getAsString()), station));
        trip.add("endDockGroupId", station.get("id"));
        trip.addProperty("userVehicleState", "COMPLETED");
        trip.add("next", new JsonArray());
        JsonObject order = newOrder(user, "TRIP", cost, "Tur " + (seconds + 59) / 60 + " min");
        boolean paid = cost == 0 || billingPaid;
        order.addProperty("status", paid ? "COMPLETED" : "PAYMENT_FAILED");
        if (paid) order.addProperty("completedAt", iso(now));
        trip.add("orderId", order.get("id"));
        return tripView(trip);
    }

    /** Keeps the trip's last location; on a paused trip it is the app's resume. */
    private JsonElement updateTripLocation(Map<String, JsonElement> args) {
        JsonObject trip = tripOf(user(), str(args, "tripId"));
        trip.add("location", args.get("location"));
        if (trip.get("userVehicleState").getAsString().equals("ON_HOLD")) {
            trip.addProperty("userVehicleState", "AWAITING_VEHICLE_RESUME");
            pending(trip, "IN_PROGRESS");
        }
        return tripView(trip);
    }

    private JsonElement requestTripAdditionalMinutes(Map<String, JsonElement> args) {
        JsonObject trip = tripOf(user(), str(args, "tripId"));
        JsonObject settings = data.getAsJsonObject("tripAdditionalMinutesSettings");
        JsonObject availability = availability(station(str(args, "dockGroupId")));
        String error = null;
        if (!trip.get("userVehicleState").getAsString().equals("IN_PROGRESS")) {
            error = "TRIP_NOT_IN_PROGRESS";
        } else if (availability.get("availablePhysicalDocks").getAsInt() > 0 || availability.get("availableVirtualDocks").getAsInt() > 0) {
            error = "DOCK_GROUP_NOT_FULL";
        } else if (trip.get("extraTimeCount").getAsInt() >= settings.get("maxTripAdditionaMinutesPeriodCount").getAsInt()) {
            error = "EXCEED_MAX_REQUESTED_AMOUNT_ADDITIONAL_MINUTES";
        }
        if (error != null) return typed("TripAdditionalMinutesError", "code", error, "message", error);
        trip.addProperty("extraTimeCount", trip.get("extraTimeCount").getAsInt() + 1);
        JsonObject minutes = new JsonObject();
        minutes.addProperty("__typename", "TripAdditionalMinutes");
        minutes.add("value", settings.get("tripAdditionalMinutesPeriod"));
        minutes.addProperty("createdAt", iso(System.currentTimeMillis()));
        return minutes;
    }

    /** Ended trips, newest first; the app puts the number it wants into filter.sorting. */
    private JsonElement tripHistory(Map<String, JsonElement> args) {
        List<JsonObject> ended = new ArrayList<>();
        for (JsonObject t : tripsOf(user())) {
            if (t.get("endedAt") != null && !t.get("endedAt").isJsonNull()) ended.add(t);
        }
        ended.sort((a, b) -> b.get("startedAt").getAsString().compareTo(a.get("startedAt").getAsString()));
        JsonElement filter = args.get("filter");
        int limit = filter != null && filter.isJsonObject() && filter.getAsJsonObject().has("sorting")
                && !filter.getAsJsonObject().get("sorting").isJsonNull() ? filter.getAsJsonObject().get("sorting").getAsInt() : ended.size();
        JsonArray out = new JsonArray();
        for (int i = 0; i < ended.size() && i < limit; i++) out.add(tripView(ended.get(i)));
        return out;
    }

    private JsonElement reportDamage(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonObject report = args.get("input").getAsJsonObject().deepCopy();
        report.addProperty("__typename", "DamageReport");
        report.addProperty("id", "damage-" + nextId++);
        report.add("userId", user.get("id"));
        if (!data.has("damageReports")) data.add("damageReports", new JsonArray());
        arr("damageReports").add(report);
        return report;
    }

    // ---- orders, payments, card

    private JsonElement placeSubscriptionOrder(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonObject product = find("products", str(args, "productId"));
        if (product == null || !is(product, "purchasable")) {
            return typed("SubscriptionOrderError", "code", "PRODUCT_NOT_PURCHASABLE", "message", "The product can't be bought");
        }
        if (currentSubscription(user) != null) {
            return typed("SubscriptionOrderError", "code", "ALREADY_HAS_SUBSCRIPTION", "message", "The account already has a subscription");
        }
        JsonObject order = newOrder(user, "SUBSCRIPTION", product.get("price").getAsDouble(), product.get("name").getAsString());
        order.add("productId", product.get("id"));
        return order;
    }

    /** Billing unpaid: no discount code is valid. */
    private JsonElement applyDiscountCode(Map<String, JsonElement> args) {
        JsonObject order = orderOf(user(), str(args, "orderId"));
        if (!billingPaid) return typed("DiscountCodeError", "code", "DISCOUNT_CODE_NOT_FOUND", "message", "The discount code is not valid");
        // The code is recorded on the order but never checked: with billing paid any code gets the
        // seed's one discount.
        applyDiscount(order, str(args, "discountCode"), null);
        return order;
    }

    private JsonElement removeDiscountCode(Map<String, JsonElement> args) {
        JsonObject order = orderOf(user(), str(args, "orderId"));
        order.add("discount", JsonNull.INSTANCE);
        order.add("amount", order.getAsJsonArray("orderLines").get(0).getAsJsonObject().get("totalAmount"));
        return order;
    }

    /** Billing unpaid: no partner discount is valid. */
    private JsonElement applyPartnerDiscount(Map<String, JsonElement> args) {
        JsonObject order = orderOf(user(), str(args, "orderId"));
        if (!billingPaid) return typed("PartnerDiscountError", "code", "PARTNER_DISCOUNT_NOT_VALID", "message", "The partner discount is not valid");
        // Likewise any partner id gets the seed's discount; no partner membership is looked up.
        applyDiscount(order, null, str(args, "partnerId"));
        return order;
    }

    /** Billing unpaid: the charge is declined. */
    private JsonElement payOrder(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonObject order = orderOf(user, str(args, "orderId"));
        JsonObject charge;
        if (!user.get("paymentMethod").isJsonObject()) {
            charge = paymentError("ERR_USER_NO_PAYMENT_METHOD", "No payment card");
        } else if (!billingPaid) {
            order.addProperty("status", "PAYMENT_FAILED");
            charge = paymentError("ERR_PAYMENT_DECLINED", "The payment was declined");
        } else {
            // No card is charged: with billing paid the order completes at once and, for a
            // subscription order, the subscription starts now.
            JsonObject subscription = completeOrder(user, order, is(args, "renewCycle"));
            charge = new JsonObject();
            charge.addProperty("__typename", subscription != null ? "ChargeCompletedSubscription" : "ChargeCompleted");
            charge.add("__implements", names("PaymentIntentCharge"));
            if (subscription != null) charge.add("subscription", subscriptionView(subscription));
        }
        JsonObject intent = new JsonObject();
        intent.addProperty("__typename", "PaymentIntent");
        intent.add("charge", charge);
        JsonObject payment = new JsonObject();
        payment.addProperty("__typename", "OrderPayment");
        payment.add("paymentIntent", intent);
        return payment;
    }

    /** Pays the order on this server's payment page. */
    private JsonElement payOrderCheckout(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonObject order = orderOf(user, str(args, "orderId"));
        JsonObject session = paymentSession("order", user);
        session.add("orderId", order.get("id"));
        session.addProperty("renewCycle", is(args, "renewCycle"));
        return typed("CheckoutSessionPayex", "redirectUrl", paymentUrl(session));
    }

    /** Billing unpaid: the charge is declined and the invoice's collection fails. */
    private JsonElement payInvoiceCharge(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonObject invoice = null;
        for (JsonElement e : arr("invoices")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("id").getAsString().equals(str(args, "invoiceId")) && i.get("userId").equals(user.get("id"))) invoice = i;
        }
        if (invoice == null) throw new GraphQlError("ERR_GENERIC", "Unknown invoice");
        if (!user.get("paymentMethod").isJsonObject()) return paymentError("ERR_USER_NO_PAYMENT_METHOD", "No payment card");
        if (!billingPaid) {
            invoice.addProperty("status", "COLLECTION_FAILED");
            return paymentError("ERR_PAYMENT_DECLINED", "The payment was declined");
        }
        // As in payOrder, billing paid marks the invoice paid at once without charging the stored
        // card.
        String now = iso(System.currentTimeMillis());
        invoice.addProperty("status", "PAID");
        invoice.addProperty("paidAt", now);
        invoice.addProperty("completedAt", now);
        JsonObject charge = typed("ChargeCompleted");
        charge.add("__implements", names("PaymentIntentCharge"));
        return charge;
    }

    /** Charges every unpaid trip order again; billing unpaid: they stay PAYMENT_FAILED. */
    private JsonElement payoffUnpaidOrders(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonArray out = new JsonArray();
        for (JsonObject order : ordersOf(user)) {
            if (!isUnpaid(order)) continue;
            if (billingPaid && user.get("paymentMethod").isJsonObject()) {
                order.addProperty("status", "COMPLETED");
                order.addProperty("completedAt", iso(System.currentTimeMillis()));
            } else {
                order.addProperty("status", "PAYMENT_FAILED");
            }
            out.add(order);
        }
        return out;
    }

    private JsonElement paymentDocument(Map<String, JsonElement> args) {
        String list = "INVOICE".equals(str(args, "type")) ? "invoices" : "orders";
        for (JsonElement e : arr(list)) {
            if (e.getAsJsonObject().get("token").getAsString().equals(str(args, "token"))) return e;
        }
        return JsonNull.INSTANCE;
    }

    /** Billing unpaid: no value code is valid. */
    private JsonElement redeemValueCodeExisitingUser(Map<String, JsonElement> args) {
        JsonObject user = user();
        // The value code itself is never read: with billing paid any code gives a subscription to
        // the seed's value-code product.
        if (!billingPaid) throw new GraphQlError("ERR_VALUE_CODE_UNKNOWN", "The code is not valid");
        if (currentSubscription(user) != null) {
            throw new GraphQlError("ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION", "The account already has a subscription");
        }
        JsonElement consent = args.get("signupConsent");
        boolean renew = consent != null && consent.isJsonObject() && is(consent.getAsJsonObject(), "renewProduct");
        newSubscription(user, find("products", data.get("valueCodeProductId").getAsString()), renew);
        JsonObject result = new JsonObject();
        result.addProperty("__typename", "RedeemValueCodeResult");
        result.add("user", userView(user));
        return result;
    }

    private JsonElement updateProductRenewal(Map<String, JsonElement> args) {
        JsonObject user = user();
        JsonObject product = find("products", str(args, "productId"));
        String method = product == null || product.get("renewOptMethod").isJsonNull() ? "DISABLED" : product.get("renewOptMethod").getAsString();
        if (method.equals("DISABLED") || method.equals("FORCED")) {
            return typed("UpdateProductRenewalError", "errorCode", "ERR_RENEWAL_NOT_ALLOWED", "message", "The renewal of this product can't be changed");
        }
        setRenewal(user, product, is(args, "renewProduct"));
        return userView(user);
    }

    private JsonElement addPaymentMethod(Map<String, JsonElement> args) {
        return typed("SetupSessionPayex", "redirectUrl", paymentUrl(paymentSession("card", user())));
    }

    private JsonElement replacePaymentMethod(Map<String, JsonElement> args) {
        return typed("SetupSessionPayex", "redirectUrl", paymentUrl(paymentSession("card", user())));
    }

    private JsonElement removePaymentMethod(Map<String, JsonElement> args) {
        JsonObject user = user();
        if (!user.get("paymentMethod").isJsonObject()) {
            return typed("PaymentMethodError", "errorCode", "ERR_USER_NO_PAYMENT_METHOD", "message", "No payment card");
        }
        if (!cardRemovable(user)) {
            return typed("PaymentMethodError", "errorCode", "ERR_PAYMENT_PROCESSING_ERROR",
                    "message", "The card can't be removed during a trip or with unpaid orders");
        }
        user.add("paymentMethod", JsonNull.INSTANCE);
        return typed("ObjectDeleted");
    }

    /**
     * The payment page of a session was opened: billing paid completes what the session is for (a
     * card is stored, an order paid) and answers "success"; billing unpaid answers "failed".
     */
    synchronized String completePaymentSession(String id) {
        JsonObject session = id == null ? null : paymentSessions.remove(id);
        if (session == null) return "failed";
        JsonObject user = find("users", session.get("userId").getAsString());
        JsonObject order = session.has("orderId") ? find("orders", session.get("orderId").getAsString()) : null;
        if (!billingPaid) {
            if (order != null) order.addProperty("status", "PAYMENT_FAILED");
            return "failed";
        }
        if (order != null) {
            completeOrder(user, order, session.get("renewCycle").getAsBoolean());
        } else {
            // The rider enters nothing: every paid card session stores this one fixed card,
            // replacing any card the user had.
            JsonObject card = new JsonObject();
            card.addProperty("__typename", "Card");
            card.addProperty("displayBrand", "Visa");
            card.addProperty("last4", "4242");
            card.addProperty("expiresAt", "12/30");
            card.addProperty("expired", false);
            user.add("paymentMethod", card);
        }
        return "success";
    }

    // ---- views: what the resolvers answer, whole objects the executor projects

    private JsonObject userView(JsonObject user) {
        JsonObject view = user.deepCopy();
        JsonObject subscription = currentSubscription(user);
        view.add("currentSubscription", subscription == null ? JsonNull.INSTANCE : subscriptionView(subscription));
        if (user.get("paymentMethod").isJsonObject()) view.getAsJsonObject("paymentMethod").addProperty("removable", cardRemovable(user));
        JsonArray renewals = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("productRenewals")) {
            JsonObject renewal = e.getAsJsonObject().deepCopy();
            renewal.add("product", find("products", renewal.get("productId").getAsString()));
            renewals.add(renewal);
        }
        view.add("productRenewals", renewals);
        boolean unpaidOrders = false;
        JsonArray orders = new JsonArray();
        for (JsonObject o : ordersOf(user)) {
            unpaidOrders |= isUnpaid(o);
            orders.add(o);
        }
        boolean unpaidInvoices = false;
        JsonArray invoices = new JsonArray();
        for (JsonElement e : arr("invoices")) {
            JsonObject i = e.getAsJsonObject();
            if (!i.get("userId").equals(user.get("id"))) continue;
            String status = i.get("status").getAsString();
            unpaidInvoices |= status.equals("OPEN") || status.equals("COLLECTION_FAILED");
            invoices.add(i);
        }
        view.addProperty("hasUnpaidOrders", unpaidOrders);
        view.addProperty("hasUnpaidInvoices", unpaidInvoices);
        // Every order and invoice comes in one page with hasNextPage false; no paging argument is
        // read, so however many there are, nothing is split over pages.
        view.add("orders", page("OrderList", orders, "createdAt"));
        view.add("invoices", page("InvoiceList", invoices, "periodStart"));
        JsonObject trip = activeTripOf(user);
        view.add("activeTrip", trip == null ? JsonNull.INSTANCE : tripView(trip));
        return view;
    }

    private JsonObject subscriptionView(JsonObject subscription) {
        JsonObject view = subscription.deepCopy();
        view.add("product", find("products", subscription.get("productId").getAsString()));
        return view;
    }

    private JsonObject tripView(JsonObject trip) {
        JsonObject view = new JsonObject();
        view.addProperty("__typename", "Trip");
        view.add("id", trip.get("id"));
        view.add("startedAt", trip.get("startedAt"));
        view.add("endedAt", trip.get("endedAt"));
        view.add("userVehicleState", trip.get("userVehicleState"));
        JsonObject start = find("dockGroups", trip.get("startDockGroupId").getAsString());
        JsonObject startDock = dock(start, trip.get("startDockNumber"));
        startDock.addProperty("type", trip.get("startDockNumber").isJsonNull() ? "VIRTUAL" : "PHYSICAL");
        view.add("startDock", startDock);
        if (trip.has("endDockGroupId")) view.add("endDock", dock(find("dockGroups", trip.get("endDockGroupId").getAsString()), JsonNull.INSTANCE));
        JsonObject vehicle = find("vehicles", trip.get("vehicleId").getAsString());
        view.add("vehicle", vehicle);
        JsonObject subscription = find("subscriptions", trip.get("subscriptionId").getAsString());
        JsonObject product = find("products", subscription.get("productId").getAsString());
        JsonObject tripSubscription = new JsonObject();
        tripSubscription.addProperty("__typename", "ProductSubscription");
        tripSubscription.add("product", product);
        view.add("subscription", tripSubscription);
        JsonObject settings = data.getAsJsonObject("tripAdditionalMinutesSettings");
        int extra = trip.get("extraTimeCount").getAsInt() * settings.get("tripAdditionalMinutesPeriod").getAsInt();
        view.addProperty("freePeriodMins", freeMinutes(product, vehicle) + extra);
        boolean ended = trip.get("endedAt") != null && !trip.get("endedAt").isJsonNull();
        int seconds = ended ? trip.get("duration").getAsInt()
                : (int) ((System.currentTimeMillis() - millis(trip.get("startedAt").getAsString())) / 1000);
        view.addProperty("duration", seconds);
        JsonObject rental = new JsonObject();
        rental.addProperty("__typename", "RentalDetails");
        rental.addProperty("totalCostIncurred", ended ? trip.get("cost").getAsDouble() : cost(trip, vehicle, seconds));
        rental.addProperty("duration", seconds);
        rental.add("tripAdditionalMinutesPeriodCount", trip.get("extraTimeCount"));
        rental.add("tripAdditionalMinutesSettings", settings);
        view.add("rentalDetails", rental);
        if (trip.has("orderId") && !trip.get("orderId").isJsonNull()) {
            view.add("paymentDocument", find("orders", trip.get("orderId").getAsString()));
        } else if (trip.has("invoiceId") && !trip.get("invoiceId").isJsonNull()) {
            JsonObject invoice = find("invoices", trip.get("invoiceId").getAsString());
            view.add("paymentDocument", typed("InvoiceTrip", "token", invoice.get("token").getAsString(), "status", invoice.get("status").getAsString()));
        }
        return view;
    }

    private JsonObject dock(JsonObject station, JsonElement number) {
        JsonObject group = new JsonObject();
        group.addProperty("__typename", "DockGroup");
        group.add("id", station.get("id"));
        group.add("title", station.get("title"));
        JsonObject dock = new JsonObject();
        dock.addProperty("__typename", "Dock");
        dock.add("number", number);
        dock.add("dockGroup", group);
        return dock;
    }

    private JsonObject stationView(JsonObject station) {
        JsonObject view = station.deepCopy();
        view.add("availabilityInfo", availability(station));
        return view;
    }

    /** Counted from the vehicles at the station, its docks and its virtual parking places. */
    private JsonObject availability(JsonObject station) {
        Map<String, int[]> perCategory = new java.util.LinkedHashMap<>();
        int available = 0;
        int docked = 0;
        int virtual = 0;
        for (JsonObject v : vehiclesAt(station)) {
            int[] counts = perCategory.computeIfAbsent(v.get("category").getAsString(), c -> new int[2]);
            if (v.get("available").getAsBoolean()) {
                counts[0]++;
                available++;
            } else {
                counts[1]++;
            }
            if (v.get("dockNumber").isJsonNull()) virtual++;
            else docked++;
        }
        int freeDocks = station.getAsJsonArray("docks").size() - docked;
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, int[]> e : perCategory.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("__typename", "VehicleCategoryAvailability");
            c.addProperty("category", e.getKey());
            c.addProperty("availableCount", e.getValue()[0]);
            c.addProperty("unavailableCount", e.getValue()[1]);
            categories.add(c);
        }
        JsonObject info = new JsonObject();
        info.addProperty("__typename", "AvailabilityInfo");
        info.addProperty("availableVehicles", available);
        info.addProperty("availableLocks", freeDocks);
        info.addProperty("availablePhysicalDocks", freeDocks);
        info.addProperty("availableVirtualDocks", Math.max(0, station.get("virtualCapacity").getAsInt() - virtual));
        // No lock is ever broken here: brokenLocks is always 0, and each dock without a vehicle
        // counts both as a free lock and as a free physical dock.
        info.addProperty("brokenLocks", 0);
        info.add("infiniteParkingSpace", station.get("infiniteParkingSpace"));
        info.add("vehicleAvailability", categories);
        return info;
    }

    private JsonObject page(String typename, JsonArray items, String dateField) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : items) sorted.add(e.getAsJsonObject());
        sorted.sort((a, b) -> b.get(dateField).getAsString().compareTo(a.get(dateField).getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject o : sorted) list.add(o);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("__typename", "PageInfo");
        pageInfo.addProperty("hasNextPage", false);
        JsonObject page = new JsonObject();
        page.addProperty("__typename", typename);
        page.add("__implements", names("PaginatedList"));
        page.add("items", list);
        page.add("pageInfo", pageInfo);
        return page;
    }

    // ---- rules

    /** The user named by the request's bearer token; an error the app reads as an auth failure otherwise. */
    private JsonObject user() {
        if (authorization == null || !authorization.startsWith("Bearer ")) throw new GraphQlError("ERR_MISSING_AUTH_TOKEN", "Not logged in");
        JsonObject user = userOrNull();
        if (user == null) throw new GraphQlError("ERR_INVALID_AUTH_TOKEN", "Unknown token");
        return user;
    }

    private JsonObject userOrNull() {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String id = tokens.get(authorization.substring("Bearer ".length()).trim());
        return id == null ? null : find("users", id);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonElement e : arr("users")) {
            if (phone.equals(e.getAsJsonObject().get("phoneNumber").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** A new account (signup): no subscription and no card; the terms step records their acceptance. */
    private JsonObject newUser(String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("__typename", "User");
        user.addProperty("id", "u-" + nextId++);
        user.addProperty("phoneNumber", phone);
        user.addProperty("superpowers", false);
        user.addProperty("agreedToTerms", false);
        user.addProperty("requiresAddingPaymentCard", true);
        user.addProperty("penaltyStatus", "NO_PENALTIES");
        user.addProperty("penaltyCount", 0);
        user.add("remainingGiveaways", new JsonArray());
        user.addProperty("isObosMember", false);
        user.add("paymentMethod", JsonNull.INSTANCE);
        user.add("productRenewals", new JsonArray());
        user.add("partnerAccounts", new JsonArray());
        user.addProperty("hasMissingVehicle", false);
        user.add("deletionRequest", JsonNull.INSTANCE);
        arr("users").add(user);
        return user;
    }

    private JsonObject deletionRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("__typename", "UserDeletionRequest");
        request.addProperty("requestedAt", iso(System.currentTimeMillis()));
        request.addProperty("requestedBy", "USER");
        return request;
    }

    /** The user's subscription valid now, the latest if several. */
    private JsonObject currentSubscription(JsonObject user) {
        String now = iso(System.currentTimeMillis());
        JsonObject current = null;
        for (JsonElement e : arr("subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.get("userId").equals(user.get("id")) || s.get("validFrom").getAsString().compareTo(now) > 0) continue;
            if (!s.get("validTo").isJsonNull() && s.get("validTo").getAsString().compareTo(now) <= 0) continue;
            current = s;
        }
        return current;
    }

    private JsonObject newSubscription(JsonObject user, JsonObject product, boolean renew) {
        long now = System.currentTimeMillis();
        long validTo;
        if (!product.get("durationMins").isJsonNull()) {
            validTo = now + product.get("durationMins").getAsLong() * 60_000L;
        } else {
            Calendar end = Calendar.getInstance(TimeZone.getTimeZone(data.getAsJsonObject("system").get("timezone").getAsString()));
            end.set(end.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
            validTo = end.getTimeInMillis();
        }
        JsonObject subscription = new JsonObject();
        subscription.addProperty("__typename", "ProductSubscription");
        subscription.addProperty("id", "s-" + nextId++);
        subscription.add("userId", user.get("id"));
        subscription.add("systemId", data.getAsJsonObject("system").get("systemId"));
        subscription.addProperty("state", "ACTIVATED");
        subscription.addProperty("validFrom", iso(now));
        subscription.addProperty("validTo", iso(validTo));
        subscription.add("productId", product.get("id"));
        arr("subscriptions").add(subscription);
        if (renew && !"DISABLED".equals(product.get("renewOptMethod").getAsString())) setRenewal(user, product, true);
        return subscription;
    }

    private void setRenewal(JsonObject user, JsonObject product, boolean renew) {
        JsonArray renewals = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("productRenewals")) {
            if (!e.getAsJsonObject().get("productId").equals(product.get("id"))) renewals.add(e);
        }
        if (renew) {
            JsonObject subscription = currentSubscription(user);
            JsonObject renewal = new JsonObject();
            renewal.addProperty("__typename", "ProductRenewalScheduled");
            renewal.add("productId", product.get("id"));
            renewal.add("scheduledAt", subscription != null && subscription.get("productId").equals(product.get("id"))
                    ? subscription.get("validTo") : JsonNull.INSTANCE);
            renewals.add(renewal);
        }
        user.add("productRenewals", renewals);
    }

    private JsonObject newOrder(JsonObject user, String type, double amount, String title) {
        JsonObject line = new JsonObject();
        line.addProperty("__typename", "OrderLine");
        line.addProperty("totalAmount", amount);
        line.addProperty("orderLineTitle", title);
        JsonArray lines = new JsonArray();
        lines.add(line);
        int id = nextId++;
        JsonObject order = new JsonObject();
        order.addProperty("__typename", "Order");
        order.addProperty("id", "o-" + id);
        order.add("userId", user.get("id"));
        order.addProperty("token", "ord-tok-" + id);
        order.addProperty("type", type);
        order.addProperty("status", "CREATED");
        order.addProperty("amount", amount);
        order.addProperty("currency", "NOK");
        order.addProperty("createdAt", iso(System.currentTimeMillis()));
        order.add("completedAt", JsonNull.INSTANCE);
        order.add("discount", JsonNull.INSTANCE);
        order.add("orderLines", lines);
        arr("orders").add(order);
        return order;
    }

    /** A paid order: COMPLETED; a subscription order gives the subscription (answered). */
    private JsonObject completeOrder(JsonObject user, JsonObject order, boolean renew) {
        order.addProperty("status", "COMPLETED");
        order.addProperty("completedAt", iso(System.currentTimeMillis()));
        if (!"SUBSCRIPTION".equals(order.get("type").getAsString())) return null;
        return newSubscription(user, find("products", order.get("productId").getAsString()), renew);
    }

    private void applyDiscount(JsonObject order, String code, String partnerId) {
        JsonObject seedDiscount = data.getAsJsonObject("discount");
        double price = order.getAsJsonArray("orderLines").get(0).getAsJsonObject().get("totalAmount").getAsDouble();
        double discounted = Math.round(price * (100 - seedDiscount.get("amount").getAsDouble())) / 100.0;
        JsonObject discount = seedDiscount.deepCopy();
        discount.addProperty("code", code);
        discount.addProperty("discountedCost", discounted);
        discount.addProperty("partnerId", partnerId);
        order.add("discount", discount);
        order.addProperty("amount", discounted);
    }

    private JsonObject orderOf(JsonObject user, String id) {
        JsonObject order = find("orders", id);
        if (order == null || !order.get("userId").equals(user.get("id"))) throw new GraphQlError("ERR_GENERIC", "Unknown order");
        return order;
    }

    private List<JsonObject> ordersOf(JsonObject user) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : arr("orders")) {
            if (e.getAsJsonObject().get("userId").equals(user.get("id"))) orders.add(e.getAsJsonObject());
        }
        return orders;
    }

    /** An unpaid order is a trip's debt; a declined subscription purchase owes nothing. */
    private static boolean isUnpaid(JsonObject order) {
        String status = order.get("status").getAsString();
        return "TRIP".equals(order.get("type").getAsString()) && (status.equals("PAYMENT_FAILED") || status.equals("PENDING_PAYMENT"));
    }

    private boolean cardRemovable(JsonObject user) {
        for (JsonObject o : ordersOf(user)) {
            if (isUnpaid(o)) return false;
        }
        return activeTripOf(user) == null;
    }

    private JsonObject paymentSession(String kind, JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("id", "pay-" + nextId++);
        session.addProperty("kind", kind);
        session.add("userId", user.get("id"));
        paymentSessions.put(session.get("id").getAsString(), session);
        return session;
    }

    private String paymentUrl(JsonObject session) {
        return baseUrl + PAYMENT_PAGE_PATH + "?session=" + session.get("id").getAsString();
    }

    private static JsonObject paymentError(String code, String message) {
        JsonObject error = typed("PaymentIntentError", "errorCode", code, "message", message);
        error.add("__implements", names("PaymentIntentCharge"));
        return error;
    }

    private List<JsonObject> tripsOf(JsonObject user) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement e : arr("trips")) {
            if (e.getAsJsonObject().get("userId").equals(user.get("id"))) trips.add(e.getAsJsonObject());
        }
        return trips;
    }

    private JsonObject activeTripOf(JsonObject user) {
        for (JsonObject t : tripsOf(user)) {
            String state = t.get("userVehicleState").getAsString();
            if (!state.equals("COMPLETED") && !state.equals("CANCELLED")) return t;
        }
        return null;
    }

    private JsonObject tripOf(JsonObject user, String id) {
        JsonObject trip = find("trips", id);
        if (trip == null || !trip.get("userId").equals(user.get("id"))) throw new GraphQlError("ERR_INVALID_TRIP", "Unknown trip");
        return trip;
    }

    private JsonObject station(String id) {
        JsonObject station = id == null ? null : find("dockGroups", id);
        if (station == null) throw new GraphQlError("ERR_INVALID_DOCKGROUP", "Unknown station");
        return station;
    }

    private List<JsonObject> vehiclesAt(JsonObject station) {
        List<JsonObject> vehicles = new ArrayList<>();
        for (JsonElement e : arr("vehicles")) {
            if (e.getAsJsonObject().get("dockGroupId").equals(station.get("id"))) vehicles.add(e.getAsJsonObject());
        }
        return vehicles;
    }

    private JsonElement freeDock(JsonObject station) {
        for (JsonElement d : station.getAsJsonArray("docks")) {
            JsonElement number = d.getAsJsonObject().get("number");
            boolean taken = false;
            for (JsonObject v : vehiclesAt(station)) taken |= number.equals(v.get("dockNumber"));
            if (!taken) return number;
        }
        return JsonNull.INSTANCE;
    }

    /** The cost so far from the subscription product's price matrix for the vehicle's category. */
    private double cost(JsonObject trip, JsonObject vehicle, int seconds) {
        JsonObject matrix = priceMatrix(find("products", find("subscriptions", trip.get("subscriptionId").getAsString()).get("productId").getAsString()), vehicle);
        if (matrix == null) return 0;
        JsonObject settings = data.getAsJsonObject("tripAdditionalMinutesSettings");
        int minutes = (seconds + 59) / 60 - trip.get("extraTimeCount").getAsInt() * settings.get("tripAdditionalMinutesPeriod").getAsInt();
        double cost = 0;
        JsonArray items = matrix.getAsJsonArray("matrix");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            double price = item.get("price").getAsDouble();
            if (item.get("type").getAsString().equals("UNLOCK")) {
                cost += price;
                continue;
            }
            if (minutes <= 0) break;
            int period = item.get("minutes").getAsInt();
            boolean endless = i == items.size() - 1 && matrix.get("lastStepInfinite").getAsBoolean();
            int span = endless ? minutes : Math.min(minutes, period * item.get("quantity").getAsInt());
            cost += price * ((span + period - 1) / period);
            minutes -= span;
        }
        return cost;
    }

    /** The minutes of the leading free periods of the price matrix. */
    private int freeMinutes(JsonObject product, JsonObject vehicle) {
        JsonObject matrix = priceMatrix(product, vehicle);
        int minutes = 0;
        if (matrix == null) return minutes;
        for (JsonElement e : matrix.getAsJsonArray("matrix")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("type").getAsString().equals("UNLOCK")) continue;
            if (item.get("price").getAsDouble() != 0) break;
            minutes += item.get("minutes").getAsInt() * item.get("quantity").getAsInt();
        }
        return minutes;
    }

    private static JsonObject priceMatrix(JsonObject product, JsonObject vehicle) {
        for (JsonElement e : product.getAsJsonArray("connectionPriceMatrixes")) {
            if (e.getAsJsonObject().get("vehicleCategory").equals(vehicle.get("category"))) return e.getAsJsonObject().getAsJsonObject("priceMatrix");
        }
        return null;
    }

    /** Metres between two stations, as the crow flies. */
    private static int distance(JsonObject from, JsonObject to) {
        JsonObject a = from.getAsJsonObject("coord");
        JsonObject b = to.getAsJsonObject("coord");
        double lat1 = Math.toRadians(a.get("lat").getAsDouble());
        double lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * 6_371_000 * Math.asin(Math.sqrt(h)));
    }

    // ---- JSON helpers

    private JsonArray arr(String name) {
        return data.getAsJsonArray(name);
    }

    private JsonObject find(String list, String id) {
        for (JsonElement e : arr(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(Map<String, JsonElement> args, String name) {
        JsonElement e = args.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean is(Map<String, JsonElement> args, String name) {
        JsonElement e = args.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean is(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** An object of the given __typename with string fields given as name, value pairs. */
    private static JsonObject typed(String typename, String... fields) {
        JsonObject o = new JsonObject();
        o.addProperty("__typename", typename);
        for (int i = 0; i < fields.length; i += 2) o.addProperty(fields[i], fields[i + 1]);
        return o;
    }

    private static JsonArray names(String... names) {
        JsonArray a = new JsonArray();
        for (String n : names) a.add(n);
        return a;
    }

    /** The format the app's ISODateTime adapter reads: yyyy-MM-dd'T'HH:mm:ss.SSS'Z', in UTC. */
    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String iso(long millis) {
        return isoFormat().format(new Date(millis));
    }

    private static long millis(String iso) {
        try {
            return isoFormat().parse(iso).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
