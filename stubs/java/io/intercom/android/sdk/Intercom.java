// Plain stand-in for the Intercom SDK, which can't be used here (it needs AndroidX newer than links against API 29).
package io.intercom.android.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app and its tests read back from Intercom: the unread-count listeners and how often
 * the messenger was opened. There is no messenger and no server: unread counts come only from
 * reportUnreadCount, and displayMessenger opens nothing.
 */
public class Intercom {

    public enum Visibility { GONE, VISIBLE }

    private static Intercom instance;

    private final List<UnreadConversationCountListener> unreadListeners = new ArrayList<>();
    private int messengerDisplays;

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client();
    }

    /** The one client; the app may ask for it whether or not initialize ran (no keys here). */
    public static synchronized Intercom client() {
        if (instance == null) {
            instance = new Intercom();
        }
        return instance;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void setUserHash(String userHash) {
    }

    public void logout() {
    }

    public void displayMessenger() {
        messengerDisplays++;
    }

    /** How often the app opened the messenger (the stand-in shows nothing). */
    public int getMessengerDisplayCount() {
        return messengerDisplays;
    }

    /** Reports count unread conversations to the registered listeners, as Intercom does. */
    public void reportUnreadCount(int count) {
        for (UnreadConversationCountListener listener : new ArrayList<>(unreadListeners)) {
            listener.onCountUpdate(count);
        }
    }

    public void handlePushMessage() {
    }

    public void setInAppMessageVisibility(Visibility visibility) {
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        unreadListeners.add(listener);
    }

    public void removeUnreadConversationCountListener(UnreadConversationCountListener listener) {
        unreadListeners.remove(listener);
    }

}
